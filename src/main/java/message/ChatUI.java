/*
 * Runs the one-to-one chat screen with the peer whose id arrives in the launch intent. Setup runs
 * in three steps: onPreInitView reads the intent extras, onInitView wires the header, message
 * list, input box and scene views, and onInitData registers for the bus codes in messageIds and
 * starts the loads. Most later updates arrive as bus messages in handleMessage, which reloads the
 * list from ChatMessageListManager or drives ornaments, backgrounds and chat scenes. A scene is a
 * ChatSceneInfo whose looping and one-shot animations, music and sound are tracked through
 * chatScene, sceneSoundPlaying and the two audio players. Scene music only plays while
 * canPlaySceneMusic finds none of its pause flags set. Outgoing content is wrapped in a Message2
 * of some media type and handed to MessageManager through sendMessageAndScroll.
 */
package message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.MessageRequest;
import api.cpp.request.MsgBubbleRequest;
import api.cpp.request.OrnamentRequest;
import api.cpp.request.UserRequest;
import api.request.ApiResult2;

import call.CallUI;
import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ObservableListView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.audio.record.RecordResult;
import common.gallery_new.util.VideoUtils;
import common.header.StatusBarUtils;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.prefs.UserSettings;
import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;
import common.ui.UserViewHelper;
import common.util.NavBarUtils;
import common.util.LogTraceHelper;
import common.util.OperationGuard;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.widget.EntryWidgetHelper;
import common.widget.EntryWidgetView;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.ChatInputRecorderBox;
import common.widget.inputbox.TextSpanInfo;
import common.widget.inputbox.InputSmoothSwitchRoot;

import couple.model.CoupleInfo;
import couple.relation.CoupleState;
import couple.relation.MessageGuard;

import database.FunctionDb;
import database.group.MessageTable;

import friend.AccuseUI;
import friend.manager.FriendManager2;

import group.GroupChatUI;
import group.image.GroupImageLoader;

import home.widget.MaxLengthFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.adapter.ChatAdapter;
import message.data.BackgroundColor;
import message.data.EmojiData;
import message.data.GiftChatData;
import message.data.GroupUriData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TipsData;
import message.data.VideoAttachmentData;
import message.data.VoiceExtraData;
import message.chat.scene.ChatSceneFile;
import message.chat.scene.ChatSceneInfo;
import message.chat.scene.ChatSceneItems;
import message.chat.scene.SceneResult;
import message.emoji.ImageCacheManager;
import message.list.SessionManager;
import message.manager.ChatMessageListManager;
import message.manager.ChatSceneManager;
import message.manager.DraftBoxManager;
import message.manager.HomeListener;
import message.manager.IndexedProgressListener;
import message.manager.MessageImageUtils;
import message.manager.MessageManager;
import message.manager.ProgressListener;
import message.manager.ResultCallback;
import message.manager.RecordCallback;
import message.manager.SceneAudioPlayer;
import message.manager.ScreenListener;
import message.manager.VoicePlayerManager;
import message.widget.ChatSceneMusicAnimView;
import message.widget.VoiceTipsBar;

import moment.download.DownloadObserver;
import moment.video.PlayerManager;
import moment.data.AudioPlayerManager;

import ornament.MyOrnamentUI;

import preview.DefaultPreviewProvider;
import preview.ImageSaver;
import preview.PreviewAnimator;
import preview.PreviewController;
import preview.PreviewProvider;
import preview.PreviewerActivity;
import preview.fresco.FrescoPreviewOpener;

import setting.PrivacySettingUI;

