/*
 * Runs the chat-room message feed as a fragment. It keeps a working list of badge messages in step
 * with the queue held by DaodaoMessageManager, shows that list in a RecyclerView through
 * ChatMessageAdapter, and builds and sends text, long-text, emoji and picture messages from the
 * input box. Events reach onHandleMessage. Depending on the code, it reloads the whole queue,
 * batches single messages through addMessage and a delayed flush, or updates side widgets such as
 * the like button, notice bar, red packet and spread-gift views. Each batched message goes into
 * both pendingMessages and messageList. The flush then either applies the diff and scrolls, or
 * counts the messages as unread behind the new-message hint. Picture previews take seq ids and
 * cached bitmaps from the adapter items to drive the preview controller.
 */
package chatroom.daodao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.matchgame.widget.NotifySizeChangeRelativeLayout;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.common.widget.RedPacketView;
import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.ReferSelectListUI;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.RoomRightUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.MentionHelper;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.DynamicMessageInfo;
import chatroom.core.widget.RoomMessageView;
import chatroom.daodao.adapter.ChatMessageAdapter;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.image.DaodaoImages;
import chatroom.daodao.text.SpanInputFilter;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.daodao.widget.DaodaoNotifyBar;
import chatroom.daodao.widget.DaodaoTopView;
import chatroom.musicroom.MusicRoomFrameworkUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

import booter.BaseApplication;
import api.cpp.request.ChatRoomRequest;
import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.util.StoragePaths;
import common.widget.PopupMenu;
import common.widget.RedDotView;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.core.InputBoxHelper;

import gift.widget.FallingGiftAnimator;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.SpreadGiftStateModel;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;

import group.model.GroupMember;
import group.image.GroupImageLoader;

import home.widget.MaxLengthFilter;

import message.data.AltData;
import message.data.BadgeData;
import message.data.EmojiData;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.manager.IndexedProgressListener;
import message.manager.MessageImageUtils;
import message.manager.ProgressListener;

import moment.model.TextColorSpan;
import moment.model.UserBrief;

import preview.DefaultPreviewProvider;
import preview.ImageSaver;
import preview.PreviewAnimator;
import preview.PreviewController;
import preview.PreviewProvider;
import preview.PreviewerFragment;

import widget.diff.DiffableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The fragment itself implements the adapter, popup-menu, input-box and progress callbacks, so
 * each of those widgets calls back into this one instance.
 */