public class ChatUI extends PreviewerActivity implements View.OnClickListener, OnRefreshListener,
        UserCardListener, ChatInputBox.SendListener, IndexedProgressListener {
    /**
     * Maps a voice recording's file name to the voice message sent for it, so a transcription that
     * arrives later in onRecordFinished can be attached to it. The map is static and so shared by
     * every instance; each onInitData replaces it with an empty map and onDestroy clears it.
     */
    private static Map<String, Message2> pendingMessages;
    /**
     * Static, so each onPreInitView replaces it with a callback bound to the newest peer id. The
     * input box and handlePendingIntent both send images through it.
     */
    private static ProgressListener imageSendCallback;
    /**
     * Shared by every preview load. The constructor sets the base options, and loadMessageImage
     * installs a new load-end listener before each build, so every later build() carries the most
     * recent listener.
     */
    final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
    private long lastSendTime;
    /**
     * Two-step ornament flow: 0 is idle, 1 (set by 40300014) opens the ornament screen when the
     * info query succeeds, 2 (set by 40300013) applies the ornament. The 40300012 reply acts on it
     * and then resets it to 0.
     */
    private int ornamentState = 0;
    /**
     * Message parcel from the extra_send_message extra. handlePendingSend sends it once the input
     * root has been laid out.
     */
    private Message2 pendingSendMessage;
    private ResultCallback videoSendCallback;
    private int userId;
    private String userName;
    private boolean isCalling;
    private PtrWithListView refreshView;
    private ObservableListView listView;
    private ChatAdapter chatAdapter;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ChatInputRecorderBox inputBox;
    private TextView titleView;
    private TextView userIdView;
    private View headerView;
    private RelativeLayout strangerLayout;
    private TextView addFriendTextView;
    private TextView reportTextView;
    private VoiceTipsBar voiceTipsBar;
    private RecyclingImageView backgroundImageView;
    private InputSmoothSwitchRoot inputSwitchRoot;
    private SVGAImageView svgaView;
    private SVGAImageView svgaActionView;

    private RecyclingImageView svgaBgView;
    private SvgaManager.SvgaCallback svgaCallback;
    private EntryWidgetView entryWidgetView;
    /**
     * Last measured height of the chat container. Zero means no layout pass has been seen yet, so
     * the first change only records a height and does not move the entry widget.
     */
    private int lastContainerHeight;
    private RotateAnimation discAnimation;
    private ScreenListener screenListener;
    private HomeListener homeListener;
    private FrameLayout headerLayout;
    private View strangerContainer;
    private View strangerDivider;
    private ImageView sceneMusicIcon;
    /**
     * Each of these six flags blocks scene music while true (canPlaySceneMusic checks all of
     * them). Each pause trigger sets one of them and the matching resume trigger clears it before
     * trying to resume.
     */
    private boolean voicePlaying = false;
    private boolean coupleInviting = false;
    private boolean recording = false;
    private boolean screenLocked = false;
    private boolean homeShown = false;
    private boolean chatRoomActive = false;
    /**
     * Tip data from the newest stored message, read in loadChatInfo. The next applyScene of a
     * non-plain scene replays it once as a delayed 40070303 trigger and then clears it.
     */
    private TipsData pendingSceneInfo;
    /**
     * Current scene. Only applyScene assigns it, and it stays null until the first scene is
     * applied, which is why most scene handlers check it first.
     */
    private ChatSceneInfo chatScene;
    private SceneAudioPlayer musicPlayer;
    private SceneAudioPlayer soundPlayer;
    private List<ChatSceneMusicAnimView> musicAnimViews;
    /**
     * One floating note image per entry. showMusicAnims creates a view for each entry, with start
     * times 1500 ms apart.
     */
    private int[] musicAnimRes = {R.drawable.scene_music_anim1,
            R.drawable.scene_music_anim2,
            R.drawable.scene_music_anim3};

    /**
     * Sets the preview image defaults and the initial touch and scene flags, and lists every bus
     * code this screen registers for in onInitData. handleMessage only receives codes from this
     * list.
     */
    public ChatUI() {
        imageOptionsBuilder.isRounded(false);
        imageOptionsBuilder.isResetView(false);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
        sceneSoundPlaying = false;
        touchValid = true;
        messageIds = new int[]{40070001, 40070021, 40070011, 40070012, 40060003, 40060004, 40130053, 40070015,
                40070022, 40070023, 40070024, 40150014, 40030004, 40300012, 40300013, 40300014, 40300005, 40070016,
                40070025, 40070026, 40060010, 40120003, 40120004, 40620001, 40060011, 40070019, 40070301, 40070303,
                40070302, 40070304, 40070305, 40070306, 40070307, 40110016, 40710001, 40500007, 40120345, 40120346,
                40120349, 40120348, 40120350, 40120351, 40030039, 40120014, 40120016};
    }

    @Override
    protected PreviewProvider createPreviewProvider() {
        // Preview keys are message smsIds written as strings. Every lookup scans the adapter's
        // items for a matching String.valueOf(getSmsId()).
        return new DefaultPreviewProvider(ChatUI.this) {
            // One Rect is reused, so each getStartRect result is overwritten by the next call.
            final private Rect rect = new Rect();

            @Override
            public PreviewController.RectProvider getRectProvider() {
                return new PreviewController.RectProvider() {
                    @Override
                    public Rect getStartRect(String ssid) {
                        // Finds the row view through its tag, which is the Message2 itself, and
                        // captures its on-screen bounds as the preview's opening rectangle.
                        // Returns null when no loaded item has the key.
                        List<Message2> items = chatAdapter.getItems();
                        for (Message2 item : items) {
                            if (String.valueOf(item.getSmsId()).equals(ssid)) {
                                View view = ChatUI.this.listView.findViewWithTag(item);
                                PreviewAnimator.captureViewBounds(view, rect);
                                return rect;
                            }
                        }

                        return null;
                    }

                    @Override
                    public Rect getEndRect(final String ssid) {
                        // End rectangle is the image's natural size taken from the cached decoded
                        // bitmap, anchored at 0,0. For example, a cached 1080x720 bitmap gives
                        // Rect(0, 0, 1080, 720). Returns null when the image is not cached or the
                        // result is not ready.
                        List<Message2> items = chatAdapter.getItems();
                        for (Message2 item : items) {
                            if (String.valueOf(item.getSmsId()).equals(ssid)) {
                                DataSource<CloseableReference<CloseableImage>> dataSource =
                                        GroupImageLoader.findCachedImage(item, imageOptionsBuilder.build());
                                if (dataSource != null) {
                                    CloseableReference<CloseableImage> bitmapRef = null;
                                    try {
                                        bitmapRef = dataSource.getResult();
                                        if (bitmapRef != null) {
                                            CloseableBitmap image = (CloseableBitmap) bitmapRef.get();
                                            Bitmap bitmap = image.getUnderlyingBitmap();
                                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        }
                                    } finally {
                                        if (bitmapRef != null)
                                            bitmapRef.close();
                                        dataSource.close();
                                    }
                                }
                            }
                        }

                        return null;
                    }
                };
            }

            @Override
            public void loadImage(String key, View view, final Runnable callback) {
                // The key must be numeric, or Long.valueOf throws. The message is read on the
                // single database thread and the image is displayed on the UI thread.
                final long smsId = Long.valueOf(key);
                Dispatcher.runOnDBSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        final Message2 item = DatabaseManager.getDataTable(FunctionDb.class,
                                MessageTable.class).getMessageBySmsId(smsId);

                        if (item == null) {
                            // The callback still runs when the message no longer exists, so the
                            // previewer gets its completion signal even without an image.
                            callback.run();
                            return;
                        }

                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMessageImage(view, callback, item);
                            }
                        });
                    }
                });
            }

            private void loadMessageImage(final View view, final Runnable callback, Message2 item) {
                // The load-end listener resizes the photo view to the decoded width and height and
                // then signals the previewer. It is wrapped in
                // PreviewController.WeakLoadEndListener and stored on the shared builder before
                // the options are built.
                imageOptionsBuilder.onLoadEnd(new PreviewController.WeakLoadEndListener(
                        (state, width, height) -> updatePhotoSize(view, callback, state, width, height)));

                // Media type 29 carries an input image described by TextData2. Every other type is
                // read as a picture attachment. The view passed in must be both a
                // RecyclingImageView and a PhotoDraweeView.
                if (item.getMediaType() == 29) {
                    GroupImageLoader.displayInputImage(item.getDataOf(TextData2.class), (RecyclingImageView) view,
                            imageOptionsBuilder.build());
                } else {
                    GroupImageLoader.displayAttachmentWithFallback(item.getDataOf(PictureAttachmentData.class),
                            (RecyclingImageView) view, imageOptionsBuilder.build());
                }

            }

            private void updatePhotoSize(View view, Runnable callback, int state, int width, int height) {
                ((PhotoDraweeView) view).update(width, height);
                callback.run();
            }

            @Override
            public PreviewController.PreviewListener getListener() {
                return new PreviewController.NoOpPreviewListener() {

                    @Override
                    public boolean onItemLongPress(String ssid) {
                        // Long press saves the matching image and returns true. Returns false,
                        // leaving the press unhandled, when no item matches or no local path is
                        // found.
                        List<Message2> items = chatAdapter.getItems();
                        for (Message2 item : items) {
                            if (String.valueOf(item.getSmsId()).equals(ssid)) {
                                String path;
                                // Save type passed to ImageSaver: 2 by default, 8 for a type-29
                                // image whose text color is 1, otherwise the attachment's own
                                // picture type.
                                int type = 2;

                                if (item.getMediaType() == 29) {
                                    TextData2 data = item.getDataOf(TextData2.class);
                                    path = GroupImageLoader.getInputImagePath(data);
                                    if (data.getTextColor() == 1)
                                        type = 8;
                                } else {
                                    PictureAttachmentData data = item.getDataOf(PictureAttachmentData.class);
                                    path = GroupImageLoader.getAttachmentPath(data);
                                    type = data.getPictureType();
                                }

                                if (!TextUtils.isEmpty(path)) {
                                    ImageSaver.saveImage(path, ChatUI.this.getContext(), type);
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
                };
            }
        };
    }

    @Override
    protected boolean handleMessage(Message msg) {

        Log.d("", msg.toString());
        if (this.inputBox != null) {
            this.inputBox.handleMessage(msg);
        }
        {
            switch (msg.what) {
                case 40030039:
                    // Shows a local tip only for that one result code, only when it concerns this
                    // peer, and only while the screen is visible.
                    if (msg.arg1 == 1020028 && msg.arg2 == userId && isVisible()) {
                        MessageManager.sendLocalTip(userId, getString(R.string.message_chat_other_side_is_forbidden));
                    }
                    break;
                case 40060003:
                    // While the screen was opened in calling mode, this code is dropped before the
                    // hint refresh.
                    if (isCalling) {
                        return false;
                    }
                    refreshInputHint();
                    break;
                case 40060004:
                    if (msg.arg1 == 0) {
                        updateTitle();
                        refreshInputHint();
                    }
                    break;
                case 40060010:
                    if (msg.arg1 == 1040001) {
                        AppUtils.showToast(R.string.friend_apply_your_are_friend);
                    }
                    break;
                case 40060011:
                    if (msg.arg1 == 0) {
                        updateTitle();
                    }
                    break;
                case 40070001:
                    if (msg.arg1 == userId) {
                        refreshMessages(false);
                    }
                    break;
                case 40070011:
                    // Marks the played voice item read, then falls through so the adapter redraws.
                    MessageManager.markMessageRead(((VoicePlayerManager.PlayItem) msg.obj).getId());
                    // falls through
                case 40070012:
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 40070015:
                    // A nonzero arg1 shows the handset tip and zero shows the speaker tip. The ear
                    // icon in the title only appears for mode 2.
                    updateTitleIcon(msg.arg1);
                    voiceTipsBar.showTips(R.drawable.message_voice_view_left_3,
                            msg.arg1 != 0 ?
                                    R.string.message_change_to_handset_mode_tips :
                                    R.string.message_change_to_speaker_mode_tips);
                    break;
                case 40070016: {
                    // obj is the tapped image view, and its tag holds the message. The preview
                    // list is built on a worker thread by showImagePreview, which then opens the
                    // preview on the UI thread.
                    if (msg.obj == null) return false;
                    if (!isVisible()) return false;
                    RecyclingImageView ivPhoto = (RecyclingImageView) msg.obj;
                    Message2 msgItem = (Message2) ivPhoto.getTag();
                    Dispatcher.runOnSingleThread(() -> showImagePreview(msgItem, ivPhoto));
                    break;
                }
                case 40070019:
                    if (msg.arg1 == userId) {
                        ChatSceneInfo sceneInfo = (ChatSceneInfo) msg.obj;
                        // The scene for this peer changed. Any running one-shot action is cleared
                        // first when the id differs, then the new scene is bound.
                        stopSceneIfChanged(sceneInfo.getId());
                        bindScene(sceneInfo);
                    }
                    break;
                case 40070021: {
                    if (msg.obj == null) {
                        break;
                    }
                    // obj must be a Boolean flag telling whether the load is of new messages. The
                    // strangeness tip is inserted before the reload so the reloaded list contains
                    // it.
                    boolean hasNew = (Boolean) msg.obj;
                    if (msg.arg1 == userId) {
                        if (!FriendManager2.isNormalFriend(userId)) {
                            MessageManager.insertStrangenessTip(userId);
                        }
                        refreshMessages(hasNew);
                        // After an older page loads (hasNew false, arg2 > 0), selects row arg2 - 1
                        // shifted by the header count. For example, arg2 = 20 with one header
                        // selects position 20. Pull-to-refresh stays enabled only while more
                        // history exists.
                        if (!hasNew && msg.arg2 > 0) {
                            listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                        }
                        refreshView.setPullToRefreshEnabled(ChatMessageListManager.hasMore(userId));
                    }
                    break;
                }
                case 40070022:
                    AppLogger.i("MessageManager", "刷新Adapter");
                    refreshMessages(true);
                    break;
                case 40070023:
                    showWaitingDialogWithoutTimeout(R.string.message_self_revoking);
                    break;
                case 40070024:
                    dismissWaitingDialog();
                    if (0 != msg.arg1) {
                        showToast(msg.arg1);
                    }
                    break;
                case 40070025:
                    if (msg.arg1 == 1) {
                        voiceTipsBar.showTips(R.drawable.message_voice_view_left_3,
                                R.string.message_change_to_handset_mode_tips);
                        updateTitleIcon(2);
                        break;
                    }
                    voiceTipsBar.showTips(R.drawable.message_voice_view_left_3,
                            R.string.message_change_to_speaker_mode_tips);
                    updateTitleIcon(0);
                    break;
                case 40070026:
                    if (msg.arg2 != 0) {
                        // Targets the list manager of user arg2, which need not be the current
                        // peer. arg2 of 0 is ignored and obj must be an Integer.
                        ChatMessageListManager.get(msg.arg2).setExtraValue(msg.arg1,
                                ((Integer) msg.obj).intValue());
                    }
                    break;
                case 40070301:
                    if (msg.arg1 == userId) {
                        scheduleScene(msg.arg2);
                    }
                    break;
                case 40070302: {
                    // 每次刷新场景生成一条通知
                    if (msg.obj instanceof SceneResult) {
                        SceneResult sceneResult = (SceneResult) msg.obj;
                        if (sceneResult.getUserId() == userId) {
                            sendTipMessage(sceneResult.getText());
                            scheduleSceneWithText(sceneResult.getText(), sceneResult.getSceneId());
                        }
                    }
                    break;
                }
                case 40070303: {
                    // 场景触发
                    if (msg.arg1 == userId && chatScene != null) {
                        // An arg2 of 1 marks a click trigger and anything else a keyword trigger.
                        // obj is the action id. Nothing plays while a one-shot action is running.
                        // The animation is loaded on the common thread and the sound starts on the
                        // UI thread.
                        String action = msg.arg2 == 1 ? "click_action" : "keywords";
                        int actionId = (Integer) msg.obj;
                        if (!sceneSoundPlaying) {
                            Dispatcher.runOnCommonThread(() -> playSceneCall(action, actionId));
                            Dispatcher.runOnUiThread(this::playSceneSound);
                        }
                    }
                    break;
                }
                case 40070304: {
                    // 双击
                    int timeout = ViewConfiguration.getDoubleTapTimeout();
                    long current = System.currentTimeMillis();
                    if (current - lastTapTime < timeout) {
                        lastTapTime = 0;
                        Dispatcher.runOnCommonThread(this::onDoubleTapChat);
                    } else {
                        lastTapTime = current;
                    }

                    break;
                }
                case 40070305: {
                    if (msg.arg1 == userId) {
                        CoupleState.reportHonor(MasterManager.getMasterId());
                    }
                    break;
                }
                case 40070306: {
                    if (msg.arg1 == userId) {
                        CoupleState.reportHonor(MasterManager.getMasterId());
                    }
                    break;
                }
                case 40070307:
                    if (msg.arg1 == userId) {
                        // The scene was removed for this peer. Any one-shot action is cleared
                        // (unless the current id is already 0), music is stopped, the music icon
                        // is hidden, and the default scene is applied on the common thread.
                        stopSceneIfChanged(0);
                        stopSceneMusic();
                        sceneMusicIcon.setVisibility(View.GONE);
                        UserSettings.setSceneMusicVisible(userId, false);
                        Dispatcher.runOnCommonThread(this::refreshSceneGroup);
                    }
                    break;
                case 40110016:
                    // Clears chatRoomActive, which 40120348 sets, before retrying scene music.
                    chatRoomActive = false;
                    resumeSceneMusic();
                    refreshEntryWidget();
                    break;
                case 40120003:
                    pauseSceneMusic();
                    break;
                case 40120004:
                    resumeSceneMusic();
                    break;
                case 40120014:
                    // Resumes music and then falls through, so the entry widget is also hidden
                    // when no chat room is joined.
                    resumeSceneMusic();
                    // falls through
                case 40120016:
                    if (!ChatRoomManager.isInRoom()) {
                        AppLogger.e("hide mEntryWidgetView on recv CHAT_ROOM_FINISH_ALL_UI");
                        entryWidgetView.setVisibility(View.GONE);
                    }
                    break;
                case 40120345:
                    if (entryWidgetView.getVisibility() == View.VISIBLE) {
                        entryWidgetView.setWidgetParams(EntryWidgetHelper.getWidgetParams());
                    }
                    break;
                case 40120346:
                    if (msg.arg1 == userId) {
                        refreshMessages(true);
                    }
                    break;
                case 40120348:
                    chatRoomActive = true;
                    pauseSceneMusic();
                    break;
                case 40120349:
                    resumeSceneMusic();
                    break;
                case 40120350:
                    coupleInviting = true;
                    pauseSceneMusic();
                    break;
                case 40120351:
                    coupleInviting = false;
                    resumeSceneMusic();
                    break;
                case 40130053:
                    // On success (arg1 0) opens group arg2. Two specific result codes map to limit
                    // toasts and any other code to a generic failure. In every case the invite
                    // rows for that group are marked handled.
                    if (msg.arg1 == 0) {
                        GroupChatUI.start(this, msg.arg2);
                        showToast(R.string.group_invite_message_deal_success);
                    } else if (msg.arg1 == 1051001) {
                        showToast(R.string.group_member_count_limit);
                    } else if (msg.arg1 == 1051002) {
                        showToast(R.string.group_join_count_limit);
                    } else {
                        showToast(R.string.group_invite_message_deal_failed);
                    }
                    markGroupInviteHandled(msg.arg2);
                    break;
                case 40150014:
                    if (msg.arg1 == 0) {
                        // Runs only on success. The Combo2's first value and arg2 go to sendGift.
                        int resultCount = (Integer) ((Combo2) msg.obj).getV1();
                        sendGift(msg.arg2, resultCount);
                    }
                    break;
                case 40300005:
                    showToast(R.string.bubble_use_success);
                    break;
                case 40300012: {
                    // Reply to the ornament info query started by 40300013 or 40300014. On
                    // success, state 1 opens the ornament screen. State 2 requests the current
                    // ornament and then sets a message bubble when the type is 10000, or an
                    // ornament of that type otherwise. On failure an expiry toast is shown. The
                    // state is reset in every case.
                    if (msg.arg1 == 0) {
                        if (ornamentState == 1) {
                            MyOrnamentUI.start(getContext());
                        } else if (ornamentState == 2) {
                            OrnamentRequest.queryCurOrnament(MasterManager.getMasterId());
                            int type = (Integer) msg.obj;
                            if (type == 10000) {
                                MsgBubbleRequest.setMsgBubble(msg.arg2);
                            } else {
                                OrnamentRequest.setOrnament(msg.arg2, type);
                            }
                        }
                    } else {
                        showToast("好可惜,装扮已经过期了...");
                    }
                    ornamentState = 0;

                    break;
                }
                case 40300013: {
                    // Records what to do once the info arrives, then queries bubble info for type
                    // 10000 or ornament info for any other type. The answer returns as 40300012.
                    int ornamentId = msg.arg1;
                    int type = msg.arg2;
                    ornamentState = 2;
                    if (type == 10000) {
                        MsgBubbleRequest.getMsgBubbleInfo(ornamentId);
                    } else {
                        OrnamentRequest.getOrnamentInfo(ornamentId);
                    }
                    break;
                }
                case 40300014: {
                    int ornamentId = msg.arg1;
                    int type = msg.arg2;
                    ornamentState = 1;
                    if (type == 10000) {
                        MsgBubbleRequest.getMsgBubbleInfo(ornamentId);
                    } else {
                        OrnamentRequest.getOrnamentInfo(ornamentId);
                    }
                    break;
                }
                case 40500007:
                    // obj carries a background kind and value, applied through applyBackground.
                    if (msg.obj != null) {
                        BackgroundColor background = (BackgroundColor) msg.obj;
                        applyBackground(background.getKind(), background.getColor());
                    }
                    break;
                case 40620001: {
                    // obj must be a String. Blank text is ignored. Otherwise the text is trimmed
                    // and sent as a type-0 message with msgType 102, scrolling the list.
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text.toString().trim())) {
                        Message2 message21 = new Message2();
                        message21.setMediaType(0);
                        message21.setMsgType(102);
                        message21.addData(new TextData(text.toString()
                                .trim()));
                        sendMessage(message21, true);
                    }
                    break;
                }
                case 40710001:
                    // The privacy dialog is considered only when arg1 is 0 and MessageGuard
                    // accepts the message.
                    if (msg.arg1 == 0 && MessageGuard.canHandleMessage(this, msg)) {
                        showPrivacyDialog(msg);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Runs off the UI thread. Collects the smsId of every stored message with this peer, not only
     * images, in the order returned, and takes the tapped message's position as the start index (0
     * if it is not found). For example, ids 5, 7 and 9 with 9 tapped give index 2. Nothing opens
     * when the peer has no messages.
     */
    private void showImagePreview(Message2 item, RecyclingImageView image) {
        List<Message2> messages = MessageManager.getMessagesByPeer(userId);
        ArrayList<String> ids = new ArrayList<>();

        int size = messages.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            Message2 item2 = messages.get(i);
            ids.add(String.valueOf(item2.getSmsId()));
            if (item2.getSmsId() == item.getSmsId()) {
                index = i;
            }
        }

        if (ids.size() == 0) return;
        int finalIndex = index;
        Dispatcher.runOnUiThread(() -> displayPreviewImage(item, image, finalIndex, ids));

    }

    /**
     * Opens the previewer with the cached bitmap when one is available, so the transition can show
     * the image at once, or with null otherwise. The finally blocks release the reference and the
     * data source on every path.
     */
    private void displayPreviewImage(Message2 item, RecyclingImageView image, int finalIndex, ArrayList<String> ids) {
        DataSource<CloseableReference<CloseableImage>> dataSource =
                null;
        try {
            dataSource = GroupImageLoader.findCachedImage(item,
                    imageOptionsBuilder.build());
            if (dataSource != null) {
                CloseableReference<CloseableImage> bitmapRef = null;
                try {
                    bitmapRef = dataSource.getResult();
                    if (bitmapRef != null) {
                        CloseableBitmap bmp = (CloseableBitmap) bitmapRef.get();
                        Bitmap bitmap = bmp.getUnderlyingBitmap();
                        getPreviewer().open(image, bitmap, finalIndex, ids);
                    } else {
                        getPreviewer().open(image, null, finalIndex, ids);
                    }
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
            } else {

                getPreviewer().open(image, null, finalIndex, ids);
            }
        } finally {
            if (dataSource != null)
                dataSource.close();
        }
    }

    private void refreshSceneGroup() {
        // Applies the default scene directly, skipping updateChatScene and its same-scene check.
        applyScene(ChatSceneManager.createDefaultScene());
    }

    private void playSceneCall(String action, int actionId) {
        playSceneAnimation(action, chatScene, actionId);
    }

    /**
     * A double tap on the list runs the scene's click action.
     */
    private void onDoubleTapChat() {
        handleClickAction();
    }

    private int[] messageIds;


    /**
     * Launches the chat with the peer id, the calling flag and a message to send once the screen
     * is laid out.
     */
    public static void start(Context context, int userId, boolean isCalling,
                             Message2 item) {
        Intent intent = new Intent(context, ChatUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_is_calling", isCalling);
        intent.putExtra("extra_send_message", item);
        context.startActivity(intent);
    }

    /**
     * In calling mode the right header icon is hidden and 40060003 is ignored.
     */
    public static void startWithCalling(Context context, int userId, boolean isCalling) {
        Intent intent = new Intent(context, ChatUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_is_calling", isCalling);
        context.startActivity(intent);
    }

    /**
     * The text is read back about 100 ms after init by handlePendingIntent. The extra key is
     * spelled "pengding_text" at both ends.
     */
    public static void startWithPendingText(Context context, int userId, String text) {
        Intent intent = new Intent(context, ChatUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("pengding_text", text);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. The image path is
     * later run through imageSendCallback.
     */
    public static void startWithPendingImage(Context context, int userId, String image) {
        Intent intent = new Intent(context, ChatUI.class);
        intent.putExtra("userId", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pengding_image", image);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null to super means the base class restores no saved instance state.
        super.onCreate(null);
        setContentView(R.layout.ui_new_chat);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered first to the input box and then to the image previewer. Only a back
        // press neither consumes reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputBox != null && inputBox.handleBackPressed()) return true;
            if (getPreviewer().handleBackPressed()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent and reruns all three setup steps, so a relaunch for another peer
        // reuses this instance with the new extras.
        setIntent(intent);
        onPreInitView();
        onInitView();
        onInitData();
    }

    @Override
    protected void onPreInitView() {
        // 获取用户ID
        userId = getIntent().getIntExtra("userId", 0);
        // When userId is 0, finish() is requested, but the rest of this method still runs. Both
        // send callbacks capture the id read here.
        isCalling = getIntent().getBooleanExtra("extra_is_calling", false);

        pendingSendMessage = (Message2) getIntent().getParcelableExtra("extra_send_message");
        imageSendCallback = new ImageSendCallback(this, userId);
        videoSendCallback = new VideoSendCallback(this, userId);

        if (userId == 0) {
            finish();
        }
        // Volume keys adjust the voice call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInitView() {
        headerLayout = (FrameLayout) findViewById(cn.jiubanapp.android.R.id.v5_common_header);
        StatusBarUtils.applyStatusBarPaddingSdk23(headerLayout);
        inputSwitchRoot = (InputSmoothSwitchRoot) findViewById(cn.jiubanapp.android.R.id.input_smooth_switch_root);
        inputSwitchRoot.setBackgroundColor(getResources().getColor(cn.jiubanapp.android.R.color.v5_ui_background_color));

        // 标头栏视图组件初始化
        rightIcon = (ImageView) $(cn.jiubanapp.android.R.id.header_right_icon);
        titleView = (TextView) $(cn.jiubanapp.android.R.id.header_title);
        userIdView = (TextView) $(R.id.user_id_tv);
        leftIcon = (ImageView) $(cn.jiubanapp.android.R.id.header_left_icon);

        // 标头栏点击事件监听
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        // The title's ear icon starts from the saved voice play mode.
        updateTitleIcon(UserSettings.getVoicePlayMode());

        // 列表视图初始化
        refreshView = (PtrWithListView) $(cn.jiubanapp.android.R.id.list_message);
        // Only pull-to-refresh is used. Pulling calls onPullToRefresh, which loads older messages.
        refreshView.setLoadMoreEnabled(false);
        refreshView.setEmptyViewEnabled(false);
        refreshView.setLoadingViewEnabled(false);
        PtrSimpleProgressHeader header = new PtrSimpleProgressHeader(this);
        refreshView.setPtrHeaderView(header);
        refreshView.setPtrUIHandler(header);
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getListView();
        chatAdapter = new ChatAdapter(this);
        listView.setAdapter(chatAdapter);


        // Movement beyond this slop disqualifies a touch as a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 未移动的单次点击会发出一次轻触事件，用于识别双击
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the input box that the box consumes, for example to close a
                // panel, is never counted as a tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    touchValid = true;

                    Rect rect = new Rect();
                    if (null != inputBox && inputBox.getGlobalVisibleRect(rect) && !rect.contains((int) event.getX(), (int) event.getY())) {
                        if (inputBox.handleTouchOutside()) {
                            touchValid = false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int curX = (int) event.getX();
                    int curY = (int) event.getY();

                    // Moving past the slop on either axis cancels the tap. For example, with a
                    // slop of 16 px, moving from y=200 to y=220 gives 20 > 16.
                    if (Math.abs(curX - touchDownX) > touchSlop || Math.abs(curY - touchDownY) > touchSlop) {
                        touchValid = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchValid = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap still valid on release is posted as a 40070304 bus message, which
                    // handleMessage pairs into double taps. Returning false lets the list still
                    // scroll and handle row clicks.
                    if (touchValid) {
                        MessageProxy.sendEmptyMessage(40070304);
                    }
                }


                return false;
            }
        });
        // 键盘收起或弹出时，将消息列表滚动到底部
        listView.setOnSizeChangedListener(new ObservableListView.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Only height changes, with the width unchanged, move the list to its last row. A
                // width change returns early.
                if (oldw != w) {
                    return;
                }

                if (!chatAdapter.isEmpty()) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });

        voiceTipsBar = (VoiceTipsBar) $(R.id.voice_tips_bar);
        backgroundImageView = (RecyclingImageView) $(cn.jiubanapp.android.R.id.message_background);
        // bindLayoutHeight pins these views to the full screen height instead of the size of their
        // container.
        bindLayoutHeight($(R.id.bg_container));
        bindLayoutHeight(backgroundImageView);


        //陌生人
        strangerLayout = (RelativeLayout) $(R.id.stranger_layout);
        addFriendTextView = (TextView) $(R.id.stranger_add_friend_text);
        reportTextView = (TextView) $(R.id.stranger_report_text);
        strangerContainer = $(R.id.stranger_container);
        strangerDivider = $(R.id.stranger_divider);

        $(cn.jiubanapp.android.R.id.profile_friend_menu_accuse).setOnClickListener(this);
        $(cn.jiubanapp.android.R.id.profile_add_friend_btn).setOnClickListener(this);

        initInputBox();

        sceneMusicIcon = (ImageView) $(R.id.chat_scenes_music);
        sceneMusicIcon.setOnClickListener(this);

        ((FrescoPreviewOpener) getPreviewer()).setListener(new FrescoPreviewOpener.OnOpenListener() {


            @Override
            public void onOpen(boolean open) {
                if (open && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                else if (!open && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

    }

    /**
     * Builds the input box's function entries and wires its send, voice, image, video, translation
     * and keyword listeners to this screen. Text is capped at 500 characters both by an input
     * filter and again after every edit. Also binds the scene views and the audio-state listeners
     * that pause and resume scene music.
     */
    private void initInputBox() {
        headerView = $(R.id.header);
        inputBox = (ChatInputRecorderBox) $(R.id.chat_input_new_box);
        inputBox.setVisibility(View.VISIBLE);
        List<TextSpanInfo> functionItems = new ArrayList<>();
        functionItems.add(new TextSpanInfo(2,
                R.drawable.icon_input_func_pic, getResources().getString(R.string.chat_input_func_pic)));
        functionItems.add(new TextSpanInfo(1,
                R.drawable.icon_input_func_call, getResources().getString(R.string.chat_input_func_call)));
        functionItems.add(new TextSpanInfo(4,
                R.drawable.icon_input_func_gift, getResources().getString(R.string.chat_input_func_gift)));
        functionItems.add(new TextSpanInfo(3,
                R.drawable.icon_input_func_root, getResources().getString(R.string.chat_input_func_room)));
        functionItems.add(new TextSpanInfo(5,
                R.drawable.icon_input_func_scene, getResources().getString(R.string.chat_input_func_scene)));
        TranslateCallback translateCallback = new TranslateCallback(ChatUI.this, userId);
        inputBox.setUserId(userId);
        inputBox.setFuncList(functionItems);
        inputBox.setOnSendListener(this);
        inputBox.setRecorderTranslateListener(translateCallback);
        inputBox.setOnSendImageListener(imageSendCallback);
        inputBox.setOnSendVideoListener(videoSendCallback);
        inputBox.setOnKeywordsImageSendListener(this);
        inputBox.setPageType(1);
        inputBox.setVoiceTranslateMode(true);
        inputBox.getEditText().setFilters(new InputFilter[]{new MaxLengthFilter(500)});
        inputBox.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                MaxLengthFilter.limitText(inputBox.getEditText(), 500, null);
            }
        });

        svgaView = (SVGAImageView) findViewById(cn.jiubanapp.android.R.id.svga_view);
        svgaActionView = (SVGAImageView) findViewById(cn.jiubanapp.android.R.id.svga_action_view);
        svgaBgView = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.svga_bg_view);

        inputSwitchRoot.setInputBox(inputBox);
        chatAdapter.setListener(inputBox);
        final View chatContainer = $(cn.jiubanapp.android.R.id.chat_container);

        View ll0 = $(cn.jiubanapp.android.R.id.svga_container), ll1 = $(R.id.svga_container2),
                ll2 = $(cn.jiubanapp.android.R.id.svga_action_container), ll3 = $(cn.jiubanapp.android.R.id.svga_action_container2);
        // The four animation containers are pinned to the full screen height, like the background.
        bindLayoutHeight(ll0);
        bindLayoutHeight(ll1);
        bindLayoutHeight(ll2);
        bindLayoutHeight(ll3);

        // The static map holds 1 for a peer whose box was last left in record mode (see
        // InputSwitchListener), so that mode is restored here.
        if (ChatMessageListManager.lastReadMsgIds.containsKey(userId)) {
            inputBox.setInputMode(ChatMessageListManager.lastReadMsgIds.get(userId).intValue());
        }
        inputBox.setInputNewBoxListener(new InputSwitchListener(userId, chatContainer));

        // Lets the list take a down event outside the input box when the box consumes it.
        listView.setOnInterceptTouchListener(this::interceptTouch);

        entryWidgetView = (EntryWidgetView) findViewById(R.id.entry_widget);
        EntryWidgetHelper.setPageType(1);


        // As the container's height changes, the entry widget is shifted or shrunk by the
        // difference.
        bindLayoutListener(chatContainer, entryWidgetView);

        Dispatcher.runOnCommonThread(this::loadInitialScene);

        // The draft saved in onStop is restored into the edit text.
        DraftBoxManager.showDraft(inputBox.getEditText(), 1, userId);

        // Holding the voice button sets voicePlaying and pauses music, and releasing it clears the
        // flag and retries. Switching mode sets recording, which only onResume clears.
        inputBox.setOnVoiceListener(new ChatInputRecorderBox.VoiceListener() {
            @Override
            public void onPressDown() {
                voicePlaying = true;
                pauseSceneMusic();
            }

            @Override
            public void onPressUp() {
                voicePlaying = false;
                resumeSceneMusic();
            }

            @Override
            public void onSwitchMode() {
                recording = true;
                pauseSceneMusic();
            }
        });

        VoicePlayerManager.getInstance().setPlaybackListener(new VoicePlayerManager.PlaybackListener() {
            @Override
            public void onPlayStart() {
                pauseSceneMusic();
            }

            @Override
            public void onPlayEnd() {
                resumeSceneMusic();
            }
        });

        // When other audio stops, refreshScene restarts the scene music from the beginning rather
        // than resuming it.
        AudioPlayerManager.getInstance().setPlaybackCallback(new AudioPlayerManager.PlaybackCallback() {
            @Override
            public void onPlaybackStart() {
                pauseSceneMusic();
            }

            @Override
            public void onPlaybackStop() {
                if (chatScene == null || chatScene.getSvgaInfo() == null) return;
                refreshScene(chatScene);
            }
        });

        screenListener = new ScreenListener(this);
        // Screen off sets screenLocked and pauses. Screen on clears it and resumes only when the
        // device is not locked. User present clears it and resumes under its own check of the lock
        // state.
        screenListener.registerListener(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                boolean locked = ScreenListener.isDeviceLocked(ChatUI.this);
                if (!locked) {
                    screenLocked = false;
                    resumeSceneMusic();
                }
            }

            @Override
            public void onScreenOff() {
                screenLocked = true;
                pauseSceneMusic();
            }

            @Override
            public void onUserPresent() {
                boolean locked = ScreenListener.isDeviceLocked(ChatUI.this);
                if (locked) {
                    screenLocked = false;
                    resumeSceneMusic();
                }
            }
        });


    }

    /**
     * Returns true only for a down event outside the input box's visible area that the box reports
     * it handled.
     */
    private boolean interceptTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            if (null != inputBox && inputBox.getGlobalVisibleRect(rect) && !rect.contains((int) event.getX(), (int) event.getY())) {
                if (inputBox.handleTouchOutside()) return true;
            }
        }
        return false;
    }

    /**
     * Runs on the common thread. A stored non-plain scene hides the plain background before being
     * applied. When no scene list is cached, the list is loaded first and the peer's scene is
     * queried only after a successful load. Otherwise the query is sent at once.
     */
    private void loadInitialScene() {
        ChatSceneInfo info = ChatSceneManager.loadSceneFromStore(userId);
        if (info != null) {
            int sceneState = info.getId();
            if (sceneState != 0) {
                Dispatcher.runOnUiThread(() -> backgroundImageView.setVisibility(View.INVISIBLE));
            }
            updateChatScene(info);
        }

        if (ChatSceneManager.getSceneList().isEmpty()) {
            ChatSceneManager.loadSceneList(apiResult2 -> onLoadResult(apiResult2), true);
        } else {
            MessageRequest.queryChatScene(userId);
        }
    }

    private void onLoadResult(ApiResult2 apiResult) {
        if (apiResult.isSuccess()) {
            ChatSceneManager.preloadSceneImages();
            MessageRequest.queryChatScene(userId);
        }
    }

    private void resumeSceneMusic() {
        // Needs the gate to pass and a music path, which is the scene's title field.
        // pauseSceneMusic runs first, which stops any action sound and the disc animation, before
        // playback resumes or starts and the disc spins again.
        if (!canPlaySceneMusic()) {
            return;
        }
        if (chatScene == null || chatScene.getSvgaInfo() == null)
            return;
        String path = chatScene.getSvgaInfo().getTitle();
        if (TextUtils.isEmpty(path)) return;
        if (musicPlayer == null) {
            musicPlayer = new SceneAudioPlayer();
        }
        pauseSceneMusic();
        musicPlayer.setAutoPlay(true, path);
        musicPlayer.resumeOrPlay(path);
        startDiscAnimation();
    }

    /**
     * Music is paused so it can be resumed, while the action sound is stopped outright.
     */
    private void pauseSceneMusic() {

        cancelDiscAnimation();

        if (musicPlayer != null) {
            musicPlayer.pausePlayer();
        }
        if (soundPlayer != null) {
            soundPlayer.stopPlayback();
        }
    }

    /**
     * Only players that are currently playing are stopped and released. Neither player field is
     * cleared, so the same objects are used again later.
     */
    private void stopSceneMusic() {

        cancelDiscAnimation();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.stopPlayback();
            musicPlayer.releasePlayer();
        }

        if (soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.stopPlayback();
            soundPlayer.releasePlayer();
        }
    }


    /**
     * Returns false as soon as any blocker holds: a busy operation, a call, matching, chat-room
     * recording, a joined room, other audio, an activity that is not running, voice playback, or
     * any of the local pause flags. Otherwise the result is the per-peer music setting, and false
     * while voicePlaying is set.
     */
    private boolean canPlaySceneMusic() {
        if (OperationGuard.isBusy()) {
            return false;
        }

        if (CallManager.isCalling()) {
            return false;
        }

        if (SingleMatchManager.isMatching()) {
            return false;
        }
        if (RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) {
            // The recording toast is shown on each check made while the recorder state is 2 or 3,
            // not only once.
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return false;
        }

        if (ChatRoomManager.isInRoom()) {
            return false;
        }
        if (AudioPlayerManager.getInstance().isPlaying()) {
            return false;
        }

        if (!ActivityHelper.isActivityRunning(this)) {
            return false;
        }

        if (VoicePlayerManager.getInstance().isAudioPlaying()) {
            return false;
        }

        if (coupleInviting) {
            return false;
        }
        if (recording) {
            return false;
        }

        if (screenLocked) {
            return false;
        }

        if (homeShown) {
            return false;
        }
        if (chatRoomActive) {
            return false;
        }
        boolean enable = UserSettings.isSceneMusicEnabled(MasterManager.getMasterId(), userId);
        return enable && !voicePlaying;
    }

    private void bindLayoutHeight(View view) {
        if (view == null) return;
        // Posting defers the resize until the view has been attached. Null views are skipped.
        view.post(() -> fitViewHeight(view));
    }

    private void fitViewHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Uses the second element of NavBarUtils.getScreenSize as the height.
        params.height = NavBarUtils.getScreenSize(this)[1];
        view.setLayoutParams(params);
    }

    /**
     * Matches text against the scene's "keywords" items. Each map key is a list of words, and the
     * first entry in the map's iteration order with any word contained in the text wins, after
     * which the method returns even if that entry has no file. For example, the words "hello" and
     * "hi" match "oh hi there". The animation is skipped while an action is running, but the
     * action is always reported with source 2.
     */
    public void handleKeywords(String text) {
        if (chatScene == null || chatScene.getSvgaInfo() == null || TextUtils.isEmpty(text)) {
            return;
        } else {
            if (chatScene.getSvgaInfo().getItems().containsKey("keywords")) {
                ChatSceneItems keywordItems = chatScene.getSvgaInfo().getItems().get("keywords");
                for (Map.Entry<List<String>, ChatSceneFile> next : keywordItems.getItemMap().entrySet()) {
                    List<String> strings = next.getKey();
                    for (int i = 0; i < strings.size(); i++) {
                        if (text.contains(strings.get(i))) {
                            ChatSceneFile file = next.getValue();
                            if (file != null) {
                                if (!sceneSoundPlaying) {
                                    playSceneAnimation("keywords", chatScene, file.getAction(), file.getPath());
                                }
                                MessageRequest.sendSceneAction(userId, file.getAction(), 2);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses only the first "click_action" item. The animation runs under the key "keywords" with an
     * explicit path, so it plays as a one-shot. The action is reported with source 1, a local
     * animation message is added, and the sound starts on the UI thread.
     */
    private void handleClickAction() {
        if (chatScene == null || chatScene.getSvgaInfo() == null) {
            return;
        } else {
            if (chatScene.getSvgaInfo().getItems().containsKey("click_action")) {
                ChatSceneItems items = chatScene.getSvgaInfo().getItems().get("click_action");
                ChatSceneFile sceneFile = null;
                if (!items.getItems().isEmpty()) {
                    sceneFile = items.getItems().get(0);
                }
                if (sceneFile != null) {
                    if (!sceneSoundPlaying) {
                        playSceneAnimation("keywords", chatScene, sceneFile.getAction(), sceneFile.getPath());
                    }
                    MessageRequest.sendSceneAction(userId, sceneFile.getAction(), 1);

                    MessageManager.sendSceneAnimationMessage(userId, 0, sceneFile.getAction(), 1);
                    Dispatcher.runOnUiThread(this::playSceneSound);
                }
            }
        }
    }

    /**
     * The scene's subtitle field is the sound file path. Sound plays only when that file exists,
     * the sound player is idle and the gate passes. Callers must ensure chatScene is non-null.
     */
    private void playSceneSound() {
        if (chatScene.getSvgaInfo() == null) return;
        String path = chatScene.getSvgaInfo().getSubtitle();
        if (TextUtils.isEmpty(path)) return;

        File f = new File(path);
        if (f.exists()) {
            if (soundPlayer == null) {
                soundPlayer = new SceneAudioPlayer();
            }

            if (!soundPlayer.isPlaying() && canPlaySceneMusic()) {
                soundPlayer.stopPlayback();
                soundPlayer.playFileIfIdle(path, false);
            }
        }
    }

    private void bindLayoutListener(View container, final EntryWidgetView widgetView) {
        container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onContainerLayoutChange(widgetView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onContainerLayoutChange(EntryWidgetView widgetView, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example: 1600 px recorded and 1000 px now calls shrinkBy(600, 1000), and the reverse
        // calls shiftBy(600). Nothing moves on the first pass or while the widget is not visible,
        // but the height is always recorded.
        int current = v.getHeight();
        AppLogger.i("onLayoutChange getHeight:" + current + ",mChatContainerHeight: " + lastContainerHeight);
        if (0 != lastContainerHeight && widgetView.getVisibility() == View.VISIBLE) {
            if (current > lastContainerHeight) {
                widgetView.shiftBy(current - lastContainerHeight);
            } else if (current < lastContainerHeight) {
                widgetView.shrinkBy(lastContainerHeight - current, current);
            }
        }
        lastContainerHeight = v.getHeight();
    }

    /**
     * Two plain scenes (type 0) count as the same whatever their ids. Two other scenes count as
     * the same when their URLs match and the new one does not force an update. A null on either
     * side counts as different.
     */
    private boolean isSameScene(ChatSceneInfo info) {
        if (info == null || chatScene == null) return false;
        if (info.getType() == 0 && info.getType() == chatScene.getType()) {
            return true;
        } else if (info.getUrl() != null && info.getUrl().equals(chatScene.getUrl()) && !info.isForceUpdate()) {
            return true;
        } else return false;
    }

    private void scheduleScene(int sceneId) {
        Dispatcher.runOnCommonThread(() -> refreshSceneById(sceneId));
    }

    /**
     * An unknown id or 0 falls back to the default scene. A tip is posted only when the id
     * actually changes and the visible flag is set, and the flag is cleared at the same time so
     * only one such tip is sent.
     */
    private void refreshSceneById(int sceneId) {
        ChatSceneInfo info = ChatSceneManager.findSceneById(sceneId);
        if (info == null || sceneId == 0) {
            info = ChatSceneManager.createDefaultScene();
        }
        int preSceneState = chatScene != null ? chatScene.getId() : 0, sceneState = info.getId();
        boolean isChangeScene = preSceneState != sceneState;
        if (isChangeScene) {
            if (ChatSceneManager.isSceneVisible()) {
                // 已开启场景提示
                ChatSceneManager.setSceneVisible(false);
                String text = buildSceneTextDefault(peerName(), info);
                sendTipMessage(text);
            }
        }
        updateChatScene(info);
    }

    private String peerName() {
        // Prefers the friend's name, then the name cached from the user card. Returns an empty
        // string when neither is set.
        String name = "";
        Friend user = FriendManager2.getFriend(userId);
        if (user != null && !TextUtils.isEmpty(user.getUserName())) {
            name = user.getUserName();
        } else if (!TextUtils.isEmpty(userName)) {
            name = userName;
        }
        return name;
    }

    /**
     * The tip is sent on the common thread while the scene is applied here. For id 0 the music
     * icon is hidden, music pauses, and the chat background is restored from the peer's cached
     * entry, or from the entry under -1000000 if the peer has none.
     */
    private void bindScene(ChatSceneInfo info) {

        Dispatcher.runOnCommonThread(() -> postSceneTip(info));
        updateChatScene(info);
        int state = info.getId();
        if (state == 0) {
            sceneMusicIcon.setVisibility(View.GONE);
            UserSettings.setSceneMusicVisible(userId, false);
            pauseSceneMusic();
            BackgroundColor meg = ImageCacheManager.getMessage(userId);
            if (meg == null) {
                meg = ImageCacheManager.getMessage(-1000000);
            }
            if (meg != null) applyBackground(meg.getKind(), meg.getColor());
        }
    }

    private void postSceneTip(ChatSceneInfo info) {

        sendSceneTip(info);

    }

    private void sendSceneAfterLoadKey(int sceneId, String text) {
        Dispatcher.runOnCommonThread(() -> scheduleSceneWithText(text, sceneId));
    }

    /**
     * Non-blank text replaces the peer's name in the tip. An id of 0 means the default scene. An
     * id not found in the cached list causes the list to be reloaded once, after which
     * onSceneFetched retries.
     */
    private void scheduleSceneWithText(String text, int sceneId) {
        String tips = peerName();
        if (text != null && !TextUtils.isEmpty(text.trim())) {
            tips = text;
        }
        ChatSceneInfo info = ChatSceneManager.findSceneById(sceneId);
        if (sceneId == 0) {
            info = ChatSceneManager.createDefaultScene();
        }
        if (info != null) {
            String txt = buildSceneTextDefault(tips, info);
            sendTipMessage(txt);
            updateChatScene(info);
        } else {
            ChatSceneManager.loadSceneList(apiResult2 -> onSceneFetched(sceneId, text, apiResult2), true);
        }
    }

    private void onSceneFetched(int sceneId, String text, ApiResult2 apiResult) {
        // A failed reload, or an id still missing afterwards, ends silently with no tip and no
        // scene change.
        if (apiResult.isSuccess()) {
            ChatSceneInfo info = ChatSceneManager.findSceneById(sceneId);
            if (info != null) {
                String txt = buildSceneTextDefault(text, info);
                sendTipMessage(txt);
                updateChatScene(info);
            }
        }
    }

    /**
     * The only place chatScene is assigned. Saves the scene for this peer, sets the global scene
     * state and per-peer status, and sends the welcome tip once ever, on the first non-plain
     * scene. A plain scene clears the animation views. Any other scene starts its looping init
     * animation and replays pendingSceneInfo as a trigger 1000 ms later. The music icon is updated
     * on the UI thread.
     */
    private void applyScene(ChatSceneInfo info) {
        if (info == null) {
            return;
        }
        ChatSceneManager.saveSceneToStore(info, userId);
        chatScene = info;
        ChatSceneManager.setSceneState(info.getId());
        ChatSceneManager.getSceneStatusMap().put(userId, info.getId());
        // 首次提示限制
        if (info.getId() != 0 && !UserSettings.isSceneWelcomeShown()) {
            UserSettings.setSceneWelcomeShown(true);
            // 首次更新场景提示
            sendTipMessage(AppUtils.getContext().getString(R.string.message_chat_scene_welcome));
        }

        if (info.getType() == 0) {
            Dispatcher.runOnUiThread(this::clearSceneViews);
        } else {
            playSceneAnimation("init_action", info, 0);

            if (pendingSceneInfo != null) {
                MessageProxy.sendMessageDelay(40070303, userId, pendingSceneInfo.getTipsId(),
                        Integer.valueOf(pendingSceneInfo.getTipsAction()), 1000L);
                pendingSceneInfo = null;
            }
        }
        Dispatcher.runOnUiThread(() -> updateSceneMusicIcon(info));
    }

    private void clearSceneViews() {
        // Removes all three scene images and returns the header, stranger bar and input box to the
        // normal theme.
        svgaBgView.setImageBitmap(null);
        svgaView.setImageBitmap(null);
        svgaActionView.setImageBitmap(null);
        applyHeaderTheme(false);
    }

    /**
     * The icon shows when the scene declares music (haveBgMusic 1) or its music file exists on
     * disk. When shown and enabled, the "on" icon is set and playback starts from the beginning
     * 500 ms later. When disabled, only the "off" icon is set. When hidden, music stops.
     */
    private void updateSceneMusicIcon(ChatSceneInfo info) {

        if (info.getHaveBgMusic() == 1) {
            sceneMusicIcon.setVisibility(View.VISIBLE);
        } else if (info.getSvgaInfo() != null && !TextUtils.isEmpty(info.getSvgaInfo().getTitle())) {
            File f = new File(info.getSvgaInfo().getTitle());
            sceneMusicIcon.setVisibility(f.exists() ? View.VISIBLE : View.GONE);
        } else {
            sceneMusicIcon.setVisibility(View.GONE);
        }

        if (sceneMusicIcon.getVisibility() == View.VISIBLE) {
            UserSettings.setSceneMusicVisible(userId, true);
            boolean enable = UserSettings.isSceneMusicEnabled(MasterManager.getMasterId(), userId);
            if (enable) {
                sceneMusicIcon.setImageResource(R.drawable.chat_scenes_music_on);
                getHandler().postDelayed(() -> playMusicOnHandler(info), 500);

            } else {
                sceneMusicIcon.setImageResource(R.drawable.chat_scenes_music_off);
            }
        } else {
            UserSettings.setSceneMusicVisible(userId, false);
            stopSceneMusic();
        }
    }

    private void playMusicOnHandler(ChatSceneInfo sceneInfo) {
        refreshScene(sceneInfo);
    }

    /**
     * Entry point for scene changes. Ignored before the scene views are bound and for the same
     * scene. Plain scenes apply at once. A scene without svga info applies when its files are
     * ready and no forced update is pending, and is otherwise downloaded first. A scene with svga
     * info applies only when marked downloaded (1), and is otherwise just logged.
     */
    private void updateChatScene(ChatSceneInfo info) {
        if (info == null) return;
        if (svgaView == null) return;

        if (isSameScene(info)) {
            ChatSceneManager.logScene("updateChatScene isSceneSame");
            return;
        }

        if (info.getType() == 0) {

            applyScene(info);

        } else {
            if (info.getSvgaInfo() == null) {

                boolean exists = ChatSceneManager.isSceneFilesReady(info);
                if (exists && !info.isForceUpdate()) {
                    applyScene(info);
                } else {
                    ChatSceneManager.downloadScene(info, new DownloadObserver() {
                        @Override
                        public void onComplete() {
                            info.setForceUpdate(false);
                            // Applies the instance now held in the scene list, not the argument,
                            // off the UI thread. A null lookup makes applyScene return without
                            // changes.
                            ChatSceneInfo cachedScene = ChatSceneManager.findSceneById(info.getId());
                            Runnable runnable = () -> applySceneRefresh(cachedScene);
                            if (Dispatcher.isOnUiThread())
                                Dispatcher.runOnCommonThread(runnable);
                            else
                                runnable.run();
                        }

                        private void applySceneRefresh(ChatSceneInfo cachedScene) {
                            applyScene(cachedScene);
                        }
                    });
                }
                ChatSceneManager.logScene("updateChatScene getChatSceneSvgaInfo null");


            } else {
                if (info.getDownloaded() == 1) {

                    applyScene(info);

                } else {
                    ChatSceneManager.logScene("updateChatScene res error");
                }
            }
        }
    }

    /**
     * Unlike resumeSceneMusic, this stops the player and plays the music file from the start, and
     * only when the file exists.
     */
    private void refreshScene(ChatSceneInfo info) {

        if (!canPlaySceneMusic())
            return;

        if (info != null && info.getSvgaInfo() != null) {
            String path = info.getSvgaInfo().getTitle();
            if (musicPlayer == null) {
                musicPlayer = new SceneAudioPlayer();
            }
            musicPlayer.stopPlayback();
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    musicPlayer.setAutoPlay(true, path);
                    musicPlayer.playFile(path);
                    startDiscAnimation();
                }
            }
        }
    }

    // 场景片段动画播放标识
    private boolean sceneSoundPlaying;

    private void stopSceneIfChanged(int sceneId) {
        // Clears a running one-shot action only when the new id differs from the current scene's
        // id.
        if (chatScene == null) return;
        if (chatScene.getId() != sceneId) {
            if (sceneSoundPlaying) {
                sceneSoundPlaying = false;
                svgaActionView.setVisibility(View.GONE);
                svgaActionView.setImageBitmap(null);
            }
        }
    }

    private void playSceneAnimation(String key, ChatSceneInfo info, int action) {
        playSceneAnimation(key, info, action, null);
    }

    private void playSceneAnimation(String key, ChatSceneInfo info, int action, String path) {
        // When no path is given, it is looked up by key and action. A missing path or file is
        // logged and skipped. "init_action" loops forever on svgaView, while any other key plays
        // once on svgaActionView, with a finish callback that shows the base view again. The
        // animation loads asynchronously and onLoaded reads sceneSoundPlaying when it fires.
        if (key == null || info == null) {
            ChatSceneManager.logScene("loadSceneAnimation key or info  null");
            return;
        }

        if (path == null) {
            path = ChatSceneManager.findSceneActionText(info, key, action);
        }
        if (path == null) {
            ChatSceneManager.logScene("loadSceneAnimation " + key + " path null, ChatSceneInfo: " + info);
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            ChatSceneManager.logScene("loadSceneAnimation " + key + " path no exists");
            return;
        }

        if (key.equals("init_action")) {
            svgaView.setLoops(-1);
            sceneSoundPlaying = false;
            svgaView.setCallback(null);
        } else {
            sceneSoundPlaying = true;
            svgaActionView.setLoops(1);
            svgaActionView.setCallback(new NoOpSvgaListener() {
                @Override
                public void onFinished() {
                    super.onFinished();
                    sceneSoundPlaying = false;
                    svgaView.setVisibility(View.VISIBLE);
                    svgaActionView.setImageBitmap(null);
                }
            });
        }

        svgaCallback = new SvgaManager.SvgaCallback() {
            @Override
            public void onLoaded(SVGADrawable drawable) {
                // A load that completes after the screen is finishing is dropped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                playSvgaFrame(!sceneSoundPlaying, drawable, info);
            }

            @Override
            public void onFailed() {

            }
        };
        SvgaManager.getInstance().loadAnimation(path, svgaCallback);
    }

    /**
     * baseScene is true for the looping base scene: it sets the background, restarts svgaView with the new
     * drawable and switches the header to the scene theme. When false, the base view is hidden
     * while the one-shot action plays, and the finish callback shows it again.
     */
    private void playSvgaFrame(boolean baseScene, SVGADrawable drawable, ChatSceneInfo info) {
        if (baseScene) {
            svgaBgView.setImageURI(Uri.parse("file://" + info.getSvgaInfo().getBackground()));
            if (svgaView.isAnimating()) {
                svgaView.stopAnimation();
            }
            svgaView.setImageDrawable(drawable);
            svgaView.setVisibility(View.VISIBLE);
            svgaView.startAnimation();
            applyHeaderTheme(true);
        } else {
            svgaView.setVisibility(View.GONE);

            svgaActionView.setVisibility(View.VISIBLE);
            svgaActionView.setImageDrawable(drawable);
            svgaActionView.startAnimation();
        }
    }

    private void applyHeaderTheme(boolean onScene) {
        // Skipped once the screen is finishing. The scene theme uses white icons and text on a
        // translucent header and hides the plain background. The normal theme also clears
        // sceneSoundPlaying. Both themes are passed on to the stranger bar and the input box.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (onScene) {
            setStatusBarDarkFont(false);
            backgroundImageView.setVisibility(View.INVISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.two_transparent));
            titleView.setTextColor(getResources().getColor(R.color.white));
            final int backId = cn.velmeria.lmkit.R.drawable.common_white_back_normal;
            leftIcon.setImageResource(backId);
            rightIcon.setImageResource(R.drawable.chat_ui_profile_setting_w);
        } else {
            sceneSoundPlaying = false;
            setStatusBarDarkFont(true);
            backgroundImageView.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.v5_header_bg_color));
            titleView.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
            final int backId = R.drawable.common_header_back_icon;
            leftIcon.setImageResource(backId);
            rightIcon.setImageResource(R.drawable.chat_ui_profile_setting);
        }
        applyStrangerTheme(onScene);
        inputBox.setInverseTheme(onScene);
    }

    private void applyStrangerTheme(boolean onScene) {
        Resources res = AppUtils.getContext().getResources();
        if (onScene) {
            ViewHelper.setTextViewLeftDrawable(addFriendTextView, R.drawable.chat_ui_add_friend_scene, 4);
            ViewHelper.setTextViewLeftDrawable(reportTextView, R.drawable.chat_ui_report_scene, 4);
            addFriendTextView.setTextColor(res.getColor(R.color.white));
            reportTextView.setTextColor(res.getColor(R.color.white));

            strangerContainer.setBackgroundColor(res.getColor(R.color.two_white));
            strangerDivider.setBackgroundColor(res.getColor(R.color.two_white));
        } else {
            ViewHelper.setTextViewLeftDrawable(addFriendTextView, R.drawable.chat_ui_add_friend, 4);
            ViewHelper.setTextViewLeftDrawable(reportTextView, R.drawable.chat_ui_report, 4);
            addFriendTextView.setTextColor(res.getColor(R.color.profile_send_massage));
            reportTextView.setTextColor(res.getColor(R.color.profile_send_massage));

            strangerContainer.setBackgroundColor(res.getColor(R.color.white));
            strangerDivider.setBackgroundColor(Color.parseColor("#EAEAEA"));
        }
    }

    /**
     * Sends the local user's own tip for a new scene. Nothing is sent for a null scene or one
     * equal to the current scene.
     */
    private void sendSceneTip(ChatSceneInfo info) {
        if (info == null)
            return;

        if (isSameScene(info)) return;

        String tips = MasterManager.getMasterName();

        String txt = buildSceneText(tips, info, true);
        sendTipMessage(txt);
    }

    private String buildSceneTextDefault(String text, ChatSceneInfo info) {
        return buildSceneText(text, info, false);
    }

    /**
     * Id 0 gives a cancel tip and any other id a scene tip with the scene's text. The self
     * variants omit the name. For example, name "Ann" and scene text "Beach" format
     * message_chat_scene_tip_msg with both values. A null scene gives null.
     */
    private String buildSceneText(String text, ChatSceneInfo info, boolean self) {
        if (info == null) return null;
        String txt = null;
        if (info.getId() == 0) {
            txt = self ? getString(R.string.message_chat_scene_tip_msg_cancel_self) :
                    getString(R.string.message_chat_scene_tip_msg_cancel, text);
        } else {
            txt = self ? getString(R.string.message_chat_scene_tip_msg_self, info.getText()) :
                    getString(R.string.message_chat_scene_tip_msg, text, info.getText());
        }
        return txt;
    }

    private void sendTipMessage(String message) {
        sendTip(message, true);
    }

    private void sendTip(String text, boolean tipBack) {
        ChatSceneManager.sendSceneTip(text, tipBack, userId);
    }

    /**
     * Per-gesture tap state written by the list touch listener. touchValid is false once the
     * gesture moved, was cancelled or was consumed by the input box.
     */
    boolean touchValid;
    private long lastTapTime;
    private int touchSlop;
    private int touchDownX;
    private int touchDownY;

    @Override
    protected void onInitData() {
        pendingMessages = new HashMap<>();
        // 消息监听
        registerMessages(messageIds);
        // 请求用户信息
        UserRequest.queryUserAccountState(userId);
        ChatMessageListManager.create(userId);

        Dispatcher.runOnCommonThread(this::loadChatInfo);
        // 加载用户信息
        UserViewHelper.queryUserInfo(userId, new WeakUserInfoCallback(ChatUI.this));

        if (isCalling) {
            hideVoiceTips();
            rightIcon.setVisibility(View.GONE);
        } else {
            UserRequest.queryUserChatSetting(MasterManager.getMasterId(), userId);
            hideVoiceTips();
            userIdView.setVisibility(View.GONE);
            refreshInputHint();
        }
        if (FriendManager2.isNormalFriend(userId)) {
            strangerLayout.setVisibility(View.GONE);
        } else {
            strangerLayout.setVisibility(View.VISIBLE);
        }

        getHandler().postDelayed(this::handlePendingDelayed, 100);
        CoupleState.reportHonor(MasterManager.getMasterId());

        inputSwitchRoot.post(this::handlePendingSend);

        BackgroundColor meg = ImageCacheManager.getMessage(userId);
        if (meg == null) {
            meg = ImageCacheManager.getMessage(-1000000);
        }
        if (meg != null) applyBackground(meg.getKind(), meg.getColor());

    }

    private void loadChatInfo() {
        MessageTable table = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        if (table != null) {
            Message2 item = table.getLatestMessageByUser(userId);
            if (item != null) {
                // The newest message's tip data may be null when it is not a tip. applyScene
                // replays it when it is present.
                pendingSceneInfo = item.getDataOf(TipsData.class);
            }
        }
        ChatMessageListManager.refresh(userId);
    }

    private void handlePendingDelayed() {
        handlePendingIntent();
    }

    private void handlePendingSend() {
        if (pendingSendMessage != null) {
            sendMessageDefault(pendingSendMessage);
        }
    }

    private void refreshInputHint() {

        // Friends get the normal hint and no stranger bar. Others get the greeting hint and the
        // bar.
        if (FriendManager2.isNormalFriend(userId)) {
            strangerLayout.setVisibility(View.GONE);
            inputBox.getEditText().setHint(R.string.chat_input_content_hint);
        } else {
            inputBox.getEditText().setHint(R.string.message_new_renlalia_greet);
            strangerLayout.setVisibility(View.VISIBLE);
        }

        SessionManager.clearMessageItem(userId);
    }

    private void updateTitleIcon(int mode) {
        // 根据语音模式显示标识
        if (mode == 2 && userId != 10000) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chat_tips_ear, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void hideVoiceTips() {
        voiceTipsBar.setVisibility(View.GONE);
    }

    /**
     * Kind 1 fills with a parsed color string such as "#FFEEDD" (Color.parseColor throws on an
     * invalid one). Kind 2 loads the value through ImageCacheManager. Kind 3 tiles the drawable
     * resource with that name. An unknown name or any other kind clears and hides the view.
     */
    private void applyBackground(int kind, String value) {
        backgroundImageView.setVisibility(View.VISIBLE);
        if (kind == 1) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(Color.parseColor(value));
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundImageView.setImageDrawable(shapeDrawable);
            backgroundImageView.setBackground(null);
        } else if (kind == 2) {
            ImageCacheManager.loadEmoticon(value, backgroundImageView, null);
            backgroundImageView.setBackground(null);
        } else if (kind == 3) {
            int resId = ViewHelper.getDrawableIdWithName(getContext(), value);
            if (resId > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                BitmapDrawable d = new BitmapDrawable(getContext().getResources(), bitmap);
                d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundImageView.setBackground(d);
                backgroundImageView.setImageDrawable(null);
            } else {
                backgroundImageView.setImageDrawable(null);
                backgroundImageView.setBackground(null);
                backgroundImageView.setVisibility(View.INVISIBLE);
            }

        } else {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackground(null);
            backgroundImageView.setVisibility(View.INVISIBLE);
        }

    }

    private void refreshMessages(boolean needScroll) {
        // Scrolls when asked to or when the user is near the bottom. For example, with 50 rows a
        // last visible position of 48 is greater than 47 and scrolls, while 47 does not. The
        // adapter's own list is refilled in place from the manager.
        boolean scroll = needScroll || listView.getLastVisiblePosition() > chatAdapter.getCount() - 3;
        List<Message2> messages = chatAdapter.getItems();
        messages.clear();
        messages.addAll(ChatMessageListManager.getMessages(userId));
        chatAdapter.notifyDataSetChanged();
        refreshView.onRefreshComplete(chatAdapter.isEmpty());
        if (scroll) {
            listView.setSelection(chatAdapter.getCount() - 1);
        }

    }

    private void markGroupInviteHandled(int groupId) {
        // Iterates over a copy of the items and sets the URI value to 1 on each invite for this
        // group, changing the shared data objects before the redraw.
        List<Message2> items = new ArrayList<>(chatAdapter.getItems());

        for (Message2 item : items) {
            GroupUriData uriData = item.getDataOf(GroupUriData.class);
            if (uriData != null) {
                if (uriData.getGroupId() == groupId) {
                    uriData.setUriValue(1);
                }
            }
        }

        chatAdapter.notifyDataSetChanged();
    }

    private void handlePendingIntent() {
        final String pendingText = getIntent().getStringExtra("pengding_text");
        if (!TextUtils.isEmpty(pendingText)) {

            try {
                // Expects '#'-separated parts: the second is the card URL, and the third is the
                // title followed by a thumbnail URL that starts at the first "http". For example,
                // "x#U#Title httpT" gives url "U", text "Title " and thumbnail "httpT". Too few
                // parts or no "http" throws, and the whole text is then sent as plain text.
                String url = pendingText.split("#")[1];
                String image = pendingText.split("#")[2];
                String text = image.substring(0, image.indexOf("http"));
                String humbUrl = image.substring(image.indexOf("http"));
                lastSendTime = System.currentTimeMillis();
                MessageManager.sendCardMessage(userId, text, humbUrl, url);
            } catch (Exception e) {
                onTextSend(pendingText);
            }
        }
        String pendingImage = getIntent().getStringExtra("pengding_image");
        if (!TextUtils.isEmpty(pendingImage)) {
            // A pending image goes through the same path as a picked one, with source 0.
            imageSendCallback.onProgress(pendingImage, 0);
        }
    }

    private void saveDraft(String content) {
        DraftBoxManager.saveDraft(1, userId, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_friend_menu_accuse:
                LogTraceHelper.logTraceTemp(41);
                AccuseUI.startReport(this, userId);
                break;
            case R.id.profile_add_friend_btn:
                UserViewHelper.addFriend(ChatUI.this, userId);
                break;
            case cn.jiubanapp.android.R.id.chat_scenes_music: {
                // Turning music off stops both players and the disc and saves the choice. Turning
                // it on saves the choice and plays from the start only when a music path exists
                // and the gate passes.
                boolean enable = UserSettings.isSceneMusicEnabled(MasterManager.getMasterId(), userId);
                if (enable) {
                    LogTraceHelper.logTraceTemp(29);
                    LogTraceHelper.logUserChatSceneSwitch(userId, chatScene.getId(), 2);
                    sceneMusicIcon.setImageResource(R.drawable.chat_scenes_music_off);
                    cancelDiscAnimation();
                    UserSettings.setSceneMusicEnabled(MasterManager.getMasterId(), userId, false);
                    if (musicPlayer != null) {
                        musicPlayer.stopPlayback();
                    }
                    if (soundPlayer != null) {
                        soundPlayer.stopPlayback();
                    }
                } else {
                    LogTraceHelper.logTraceTemp(28);
                    LogTraceHelper.logUserChatSceneSwitch(userId, chatScene.getId(), 1);
                    sceneMusicIcon.setImageResource(R.drawable.chat_scenes_music_on);
                    UserSettings.setSceneMusicEnabled(MasterManager.getMasterId(), userId, true);
                    String path = chatScene != null && chatScene.getSvgaInfo() != null
                            ? chatScene.getSvgaInfo().getTitle() : null;
                    if (!TextUtils.isEmpty(path) && canPlaySceneMusic()) {
                        if (musicPlayer == null) {
                            musicPlayer = new SceneAudioPlayer();
                        }
                        musicPlayer.setAutoPlay(true, path);
                        musicPlayer.playFile(path);
                        startDiscAnimation();
                    }
                }
                break;
            }
            case cn.jiubanapp.android.R.id.header_left_icon:
                onHeaderLeftButtonClick(v);
                break;
            case cn.jiubanapp.android.R.id.header_right_icon:
                onHeaderRightButtonClick(v);
                break;
            case cn.jiubanapp.android.R.id.header_right_text:
                // A call is started only when no operation is blocking, and only to a peer that
                // can chat. The video player is released first.
                if (!OperationGuard.isOperationBlocked()) {

                    if (FriendManager2.canChat(userId)) {
                        PlayerManager.getInstance().releasePlayer();
                        CallLauncher.requestAudioThenCall(this, userId, 7);
                    } else {
                        showToast(R.string.message_callta_toast);
                    }

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        ChatUserSettingUI.start(this, userId);
    }

    @Override
    protected void onResume() {
        // Clears the recording and home pause flags, retrying music for each. A new home listener
        // is registered on every resume and unregistered in onPause.
        super.onResume();

        refreshEntryWidget();

        if (recording) {
            recording = false;
            resumeSceneMusic();
        }

        if (homeShown) {
            homeShown = false;
            resumeSceneMusic();
        }

        homeListener = new HomeListener(this);
        homeListener.registerListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                homeShown = true;
                pauseSceneMusic();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard and stops or resets voice playback, depending on auto play. Also
        // stores 0 for this peer in RoomUIManager and posts 40720003 with the peer id.
        if (null != inputBox) {
          ActivityHelper.hideSoftInput((Activity) getContext(), inputBox.getEditText());
        }

        if (!VoicePlayerManager.getInstance().isAutoPlay()) {
            VoicePlayerManager.getInstance().resetState();
        } else {
            VoicePlayerManager.getInstance().stopPlayback();
        }
        RoomUIManager.putKeyValue(userId, 0);
        MessageProxy.sendMessage(40720003, userId);

        if (homeListener != null) {
            homeListener.unregister();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void refreshEntryWidget() {
        if (null != entryWidgetView) {
            EntryWidgetHelper.refresh(entryWidgetView);
            entryWidgetView.refreshLayout(entryWidgetView.getEntryWidgetLay(), true);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the peer's list manager and both audio players and detaches the listeners set
        // on shared singletons, so none of them calls back into this screen. The static
        // pending-voice map is also cleared and the global scene state reset to 0.
        super.onDestroy();

        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        ChatMessageListManager.release(userId, true);

        VoicePlayerManager.getInstance().setPlaybackListener(null);
        VoicePlayerManager.getInstance().stopPlayback();
        VoicePlayerManager.getInstance().releasePlayer();

        if (musicPlayer != null) {
            musicPlayer.stopPlayback();
            musicPlayer.releasePlayer();
            musicPlayer = null;
        }

        if (soundPlayer != null) {
            soundPlayer.stopPlayback();
            soundPlayer.releasePlayer();
            soundPlayer = null;
        }

        if (screenListener != null) {
            screenListener.unregister();
        }

        AudioPlayerManager.getInstance().setPlaybackCallback((AudioPlayerManager.PlaybackCallback) null);
        if (inputBox != null) {
            inputBox.setOnVoiceListener(null);
            inputBox.setTextChangedListener(null);
        }
        cancelDiscAnimation();
        UserViewHelper.releaseHandler();
        ChatSceneManager.setSceneState(0);

    }

    @Override
    public void finish() {
        // The keyboard is hidden after the finish request as well.
        super.finish();
        if (inputBox != null) {
         ActivityHelper.hideSoftInput((Activity) getContext(), inputBox.getEditText());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inputBox != null) {
            // The draft text is read on the UI thread and written on the common thread. Music is
            // stopped if the call screen is now in front.
            final String content = inputBox.getEditText().getText().toString();
            Dispatcher.runOnCommonThread(() -> saveDraft(content));
        }

        if (AppUtils.getCurrentActivity() instanceof CallUI) {
            if (musicPlayer != null) {
                musicPlayer.stopPlayback();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The input box gets first claim on results. A forward result (110) only shows a toast. A
        // background result (32521) reads a BackgroundColor from the "extra_background" extra.
        // Only unclaimed results reach super.
        if (inputBox != null && inputBox.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == 110 && resultCode == RESULT_OK) {
            showToast(R.string.message_forwarded_toast);
            return;
        }
        if (requestCode == 32521 && resultCode == RESULT_OK) {
            BackgroundColor color = (BackgroundColor) data.getSerializableExtra("extra_background");
            applyBackground(color.getKind(), color.getColor());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTextSend(CharSequence cs) {
        // Blank text only shows a toast. The trimmed text is checked for scene keywords on the
        // common thread, then sent as a long-text file (media 3) or as plain text (media 0),
        // clearing the input and scrolling either way.
        if (TextUtils.isEmpty(cs.toString().trim())) {
            showToast(R.string.message_toast_content_empty);
            return;
        }
        final String text = cs.toString().trim();
        Dispatcher.runOnCommonThread(() -> sendTextMessage(text));

        final Message2 item = new Message2();
        if (MessageImageUtils.isLongText(text)) {
            // The file name is the current time in milliseconds.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final String fullPath = StoragePaths.getChatTextFile(userId, fileName);
            MessageImageUtils.saveTextToFile(text, fullPath, new MessageImageUtils.TextSaveCallback() {
                @Override
                public void onSaved(String fileName, String fullPath, String summaryText) {
                    item.setMediaType(3);
                    LongTextAttachmentData data = new LongTextAttachmentData();
                    data.setText(summaryText);
                    data.setFileName(fileName);
                    data.setFilePath(fullPath);
                    item.addData(data);
                    sendMessageAndScroll(item, true, true);
                }
            });

        } else {
            item.setMediaType(0);
            item.addData(new TextData(cs.toString().trim()));
            sendMessageAndScroll(item, true, true);
        }

    }

    private void sendTextMessage(String text) {
        handleKeywords(text);
    }

    @Override
    public void onEmojiSend(EmojiInfo emoji) {
        // Emoji messages use media type 4. The EmojiData count setter receives the emoji id and
        // the id setter receives the pack.
        Message2 item = new Message2();
        item.setMediaType(4);
        EmojiData data = new EmojiData();
        data.setEmojiCount(emoji.getEmojiId());
        data.setEmojiId(emoji.getPack());
        item.addData(data);
        sendMessage(item, true);
    }

    @Override
    public void onGetUserCard(UserCard card) {
        // Caches the peer's card name, which peerName uses when no friend name exists.
        userName = card.getUserName();
        UserViewHelper.setDisplayName(titleView, userId, card, getContext());
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Requests older messages for this peer. The list is not touched here.
        ChatMessageListManager.loadMore(userId);
    }

    @Override
    public void onProgressDetail(String fileName, int smsType, int fileDuration) {
        Message2 item = new Message2();
        item.addData(new TextData(fileName));
        item.setMediaType(29);
        TextData2 txtData = new TextData2(fileName, smsType, fileDuration);
        item.addData(txtData);
        sendMessage(item, true);
    }

    @Override
    public int getUserID() {
        return userId;
    }

    /**
     * Holds the screen weakly, so pending work does not keep the activity reachable. When the
     * screen is gone, the message is sent directly through MessageManager without a list refresh.
     * A path that does not exist sends nothing.
     */
    static class VideoSendCallback implements ResultCallback {

        private WeakReference<ChatUI> chatUiRef;

        private int userId;

        public VideoSendCallback(ChatUI chatUI, int userId) {
            chatUiRef = new WeakReference<>(chatUI);
            this.userId = userId;
        }

        @Override
        public void onResult(final String path) {
            boolean exists = StorageUtil.isExists(path);
            if (exists) {
                MessageImageUtils.processLocalImage(userId, path, new MessageImageUtils.ImageSaveCallback() {
                    @Override
                    public void onImageSaved(String fileName, String fullPath) {
                        // The processed file must have a name and exist. A thumbnail is saved and
                        // its result stored as the aspect ratio, the duration is read from the
                        // original path, and that original path is kept as the save path.
                        if (!TextUtils.isEmpty(fileName) && StorageUtil.isExists(fullPath)) {
                            // 保存视频的缩略图
                            String thumbnailPath = StoragePaths.getChatVideoThumbFile(userId, fileName);
                            int imageType = MessageImageUtils.saveThumbnail(fullPath, thumbnailPath);

                            // 视频原文件
                            String fullVideoPath = StoragePaths.getChatVideoFile(userId, fileName);
                            int videoDuration = VideoUtils.getDuration(path);

                            Message2 item = new Message2();
                            item.setMediaType(6);
                            VideoAttachmentData data = new VideoAttachmentData();
                            data.setAspectRatio(imageType);
                            data.setDuration(videoDuration);
                            data.setFileName(fileName);
                            data.setWebPath(thumbnailPath);
                            data.setVideoLocalPath(fullVideoPath);
                            data.setSavePath(path);
                            item.addData(data);
                            if (null != chatUiRef.get()) {
                                chatUiRef.get().sendMessage(item, false);
                            } else {
                                MessageManager.sendMessage(userId, item);
                            }
                        } else {
                            if (null != chatUiRef.get()) {
                                chatUiRef.get().showToast(R.string.message_decode_failed);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * GIFs are copied unchanged and sent as media 27 with the aspect percentage as picture type.
     * Other images are compressed, moved into the large cache, thumbnailed and sent as media 2. A
     * failed copy or compression shows a decode-failure toast while the screen exists.
     */
    static class ImageSendCallback implements ProgressListener {

        private WeakReference<ChatUI> chatUiRef;

        private int userId;

        public ImageSendCallback(ChatUI chatUI, int userId) {
            chatUiRef = new WeakReference<>(chatUI);
            this.userId = userId;
        }

        @Override
        public void onProgress(String path, final int source) {

            if (ImageUtil.isGif(path)) {
                String fileName = String.valueOf(System.currentTimeMillis());
                String filePath = StoragePaths.getChatPicFile(userId, fileName);
                StorageUtil.copy(path, filePath);
                if (StorageUtil.isExists(filePath)) {
                    Message2 message = new Message2();
                    message.setMediaType(27);
                    PictureAttachmentData pic = new PictureAttachmentData(8);
                    pic.setPictureType(MessageImageUtils.getImageAspectPercent(filePath));
                    pic.setFileName(fileName);
                    pic.setLocalPath(filePath);
                    message.addData(pic);
                    if (chatUiRef.get() != null) {
                        chatUiRef.get().sendMessage(message, false);
                    } else {
                        MessageManager.sendMessage(userId, message);
                    }

                } else {
                    if (chatUiRef.get() != null) {
                        chatUiRef.get().showToast(R.string.message_decode_failed);
                    }

                }
                return;
            }
            MessageImageUtils.compressPhotoToQuality(path, source, new MessageImageUtils.ImageCompleteCallback() {

                @Override
                public void onCompleted(String fileName, String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        // 保存原图到Cache

                        String cacheOriginalPath = StoragePaths.getChatPicLargeFile(userId, fileName);

                        // Copy and then delete moves the compressed file into the large-image
                        // cache.
                        StorageUtil.copy(filePath, cacheOriginalPath);
                        StorageUtil.deleteFile(filePath);


                        // 保存缩略图到Data
                        String dataThumbPath = StoragePaths.getChatPicFile(userId, fileName);
                        int imageType = MessageImageUtils.saveThumbnail(cacheOriginalPath, dataThumbPath);

                        Message2 item = new Message2();
                        item.setMediaType(2);
                        PictureAttachmentData data = new PictureAttachmentData();
                        data.setPictureType(imageType);
                        data.setLocalPath(dataThumbPath);
                        data.setFileName(fileName);
                        item.addData(data);
                        if (chatUiRef.get() != null) {
                            chatUiRef.get().sendMessage(item, false);
                        } else {
                            MessageManager.sendMessage(userId, item);
                        }
                    } else {

                        if (chatUiRef.get() != null) {
                            chatUiRef.get().showToast(R.string.message_decode_failed);
                        }
                    }
                }
            });

        }
    }

    /**
     * Gift messages use media type 18. The receiver's name is looked up from the card cache, the
     * giver is the local user, and the second argument is stored as the product id.
     */
    private void sendGift(int groundId, int giftCount) {
        Message2 item = new Message2();
        item.setMediaType(18);
        GiftChatData data = new GiftChatData();
        data.setReceiverId(groundId);
        String hisName = UserCardManager.getUserName(groundId);
        data.setReceiverName(hisName);
        data.setGiverId(MasterManager.getMasterId());
        data.setGiverName(MasterManager.getMasterName());
        data.setProductId(giftCount);
        item.addData(data);
        sendMessage(item, true);
    }

    /**
     * Sends without clearing the input. The posted refresh still scrolls to the end.
     */
    private void sendMessageDefault(Message2 item) {
        sendMessageAndScroll(item, false, false);
    }

    private void sendMessage(Message2 item, boolean needScroll) {

        sendMessageAndScroll(item, needScroll, false);
    }

    private void sendMessageAndScroll(Message2 item, boolean needScroll, boolean clearInput) {
        // The message is handed to MessageManager first, and the refresh is posted so it runs
        // after this call returns. The refresh always scrolls to the end, and clears the input
        // only when asked.
        lastSendTime = System.currentTimeMillis();
        MessageManager.sendMessage(userId, item);
        getHandler().post(() -> refreshView(clearInput));
    }

    private void refreshView(boolean clearInput) {
        if (clearInput) {
            if (inputBox != null) {
                inputBox.getEditText().setText("");
            }
        }
        refreshMessages(true);
    }


    private void updateTitle() {
        // Prefers the friend's name and falls back to the card cache, rendering emoji in small
        // size.
        Friend user = FriendManager2.getFriend(userId);
        if (user != null && !TextUtils.isEmpty(user.getUserName())) {
            titleView.setText(ParseIOSEmoji.getContainFaceString(getContext(), user.getUserName(),
                    ParseIOSEmoji.EmojiType.SMALL));
        } else {
            titleView.setText(ParseIOSEmoji.getContainFaceString(getContext(), UserCardManager.getUserName(userId),
                    ParseIOSEmoji.EmojiType.SMALL));
        }
    }


    private void showPrivacyDialog(Message msg) {
        // The couple info is always stored. The dialog shows only when the local user is the
        // master, the partner is this peer and the status is 0. A per-user flag is set before
        // showing, so it appears only once.
        CoupleInfo coupleInfo = (CoupleInfo) msg.obj;
        ChatSceneManager.setCoupleScene(coupleInfo);
        if (coupleInfo.getMasterId() == MasterManager.getMasterId()) {
            if (coupleInfo.getPartnerId() == userId) {
                if (coupleInfo.getStatus() == 0) {
                    if (!UserSettings.isCpSetDialogShown(MasterManager.getMasterId())) {
                        UserSettings.setCpSetDialogShown(MasterManager.getMasterId(), true);
                        new AlertDialogEx.Builder(this)
                                .setTitle(R.string.common_prompt)
                                .setMessage(R.string.cp_setting_dialog_change_tips)
                                .setNegativeButton(R.string.cp_ignore, null)
                                .setPositiveButton(R.string.cp_to_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getContext(), PrivacySettingUI.class));
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    static class InputSwitchListener implements ChatInputRecorderBox.InputNewBoxListener {
        private WeakReference<View> viewRef;
        private int userId;

        public InputSwitchListener(int userId, View chatContainer) {
            viewRef = new WeakReference<View>(chatContainer);
            this.userId = userId;
        }

        /**
         * Freezes the chat container at its current pixel height with weight 0 while the function
         * panel is shown. For example, 1200 px gives height 1200 and weight 0.
         */
        @Override
        public void onShowFunc() {
            if (viewRef.get() == null) return;
            View view = viewRef.get();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            final int height = view.getHeight();
            lp.height = height;
            lp.weight = 0;
            view.setLayoutParams(lp);

        }

        @Override
        public void onHideFunc() {
            if (viewRef.get() == null) return;
            View view = viewRef.get();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            final int height = 0;
            lp.height = height;
            lp.weight = 1;
            view.setLayoutParams(lp);

        }

        @Override
        public void onRecordModeChanged(boolean inRecord) {
            // Saves record mode per peer in the static map as 1, and removes the entry otherwise.
            // initInputBox reads it back.
            if (inRecord) {
                ChatMessageListManager.lastReadMsgIds.put(userId, 1);
            } else {
                ChatMessageListManager.lastReadMsgIds.remove(Integer.valueOf(userId));
            }
        }
    }

    //语音转文字回调
    class TranslateCallback implements RecordCallback {

        private WeakReference<ChatUI> chatUiRef;

        private int userId;

        public TranslateCallback(ChatUI chatUI, int userId) {
            chatUiRef = new WeakReference<>(chatUI);
            this.userId = userId;
        }

        /**
         * Sends a voice message (media 31) and registers it under the file name before sending, so
         * its transcription can be matched later. The second argument is stored as the local path.
         */
        private void sendTranslatedMessage(final String fileName, final String errString, final int audioSeconds) {
            final Message2 item = new Message2();
            item.setMediaType(31);
            VoiceExtraData data = new VoiceExtraData();
            data.setDuration(audioSeconds);
            data.setFileName(fileName);
            data.setLocalPath(errString);
            item.addData(data);
            pendingMessages.put(fileName, item);
            if (null != chatUiRef.get()) {
                chatUiRef.get().sendMessage(item, true);
            } else {
                MessageManager.sendMessage(userId, item);
            }
        }

        @Override
        public void onRecordError(String fileName, String errString, int audioSeconds) {
            sendTranslatedMessage(fileName, errString, audioSeconds);
        }

        /**
         * Results with no pending message are ignored. The transcription text is always attached.
         * The completion event and the server update happen only when the pending voice data has
         * been uploaded (has a web path).
         */
        @Override
        public void onRecordFinished(RecordResult recordResult) {
            AppLogger.d("ccccc", "TranslateCompleted,FileName=" + recordResult.getFileName() + ",MessageContent=" + recordResult.getMessageContent());
            Message2 item = pendingMessages.get(recordResult.getFileName());
            if (item == null) return;
            if (null != recordResult.getMessageContent()) {
                // The transcription text is checked for scene keywords the same way typed text is.
                handleKeywords(recordResult.getMessageContent());
            }
            VoiceExtraData data = item.getDataOf(VoiceExtraData.class);
            TextData textData = new TextData();
            textData.setText(recordResult.getMessageContent());
            item.addData(textData);
            if (!TextUtils.isEmpty(data.getWebPath())) {
                AppLogger.d("ccccc", "TranslateCompleted sendMsg");
                MessageProxy.sendMessage(40720002, recordResult.getFileName());
                MessageManager.completeVoiceMessage(data.getFileName(), data.getWebPath(), recordResult.getMessageContent());
            }
        }
    }

    private void startDiscAnimation() {
        // Creates a new animation on each call, turning once every 8000 ms about the icon centre,
        // linearly and without end. The note views are then rebuilt.
        discAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        discAnimation.setDuration(8000);
        discAnimation.setInterpolator(new LinearInterpolator());
        discAnimation.setRepeatMode(Animation.RESTART);
        discAnimation.setRepeatCount(Animation.INFINITE);
        if (!discAnimation.hasStarted()) {
            sceneMusicIcon.setAnimation(discAnimation);
            sceneMusicIcon.startAnimation(discAnimation);
        }
        hideMusicAnims();
        showMusicAnims();
    }

    private void cancelDiscAnimation() {
        // Cancels the rotation only if one was ever created, but removes the note views in every
        // case.
        if (discAnimation != null) {
            discAnimation.cancel();
            sceneMusicIcon.clearAnimation();
        }
        hideMusicAnims();
    }

    /**
     * Must follow hideMusicAnims, because clearing the list here drops views without releasing
     * them. Each note view is added to the decor view with start delays of 0, 1500 and 3000 ms.
     */
    private void showMusicAnims() {
        if (musicAnimViews == null) {
            musicAnimViews = new ArrayList<>();
        } else {
            musicAnimViews.clear();
        }

        for (int i = 0; i < musicAnimRes.length; i++) {
            ChatSceneMusicAnimView view = ChatSceneMusicAnimView.create(sceneMusicIcon,
                    BitmapFactory.decodeResource(getResources(), musicAnimRes[i]), this);
            musicAnimViews.add(view);

            ((ViewGroup) (getWindow().getDecorView())).addView(view);
            view.startAnimation(i * 1500);
        }
    }

    private void hideMusicAnims() {
        if (musicAnimViews == null || musicAnimViews.isEmpty()) return;
        for (ChatSceneMusicAnimView view : musicAnimViews) {
            view.release();
        }
        musicAnimViews.clear();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
    }

}