public class DaoDaoUI extends PreviewerFragment
        implements View.OnTouchListener, ChatMessageAdapter.OnItemActionListener, ChatMessageAdapter.OnMenuVisibilityListener, PopupMenu.OnPopupItemClickListener, ChatInputBox.SendListener, ProgressListener, IndexedProgressListener {

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;
    /**
     * Holds the working copy of the messages. Changes here reach the adapter only when refreshList
     * applies the diff. onCreate creates it as a MessageListTrimmer, and the flush depends on that
     * when it casts it.
     */
    private DiffableList<BadgeData> messageList;
    /**
     * Receives every touch on the list through onTouch, and hands it to GestureListener.
     */
    private GestureDetector gestureDetector;
    /**
     * Hint shown while unread batches sit below the visible part of the list. onNewMsgClick,
     * clearUnread, the mode menu and the unread overflow each hide it again.
     */
    private TextView newMsgText;
    private ChatInputBox inputBox;
    private RelativeLayout rootLayout;
    /**
     * Set to the current time by each text or emoji send that passes the name and send-limit
     * checks.
     */
    private long lastSendTime;
    /**
     * Filled in onCreate from the room owner id and passed to the adapter; it is not the master
     * id.
     */
    private int selfId;
    private DaodaoTopView topView;
    private DaodaoLikeView likeView;
    private DaodaoNotifyBar notifyBar;
    private RoomMessageView messageView;
    private RedPacketView redPacketView;
    private View modeView;
    private TextView modeText;
    private RedDotView modeRedDot;
    /**
     * Bar that points to the latest mentioning message. showAtBar and hideAtBar toggle it, and
     * altAvatar shows the sender.
     */
    private View atLayout;
    private RecyclingImageView altAvatar;
    /**
     * Fully rounded avatar options, built once in onCreate, with the same placeholder for loading
     * and for failure.
     */
    private ImageOptions avatarOptions;
    private RelativeLayout spreadTipsLayout;
    private TextView spreadTipsText;
    /**
     * Plays falling spread-gift animations inside rootLayout when the hosting page is showing this
     * fragment.
     */
    private FallingGiftAnimator spreadGiftHelper = new FallingGiftAnimator();

    /**
     * Messages added since the last flush. They are also already in messageList. The flush reads
     * this list and clears it at its end.
     */
    private List<BadgeData> pendingMessages = new ArrayList<>();
    /**
     * Running count of batched messages that arrived while the list was not at the bottom. Once it
     * goes past 100, the flush gives up the hint and jumps to the end.
     */
    private int unreadCount = 0;
    private View videoSwitchView;
    /**
     * Size of messageList when the adapter's menu was opened. onMenuVisibilityChanged compares
     * against it when the menu closes.
     */
    private int lastCount;
    /**
     * Users referenced in the input text. MentionHelper shares and updates this list when
     * references are added.
     */
    private List<UserBrief> mentionUsers = new ArrayList<>();

    /**
     * Shared builder for preview image options. loadMessageImage sets a load-end listener on this
     * same builder before it builds, so options built later from it are built after that call.
     */
    final ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
    {
        optionsBuilder.isRounded(false);
        optionsBuilder.isResetView(false);
        optionsBuilder.setAutoPlayAnimations(true);
        optionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
    }

    /**
     * Runs 300 ms after the latest addMessage call, so a burst of arrivals is handled in one pass
     * on the fragment's handler.
     */
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            // true when every pending message was sent from this side
            boolean state = true;
            for (Message2 message : pendingMessages) {
                if (message != null) {
                    state &= (message.getIoType() == 0);
                }
            }
            // Compares the pending count plus the last visible position against the index of the
            // last item in the list. Equality means the list is treated as being at the bottom, so
            // it auto-scrolls.
            int refill = pendingMessages.size() + ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int count = messageList.size();
            int last = count - 1;
            // Example: 50 items, 3 pending and last visible position 46 give refill 49, which
            // equals last 49, so the list scrolls. With last visible 40 the refill is 43, and the
            // list still scrolls if every non-null pending message has io type 0; otherwise the
            // unread branch runs.
            if (refill == last || state) {
                refreshList(true);
            } else {
                if (refill != last) {
                    // Each batch that is not shown adds its size to the unread count. For example,
                    // 95 unread plus a batch of 10 gives 105, which is over 100, so the hint is
                    // hidden, the counter resets and the list jumps to the bottom.
                    unreadCount += pendingMessages.size();
                    if (unreadCount > 100) {
                        newMsgText.setVisibility(View.GONE);
                        unreadCount = 0;
                        refreshList(true);
                    } else {
                        // An empty working list with refill 0 keeps the hint hidden instead of
                        // showing a count for nothing.
                        if (count == 0 && refill == 0) {
                            newMsgText.setVisibility(View.GONE);
                        } else {
                            newMsgText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Checked after either branch, so a trim of the oldest entries is also pushed to the
            // adapter when nothing else refreshed.
            if (((MessageListTrimmer)messageList).shouldTrim()) {
                refreshList(true);
            }
            // Cleared only after the unread count above has read its size. Clearing earlier would
            // add zero to unreadCount.
            pendingMessages.clear();
        }
    };

    /**
     * Codes registered in onCreateView and handled by the cases of onHandleMessage. 40150011 is
     * also registered in registerEvents and unregistered in unregisterEvents, which run on resume,
     * pause and hide.
     */
    private int[] eventCodes = new int[]{
            40120065, 40120064, 40120074, 40120099, 40120015, 40120118, 40120201, 40120200, 40150011,
            40120221, 40120061, 40120062, 40120045, 40120007, 40120008, 40120010, 40120006, 40120234, 40120238,
            40120009, 40120005, 40120239, 40120108, 40120109, 40120203, 40120205, 40120267, 40120286, 40070016,
            40120298, 40120299, 40120305, 40120306, 40120412, 40120321, 40120322, 40120342, 40120344, 40720003
    };

    /**
     * Ignores null. Otherwise the message joins both lists at once, but it reaches the screen only
     * at the flush. Removing the pending callback before posting again restarts the 300 ms window,
     * so arrivals every 200 ms keep pushing the flush back until they pause.
     */
    void addMessage(BadgeData message) {
        if (message == null) {
            return;
        }
        pendingMessages.add(message);
        messageList.add(message);
        getHandler().removeCallbacks(flushRunnable);
        getHandler().postDelayed(flushRunnable, 300);
    }

    /**
     * Handles the registered codes plus Integer.MIN_VALUE, which showRestoreTips posts to itself.
     * Many cases first offer the message to stashMessage with true, and act only when it returns
     * false. Every path returns false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // Arrives 3 seconds after showRestoreTips froze the bar. It unfreezes the bar and puts
            // back the regular tip text.
            case Integer.MIN_VALUE:
                notifyBar.unfreeze();
                showBarTips();
                break;
            case 40070016: {
                // The tapped image view carries its Message2 as its tag. The preview list is built
                // on a single background thread, and showPreview hands the result back to the UI
                // thread.
                RecyclingImageView imageView = (RecyclingImageView) msg.obj;
                if (imageView == null) {
                    break;
                }
                Message2 message2 = (Message2) imageView.getTag();
                Dispatcher.runOnSingleThread(() -> showPreview(message2, imageView));
            } break;
            case 40120005:
            case 40120007:
            case 40120008:
            case 40120009:
            case 40120010:
            case 40120062:
            case 40120108:
            case 40120109:
                // Each of these codes refreshes the online numbers. It then flies a praise with
                // the score returned by ChatRoomManager.updateScore for the current room limit.
                if (!stashMessage(msg, true)) {
                    showRoomNotice();
                    likeView.flyPraise(ChatRoomManager.updateScore(ChatRoomManager.getRoomLimit()));
                }
                break;
            case 40120006:
                // Reacts only when arg1 is 0 or 16, and only when stashMessage declines the
                // message.
                if ((msg.arg1 == 0 || msg.arg1 == 16) && !stashMessage(msg, true)) {
                    showRoomNotice();
                }
                break;
            case 40120015:
                // The bar stays frozen with the restore text until the Integer.MIN_VALUE message
                // that showRestoreTips posts arrives.
                showRestoreTips();
                notifyBar.freeze();
                break;
            case 40120045:
                if (!stashMessage(msg, true)) {
                    showBarTips();
                }
                break;
            case 40120061:
                if (!stashMessage(msg, true)) {
                    int count = msg.arg1;
                    // arg1 carries the count that becomes the like view's progress.
                    likeView.setProgress(count);
                }
                break;
            case 40120064:
                if (!stashMessage(msg, true)) {
                    // Rebuilds the list from the manager's current queue without scrolling.
                    // 40120074 below does the same but scrolls to the bottom.
                    loadQueuedMessages(false);
                }
                break;
            case 40120065:
                // The activity result arrives packed into the message: arg1 is the request code,
                // arg2 the result code and obj the Intent.
                onActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
                break;
            case 40120074:
                if (!stashMessage(msg, true)) {
                    loadQueuedMessages(true);
                }
                break;
            case 40120099:
                if (!stashMessage(msg, true)) {
                    updateTopView();
                }
                break;
            case 40120118:
                // The red dot is updated whatever the mode. In mode 0 every message is batched. In
                // mode 2 only messages whose AltData has items are batched. Any other mode adds
                // nothing.
                updateRedDot();
                if (DaodaoMessageManager.getCurrentMode() == 0) {
                    addMessage((BadgeData)msg.obj);
                } else if (DaodaoMessageManager.getCurrentMode() == 2) {
                    BadgeData data = (BadgeData)msg.obj;
                    if (data != null) {
                        // Only messages that mention someone
                        AltData alt = data.getData(AltData.class);
                        if (alt != null && !alt.getItems().isEmpty()) {
                            addMessage(data);
                        }
                    }
                }
                break;
            case 40120200:
                // Shows the bar for the manager's last stored message. showAtBar ignores null.
                showAtBar(DaodaoMessageManager.getLastMessage());
                break;
            case 40120201:
                updateRedDot();
                // This stream is batched only in mode 2; in mode 0 it only updates the red dot.
                if (DaodaoMessageManager.getCurrentMode() == 2) {
                    addMessage((BadgeData)msg.obj);
                }
                break;
            case 40120203: {
                // A falling gift starts only when all of these hold: the room type matches the
                // hosting activity class, that activity is on page 2, and this fragment is visible
                // to the user. The three branches differ only in the activity class and its page
                // getter.
                if (ChatRoomManager.isPublicRoom() && getActivity() instanceof AccompanyRoomFrameworkUI) {
                    if (((AccompanyRoomFrameworkUI)getActivity()).getCurrentPageIndex() == 2 && getUserVisibleHint()) {
                        GiftSpreadData gift = (GiftSpreadData) msg.obj;
                        if (gift != null) {
                            spreadGiftHelper.startDrop(gift, rootLayout);
                        }
                    }
                } else if (ChatRoomManager.isNormalRoom() && getActivity() instanceof RoomFrameworkUI) {
                    if (((RoomFrameworkUI)getActivity()).getCurrentPage() == 2 && getUserVisibleHint()) {
                        GiftSpreadData gift = (GiftSpreadData) msg.obj;
                        if (gift != null) {
                            spreadGiftHelper.startDrop(gift, rootLayout);
                        }
                    }
                } else if (ChatRoomManager.isPrivateRoomType() && getActivity() instanceof MusicRoomFrameworkUI
                        && ((MusicRoomFrameworkUI)getActivity()).getCurrentPage() == 2 && getUserVisibleHint()) {
                    GiftSpreadData gift = (GiftSpreadData) msg.obj;
                    if (gift != null) {
                        spreadGiftHelper.startDrop(gift, rootLayout);
                    }
                }
            } break;
            case 40120205:
                hideAtBar();
                break;
            case 40120221:
                if (!stashMessage(msg, true)) {
                    showTopMessage((Message2) msg.obj);
                }
                break;
            case 40120234:
                // arg1 is the user id and obj the name. The pair goes through the same path as an
                // item action from the adapter.
                onItemAction(msg.arg1, (String) msg.obj);
                break;
            case 40120238:
                if (!stashMessage(msg, true)) {
                    refreshList(false);
                }
                break;
            case 40120239:
                // Turns off every regular handler and listens only for 40120242. The regular codes
                // stay off until that event arrives.
                unregisterMessages(eventCodes);
                registerMessages(new int[]{40120242});
                break;
            case 40120242:
                // Order matters: the view is rebuilt from manager state first, then the regular
                // codes come back, and only then is this one-off code dropped.
                refreshView();
                registerMessages(eventCodes);
                unregisterMessages(new int[]{40120242});
                break;
            case 40120267:
                likeView.updateLikeState();
                break;
            case 40120286:
                // Clears the manager queues and hands the adapter the current room owner before
                // refreshView rebuilds from the emptied queue.
                DaodaoMessageManager.clearQueues();
                adapter.setRoomUserId(ChatRoomManager.getRoomInfo().getOwnerId());
                refreshView();
                break;
            case 40120298:
                redPacketView.setCurrentTime(msg.arg1);
                break;
            case 40120299:
                // The red packet is gainable only when a mic controller exists and reports that it
                // is.
                redPacketView.setGainAble(RoomUIManager.getMicController() != null ? RoomUIManager.getMicController().isGainable() : false);
                break;
            case 40120305:
                redPacketView.setVisibility(View.GONE);
                break;
            case 40120321: {
                // Marks the matching spread message with the new state, then hides the tips and
                // empties their text, so onSpreadTipsClick has nothing left to paste.
                SpreadGiftStateModel stateModel = (SpreadGiftStateModel)msg.obj;
                updateSpreadGiftResult(stateModel);
                spreadTipsLayout.setVisibility(View.GONE);
                spreadTipsText.setText("");
            } break;
            case 40120322: {
                String content = (String) msg.obj;
                // Non-empty content is shown after 1 second, and only when the host activity is
                // fullscreen and the parent fragment reports the DaoDao page. The casts expect
                // those host types.
                if (!"".equals(content) && ((BaseRoomFrameworkActivity)getActivity()).isFullscreen() && ((RoomRightUI)getParentFragment()).isDaoDaoPage()) {
                    getHandler().postDelayed(() -> showSpreadTips(content), 1000);
                } else {
                    spreadTipsLayout.setVisibility(View.GONE);
                }
            } break;
            case 40120342: {
                // A null member leaves userIds empty, and the empty list is still passed to
                // MentionHelper.
                GroupMember member = (GroupMember) msg.obj;
                List<Integer> userIds = new ArrayList<>();
                if (member != null) {
                    userIds.add(member.getUserId());
                }
                MentionHelper.addReferIfNotExist(inputBox.getEditText(), mentionUsers, userIds, -1);
            } break;
            case 40120344:
                refreshList(false);
                break;
            case 40120412:
                clearUnread();
                break;
            case 40150011: {
                GrabGiftEntity grabData = (GrabGiftEntity)msg.obj;
                // Acts only when arg1 is 0, the flag is 1 or 4, and the manager says this start
                // time targets the user. The public and private branches test the flag again
                // together with their page check.
                if (msg.arg1 == 0 && (grabData.getFlag() == 1 || grabData.getFlag() == 4)) {
                    if (DaodaoMessageManager.isTargetUser(grabData.getStartTime())) {
                        if (ChatRoomManager.isNormalRoom()) {
                            if (AppUtils.getCurrentActivity() instanceof RoomFrameworkUI) {
                                if (((RoomFrameworkUI)getActivity()).getCurrentPage() == 2 && getUserVisibleHint()) {
                                    // A non-empty grab record list opens the result screen. An
                                    // empty one shows the ready-to-grab dialog with the current
                                    // state and flag.
                                    if (!grabData.getGrabRecord().getRecords().isEmpty()) {
                                        SpreadGiftResultUI.openResultWithGift(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(), grabData.getPostscript(), grabData.getGiftId());
                                    } else {
                                        ReadyGrabFlowerDialog.showWithGiftId(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(),
                                                grabData.getPostscript(), grabData.getCurState(), grabData.getFlag(), grabData.getGiftId());
                                    }
                                }
                            }
                        } else if (ChatRoomManager.isPublicRoom()) {
                            if (AppUtils.getCurrentActivity() instanceof AccompanyRoomFrameworkUI) {
                                if ((grabData.getFlag() == 1 || grabData.getFlag() == 4) && ((AccompanyRoomFrameworkUI)getActivity()).getCurrentPageIndex() == 2 && getUserVisibleHint()) {
                                    if (!grabData.getGrabRecord().getRecords().isEmpty()) {
                                        SpreadGiftResultUI.openResultWithGift(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(),
                                                grabData.getPostscript(), grabData.getGiftId());
                                    } else {
                                        ReadyGrabFlowerDialog.showWithGiftId(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(),
                                                grabData.getPostscript(), grabData.getCurState(), grabData.getFlag(), grabData.getGiftId());
                                    }
                                }
                            }
                        } else if (ChatRoomManager.isPrivateRoomType()) {
                            if (AppUtils.getCurrentActivity() instanceof MusicRoomFrameworkUI) {
                                if ((grabData.getFlag() == 1 || grabData.getFlag() == 4) && ((MusicRoomFrameworkUI)getActivity()).getCurrentPage() == 2 && getUserVisibleHint()) {
                                    if (!grabData.getGrabRecord().getRecords().isEmpty()) {
                                        SpreadGiftResultUI.openResultWithGift(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(),
                                                grabData.getPostscript(), grabData.getGiftId());
                                    } else {
                                        ReadyGrabFlowerDialog.showWithGiftId(getActivity(), grabData.getSpreadUserId(), grabData.getStartTime(),
                                                grabData.getPostscript(), grabData.getCurState(), grabData.getFlag(), grabData.getGiftId());
                                    }
                                }
                            }
                        }
                    }
                }
            } break;
            case 40720003:
                // Only positive counts are shown. onResume sets the count back to zero.
                if (messageView != null && msg.arg1 > 0) {
                    messageView.setUnreadCount(msg.arg1);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Calls toggleKeyboard with true before the tips become visible with the given text.
     */
    private void showSpreadTips(String spreadTips) {
        inputBox.toggleKeyboard(true);
        spreadTipsLayout.setVisibility(View.VISIBLE);
        spreadTipsText.setText(spreadTips);
    }

    /**
     * Runs on the single background thread. It collects adapter items of types 2 and 27 (the types
     * onProgress and sendVoice build with PictureAttachmentData) and maps each to its seq id
     * string. The start index is that of the tapped message, or 0 when none matches. Example: seq
     * ids 11, 15 and 20 with a tap on 15 give ids "11","15","20" and index 1.
     */
    private void showPreview(Message2 message, RecyclingImageView view) {
        List<BadgeData> picItems = new ArrayList<>();
        for (BadgeData item: adapter.getItems()) {
            if (item.getMsgType() == 2 || item.getMsgType() == 27) {
                picItems.add(item);
            }
        }
        ArrayList<String> ids = new ArrayList<>();
        int itemSize = picItems.size();
        int index = 0;
        for (int i = 0; i < itemSize; i++) {
            Message2 item = (Message2) picItems.get(i);
            ids.add(String.valueOf(item.getSeqId()));
            if (item.getSeqId() == message.getSeqId()) {
                index = i;
            }
        }
        // With no picture items at all there is nothing to page through, so no preview starts.
        if (ids.size() == 0) {
            return;
        }
        // Copied to an effectively final local so the UI-thread lambda can capture it.
        int finalIndex = index;
        Dispatcher.runOnUiThread(() -> loadPreviewBitmap(message, view, finalIndex, ids));
    }

    /**
     * Reads whatever the image cache already holds for the message, without starting a download. A
     * missing source or an empty result still starts the animation, with a null bitmap. The bitmap
     * is used only while its reference is open, and the reference and the data source are closed
     * in finally blocks.
     */
    private void loadPreviewBitmap(Message2 message, RecyclingImageView view, int finalIndex, ArrayList<String> ids) {
        DataSource<CloseableReference<CloseableImage>> dataSource = null;
        try {
            dataSource = DaodaoImages.fetchCachedImage(message, optionsBuilder.build());
            if (dataSource != null) {
                CloseableReference<CloseableImage> dataResource = null;
                try {
                    dataResource = dataSource.getResult();
                    if (dataResource != null) {
                        // The cast expects the cached image to be a static bitmap.
                        Bitmap image = ((CloseableBitmap) dataResource.get()).getUnderlyingBitmap();
                        getPreviewController().startEnterAnimation(view, image, finalIndex, ids);
                    } else {
                        getPreviewController().startEnterAnimation(view, null, finalIndex, ids);
                    }
                } finally {
                    CloseableReference.closeSafely(dataResource);
                }
            } else {
                getPreviewController().startEnterAnimation(view, null, finalIndex, ids);
            }
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    /**
     * Caps the working list. Example: 301 items drop indices 0 to 199, keeping the newest 101, and
     * the call returns true so the caller applies the diff. A list of exactly 300 is left alone.
     */
    private static class MessageListTrimmer extends DiffableList<BadgeData> {
        public boolean shouldTrim() {
            List<BadgeData> items = getItems();
            if (items.size() > 300) {
                // Clearing the subList view removes those entries from the list that getItems
                // returned.
                items.subList(0, 200).clear();
                return true;
            }
            return false;
        }
    }

    /**
     * Creates the adapter and working list here, before onCreateView binds them. The adapter
     * receives the room owner id read from ChatRoomManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfId = ChatRoomManager.getRoomInfo().getOwnerId();
        adapter = new ChatMessageAdapter(getActivity(), selfId);
        messageList = new MessageListTrimmer();
        adapter.setItemListener(this);
        adapter.setMenuListener(this);
        // These avatar options are later used by showAtBar for the sender's avatar.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    /**
     * Gives the preview controller callbacks keyed by the seq id string: start and end rects for
     * the animation, image loading for each page, and saving on long press.
     */
    @Override
    protected PreviewProvider createPreviewProvider() {
        return new DefaultPreviewProvider(getActivity()) {

            @Override
            public PreviewController.RectProvider getRectProvider() {
                return new PreviewController.RectProvider() {
                    @Override
                    public Rect getStartRect(String id) {
                        for (Message2 item: adapter.getItems()) {
                            if (String.valueOf(item.getSeqId()).equals(id)) {
                                View view = recyclerView.findViewWithTag(item);
                                Rect rect = new Rect();
                                PreviewAnimator.captureViewBoundsWithOffset(view, rect, new Point(0, ViewHelper.dp2px(DaoDaoUI.this.getActivity(), -24.0F)));
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getEndRect(String id) {
                        for (Message2 item: adapter.getItems()) {
                            if (String.valueOf(item.getSeqId()).equals(id)) {
                                DataSource<CloseableReference<CloseableImage>> dataSource = DaodaoImages.fetchCachedImage(item, optionsBuilder.build());
                                try {
                                    if (dataSource != null) {
                                        CloseableReference<CloseableImage> dataResource = null;
                                        try {
                                            dataResource = dataSource.getResult();
                                            if (dataResource != null) {
                                                Bitmap image = ((CloseableBitmap) dataResource.get()).getUnderlyingBitmap();
                                                return new Rect(0, 0, image.getWidth(), image.getHeight());
                                            }
                                        } finally {
                                            CloseableReference.closeSafely(dataResource);
                                        }
                                    }
                                } finally {
                                    if (dataSource != null) {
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
            public void loadImage(String id, View view, Runnable runnable) {
                long longId = Long.valueOf(id);
                Dispatcher.runOnDBSingleThread(() -> loadImageForId(longId, view, runnable));
            }

            private void loadImageForId(long longId, View view, Runnable runnable) {
                Message2 message = DaodaoMessageManager.findBySeqId(longId);
                // An unknown seq id returns here, and the controller's runnable is never run.
                if (message == null) {
                    return;
                }
                Dispatcher.runOnUiThread(() -> loadMessageImage(view, runnable, message));
            }

            private void loadMessageImage(View view, Runnable runnable, Message2 item) {
                // When loading ends, the photo view is resized to the loaded size and then the
                // controller's runnable runs. Type 29 loads from its TextData2; other types load
                // from their PictureAttachmentData.
                optionsBuilder.onLoadEnd(new PreviewController.WeakLoadEndListener((result, width, height) -> updatePhotoAndRun(view, runnable, result, width, height)));
                if (item.getMsgType() == 29) {
                    GroupImageLoader.displayInputImage(item.getData(TextData2.class), (RecyclingImageView)view, optionsBuilder.build());
                } else {
                    DaodaoImages.showImageWithFallback(item.getData(PictureAttachmentData.class), (RecyclingImageView)view, optionsBuilder.build());
                }
            }

            private void updatePhotoAndRun(View view, Runnable runnable, int result, int width, int height) {
                ((PhotoDraweeView)view).update(width, height);
                runnable.run();
            }

            @Override
            public PreviewController.PreviewListener getListener() {
                return new PreviewController.NoOpPreviewListener() {
                    @Override
                    public boolean onItemLongPress(String id) {
                        for (Message2 message: adapter.getItems()) {
                            if (String.valueOf(message.getSeqId()).equals(id)) {
                                String path;
                                int type;
                                if (message.getMsgType() == 29) {
                                    TextData2 inputItem = message.getData(TextData2.class);
                                    path = GroupImageLoader.getInputImagePath(inputItem);
                                    type = inputItem.getTextColor() == 1 ? 8 : 2;
                                } else {
                                    PictureAttachmentData item = message.getData(PictureAttachmentData.class);
                                    path = DaodaoImages.getCachePath(item);
                                    type = item.getPictureType();
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    ImageSaver.saveImage(path, DaoDaoUI.this.getContext(), type);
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

    /**
     * Binds the views, configures the like button, list and input box, then lets refreshView fill
     * the list from the manager queue before the event codes are registered.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_daodao, container, false);
        rootLayout = (RelativeLayout)view;
        recyclerView = (RecyclerView) view.findViewById(R.id.daodao_listview);
        newMsgText = (TextView) view.findViewById(R.id.tv_new_msg);
        newMsgText.setOnClickListener(this::onNewMsgClick);
        inputBox = (ChatInputBox) view.findViewById(R.id.daodao_input_box);
        topView = (DaodaoTopView) view.findViewById(R.id.daodao_top_view);
        notifyBar = (DaodaoNotifyBar) view.findViewById(R.id.daodao_notify_bar);
        notifyBar.swapNotifyViews();
        messageView = (RoomMessageView) view.findViewById(R.id.chat_room_message_view);
        atLayout = view.findViewById(R.id.layout_alt);
        altAvatar = (RecyclingImageView) view.findViewById(R.id.alt_avatar);
        likeView = (DaodaoLikeView) view.findViewById(R.id.daodao_like);
        // The like button starts hidden. Its interval and countdown come from RoomUIManager.
        likeView.setVisibility(View.GONE);
        likeView.setLikeInterval(RoomUIManager.getLikeInterval());
        redPacketView = (RedPacketView)view.findViewById(R.id.daodao_red_packet);
        likeView.setProgress(RoomUIManager.getLikeCountdown());
        likeView.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                // When a like can be claimed, the owner of an open room gets the owner tips flag
                // set once, the fade replays and the praise request is sent. Otherwise the
                // remaining countdown is shown as a tip.
                if (RoomUIManager.canClaimLike()) {
                    if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId() && RoomUIManager.getRoomStats().isOpen()){
                        if (!UserSettings.isRoomOwnerThumbUpFlowerTips()) {
                            UserSettings.setRoomOwnerThumbUpFlowerTips(true);
                        }
                    }
                    likeView.replayFade();
                    ChatRoomRequest.chatroomPraise();
                } else {
                    String content;
                    // Example: a countdown of 125 gives minute 2 and seconds 5, formatted as
                    // 2'5''.
                    int minute = RoomUIManager.getLikeCountdown() / 60;
                    int seconds = RoomUIManager.getLikeCountdown() % 60;
                    if (RoomUIManager.getRoomStats().isOpen()) {
                        content = String.format(getAppString(R.string.chat_room_like_interval_tips_open), String.valueOf(minute) + "'" + String.valueOf(seconds) + "''");
                    } else {
                        content = String.format(getAppString(R.string.chat_room_like_interval_tips_close), String.valueOf(minute) + "'" + String.valueOf(seconds) + "''");
                    }
                    DaoDaoUI.this.showTips(content);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        ViewHelper.disableOverScrollMode(recyclerView);
        spreadTipsLayout = (RelativeLayout) view.findViewById(R.id.daodao_spread_command_tips_layout);
        spreadTipsText = (TextView) view.findViewById(R.id.daodao_spread_command_tips);
        spreadTipsLayout.setOnClickListener(this::onSpreadTipsClick);

        // Input is capped at 500 by MaxLengthFilter, which reports overflow through
        // showMaxInputTips. SpanInputFilter is listed after it in the filter array.
        MaxLengthFilter filter = new MaxLengthFilter(500, () -> showMaxInputTips());
        // At most one image can be picked at a time.
        inputBox.setMaxImageCount(1);
        inputBox.getSendMsgView().setBackgroundResource(R.drawable.bg_chat_input_daodao_send_selector);
        inputBox.getEditText().setHint(R.string.danmaku_input_hint);
        inputBox.getEditText().setHintTextColor(getResources().getColor(R.color.white));
        inputBox.getEditText().setTextColor(getResources().getColor(R.color.white));
        inputBox.getEditText().setFilters(new InputFilter[]{filter, new SpanInputFilter()});
        inputBox.getEmojiEditText().setBackgroundResource(R.drawable.bg_daodao_input_edittext);
        inputBox.getInputBoxRootView().setBackgroundColor(getResources().getColor(R.color.full_transparent));
        inputBox.setOnKeywordsImageSendListener(this);
        videoSwitchView = view.findViewById(R.id.video_switch_view);
        // On KitKat and newer, the status-bar dimension is added to the switch view's top margin,
        // and the other margins are kept.
        if (VersionHelper.hasKitKat()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoSwitchView.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen.video_kitkat_status_bar_margin_top);
            params.setMargins(params.leftMargin, params.topMargin + margin, params.rightMargin, params.bottomMargin);
            videoSwitchView.setLayoutParams(params);
        }
        // A click only sends event 40122012; this fragment does not register that code.
        videoSwitchView.setOnClickListener(DaoDaoUI::onVideoSwitchClick);
        inputBox.setOnSendImageListener(this);
        inputBox.setOnSendListener(this);
        ((NotifySizeChangeRelativeLayout)view.findViewById(R.id.layout_notify_size_change)).setOnSizeChangedListener(this::onNotifySizeChange);
        // Touches on the list go to gestureDetector through onTouch.
        recyclerView.setOnTouchListener(this);
        // When scrolling stops, apply pending changes; at the bottom, clear the unread hint
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Applies the working list to the adapter without scrolling once scrolling
                        // stops.
                        refreshList(false);
                        // The hint is cleared through an event only when the last completely visible
                        // position equals the last adapter position, meaning the view is at the bottom.
                        if (((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                            // The event then reaches this fragment's clearUnread through the
                            // 40120412 case.
                            MessageProxy.sendEmptyMessage(40120412);
                        }
                        break;
                }
            }
        });
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        // Runs before registerMessages, so the first fill comes from the queue rather than from
        // events.
        refreshView();
        registerMessages(eventCodes);
        return view;
    }

    /**
     * Does nothing on an empty list. Otherwise it hides the hint, resets the unread counter and
     * scrolls to the last item.
     */
    private void onNewMsgClick(View v) {
        if (messageList.size() > 0) {
            newMsgText.setVisibility(View.GONE);
            unreadCount = 0;
            refreshList(true);
        }
    }

    /**
     * Hides the tips and copies their text into the input, with the cursor at the end. The stored
     * text is cleared so it is not pasted twice.
     */
    private void onSpreadTipsClick(View v) {
        spreadTipsLayout.setVisibility(View.GONE);
        String content = spreadTipsText.getText().toString();
        if (!"".equals(content)) {
            inputBox.getEditText().setText(content);
            inputBox.getEditText().setSelection(content.length());
            spreadTipsText.setText("");
        }
    }

    private void showMaxInputTips() {
        showTips(getString(R.string.common_max_input_tips, "500"));
    }

    /**
     * Static, since it only sends an event and reads no fragment state.
     */
    private static void onVideoSwitchClick(View v) {
        MessageProxy.sendEmptyMessage(40122012);
    }

    private void onNotifySizeChange(int left, int top, int right, int bottom) {
        if (messageList.size() > 0) {
            refreshList(true);
        }
    }

    /**
     * onDown hides the keyboard, resets the input box and moves focus to the list. Returning false
     * from onDown leaves the down event unconsumed for the list.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            ActivityHelper.hideSoftInput(getActivity());
            inputBox.resetInput();
            recyclerView.requestFocus();
            return false;
        }

        private void triggerRefresh(DaoDaoUI ui) {
            ui.requestRefresh();
        }

        /**
         * Sends 40122004 after 200 ms through requestRefresh, and returns true to consume the
         * double tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            getHandler().postDelayed(() -> triggerRefresh(DaoDaoUI.this), 200);
            return true;
        }

    }

    private void requestRefresh() {
        MessageProxy.sendEmptyMessage(40122004);
    }

    /**
     * Rebuilds everything from manager state: the input functions for an owner or non-owner, the
     * queue without scrolling, the top message and gift, the notice and tips, the mode header, and
     * the at bar from the last message. It runs from onCreateView and from the 40120242 and
     * 40120286 cases, and each run sets up the mention watcher and the text listener again.
     */
    private void refreshView() {
        inputBox.setFunctionVisibility(InputBoxHelper.getFaceFunctionIds(ChatRoomManager.isOwner(MasterManager.getMasterId()), true));
        loadQueuedMessages(false);
        showTopMessage(DaodaoMessageManager.getPendingMessage());
        updateTopView();
        showRoomNotice();
        showBarTips();
        updateModeView();
        BadgeData msg = DaodaoMessageManager.getLastMessage();
        if (msg == null) {
            hideAtBar();
        } else {
            showAtBar(msg);
        }
        MentionHelper.addMentionWatcher(inputBox.getEditText(), mentionUsers, this::openReferSelect);
        inputBox.setOnTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit, text longer than 500 is cut back and the max-input tip is
                // shown.
                MaxLengthFilter.limitText(inputBox.getEditText(), 500, new MaxLengthFilter.OnBeyondListener() {
                    @Override
                    public void onBeyond() {
                        showTips(getString(R.string.common_max_input_tips, "500"));
                    }
                });
            }
        });
    }

    /**
     * Returns early when the select activity is already running, so a repeated @ trigger does not
     * stack a second copy. The activity is started with from_type 1.
     */
    private void openReferSelect(Object obj) {
        if (ActivityHelper.isActivityRunning(getContext(), ReferSelectListUI.class.getName())) {
            return;
        }
        Intent intent = new Intent(getContext(), ReferSelectListUI.class);
        intent.putExtra("from_type", 1);
        startActivity(intent);
    }

    private void clearUnread() {
        unreadCount = 0;
        newMsgText.setVisibility(View.GONE);
    }

    /**
     * modeText stays null until initModeView, so those checks guard the calls made from
     * onCreateView. Entering mode 2 also clears the manager's unread mention and unread counts
     * before the red dot is recomputed.
     */
    private void updateModeView() {
        int mode = DaodaoMessageManager.getCurrentMode();
        switch (mode) {
            case 0:
                if (modeText != null) {
                    modeText.setText(R.string.chat_room_daodao_mode_all);
                }
                break;
            case 2:
                if (modeText != null) {
                    modeText.setText(R.string.chat_room_daodao_mode_attention);
                }
                DaodaoMessageManager.clearUnreadMentionCount();
                DaodaoMessageManager.clearUnreadCount();
                break;
        }
        updateRedDot();
    }

    private void refreshList(boolean scrollToBottom) {
        messageList.applyDiff(adapter);
        if (scrollToBottom) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Mode 0 tests the sum of the two counts and mode 2 tests each count. Any other mode hides the
     * dot. INVISIBLE keeps the dot's layout space.
     */
    private void updateRedDot() {
        boolean show;
        int mode = DaodaoMessageManager.getCurrentMode();
        switch (mode) {
            case 0:
                show = (DaodaoMessageManager.getUnreadMentionCount() + DaodaoMessageManager.getUnreadCount()) > 0;
                break;
            case 2:
                show = (DaodaoMessageManager.getUnreadMentionCount() > 0 || DaodaoMessageManager.getUnreadCount() > 0);
                break;
            default:
                show = false;
        }
        if (show) {
            if (modeRedDot != null) {
                modeRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (modeRedDot != null) {
                modeRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Registers 40150011 only when the fragment is not hidden, and resets the unread count on the
     * room message view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            registerEvents();
        }
        messageView.setUnreadCount(0);
    }

    /**
     * Clears the input box listeners and hands this fragment to the application's reference
     * watcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        inputBox.clearListeners();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            unregisterEvents();
        }
    }

    /**
     * Pairs with onResume and onPause, which skip the work while hidden, so hiding and showing the
     * fragment toggle the 40150011 registration.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            unregisterEvents();
        } else {
            registerEvents();
        }
    }

    /**
     * Also resets the input box, so leaving the page drops any open input panel.
     */
    private void unregisterEvents() {
        inputBox.resetInput();
        unregisterMessages(new int[]{40150011});
    }

    private void registerEvents() {
        registerMessages(new int[]{40150011});
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputBox.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the working list's contents with the manager's current queue, or leaves it empty
     * when the queue is null, then applies the diff. pendingMessages is left as it is.
     */
    private void loadQueuedMessages(boolean animated) {
        Queue<BadgeData> list = DaodaoMessageManager.getCurrentQueue();
        messageList.clear();
        if (list != null) {
            messageList.addAll(list);
        }
        refreshList(animated);
    }

    private void showRoomNotice() {
        notifyBar.setOnlineStatus(ChatRoomManager.getRoomSize(), ChatRoomManager.getRoomLimit(), ChatRoomManager.getRoomRank());
    }

    /**
     * Posts Integer.MIN_VALUE as the message code, 3 seconds ahead. onHandleMessage handles it by
     * unfreezing the bar.
     */
    private void showRestoreTips() {
        notifyBar.setNotifyText(getString(R.string.chat_room_daodao_restore_tips));
        getHandler().sendEmptyMessageDelayed(Integer.MIN_VALUE, 3000);
    }

    /**
     * With no tip, or an empty one, the bar swaps its views instead of showing text.
     */
    private void showBarTips() {
        DynamicMessageInfo info = RoomUIManager.getTipText();
        if (info == null || TextUtils.isEmpty(info.getMessageContent())) {
            notifyBar.swapNotifyViews();
        } else {
            notifyBar.setNotifyText(info.getMessageContent());
        }
    }

    private void updateTopView() {
        GiftNotifyData gift = RoomUIManager.getPendingGift();
        topView.showGift(gift);
    }

    private void showTopMessage(Message2 message) {
        topView.showSpreadGift(message);
    }

    /**
     * Public hook for the host to attach the mode header. Until it is called, modeText and
     * modeRedDot are null and the mode and red-dot updates skip them.
     */
    public void initModeView(View view) {
        modeRedDot = (RedDotView)view.findViewById(R.id.daodao_mode_red_dot);
        modeText = (TextView)view.findViewById(R.id.daodao_mode);
        modeView = view;
        modeView.setOnClickListener(this::onModeClick);
        updateModeView();
    }

    private void onModeClick(View view) {
        showModeMenu(view);
    }

    /**
     * Mode 0 offers attention mode, highlighted when either unread count is positive, plus clear
     * all. Mode 2 offers all mode plus clear all. Any other mode leaves items and status null.
     */
    private void showModeMenu(View view) {
        int mode = DaodaoMessageManager.getCurrentMode();
        String[] items = null;
        boolean[] status = null;
        switch (mode) {
            case 0:
                items = new String[]{getAppString(R.string.chat_room_daodao_mode_attention), getAppString(R.string.chat_room_daodao_clear_all)};
                status = new boolean[]{DaodaoMessageManager.getUnreadMentionCount() > 0 || DaodaoMessageManager.getUnreadCount() > 0, false};
                break;
            case 2:
                items = new String[]{getAppString(R.string.chat_room_daodao_mode_all), getAppString(R.string.chat_room_daodao_clear_all)};
                status = new boolean[]{false, false};
                break;
        }
        PopupMenu menu = new PopupMenu(view.getContext(), items, status);
        menu.setOnPopupItemClickListener(this);
        menu.showAsDropDown(view);
    }

    /**
     * Turns the mention watcher off, inserts "@" at the cursor, and then adds the user as a
     * reference in the input text.
     */
    @Override
    public void onItemAction(int userId, String name) {
        MentionHelper.setMentionEnabled(false);
        inputBox.getEditText().getText().insert(inputBox.getEditText().getSelectionEnd(), "@");
        List<Integer> userIds = new ArrayList<>();
        userIds.add(userId);
        MentionHelper.addReferIfNotExist(inputBox.getEditText(), mentionUsers, userIds, -1);
    }

    /**
     * Matches the tapped entry by its text, not its position. Clear all only opens a confirmation
     * dialog; the queues are cleared when it is confirmed. After any choice the unread hint is
     * reset, and 40120074 is sent to reload the queue with a scroll.
     */
    @Override
    public void onItemClick(PopupMenu menu, int position) {
        CharSequence text = menu.getItems().get(position);
        if (text.equals(getAppString(R.string.chat_room_daodao_mode_all))) {
            DaodaoMessageManager.setCurrentMode(0);
        } else if (text.equals(getAppString(R.string.chat_room_daodao_mode_attention))) {
            DaodaoMessageManager.setCurrentMode(2);
        } else if (text.equals(getAppString(R.string.chat_room_daodao_clear_all))) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getBaseActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_daodao_clear_tips);
            builder.setPositiveButton(R.string.common_ok, DaoDaoUI::dismissDialog);
            builder.setNegativeButton(R.string.common_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        unreadCount = 0;
        newMsgText.setVisibility(View.GONE);
        MessageProxy.sendEmptyMessage(40120074);
        updateModeView();
    }

    /**
     * The dialog's positive button clears the manager queues; the dialog arguments are not used.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        DaodaoMessageManager.clearQueues();
    }

    /**
     * Stops when the name is flagged illegal. A GIF is copied under a timestamp name into the
     * pictures directory and sent as type 27 with PictureAttachmentData(8); a failed copy shows
     * the decode-failed toast. Other images are compressed and passed to sendVoice.
     */
    @Override
    public void onProgress(String path, int count) {
        if (!checkNameLegal()) {
            return;
        }
        if (ImageUtil.isGif(path)) {
            String name = String.valueOf(System.currentTimeMillis());
            String gifPath= StoragePaths.getDaodaoPicsPath() + "/" + name;
            StorageUtil.copy(path, gifPath);
            if (StorageUtil.isExists(gifPath)) {
                BadgeData message = new BadgeData();
                message.setMsgType(27);
                PictureAttachmentData data = new PictureAttachmentData(8);
                data.setPictureType(MessageImageUtils.getImageAspectPercent(gifPath));
                data.setLocalPath(gifPath);
                data.setFileName(name);
                message.addData(data);
                DaodaoMessageManager.sendMessage(message);
            } else {
                showToast(R.string.message_decode_failed);
            }
        } else {
            MessageImageUtils.compressPhoto(path, this::sendVoice);
        }
    }

    /**
     * Receives a compressed file and its tag. The file is moved to "<tag>_L" (copy, then delete),
     * and a thumbnail is written at "<tag>". A type 2 message is sent with the thumbnail path and
     * the photo type that saveThumbnail returned. An empty path shows the decode-failed toast.
     */
    private void sendVoice(String tag, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String bigPhotoPath = StoragePaths.getDaodaoPicsPath() + "/" + tag + "_L";
            StorageUtil.copy(filePath, bigPhotoPath);
            StorageUtil.deleteFile(filePath);
            filePath = StoragePaths.getDaodaoPicsPath() + "/" + tag;
            int photoType = MessageImageUtils.saveThumbnail(bigPhotoPath, filePath);
            BadgeData message = new BadgeData();
            message.setMsgType(2);
            PictureAttachmentData data = new PictureAttachmentData(2);
            data.setPictureType(photoType);
            data.setLocalPath(filePath);
            data.setFileName(tag);
            message.addData(data);
            DaodaoMessageManager.sendMessage(message);
        } else {
            showToast(R.string.message_decode_failed);
        }
    }

    /**
     * Stops on an illegal name, or when checkSendLimit returns true. Highlighted spans with a
     * non-zero type id become mention items of alt type 1. Editable text loses its line breaks and
     * is rejected when only whitespace is left; other text is rejected only when empty. The input
     * is cleared before sending.
     */
    @Override
    public void onTextSend(CharSequence content) {
        BadgeData message;
        String text;

        if (!checkNameLegal()) {
            return;
        }

        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }

        // Set before the emptiness check, so a rejected empty message still updates the time.
        lastSendTime = System.currentTimeMillis();
        AltData alt = new AltData();

        if (content instanceof Editable) {
            Editable editable = (Editable) content;
            TextColorSpan[] spans = editable.getSpans(0, editable.length(), TextColorSpan.class);
            if (spans != null) {
                for (TextColorSpan span: spans) {
                    if (span.getTypeId() != 0 && span.isHighlighted()) {
                        AltData.AltItem item = new AltData.AltItem();
                        item.attachId = span.getTypeId();
                        item.name = span.getLabel();
                        item.altType = 1;
                        alt.addItem(item);
                    }
                }
            }
            // subSequence then toString gives plain text with the spans dropped.
            text = editable.subSequence(0, editable.length()).toString();
            text = MessageImageUtils.removeLineBreaks(text);
            if (TextUtils.isEmpty(text.trim())) {
                showToast(R.string.message_toast_content_empty);
                return;
            } else {
                inputBox.getEditText().setText("");
            }
        } else {
            text = content.toString();
            if (TextUtils.isEmpty(text)) {
                showToast(R.string.message_toast_content_empty);
                return;
            } else {
                inputBox.getEditText().setText("");
            }
        }
        message = new BadgeData();
        // Long text is written to a file named after the master id and the current millis. The
        // message is sent later from the save callback as type 3. Shorter text goes out at once as
        // type 0 with its TextData and AltData.
        if (MessageImageUtils.isLongText(text)) {
            String filePath =  StoragePaths.getDaodaoTextPath() + "/" + MasterManager.getMasterId() + "_" + String.valueOf(System.currentTimeMillis());
            MessageImageUtils.saveTextToFile(text, filePath, (fileName, remotePath, content1) -> {
                sendFileMessage(message, alt, fileName, remotePath, content1);
            });
        } else {
            message.setMsgType(0);
            message.addData(new TextData(text));
            message.addData(alt);
            DaodaoMessageManager.sendMessage(message);
        }
    }

    /**
     * Fills in the message created in onTextSend with the saved file's name, remote path and
     * content, plus the mention items, and sends it.
     */
    private static void sendFileMessage(BadgeData message, AltData alt, String fileName, String remotePath, String content) {
        message.setMsgType(3);
        LongTextAttachmentData attachment = new LongTextAttachmentData();
        attachment.setText(content);
        attachment.setFileName(fileName);
        attachment.setFilePath(remotePath);
        message.addData(attachment);
        message.addData(alt);
        DaodaoMessageManager.sendMessage(message);
    }

    /**
     * Applies the same name and send-limit checks as text, then sends a type 4 message with the
     * EmojiData filled by the setters below.
     */
    @Override
    public void onEmojiSend(EmojiInfo emoji) {
        if (!checkNameLegal()) {
            return;
        }

        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }

        lastSendTime = System.currentTimeMillis();
        BadgeData message = new BadgeData();
        message.setMsgType(4);
        EmojiData data = new EmojiData();
        data.setEmojiCount(emoji.getEmojiId());
        data.setEmojiId(emoji.getPack());
        message.addData(data);
        DaodaoMessageManager.sendMessage(message);
    }

    /**
     * Shows a toast and returns false when the master's name is flagged illegal. Each send path
     * checks this first.
     */
    public boolean checkNameLegal() {
        boolean isLegal = MasterManager.getMaster().isNameIsLegal();
        if (!isLegal) {
            showToast(R.string.common_username_illegal);
        }
        return isLegal;
    }

    /**
     * Returns the input box's back-press handling result unchanged.
     */
    public boolean isInputVisible() {
        return inputBox.handleBackPressed();
    }

    /**
     * Ignores null. The click handler captures this message, and the avatar is loaded for its user
     * id.
     */
    private void showAtBar(BadgeData msg) {
        if (msg == null) {
            return;
        }
        atLayout.setVisibility(View.VISIBLE);
        atLayout.setOnClickListener(v -> scrollToReferMessage(msg, v));
        AvatarOrnamentHelper.loadAvatar(msg.getUserId(), altAvatar, avatarOptions);
    }

    /**
     * Applies pending changes first so the index matches the adapter. A miss (-1) skips the scroll
     * but still hides the bar, which also clears the manager's last message. Landing on the last
     * item hides the new-message hint.
     */
    private void scrollToReferMessage(BadgeData msg, View v) {
        refreshList(false);
        int index = findMessageIndex(msg, adapter.getItems());

        if (index > -1) {
            recyclerView.scrollToPosition(index);
        }
        hideAtBar();

        if (index == adapter.getItemCount() - 1) {
            newMsgText.setVisibility(View.GONE);
        }
    }

    private void hideAtBar() {
        atLayout.setVisibility(View.GONE);
        DaodaoMessageManager.clearLastMessage();
    }

    /**
     * Searches from the end and returns the last equal entry, or -1 for null or no match. Example:
     * items a, b, a with message a give 2.
     */
    private int findMessageIndex(Message2 message, List<BadgeData> items) {

        if (message != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (message.equals(items.get(i))) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Records the size when the menu opens. When it closes, the list scrolls down only if fewer
     * than 3 messages arrived meanwhile. Example: 40 at open and 42 at close gives 2 and scrolls;
     * 43 gives 3 and does not. A trim in between makes the difference negative, which also
     * scrolls.
     */
    @Override
    public void onMenuVisibilityChanged(boolean up) {
        if (up) {
            lastCount = messageList.size();
        } else {
            if (messageList.size() - lastCount < 3) {
                refreshList(true);
            }
        }
    }

    /**
     * Builds a type 29 message carrying both a TextData and a TextData2 from the given values, and
     * sends it.
     */
    @Override
    public void onProgressDetail(String totalCount, int position, int type) {
        BadgeData message = new BadgeData();
        message.addData(new TextData(totalCount));
        message.setMsgType(29);
        message.addData(new TextData2(totalCount, position, type));
        DaodaoMessageManager.sendMessage(message);
    }

    /**
     * Ignores a null state. The local messageList shadows the field and refers to the adapter's
     * items. Only the first spread message with spread type 4 and a grab id equal to the session
     * id gets the new mode, and only that row is redrawn.
     */
    private void updateSpreadGiftResult(SpreadGiftStateModel stateModel) {
        if (stateModel != null) {
            List<BadgeData> messageList = adapter.getItems();
            if (!messageList.isEmpty()) {
                for (int i = 0; i < messageList.size(); i++) {
                    BadgeData message = messageList.get(i);
                    if (message == null) {
                        continue;
                    }
                    GiftSpreadData data = message.getData(GiftSpreadData.class);
                    if (data != null) {
                        if (data.getSpreadType() == 4 && data.getGiftGrabId() == stateModel.getGiftSessionId()) {
                            data.setSpreadMode(stateModel.getState());
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes tips through the fragment's toast.
     */
    private void showTips(String tips) {
        showToast(tips);
    }
}
