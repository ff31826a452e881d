/*
 * Runs the in-call screen of a one-to-one random match. It inflates the talking layout into the
 * container's root frame, binds its views, and keeps them in step with state read from
 * SingleMatchManager, SingleMatchVideoManager and SingleMatchMessageCache. Updates arrive as
 * handler messages registered in collectMessages, but onMessage drops them until startTalking has
 * inflated the layout and set matchCountSnapshot to 3. Sent and received gifts share one queue and
 * play one at a time under the giftPlaying flag, either as an SVGA animation or as a flying-icon
 * sequence. The same object also handles video invites, the video panel with its avatar-shrinking
 * animations, report submission with a screenshot, and the hang-up, return-to-idle and
 * exit-to-main paths.
 */
package call.singlematch.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anim.listener.WeakAnimationListener;
import anim.listener.WeakAnimatorListener;

import call.singlematch.manager.SingleMatchHelper;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.manager.SingleMatchMessageCache;
import call.singlematch.manager.SingleMatchVideoManager;
import call.singlematch.adapter.SingleMatchMessageAdapter;
import call.singlematch.widget.SingleMatchBgLayout;
import call.singlematch.widget.SingleMatchDialog;
import call.singlematch.widget.SingleMatchHeartAnimView;
import call.singlematch.widget.SingleMatchReplacePeopleView;
import call.singlematch.widget.SingleMatchSincereTalkView;
import call.singlematch.widget.SingleMatchVideoContainer;
import call.singlematch.widget.VideoView;
import call.widget.VideoInviteDialog;

import chatroom.core.MemberGiftAnimationUI;
import chatroom.core.widget.RoomGiftAnimLayer;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.request.RoomWebApi;
import api.cpp.request.SingleMatchRequest;

import common.audio.AudioPlayerManager;
import common.access.ChannelInfo;
import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.UserSettings;
import common.config2.ConfigKey;
import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;
import common.util.LogTraceHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.ui.SubPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UserViewHelper;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;
import common.widget.TimerText;
import common.widget.dialog.CustomDialog;
import common.widget.dialog.CustomDialogController;
import common.widget.dialog.YWAlertDialog;

import friend.FriendHomeUI;

import gift.SendGiftUI;
import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import message.data.GiftNotifyData;

import ornament.model.FrameStyle;

import org.json.JSONArray;

/**
 * Sub-presenter of SingleMatchNewUI that receives several kinds of callback. It gets view clicks,
 * event callbacks from the right-hand video view (clear, blur, state change, camera toggle), the
 * invite dialog's close callback, the gift layer's animation-finished callback and SVGA load
 * callbacks. Nearly every view field is null until startTalking runs initViews.
 */
public class SingleMatchTalkPresenter extends SubPresenter<SingleMatchNewUI> implements View.OnClickListener, VideoView.VideoListener, VideoInviteDialog.InviteListener, RoomGiftAnimLayer.RoomGiftAnimationListener, SvgaManager.SvgaCallback {

    private View talkingView;
    /**
     * Copied from the startTalking argument. When true, the start-animation overlay is shown, the
     * replace button stays disabled until its countdown ends, and the avatars show cosmonaut
     * images.
     */
    private boolean talking;
    private TextView nameText;
    private TextView peerNameText;
    private TextView genderAgeText;
    private TextView peerGenderAgeText;
    private SingleMatchMessageAdapter messageAdapter;
    /**
     * Static, so it is computed once in layoutVideo and reused by later instances. Zero means it
     * has not been measured yet.
     */
    private static int chatTopMargin;
    private TimerText callTimer;
    private SingleMatchReplacePeopleView replacePeopleIcon;
    private CustomDialog reportDialog;
    /**
     * The most recently scheduled auto-hide for a tip. hideTip cancels it, so a newer tip resets
     * the 3-second timer.
     */
    private Runnable hideTipRunnable;
    private View startTalkingAnimView;
    private RecyclingImageView bgImage;
    private ImageOptions avatarOptions;
    private ImageOptions matchingImageOptions;
    private ListView messageList;
    private View sincereTalkButton;
    private SingleMatchSincereTalkView sincereTalkIcon;
    private View giftButton;
    private View fightPictureButton;
    private View micButton;
    private View replacePeopleButton;
    private View handsFreeButton;
    private OrnamentAvatarView ownAvatar;
    private OrnamentAvatarView peerAvatar;
    private RippleView ownRipple;
    private RippleView peerRipple;
    private UserHonor ownHonor;
    private UserHonor peerHonor;
    private ResumeListener resumeListener;
    private TextView netStateText;
    /**
     * Set when startTalking runs. The exit and replace prompts only open once more than 1000 ms
     * have passed since then, which ignores taps during the first second of the screen.
     */
    private long lastClickTime;
    private SingleMatchDialog exitDialog;
    private RecyclingImageView giftImageView;
    private RoomGiftAnimLayer giftAnimLayer;
    /**
     * True while one gift animation is running. playNextGift returns early while it is set, and
     * resetGiftState clears it when an animation ends or is skipped.
     */
    private boolean giftPlaying;
    private View publicIdView;
    private FrameLayout messageListLayout;
    private RecyclingImageView otherGiftView;
    private RecyclingImageView ownGiftView;
    private ConstraintLayout mainLayout;
    private SingleMatchVideoContainer videoContainer;
    /**
     * Time of the last successful truth query, in ms. onSincereClick refuses a new query for 10
     * seconds after it; 0 means no query has succeeded yet.
     */
    private long sincereTalkTime;
    /**
     * Set true only by a successful report result. After that, the report button shows a
     * waiting-for-review toast instead of opening the dialog again.
     */
    private boolean reported = false;
    private TextView inviteCountdownText;
    private ImageView inviteButtonState;
    /**
     * Only the camera permission is requested, before the own video is started in onClearVideo or
     * onBlurVideo.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA};
    private ViewGroup operateToolsLayout;
    private ViewGroup headPhotoArea;
    private View bgMask;
    private FrameLayout rootLayout;
    /**
     * Makes startTalking run only once. Every exit path clears it (confirmed exit, endTalkingCall,
     * finishToIdle, exitToMain).
     */
    private boolean matchStarted;
    /**
     * Passed to the call timer as its maximum duration. The timer counts up (order 1), so in
     * practice it never reaches this limit.
     */
    private final int fullCountdown = 999999999;

    /**
     * Only the root frame is looked up here. Every other view lives in the layout that
     * startTalking inflates into this frame later.
     */
    public SingleMatchTalkPresenter(SingleMatchNewUI ui) {
        super(ui);
        lastClickTime = 0;
        sincereTalkTime = 0;
        giftPlaying = false;
        matchStarted = false;
        rootLayout = (FrameLayout) findView(R.id.single_match_conent);
    }

    private SingleMatchNewUI getUI() {
        return getContainer();
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Maps each message id to its handler. onMessage decides before dispatch whether any of
        // them runs at all, so none of these handlers runs before the talking views exist.
        return builder
                .add(40260041, this::onOnlineUsers)
                .add(40260007, this::onRandomRepeat)
                .add(40260016, this::onRandomNameLoaded)
                .add(40260022, this::onOpenlyOther)
                .add(40260023, this::onOpenlySuccess)
                .add(40260024, this::onMessageChanged)
                .add(40260025, this::onGiftSent)
                .add(40260040, this::onGiftReceived)
                .add(40260026, this::onGlamourResult)
                .add(40260027, this::onFightPicture)
                .add(40260028, this::onRevokeComplete)
                .add(40260029, this::onSincereResult)
                .add(40260032, this::onTipMessage)
                .add(48, this::onSpeakerState)
                .add(40120087, this::onReportResult)
                .add(40120352, this::onWorkBad)
                .add(40260042, this::onVideoInviteNotify)
                .add(40260043, this::onVideoInviteResult)
                .add(40260047, this::onInviteCountdown)
                .add(40260046, this::onVideoRevoked)
                .add(40260045, this::onVideoState)
                .add(40260049, this::onVideoStatesBatch)
                .add(40260051, this::onFinishRequest)
                .getMessages();
    }

    /**
     * Membership is tested against the array's string form, not element by element. A match on the
     * master id lights the peer ripple, and a match on the call target lights the own ripple,
     * because the peer avatar shows the master and the own avatar shows the call target.
     */
    private void onOnlineUsers(Message msg) {
        JSONArray array = (JSONArray) msg.obj;
        setPeerRippleVisible(array.toString().contains(String.valueOf(MasterManager.getMasterId())));
        setOwnRippleVisible(array.toString().contains(String.valueOf(SingleMatchManager.getCallTargetId())));
    }

    private void onRandomRepeat(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_RANDOM_REPEAT");
        // Both branches show a tip that showTip hides after 3 seconds, and exit 3 seconds later.
        // With a network connection the exit may wait until this screen is resumed (exitOrReturn);
        // without one it leaves for main at once.
        if (NetworkHelper.isAvailable(getUI())) {
            showTip(R.string.message_call_close);
            getHandler().postDelayed(this::onRepeatExitDelayed, 3000);
        } else {
            showTip(R.string.message_call_close_because_network_abnormal);
            getHandler().postDelayed(this::onNetworkExitDelayed, 3000);
        }
    }

    private void onRepeatExitDelayed() {
        exitOrReturn();
    }

    private void onNetworkExitDelayed() {
        exitToMain();
    }

    private void onRandomNameLoaded(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_RANDOM_QUERY_USER_NAME_SUCCESS");
        // The name comes from SingleMatchManager's last match key, the same source refreshUi uses.
        nameText.setText(SingleMatchManager.getLastMatchKey());
    }

    private void onOpenlyOther(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_OPENLY");
        // Ignored unless arg1 is the current call target, so stale messages about an earlier match
        // partner change nothing.
        if (SingleMatchManager.getCallTargetId() == msg.arg1) {
            refreshPeerCard();
            SingleMatchHelper.sendTextMessage(AppUtils.getContext().getString(R.string.single_match_openly_other_tips));
        }
    }

    private void onOpenlySuccess(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_OPENLY_SUCCESS");
        // As in onOpenlyOther, only messages whose arg1 is the current call target are acted on.
        if (SingleMatchManager.getCallTargetId() == msg.arg1) {
            SingleMatchHelper.sendTextMessage(AppUtils.getContext().getString(R.string.single_match_openly_own_tips));
            updateOpenlyViews();
        }
    }

    private void onMessageChanged(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_MESSAGE_CHANGE_RESULT");
        // The adapter list is rebuilt from the full cache each time instead of being patched. The
        // selection then jumps to the last row; with an empty cache that index is -1.
        messageAdapter.getItems().clear();
        messageAdapter.getItems().addAll(SingleMatchMessageCache.getMessages());
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messageAdapter.getCount() - 1);
    }

    private void onGiftSent(Message msg) {
        int resultCode = msg.arg1;
        // arg1 is the result code, and only 0 continues. obj is a Combo2 of gift id and count, and
        // arg2 is the receiver's user id.
        if (resultCode == 0) {
            Combo2 body = (Combo2) msg.obj;
            int giftId = (Integer) body.getV1();
            int giftCount = (Integer) body.getV2();
            AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_GIFT_RESULT" + giftId);
            // Builds a local notification for a gift the master sent. The count is stored as the
            // product coin value, and the point, charm, flag and version values are fixed.
            GiftNotifyData giftNotifyData = new GiftNotifyData();
            giftNotifyData.setGiverId(MasterManager.getMasterId());
            giftNotifyData.setGiverName("\u6211");
            giftNotifyData.setReceiverId(msg.arg2);
            giftNotifyData.setReceiverName("\u533f\u540d");
            giftNotifyData.setReceiveTime((int) (System.currentTimeMillis() / 1000));
            giftNotifyData.setProductId(giftId);
            giftNotifyData.setProductCoin(giftCount);
            giftNotifyData.setProductPoint(5);
            giftNotifyData.setProductCharm(5);
            giftNotifyData.setNotifyFlag(0);
            giftNotifyData.setVersion(1);
            // Enqueued into the queue that playNextGift polls, so this gift waits behind any
            // animation already running.
            SingleMatchManager.enqueueMessage(giftNotifyData);
            // The first gift for a receiver is always cached. The following check then compares
            // that gift with itself, finds equal prices and leaves it as it is.
            if (SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "") == null) {
                SingleMatchManager.cacheMessage(giftNotifyData.getReceiverId() + "", giftNotifyData);
            }
            // keep the most expensive gift per receiver
            if (SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "") != null) {
                GiftProfile current = GiftCache.getProp(giftNotifyData.getProductId());
                GiftProfile old = GiftCache.getProp(SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "").getProductId());
                // Only a strictly higher price replaces the cached gift. For example, with a
                // cached price of 10, a new gift at 10 keeps the old one and a gift at 20 replaces
                // it.
                if (current.getPrice() > old.getPrice()) {
                    SingleMatchManager.cacheMessage(giftNotifyData.getReceiverId() + "", giftNotifyData);
                }
            }

            // The icon beside the receiver shows the cached (most expensive so far) gift, which
            // may differ from the gift just sent.
            onGiftReceivedUi(SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + ""));
            playNextGift();

            // The helper is told about the gift only after the local queue and icons have been
            // updated.
            SingleMatchHelper.sendGift(msg.arg2, giftId);
        }
    }

    private void onGiftReceived(Message msg) {
        GiftNotifyData giftNotifyData = (GiftNotifyData) msg.obj;
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_ACCEPT_GIFT_NOFITY" + giftNotifyData.getProductId());
        // Names are looked up from the ids the message arrived with, before those ids are
        // overwritten. Doing the id rewrite first would fetch the wrong names.
        giftNotifyData.setReceiverName(UserCardManager.getUserName(giftNotifyData.getReceiverId()));
        giftNotifyData.setGiverName(UserCardManager.getUserName(giftNotifyData.getGiverId()));
        // Incoming gifts are treated as going from the call target to the master, whatever ids the
        // notification carried.
        giftNotifyData.setReceiverId(MasterManager.getMasterId());
        giftNotifyData.setGiverId(SingleMatchManager.getCallTargetId());
        giftNotifyData.setReceiveTime((int) (System.currentTimeMillis() / 1000));
        giftNotifyData.setVersion(1);
        SingleMatchManager.enqueueMessage(giftNotifyData);
        if (SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "") == null) {
            SingleMatchManager.cacheMessage(giftNotifyData.getReceiverId() + "", giftNotifyData);
        }
        if (SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "") != null) {
            GiftProfile current = GiftCache.getProp(giftNotifyData.getProductId());
            GiftProfile old = GiftCache.getProp(SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + "").getProductId());
            // Unlike onGiftSent, this side also requires both gift profiles to exist before prices
            // are compared. An unknown gift therefore never replaces the cached one.
            if (current != null && old != null && current.getPrice() > old.getPrice()) {
                SingleMatchManager.cacheMessage(giftNotifyData.getReceiverId() + "", giftNotifyData);
            }
        }

        onGiftReceivedUi(SingleMatchManager.getCachedMessage(giftNotifyData.getReceiverId() + ""));
        playNextGift();
    }

    private void onGlamourResult(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_GET_GLAMOUR_GRADE_RESULT");
        // The connect tip only shows when the screen was started with the talking animation.
        if (talking) {
            showTip(R.string.message_call_connect);
        }
    }

    private void onFightPicture(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_FIGHT_PICTURE");
        // Only pictures posted by one of the two parties are loaded. obj is the file path shown as
        // the screen background.
        if (msg.arg1 == SingleMatchManager.getCallTargetId() || msg.arg1 == MasterManager.getMasterId()) {
            loadBitmap((String) msg.obj);
        }
    }

    private void onRevokeComplete(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_MESSAGE_REVOKE_COMPLETE");
        // A non-zero arg1 is passed directly to showToast; zero means the revoke succeeded and
        // shows nothing.
        if (msg.arg1 != 0) {
            showToast(msg.arg1);
        }
    }

    private void onSincereResult(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_MESSAGE_REVOKE_COMPLETE");
        // Success needs both arg1 == 0 and non-empty text in obj. Only then is the 10-second
        // cooldown that onSincereClick checks started.
        if (msg.arg1 == 0) {
            if (TextUtils.isEmpty(msg.obj.toString())) {
                showToast(R.string.single_match_sincere_get_failed);
            } else {
                sincereTalkTime = System.currentTimeMillis();
            }
        } else {
            showToast(R.string.single_match_sincere_get_failed);
        }
    }

    private void onTipMessage(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_SEND_TIPS_MESSAGE");
        // arg1 is a string resource id; its text is sent into the chat as a text message.
        SingleMatchHelper.sendTextMessage(getUI().getString(msg.arg1));
    }

    private void onSpeakerState(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "CALL_UPDATE_SPEAKER_ON_BUTTON");
        // Selected means the speaker is off, the same inversion used by updateSpeakerButton and
        // toggleSpeaker.
        if ((Boolean) msg.obj) {
            handsFreeButton.setSelected(false);
        } else {
            handsFreeButton.setSelected(true);
        }
    }

    private void onReportResult(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "CHAT_ROOM_REPORT_RESULT");
        // Clears the waiting dialog that uploadReport showed, whether the report succeeded or
        // failed.
        getUI().dismissWaitingDialog();
        if (msg.arg1 == 0) {
            reported = true;
            showToast(R.string.accuse_success);
        } else {
            // A failed report clears the flag, so the user can report again.
            reported = false;
            showToast(R.string.accuse_failed);
        }
    }

    private void onWorkBad(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "CALL_USER_NEW_WORK_BAD");
        showTip(R.string.other_message_call_quality_not_good);
    }

    private void onVideoInviteNotify(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_VIDEO_INVITE_NOTIFY");
        // arg1 is the invite state, which onInviteState maps to the dialog, timeout or rejection
        // handling.
        onInviteState(msg.arg1);
    }

    private void onVideoInviteResult(Message msg) {
        AppLogger.d("SingleMatchTalkPresenter", "SINGLE_MATCH_VIDEO_INVITE_RESULT");
        // arg1 is the result code and arg2 the error detail, used by onInviteResultCode.
        onInviteResultCode(msg.arg1, msg.arg2);
    }

    private void onInviteCountdown(Message msg) {
        // arg1 is the remaining countdown in seconds.
        updateCountdownText(msg.arg1);
    }

    private void onVideoRevoked(Message msg) {
        int resultCode = msg.arg1;
        int videoState = msg.arg2;
        // Only a successful revoke updates the right-hand (own) video state, using the state
        // carried in arg2.
        if (resultCode == 0) {
            videoContainer.setRightVideoState(videoState);
        }
    }

    private void onVideoState(Message msg) {
        int peerId = msg.arg1;
        int videoState = msg.arg2;
        AppLogger.i("alu-test", "peerId = " + peerId + ", videoState = " + videoState);
        // arg1 is the user whose video changed and arg2 its state. The master's own video always
        // goes to the right view and the peer's to the left.
        if (peerId == MasterManager.getMasterId()) {  //自己
            videoContainer.setRightVideoState(videoState);
            // The guide only appears for a non-zero own state while the panel is already on
            // screen. If the panel is still animating in, showVideoContainer shows the guide at
            // the end of its fade-in.
            if (videoState != 0 && videoContainer.getVisibility() == View.VISIBLE) {
                showGuide(videoState);
            }
        } else {
            videoContainer.setLeftVideoState(videoState);
            // A non-zero peer state opens the panel and starts drawing the peer into the left
            // view; state 0 stops that display.
            if (videoState != 0) {
                showVideoContainer();
                SingleMatchVideoManager.startVideoDisplay(peerId, videoContainer.getLeftVideoView());
            } else {
                SingleMatchVideoManager.stopVideoDisplay(peerId);
            }
            updateInviteButton();
        }
        // Checked after either branch, so the panel closes as soon as both sides are back to state
        // 0.
        if (videoContainer.isBothIdle()) {
            hideVideoContainer();
        }
    }

    private void onVideoStatesBatch(Message msg) {
        SparseIntArray states = (SparseIntArray) msg.obj;
        // A null or empty array is ignored. Each entry maps a user id to a state and is applied
        // through onVideoStateUpdate.
        if (states != null && states.size() > 0) {
            for (int i = 0; i < states.size(); i++) {
                int peerId = states.keyAt(i);
                int videoState = states.valueAt(i);
                onVideoStateUpdate(peerId, videoState);
            }
        }
    }

    private void onFinishRequest(Message msg) {
        getUI().finish();
    }

    private void showGuide(int videoState) {
        // Shown only while the setting allows it; dismissGuide turns the setting off, so the guide
        // appears at most once until the setting is reset.
        if (UserSettings.isShowSingleMatchVideoGuide()) {
            View view = LayoutInflater.from(getUI()).inflate(R.layout.single_match_guide_layout, null);
            view.setOnClickListener(v -> dismissGuide(view, v));
            ImageView iv_single_match_bg = (ImageView) view.findViewById(R.id.iv_single_match_bg);
            // States 1 and 2 choose one of two guide images; any other state keeps the layout's
            // own image.
            if (videoState == 1) {
                iv_single_match_bg.setImageResource(R.drawable.single_match_guide_vague_bg);
            } else if (videoState == 2) {
                iv_single_match_bg.setImageResource(R.drawable.single_match_guide_clean_bg);
            }
            rootLayout.addView(view);
            Point locationOnScreen = ViewHelper.getLocationOnScreen(videoContainer);
            int mVideoHeight = videoContainer.getMeasuredHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_single_match_bg.getLayoutParams();
            // The guide image is placed 41 dp above the bottom of the video panel. For example, a
            // panel at screen y 300 px that is 600 px tall, at 3x density, gives 300 + 600 - 123 =
            // 777 px.
            layoutParams.topMargin = locationOnScreen.y + mVideoHeight - ViewHelper.dp2px(getUI(), 41.0F);
            iv_single_match_bg.setLayoutParams(layoutParams);
        }
    }

    private void dismissGuide(View view, View v) {
        // Tapping the guide anywhere removes the overlay and turns the setting off for good.
        rootLayout.removeView(view);
        UserSettings.setShowSingleMatchVideoGuide(false);
    }

    /**
     * Used when restoring a batch of states. Unlike onVideoState, it always opens the panel and
     * starts display even for state 0, and the own side is restarted with startSelfVideo at the
     * given state.
     */
    private void onVideoStateUpdate(int peerId, int videoState) {
        if (peerId == MasterManager.getMasterId()) {
            videoContainer.getRightVideoView().setVideoState(videoState);
            SingleMatchVideoManager.startSelfVideo(videoState, videoContainer.getRightVideoView());
        } else {
            videoContainer.getLeftVideoView().setVideoState(videoState);
            SingleMatchVideoManager.startVideoDisplay(peerId, videoContainer.getLeftVideoView());
        }
        showVideoContainer();
    }

    public void startTalking(boolean talking) {
        // A second call is ignored until an exit path clears matchStarted. This keeps the layout
        // from being inflated twice.
        if (matchStarted) return;
        matchStarted = true;

        SingleMatchBgLayout bgLayout = (SingleMatchBgLayout) findView(R.id.single_match_bg);
        // When talking, the background animation starts at once. Otherwise it is posted to the
        // view's queue, so it runs later, after the current work.
        if (talking) {
            if (!bgLayout.isAnimStarted()) {
                bgLayout.startAnim();
            }
        } else {
            bgLayout.post(() -> {
                if (!bgLayout.isAnimStarted()) {
                    bgLayout.startAnim();
                }
            });
        }

        this.talking = talking;
        // Setting the snapshot to 3 is what allows onMessage, onResume, finishToIdle and
        // exitToMain to act.
        SingleMatchManager.matchCountSnapshot = 3;
        // Drops whatever the root frame held before, so only the talking layout (and possibly the
        // start overlay) remains.
        rootLayout.removeAllViews();
        talkingView = LayoutInflater.from(getUI().getContext()).inflate(R.layout.ui_single_match_talking, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(talkingView, layoutParams);
        giftAnimLayer = (RoomGiftAnimLayer) talkingView.findViewById(R.id.gift_anim_layer);
        giftImageView = giftAnimLayer.getGiftImageView();
        // This presenter receives onAnimationFinished for non-SVGA gifts, which advances the gift
        // queue.
        giftAnimLayer.setOnRoomGiftAnimationListener(this);
        if (talking) {
            // 星星动画期间，隐藏正常UI和计时器
            talkingView.setVisibility(View.INVISIBLE);
            // The overlay shares the same match-parent params. playStartAnim removes it 1700 ms
            // later and reveals the talking view.
            startTalkingAnimView = LayoutInflater.from(getUI().getContext()).inflate(R.layout.ui_single_match_start_talking_anim, null);
            rootLayout.addView(startTalkingAnimView, layoutParams);
        }
        // The order matters: initViews binds the views that refreshUi writes to, and refreshUi
        // uses the avatar options built by initImageOptions.
        initImageOptions();
        initViews();
        refreshUi();
        // Restarts the one-second guard for the exit and replace prompts.
        lastClickTime = System.currentTimeMillis();
        updateNetState(NetworkHelper.isConnected(getUI()));
        // Points the hardware volume keys at the voice-call stream while this screen is shown.
        getUI().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    protected void initImageOptions() {
        // Besides building the options, this starts a score query for the current call target.
        SingleMatchHelper.queryScore(SingleMatchManager.getCallTargetId());
        // Round avatar options with the same failed-avatar image while loading and on failure.
        // refreshPeerCard, updateOpenlyViews and the avatar loaders all use them.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(false);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    protected void initViews() {
        // Views are found through the container, so this must run after startTalking has added the
        // talking layout to the root frame.
        StatusBarUtils.applyStatusBarPadding((FrameLayout) findView(R.id.v5_common_header));
        heartAnimView = (SingleMatchHeartAnimView) findView(R.id.single_chat_heart_anim_view);
        bgImage = (RecyclingImageView) findView(R.id.single_match_talk_bg);
        bgMask = findView(R.id.single_match_talk_bg_mask);
        findView(R.id.header_layout).setVisibility(View.GONE);
        callTimer = (TimerText) findView(R.id.single_match_call_time);
        // Clears the timer until refreshUi sets its real elapsed time.
        callTimer.setCurrentDuration(0);
        ownAvatar = (OrnamentAvatarView) findView(R.id.single_match_ui_p2p_avatar);
        peerAvatar = (OrnamentAvatarView) findView(R.id.single_match_ui_p2p_avatar2);
        ownRipple = (RippleView) findView(R.id.single_match_voice_anim_view);
        peerRipple = (RippleView) findView(R.id.single_match_voice_anim_view2);
        operateToolsLayout = (ViewGroup) findView(R.id.single_operate_tools);
        headPhotoArea = (ViewGroup) findView(R.id.single_head_photo_area);
        videoContainer = (SingleMatchVideoContainer) findView(R.id.single_match_video_container);
        otherGiftView = (RecyclingImageView) findView(R.id.single_match_other_gift);
        otherGiftView.setOnClickListener(this);
        ownGiftView = (RecyclingImageView) findView(R.id.single_match_owner_gift);
        ownGiftView.setOnClickListener(this);
        netStateText = (TextView) findView(R.id.tv_call_net_state);
        // Shows the poor-quality text from the start when there is no connection; updateNetState
        // changes it later.
        if (!NetworkHelper.isConnected(getUI())) {
            netStateText.setVisibility(View.VISIBLE);
            netStateText.setText(R.string.message_call_quality_not_good);
        }
        nameText = (TextView) findView(R.id.single_match_username);
        peerNameText = (TextView) findView(R.id.single_match_username2);
        genderAgeText = (TextView) findView(R.id.single_match_gender_age_constellation);
        peerGenderAgeText = (TextView) findView(R.id.single_match_gender_age_constellation2);
        messageList = (ListView) findView(R.id.single_match_message_list);
        messageListLayout = (FrameLayout) findView(R.id.single_match_message_list_layout);
        sincereTalkButton = findView(R.id.single_match_sincere_talk);
        sincereTalkIcon = (SingleMatchSincereTalkView) findView(R.id.single_match_sincere_talk_icon);
        publicIdView = findView(R.id.tv_single_match_talking_public_id);
        giftButton = findView(R.id.single_match_gift);
        fightPictureButton = findView(R.id.single_match_fight_picture);
        mainLayout = (ConstraintLayout) findView(R.id.main_layout);
        inviteButtonState = (ImageView) findView(R.id.single_match_invite_btn_state);
        // Starts disabled; updateInviteButton in refreshUi sets its real state.
        inviteButtonState.setEnabled(false);
        inviteCountdownText = (TextView) findView(R.id.single_match_invite_countdown);
        findView(R.id.single_match_video_bg).setOnClickListener(this);
        micButton = findView(R.id.single_match_mic);
        replacePeopleButton = findView(R.id.single_match_replace_people);
        replacePeopleIcon = (SingleMatchReplacePeopleView) findView(R.id.single_match_replace_people_icon);
        handsFreeButton = findView(R.id.single_match_hands_free);
        findView(R.id.single_match_report).setOnClickListener(this);
        findView(R.id.single_match_exit).setOnClickListener(this);
        findView(R.id.single_match_contract).setOnClickListener(this);
        // Avatar and fight-picture clicks are wrapped to ignore repeat taps within 2000 ms.
        ownAvatar.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        peerAvatar.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        sincereTalkButton.setOnClickListener(this);
        publicIdView.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        fightPictureButton.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        micButton.setOnClickListener(this);
        replacePeopleButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        loadUserHonors();
        // The replace button is turned on when the replace icon's countdown ends. That countdown
        // starts in playStartAnim.
        replacePeopleIcon.setOnCountDownListener(this::enableReplace);
        // Clear, blur, state-change and camera-toggle events from the own (right) video view come
        // back to this presenter.
        videoContainer.setRightVideoEventListener(this);

        // Only the talking start gets the tappable animation header (it opens the exit prompt),
        // the cosmonaut images, the heart animation and the delayed reveal.
        if (talking) {
            View talkingAnimHeaderLayout = findView(R.id.talking_anim_header_layout);
            talkingAnimHeaderLayout.setOnClickListener(this);
            setCosmonautImages();
            heartAnimView.playAll();
            scheduleTalkingAnim();
        }

        // Posted so that layoutVideo reads measured sizes and window positions after layout.
        videoContainer.post(this::layoutVideo);
    }

    private void enableReplace() {
        replacePeopleButton.setEnabled(true);
    }

    private void layoutVideo() {
        AppLogger.i("alu-video", "mVideoContainer.post run");
        // The panel is sized from the screen width: for example, 1080 / 1.68 = 642.857, which is
        // cast down to 642 px.
        videoContainer.getLayoutParams().height = (int) (ChannelInfo.getScreenWidth() / 1.68);
        videoContainer.requestLayout();
        // Measured once per process because the field is static. The chat list then starts 210 dp
        // below the top of the head-photo area in window coordinates.
        if (chatTopMargin == 0) {
            chatTopMargin = ViewHelper.getLocationOnWindow(headPhotoArea).y + ViewHelper.dp2px(getUI(), 210.0F);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageListLayout.getLayoutParams();
        layoutParams.topMargin = chatTopMargin;
        messageListLayout.setLayoutParams(layoutParams);

        // Reopens the panel if videos were active before this screen was built.
        restoreVideoIfNeeded();
        // An invite that was already accepted is replayed as state 1. That resets the accepted
        // flag and shows the invite dialog if it is not already up.
        if (SingleMatchVideoManager.isAccepted()) {
            onInviteState(1);
        }
    }

    /**
     * Bound in initViews and used only on the talking path: setCosmonautImages, playAll and
     * stopAll.
     */
    private SingleMatchHeartAnimView heartAnimView;

    public void setCosmonautImages() {
        // The other-side image is chosen by SingleMatchManager.manualStop; the own-side image by
        // the master's gender type (2 picks the girl image).
        if (SingleMatchManager.manualStop) {
            heartAnimView.setOhterImage(R.drawable.single_match_boy_right_cosmonaut);
        } else {
            heartAnimView.setOhterImage(R.drawable.single_match_girl_right_cosmonaut);
        }
        if (UserCardManager.getMasterCard().getGenderType() == 2) {
            heartAnimView.setOwnImage(R.drawable.single_match_girl_left_cosmonaut);
        } else {
            heartAnimView.setOwnImage(R.drawable.single_match_boy_left_cosmonaut);
        }
    }

    public void updateInviteButton() {
        // 邀请中
        if (SingleMatchVideoManager.isInviting()) {
            inviteButtonState.setEnabled(false);
            inviteCountdownText.setVisibility(View.GONE);
        } else {
            if (!SingleMatchVideoManager.isCountdownExpired()) {  // 倒计时还没有结束，不可邀请
                inviteCountdownText.setVisibility(View.VISIBLE);
                inviteButtonState.setActivated(false);
                inviteButtonState.setEnabled(true);
            } else {    // 倒计时结束，可以邀请
                inviteCountdownText.setVisibility(View.GONE);
                inviteButtonState.setActivated(true);
                inviteButtonState.setEnabled(true);
            }
        }
    }


    public void updateNetState(boolean sessionOk) {
        // Does nothing until initViews has bound the text view.
        if (netStateText == null) {
            return;
        }
        if (!sessionOk) {
            // A bad session replaces any tip. The pending auto-hide is cancelled, so the quality
            // warning stays until a later call with true hides it.
            AppUtils.cancelOldToast();
            hideTip();
            netStateText.setVisibility(View.VISIBLE);
            netStateText.setText(R.string.message_call_quality_not_good);
        } else {
            // A good session also hides any tip currently shown in the same text view.
            netStateText.setVisibility(View.GONE);
        }
    }

    public void showTip(int resId) {
        // Tips and the network warning share one text view; before initViews it is null and the
        // tip is dropped.
        if (netStateText == null) {
            return;
        }
        // Cancels the previous auto-hide so that each new tip gets a full 3 seconds. For example,
        // tips at t=0 s and t=2 s are hidden at t=5 s.
        hideTip();
        netStateText.setText(resId);
        netStateText.setVisibility(View.VISIBLE);
        hideTipRunnable = new Runnable() {
            @Override
            public void run() {
                if (netStateText != null) {
                    netStateText.setVisibility(View.GONE);
                }
            }
        };
        getHandler().postDelayed(hideTipRunnable, 3000);
    }

    public void hideTip() {
        // Does nothing until a tip has been scheduled once. The runnable is not cleared
        // afterwards, so later calls still hide the text.
        if (hideTipRunnable != null && netStateText != null) {
            netStateText.setVisibility(View.GONE);
            getHandler().removeCallbacks(hideTipRunnable);
        }
    }

    public void scheduleTalkingAnim() {
        // The start animation overlay stays for 1700 ms before playStartAnim reveals the talking
        // layout.
        getHandler().postDelayed(this::playStartAnim, 1700);
    }

    private void playStartAnim() {
        heartAnimView.stopAll();
        // Starting the countdown here is what later enables the replace button through
        // enableReplace.
        replacePeopleIcon.startCountDown();
        rootLayout.removeView(startTalkingAnimView);
        talkingView.setVisibility(View.VISIBLE);

        Animation translateAnimation = createSlideIn();
        Animation alphaAnimation = createFadeIn();
        headPhotoArea.startAnimation(alphaAnimation);

        // The video invite countdown starts only after the tools have finished sliding in. Until
        // then, updateInviteButton sees an unexpired countdown.
        translateAnimation.setAnimationListener(new WeakAnimationListener<ViewGroup>(operateToolsLayout) {
            @Override
            public void onAnimationEnd(Animation a) {
                SingleMatchVideoManager.startCountdown();
            }
        });
        operateToolsLayout.startAnimation(translateAnimation);
    }

    public Animation createFadeIn() {
        // One-second fade from transparent to opaque. Fill-after keeps the final alpha once the
        // animation ends.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        fadeIn.setFillEnabled(true);
        return fadeIn;
    }

    protected Animation createSlideIn() {
        // Moves the view from one full height below its place (1.0 of its own size) up to its
        // resting position over one second.
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);

        slideIn.setDuration(1000);
        slideIn.setFillAfter(true);
        slideIn.setFillEnabled(true);
        return slideIn;
    }

    protected void refreshUi() {
        // A CONNECTED match type is turned back into MATCHING each time the UI is refreshed. This
        // undoes what endTalkingCall sets.
        if (SingleMatchManager.getMatchType() == SingleMatchManager.STATE_CONNECTED) {
            SingleMatchManager.setMatchType(SingleMatchManager.STATE_MATCHING);
        }
        // On a talking start, the replace button waits for the replace countdown; otherwise it is
        // usable at once.
        if (talking) {
            replacePeopleButton.setEnabled(false);
        } else {
            replacePeopleButton.setEnabled(true);
        }
        // Restores the gift icons from the per-receiver cache for both the master and the call
        // target.
        if (SingleMatchManager.getCachedMessage(MasterManager.getMasterId() + "") != null) {
            onGiftReceivedUi(SingleMatchManager.getCachedMessage(MasterManager.getMasterId() + ""));
        }
        if (SingleMatchManager.getCachedMessage(SingleMatchManager.getCallTargetId() + "") != null) {
            onGiftReceivedUi(SingleMatchManager.getCachedMessage(SingleMatchManager.getCallTargetId() + ""));
        }
        nameText.setText(SingleMatchManager.getLastMatchKey());
        refreshPeerCard();
        // The timer counts up from the seconds elapsed since the match start. For example, now =
        // 1000 s and start = 940 s begins at 60.
        setCallTimer(1, fullCountdown, (int) (System.currentTimeMillis() / 1000) - SingleMatchManager.getStartSeconds());
        AppLogger.i("SingleMatchTalkUI", ((int) (System.currentTimeMillis() / 1000)) + "time:" + ((int) (System.currentTimeMillis() / 1000) - SingleMatchManager.getStartSeconds()) + "==" + SingleMatchManager.getStartSeconds());
        loadGenderAge();
        // A new adapter is created on every refresh and filled from the message cache, with the
        // selection moved to the last row.
        messageAdapter = new SingleMatchMessageAdapter(getUI());
        messageList.setAdapter(messageAdapter);
        messageAdapter.getItems().clear();
        messageAdapter.getItems().addAll(SingleMatchMessageCache.getMessages());
        messageList.setSelection(messageAdapter.getCount() - 1);
        updateOpenlyViews();
        updateSpeakerButton();
        updateMuteButton();
        if (talking) {
            // Cosmonaut avatars are loaded only on the talking path; otherwise the avatars keep
            // whatever refreshPeerCard and updateOpenlyViews set.
            loadAvatars();
        }
        updateInviteButton();
    }

    public void setOwnRippleVisible(boolean visible) {
        if (visible) {
            // A ripple that is already visible is left alone, so repeated online messages within
            // the 2-second window neither restart it nor post another hide.
            if (ownRipple.getVisibility() != View.VISIBLE) {
                ownRipple.setVisibility(View.VISIBLE);
                if (ownHonor == null) {
                    ownRipple.setColor("#4d6161fb");
                } else if (ownHonor.getUserId() == SingleMatchManager.getCallTargetId() && SingleMatchManager.isConnected()) {
                    ownRipple.setColor(SingleMatchManager.getHonorColor(ownHonor));
                } else {
                    ownRipple.setColor("#4d6161fb");
                }
                // Each start posts its own hide after 2000 ms; the hide is not cancelled if the
                // ripple is stopped earlier.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideOwnRipple();
                    }
                }, 2000);
                ownRipple.start();
            }
        } else {
            hideOwnRipple();
        }
    }

    public void setPeerRippleVisible(boolean visible) {
        if (visible) {
            if (peerRipple.getVisibility() != View.VISIBLE) {
                peerRipple.setVisibility(View.VISIBLE);
                if (peerHonor == null) {
                    peerRipple.setColor("#4d6161fb");
                } else if (peerHonor.getUserId() == MasterManager.getMasterId() && SingleMatchManager.hasEnteredRoom()) {
                    peerRipple.setColor(SingleMatchManager.getHonorColor(peerHonor));
                } else {
                    peerRipple.setColor("#4d6161fb");
                }
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePeerRipple();
                    }
                }, 2000);
                peerRipple.start();
            }
        } else {
            hidePeerRipple();
        }
    }

    public void hidePeerRipple() {
        peerRipple.stop();
        peerRipple.setVisibility(View.GONE);
    }

    public void hideOwnRipple() {
        ownRipple.stop();
        ownRipple.setVisibility(View.GONE);
    }

    public void loadUserHonors() {
        // Both queries are asynchronous. Until they call back, the honors are null and the ripples
        // use the default color. ownHonor is filled from the call target's query and peerHonor
        // from the master's, matching the ids the ripple methods compare.
        UserViewHelper.queryUserHonor(SingleMatchManager.getCallTargetId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                ownHonor = userHonor;
            }
        }, false);
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                peerHonor = userHonor;
            }
        }, false);
    }

    public void loadAvatars() {
        loadOwnAvatar();
        loadPeerAvatar();
    }

    public void loadOwnAvatar() {
        String cosmonautUrl;
        if (SingleMatchManager.manualStop) {
            // The avatar URL is a res-scheme URI built from the drawable's id, so the loader
            // displays a bundled image. The head is chosen by SingleMatchManager.manualStop.
            cosmonautUrl = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_boy_left_cosmonaut_head))
                    .build().toString();
        } else {
            cosmonautUrl = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_girl_left_cosmonaut_head))
                    .build().toString();
        }
        ImageDisplay.display(getUI(), ownAvatar.getAvatarView(), cosmonautUrl, avatarOptions);
    }

    public void loadPeerAvatar() {
        String cosmonautUrl;
        // The peer avatar head is chosen by the master's gender type (2 picks the girl head), like
        // the own image in setCosmonautImages.
        if (UserCardManager.getMasterCard().getGenderType() == 2) {
            cosmonautUrl = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_girl_right_cosmonaut_head))
                    .build().toString();
        } else {
            cosmonautUrl = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.single_match_boy_right_cosmonaut_head))
                    .build().toString();
        }
        ImageDisplay.display(getUI(), peerAvatar.getAvatarView(), cosmonautUrl, avatarOptions);
    }

    private void loadGenderAge() {
        // The call target's line is filled asynchronously, after the card query returns; the
        // master's line below is filled at once from the cached master card.
        UserViewHelper.queryUserInfo(SingleMatchManager.getCallTargetId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                if (userCard == null) {
                    AppLogger.e("updateGenderAndAge", "mGenderAndAge+UserCard is empty");
                } else {
                    AppLogger.e("updateGenderAndAge", "mGenderAndAge+getCardType" + userCard.getCardType());
                    AppLogger.e("updateGenderAndAge", "mGenderAndAge+userCard" + userCard.toString());
                }
                setGenderAgeText(genderAgeText, userCard);
            }
        });
        setGenderAgeText(peerGenderAgeText, UserCardManager.getMasterCard());
    }


    private void updateSpeakerButton() {
        // Selected means the speaker is not playing, the same inversion as onSpeakerState.
        if (SingleMatchManager.isAudioPlaying()) {
            handsFreeButton.setSelected(false);
        } else {
            handsFreeButton.setSelected(true);
        }
    }

    private void updateOpenlyViews() {
        // Once hasEnteredRoom is true, the peer avatar shows the master's own name and ornament
        // and the public-id button hides. Otherwise the button shows and the avatar falls back to
        // the cosmonaut head.
        if (SingleMatchManager.hasEnteredRoom()) {
            publicIdView.setVisibility(View.GONE);
            peerNameText.setVisibility(View.VISIBLE);
            peerNameText.setText(UserCardManager.getMasterCard().getUserName());
            AvatarOrnamentHelper.setOrnament(MasterManager.getMasterId(), peerAvatar, avatarOptions,
                    FrameStyle.newBuilder().setLabel("SingleMatchTank").setScaleX(1.2f).setScaleY(1.2f).build());
        } else {
            publicIdView.setVisibility(View.VISIBLE);
            peerNameText.setVisibility(View.GONE);
            loadPeerAvatar();
        }
    }

    private void updateMuteButton() {
        // The mic button is selected exactly while silent mode is on.
        if (SingleMatchManager.isSilentMode()) {
            micButton.setSelected(true);
        } else {
            micButton.setSelected(false);
        }
    }

    @Override
    protected boolean onMessage(Message msg) {
        // Returning true consumes the message without running its handler. Nothing is dispatched
        // before startTalking has inflated the layout, or while the snapshot is not 3.
        if (talkingView == null) {
            return true;
        }
        if (SingleMatchManager.matchCountSnapshot != 3) {
            return true;
        }
        return super.onMessage(msg);
    }

    private void updateCountdownText(int countdown) {
        // Positive values update the seconds text, for example 12 shows "12s". The button is
        // refreshed only when the text was hidden, which is the first tick after a state change.
        if (countdown > 0) {
            inviteCountdownText.setText(countdown + "s");
            if (inviteCountdownText.getVisibility() != View.VISIBLE) {
                updateInviteButton();
            }
        } else {
            // At zero or below, the button refresh decides visibility; once the countdown has
            // expired it hides the text and activates the button.
            updateInviteButton();
        }
    }

    private void onInviteResultCode(int resultCode, int error) {
        if (resultCode != 0) {
            // Only one specific result code with error 1 produces a toast; every result, success
            // included, refreshes the button.
            if (resultCode == 1020052) {
                if (error == 1) {
                    showToast(R.string.peer_version_too_low);
                }
            }
        }
        updateInviteButton();
    }

    private void onInviteState(int state) {
        switch (state) {
            // State 1 clears the accepted flag and shows the invite dialog unless one is already
            // showing; this presenter receives its close callback.
            case 1:
                SingleMatchVideoManager.setAccepted(false);
                if (!VideoInviteDialog.isShowing()) {
                    VideoInviteDialog inviteDialog = new VideoInviteDialog();
                    inviteDialog.setListener(this);
                    inviteDialog.showSafely(getUI(), "VideoInviteDialog");
                }
                break;
            case 0:
                // State 0 posts a follow-up message and a timeout toast; state 2 shows a rejection
                // toast and refreshes the button; other states are ignored.
                MessageProxy.sendMessage(40260050);
                showToast(R.string.video_invite_was_timeout);
                break;
            case 2:
                showToast(R.string.video_invite_was_rejected);
                updateInviteButton();
                break;
            default:
                break;
        }
    }

    private void refreshPeerCard() {
        // When connected, the own avatar gets the call target's ornament and the name is fetched
        // asynchronously. Otherwise the cosmonaut head and a not-public placeholder name are
        // shown.
        if (SingleMatchManager.isConnected()) {
            AvatarOrnamentHelper.setOrnament(SingleMatchManager.getCallTargetId(), ownAvatar, avatarOptions,
                    FrameStyle.newBuilder().setLabel("SingleMatchTank").setScaleX(1.2f).setScaleY(1.2f).build());
            UserViewHelper.queryUserInfo(SingleMatchManager.getCallTargetId(), (userCard, userHonor) -> setNameFromCard(userCard, userHonor));
        } else {
            loadOwnAvatar();
            nameText.setText(getUI().getString(R.string.single_match_not_openly_tips));
        }
    }

    private void setNameFromCard(UserCard card, UserHonor userHonor) {
        // A null card leaves the current name text as it is.
        if (card != null) {
            nameText.setText(card.getUserName());
        }
    }

    private void setGenderAgeText(TextView tv, UserCard userCard) {
        // A null card leaves the text unchanged. Cards whose type is 2 are skipped as well, so
        // their text keeps its layout default.
        if (userCard == null) {
            return;
        }
        if (userCard.getCardType() != 2) {
            String usrConstellationOld = ConstellationUtil.get(DateUtil.parseDate(userCard.getBirthday()));
            // A fixed constellation string is used when none can be derived from the birthday.
            if (TextUtils.isEmpty(usrConstellationOld)) {
                usrConstellationOld = "\u6469\u7faf";
            }
            String ageOld = String.valueOf(DateUtil.birthdayToAge(userCard.getBirthday()));
            // Ages below 1 are shown as 1. For example, a birthday that yields 0 shows "1".
            if (DateUtil.birthdayToAge(userCard.getBirthday()) < 1) {
                ageOld = "1";
            }
            if (userCard.getGenderType() == 1) {
                Drawable drawable = tv.getResources().getDrawable(R.drawable.renlalia_gender_male_icon);
                // Bounds must be set because setCompoundDrawables draws drawables at their
                // existing bounds. Gender type 1 gets the male icon; every other value gets the
                // female icon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = tv.getResources().getDrawable(R.drawable.renlalia_gender_female_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(drawable, null, null, null);
            }
            tv.setText(getUI().getString(R.string.single_match_gender_age_constellation, ageOld, usrConstellationOld));
        }
    }


    private void loadBitmap(String filePath) {
        // The background options are built once, on first use, and reused for later pictures.
        if (matchingImageOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isBlur(false);
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.single_matching_bg);
            builder.showImageOnFail(R.drawable.single_matching_bg);
            matchingImageOptions = builder.build();
        }
        // An empty or null path is ignored and the current background stays.
        if (!TextUtils.isEmpty(filePath)) {
            SingleMatchHelper.loadImage(filePath, bgImage, matchingImageOptions);
        }
    }

    private void setCallTimer(int order, int countTime, int currentTime) {
        AppLogger.e("CallTimeView chg: type = " + order + " countTime = " + countTime + " currentTime = " + currentTime);
        // The timer is stopped and reset before it is configured. This lets refreshUi call it
        // again without leaving the old run going.
        callTimer.stopTimer();
        callTimer.reset();
        callTimer.setOrder(order);
        callTimer.setFormat(3);
        callTimer.setPrefixSuffix("", "");
        callTimer.setCurrentDuration(currentTime);
        callTimer.setMaxDuration(countTime);
        callTimer.resetAndStart();
        callTimer.setCurrentDuration(currentTime);
    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by view id. Avatar and fight-picture clicks arrive through the
        // 2-second single-click wrapper.
        switch (v.getId()) {
            case R.id.single_match_mic:
                toggleMute();
                break;
            case R.id.single_match_hands_free:
                toggleSpeaker();
                break;
            case R.id.single_match_exit:
                confirmExit();
                break;
            case R.id.talking_anim_header_layout:
                confirmExit();
                break;
            case R.id.single_match_report:
                // After a successful report, the dialog cannot be opened again in this session.
                if (reported) {
                    showToast(R.string.single_match_report_waiting_for_review);
                    return;
                }
                LogTraceHelper.logTraceTemp(46);
                showReportDialog();
                break;
            case R.id.single_match_gift:
                SendGiftUI.startWithUser(getUI(), SingleMatchManager.getCallTargetId(), GiftConstants.GiftSource.FROM_RANDOM_MATCH_SINGLE);
                break;
            case R.id.single_match_replace_people:
                // The same one-second guard as confirmExit. Confirming runs onExitAccept, which
                // hangs up but keeps this activity open.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
                    builder.setOutsideCancelable(false);
                    builder.setTitle(R.string.single_match_repeat_tips);
                    builder.setPositiveButton(R.string.common_ok, (v1, outsideClick) -> onExitAccept(v1, outsideClick));
                    builder.setNegativeButton(R.string.common_cancel, null);
                    builder.build(true).showSafely(getUI(), "ExitSingleMatchRepeatPrompt");
                }
                break;
            case R.id.single_match_contract:
                endTalkingCall();
                break;
            case R.id.single_match_fight_picture:
                captureScreen();
                break;
            case R.id.single_match_sincere_talk:
                onSincereClick();
                break;
            case R.id.tv_single_match_talking_public_id:
                // Once hasEnteredRoom is true, only a toast shows; otherwise the reminder dialog
                // is kept in exitDialog so the exit paths can dismiss it.
                if (SingleMatchManager.hasEnteredRoom()) {
                    AppUtils.showToast(R.string.single_match_openly_own_tips);
                } else {
                    exitDialog = SingleMatchHelper.showPublicIdRemind(getUI());
                }
                break;
            case R.id.single_match_ui_p2p_avatar:
                // The own avatar shows the call target, whose profile opens only once connected.
                if (!SingleMatchManager.isConnected()) {
                    AppUtils.showToastInCenter(getUI().getString(R.string.single_match_no_openly_tips));
                } else {
                    FriendHomeUI.start(getUI(), SingleMatchManager.getCallTargetId(), 0, 5, SingleMatchNewUI.class.getSimpleName());
                }
                break;
            case R.id.single_match_ui_p2p_avatar2:
                // The peer avatar shows the master, whose profile opens only after hasEnteredRoom.
                if (SingleMatchManager.hasEnteredRoom()) {
                    FriendHomeUI.start(getUI(), MasterManager.getMasterId(), 0, 5, SingleMatchNewUI.class.getSimpleName());
                }
                break;
            case R.id.single_match_other_gift:
                // Tapping a gift icon replays the animation of the cached (most expensive) gift
                // for that side; with nothing cached, nothing happens.
                if (SingleMatchManager.getCachedMessage(SingleMatchManager.getCallTargetId() + "") != null) {
                    MemberGiftAnimationUI.showGiftAnimationById(getUI(), SingleMatchManager.getCachedMessage(SingleMatchManager.getCallTargetId() + "").getProductId());
                }
                break;
            case R.id.single_match_owner_gift:
                if (SingleMatchManager.getCachedMessage(MasterManager.getMasterId() + "") != null) {
                    MemberGiftAnimationUI.showGiftAnimationById(getUI(), SingleMatchManager.getCachedMessage(MasterManager.getMasterId() + "").getProductId());
                }
                break;
            case R.id.single_match_video_bg:
                LogTraceHelper.logTraceTemp(49);
                onVideoBgClick();
                break;
            default:
                break;
        }
    }

    private static void onExitAccept(View v, boolean v1) {
        // Marks the match as MATCHING before hanging up and resetting video. Unlike
        // onExitConfirmed, it does not finish the activity.
        SingleMatchManager.setMatchType(SingleMatchManager.STATE_MATCHING);
        SingleMatchManager.hangUp();
        SingleMatchVideoManager.resetState();
    }

    private void onVideoBgClick() {
        // The invite prompt only appears after the countdown expires and while no invite is
        // pending. During a pending invite, a toast appears only when the single count is 0.
        if (SingleMatchVideoManager.isCountdownExpired()) {
            if (SingleMatchVideoManager.isInviting()) {
                if (SingleMatchVideoManager.getSingleCount() == 0) {
                    showToast(R.string.video_invite_was_sent);
                }
            } else {
                YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
                builder.setOutsideCancelable(false);
                builder.setTitle(R.string.invite_other_open_video);
                builder.setPositiveButton(R.string.common_invite, (v1, outsideClick) -> onVideoInviteAccept(v1, outsideClick));
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.build(true).showSafely(getUI(), "VideoInvitePrompt");
            }
        } else {
            showToast(R.string.please_wait_countdown);
        }
    }

    private static void onVideoInviteAccept(View v, boolean v1) {
        // Confirming the prompt sends invite response 1 through the video manager.
        SingleMatchVideoManager.handleInviteResponse(1);
    }


    private void confirmExit() {
        // Taps within a second of startTalking are ignored, and no prompt opens.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
            builder.setOutsideCancelable(false);
            builder.setTitle(R.string.single_match_exit_tips);
            builder.setPositiveButton(R.string.common_ok, (v1, outsideClick) -> onExitConfirmed(v1, outsideClick));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.build(true).showSafely(getUI(), "ExitSingleMatchTalkPrompt");
        }
    }

    private void onExitConfirmed(View v, boolean v1) {
        if (ownRipple != null) {
            ownRipple.stop();
        }
        if (peerRipple != null) {
            peerRipple.stop();
        }
        // Cleared so that a later startTalking call on this presenter is not blocked.
        matchStarted = false;
        // Full exit: the match is marked ENDED, the call is hung up, video state is reset and the
        // activity finishes.
        SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
        SingleMatchManager.hangUp();
        SingleMatchVideoManager.resetState();
        getUI().finish();
    }

    public void endTalkingCall() {
        matchStarted = false;
        if (ownRipple != null)
            ownRipple.stop();
        if (peerRipple != null)
            peerRipple.stop();
        // Leaves without hanging up and marks the match CONNECTED. The next refreshUi turns that
        // back into MATCHING.
        SingleMatchManager.setMatchType(SingleMatchManager.STATE_CONNECTED);
        getUI().finish();
    }

    private void toggleSpeaker() {
        SingleMatchManager.toggleSpeaker();
        // The state is read after the toggle, so the toast and button reflect the new speaker
        // state.
        if (SingleMatchManager.isAudioPlaying()) {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on);
            handsFreeButton.setSelected(false);
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off);
            handsFreeButton.setSelected(true);
        }
    }

    private void toggleMute() {
        SingleMatchManager.toggleSilence();
        if (SingleMatchManager.isSilentMode()) {
            micButton.setSelected(true);
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
            // Muting also hides the peer ripple, the one on the master's avatar.
            hidePeerRipple();
        } else {
            micButton.setSelected(false);
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
        }
    }

    /**
     * Set by exitOrReturn and called from onResume while the snapshot is 3, so the exit runs when
     * this screen comes back to the front.
     */
    public static interface ResumeListener {
        void onResume(SingleMatchNewUI ui);
    }


    private void exitOrReturn() {
        Activity top = AppUtils.getCurrentActivity();
        // If this screen is on top (or no activity is known), the exit runs at once; a gift screen
        // on top is closed first; any other screen delays the exit until resume.
        if (top == null || top == getUI()) {
            finishToIdle();
        } else if (top instanceof SendGiftUI) {
            top.finish();
            finishToIdle();
        } else {
            ResumeListener listener = this::returnToCall;
            setResumeListener(listener);
        }
    }

    private void returnToCall(SingleMatchNewUI ui) {
        // Resumed after a delayed exit, so the same idle exit now runs.
        finishToIdle();
    }

    public void finishToIdle() {
        // Cleared even when the method returns early, so startTalking can run again.
        matchStarted = false;
        // Does nothing unless startTalking has set the snapshot to 3.
        if (SingleMatchManager.matchCountSnapshot != 3) {
            return;
        }
        if (ownRipple != null) {
            ownRipple.stop();
        }
        if (peerRipple != null) {
            peerRipple.stop();
        }
        // Open dialogs are dismissed and released before the idle message is sent.
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        MessageProxy.sendMessage(40260039);
    }

    public void exitToMain() {
        // Same steps as finishToIdle, but sends a different message at the end.
        matchStarted = false;

        if (SingleMatchManager.matchCountSnapshot != 3) {
            return;
        }
        if (ownRipple != null) {
            ownRipple.stop();
        }
        if (peerRipple != null) {
            peerRipple.stop();
        }
        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        MessageProxy.sendMessage(40260036);
    }

    private void captureScreen() {
        Uri uri = Uri.fromFile(new File(StoragePaths.getSingleMatchBgPath()));
        Rect rect = new Rect();
        getUI().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The crop rectangle is the visible frame's size placed at the origin, so the 1.0 factor
        // keeps it unchanged. For example, a frame (0,72)-(1080,2340) gives a 1080 x 2268 crop.
        Rect mCropRect = new Rect(0, 0, (int) (rect.width() * 1.0), (int) (rect.height() * 1.0));
        Rect mRect = rect;
        SingleMatchHelper.pickImage(getUI(), uri, mCropRect, mRect);
    }


    private void onSincereClick() {
        long nowTime = System.currentTimeMillis() - sincereTalkTime;
        // Blocked for 10 s after the last success. If no query has succeeded, sincereTalkTime is
        // 0, the difference is large and the query goes ahead. For example, a success at t
        // followed by a click at t+4000 ms is refused; a click at t+12000 ms queries again.
        if (nowTime > 0 && nowTime < 10000) {
            AppUtils.showToastInCenter(getUI().getString(R.string.single_match_sincere_tips));
            return;
        }
        SingleMatchHelper.queryTruth();
        // The icon's progress starts at once; onSincereResult handles the result.
        sincereTalkIcon.startProgress();
    }

    private void showReportDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getUI()).inflate(R.layout.view_single_match_report_dialog, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RadioGroup reportGroup = (RadioGroup) layout.findViewById(R.id.rb_report);
        // The radio group starts with nothing checked, so the positive button starts with its
        // unclickable background.
        reportGroup.clearCheck();
        reportDialog = new CustomDialog.Builder(getUI())
                .setTitle(R.string.single_match_report_choose_reason)
                .setTitleSize(15)
                .setFocusable(true)
                .setWidth(ViewHelper.dp2px(getUI(), 312.0F))
                .setPadding(ViewHelper.dp2px(getUI(), 16.0F), 0, ViewHelper.dp2px(getUI(), 16.0F), 0)
                .setPositiveButtonBackground(cn.velmeria.lmkit.R.drawable.dialog_positive_button_unclickable)
                .setAutoFocus(true)
                .setMargins(0, ViewHelper.dp2px(getUI(), 10.0F), 0, ViewHelper.dp2px(getUI(), 18.0F))
                .setKeepOpen(false)
                .setMessageEnabled(false)
                .addText(getUI().getString(R.string.single_match_report_reason_detail), false,
                        new CustomDialogController.TextViewElement(getUI())
                                .setTextColor(ContextCompat.getColor(getUI(), R.color.single_match_report_dialog_text))
                                .setMargins(0, 0, 0, ViewHelper.dp2px(getUI(), 8.0F))
                                .setTextSize(12.0F))
                .addElement(new CustomDialogController.ViewElement(getUI(), layout).setMargins(0, 0, 0, 0)
                        .setLayoutGravity(GravityCompat.START)
                        .setKey("reason_select")
                        .setRadioCheckListener(reportGroup, new CustomDialogController.RadioCheckListener() {
                            @Override
                            public void onRadioChecked(RadioGroup group, int checkedId, CustomDialogController controller) {
                                // Each radio change is sent as a check_change event with the
                                // checked id. The event listener below uses it to switch the
                                // positive button's look.
                                controller.dispatchEvent("check_change", Integer.valueOf(checkedId));
                            }
                        }))
                .addText(getUI().getString(R.string.single_match_report_detailed_description), false,
                        new CustomDialogController.TextViewElement(getUI())
                                .setTextColor(ContextCompat.getColor(getUI(), R.color.single_match_report_dialog_text))
                                .setMargins(0, ViewHelper.dp2px(getUI(), 12.0F), 0, 0)
                                .setTextSize(12.0F))
                .addEditText(R.string.single_match_report_hint,
                        new CustomDialogController.EditTextElement(getUI())
                                .setHeight(ViewHelper.dp2px(getUI(), 68.0F))
                                .setMaxLength(50)
                                .setTextSizeSp(13)
                                .setGravity(GravityCompat.START)
                                .setKey("content"))
                .addButtonFirst(R.string.common_cancel, null)
                .addButton(getUI().getString(R.string.common_ok), true, new CustomDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        // Submitting needs a selected reason; otherwise a toast asks for one.
                        if (reportGroup.getCheckedRadioButtonId() != -1) {
                            dialog.dismiss();
                            String content = "";
                            CustomDialogController.DialogElement element = dialog.getController().findElement("content");
                            if (element != null) {
                                // The description comes from the element keyed "content", limited
                                // to 50 characters; if that element is missing, it stays empty.
                                content = ((EditText) element.getView()).getText().toString();
                            }
                            int reason;
                            int id = reportGroup.getCheckedRadioButtonId();
                            // Reasons are numbered 1 and 2 for the first two options; any other
                            // checked option is sent as 3.
                            if (id == R.id.rb_pornography) {
                                reason = 1;
                            } else if (id == R.id.rb_rude) {
                                reason = 2;
                            } else {
                                reason = 3;
                            }
                            submitReport(content, reason);
                        } else {
                            showToast(R.string.single_match_report_please_select_reason);
                        }
                    }
                })
                .setEventListener(new CustomDialogController.DialogEventListener() {
                    @Override
                    public void onRecvEvent(CustomDialogController controller, String event, Object data) {
                        if ("check_change".equals(event)) {
                            if (data != null) {
                                // A checked id of -1 means nothing is selected. A null payload is
                                // treated the same way, so the button looks clickable only while a
                                // reason is checked.
                                if (((Integer) data).intValue() != -1) {
                                    controller.getPositiveView().setBackgroundResource(cn.velmeria.lmkit.R.drawable.dialog_positive_button_clickable);
                                } else {
                                    controller.getPositiveView().setBackgroundResource(cn.velmeria.lmkit.R.drawable.dialog_positive_button_unclickable);
                                }
                            } else {
                                controller.getPositiveView().setBackgroundResource(cn.velmeria.lmkit.R.drawable.dialog_positive_button_unclickable);
                            }
                        }
                    }
                })
                .show(getUI(), "");
    }

    private void submitReport(String description, int reason) {
        // With active videos, the video frames are captured asynchronously and merged into the
        // screenshot. Otherwise the activity snapshot alone is saved.
        if (SingleMatchVideoManager.hasActiveVideos()) {
            SingleMatchVideoManager.takeSnapshot(bitmaps -> submitReportBitmaps(description, reason, bitmaps));
        } else {
            Bitmap bitmap = ViewHelper.createActivitySnapshot(getUI());
            String screenCaptureUrl = "";
            if (bitmap != null) {
                String dir = StoragePaths.getSnapshotSingleMatchPath();
                // The file is named report_ plus the current time, saved as a JPEG at quality 80.
                // If no snapshot can be made, the path stays empty and the report is sent without
                // an image.
                String fileName = "report_" + DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
                StorageUtil.saveAsJpeg(bitmap, dir, fileName, 80, true);
                screenCaptureUrl = dir + File.separator + fileName + ".jpg";
            }
            uploadReport(description, reason, screenCaptureUrl);
        }
    }

    private void submitReportBitmaps(String description, int reason, Bitmap[] bitmaps) {
        // The activity snapshot and the video frames are merged into one image before saving,
        // using the same naming and quality as submitReport.
        Bitmap bitmap = ViewHelper.mergeBitmap(ViewHelper.createActivitySnapshot(getUI()), bitmaps);
        String screenCaptureUrl = "";
        if (bitmap != null) {
            String dir = StoragePaths.getSnapshotSingleMatchPath();
            String fileName = "report_" + DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
            StorageUtil.saveAsJpeg(bitmap, dir, fileName, 80, true);
            screenCaptureUrl = dir + File.separator + fileName + ".jpg";
        }
        AppLogger.i("alu-bitmap", "merge bitmap output to " + screenCaptureUrl);
        String finalScreenCaptureUrl = screenCaptureUrl;
        // The upload step is moved onto the UI thread, because it shows dialogs on the activity.
        Dispatcher.runOnUiThread(() -> submitReportWithPath(description, reason, finalScreenCaptureUrl));
    }

    private void submitReportWithPath(String description, int reason, String screenCaptureUrl) {
        uploadReport(description, reason, screenCaptureUrl);
    }

    private void uploadReport(String description, int reason, String screenCaptureUrl) {
        // Without a network connection the report stops here and no waiting dialog is shown.
        if (getUI().showNetworkUnavailableIfNeed()) {
            return;
        }
        // The waiting dialog stays until onReportResult dismisses it.
        getUI().showWaitingDialogWithoutTimeout(R.string.common_submitting);
        if (!TextUtils.isEmpty(screenCaptureUrl)) {
            // With an image, the match info is sent only after the upload callback, carrying the
            // uploaded URL. Without one, it is sent at once with an empty URL.
            RoomWebApi.uploadScreenCapture(screenCaptureUrl, SingleMatchManager.getCallTargetId(), 0,
                    (result, url) -> onReportUploaded(reason, description, result, url));
        } else {
            SingleMatchManager.sendMatchInfo("", reason, description);
        }
    }

    private static void onReportUploaded(int reason, String description, boolean result, String url) {
        AppLogger.i("alu-bitmap", "uploadRoomScreenCapture " + url + " " + result);
        // The match info is sent whatever the upload result was.
        SingleMatchManager.sendMatchInfo(url, reason, description);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts while a match is set up. It runs any pending deferred exit and refreshes the
        // audio player.
        if (SingleMatchManager.matchCountSnapshot == 3) {
            if (resumeListener != null) {
                // The listener is not cleared afterwards, so it runs again on every later resume.
                resumeListener.onResume(getUI());
            }
            AudioPlayerManager.getInstance().refresh();
        }
    }

    private void restoreVideoIfNeeded() {
        // Reopens the panel and applies the stored states: the single count to the left view and
        // the multi count to the right.
        if (videoContainer != null && SingleMatchVideoManager.hasActiveVideos()) {
            showVideoContainer();
            videoContainer.setLeftVideoState(SingleMatchVideoManager.getSingleCount());
            videoContainer.setRightVideoState(SingleMatchVideoManager.getMultiCount());
            // The video views are refreshed one second later rather than at once.
            getHandler().postDelayed(this::refreshVideoViews, 1000);
        }
    }

    private void refreshVideoViews() {
        // A non-zero single count restores the peer display; a non-zero multi count resumes the
        // own camera capture.
        if (SingleMatchVideoManager.getSingleCount() != 0) {
            SingleMatchVideoManager.restoreVideoDisplay(SingleMatchManager.getCallTargetId(), videoContainer.getLeftVideoView());
        }
        if (SingleMatchVideoManager.getMultiCount() != 0) {
            SingleMatchVideoManager.resumeVideoCapture(videoContainer.getRightVideoView());
        }
    }

    private void setResumeListener(ResumeListener listener) {
        this.resumeListener = listener;
    }

    private void showGiftAnim(GiftNotifyData gift) {
        giftAnimLayer.setVisibility(View.VISIBLE);
        Point from;
        Point to;
        // When the master gives the gift, it flies from the peer avatar (the master) to the own
        // avatar (the call target); otherwise it flies the other way.
        if (gift.getGiverId() == MasterManager.getMasterId()) {
            to = toLocalPoint(getGiftPosition(ownAvatar));
            from = toLocalPoint(getGiftPosition(peerAvatar));
        } else {
            from = toLocalPoint(getGiftPosition(ownAvatar));
            to = toLocalPoint(getGiftPosition(peerAvatar));
        }
        // All three points are converted into offsets relative to the gift image's current screen
        // position, because that is the frame the gift layer animates in.
        Point middle = toLocalPoint(screenCenterPoint());
        // If the gift is unknown, nothing plays and the queue moves on to the next gift.
        if (GiftCache.getProp(gift.getProductId()) != null) {
            GiftImageLoader.loadProductIcon2(gift.getProductId(), giftImageView);
            giftAnimLayer.playGiftSequence(gift, from, middle, to);
        } else {
            resetGiftState();
            playNextGift();
        }
    }

    // screen position that centers the gift image over the given view
    private Point getGiftPosition(View v) {
        Point point = ViewHelper.getLocationOnScreen(v);
        // For example, a view at x = 100 that is 200 px wide, with an 80 px gift image, gives 100
        // + (200 - 80) / 2 = 160.
        int x = point.x + (v.getWidth() - giftImageView.getWidth()) / 2;
        int y = point.y + (v.getHeight() - giftImageView.getHeight()) / 2;
        return new Point(x, y);
    }

    private Point toLocalPoint(Point screenPoint) {
        // A null point is passed through as null.
        if (screenPoint == null) return null;
        Point start = ViewHelper.getLocationOnScreen(giftImageView);
        // For example, screen point (500, 900) with the gift image at (40, 100) gives (460, 800).
        return new Point(screenPoint.x - start.x, screenPoint.y - start.y);
    }

    private Point screenCenterPoint() {
        int width = ChannelInfo.getScreenWidth();
        int height = ChannelInfo.getScreenHeight();
        // Centers the gift image on the screen. For example, a 1080 x 1920 screen and an 80 x 80
        // image give (500, 920).
        return new Point((width - giftImageView.getWidth()) / 2, (height - giftImageView.getHeight()) / 2);
    }

    @Override
    public void onAnimationFinished(boolean isError, GiftNotifyData currentGift) {
        // Error or not, the layer is hidden and the next queued gift starts.
        resetGiftState();
        playNextGift();
    }

    public void onGiftReceivedUi(GiftNotifyData gift) {
        // The call target's gift shows in otherGiftView and the master's in ownGiftView. A gift is
        // drawn only on the side whose id matches its receiver.
        if (gift.getReceiverId() == SingleMatchManager.getCallTargetId()) {
            if (otherGiftView.getVisibility() != View.VISIBLE) {
                otherGiftView.setVisibility(View.VISIBLE);
            }
            GiftImageLoader.loadProductIcon(gift.getProductId(), otherGiftView);
        }
        if (gift.getReceiverId() == MasterManager.getMasterId()) {
            if (ownGiftView.getVisibility() != View.VISIBLE) {
                ownGiftView.setVisibility(View.VISIBLE);
            }
            GiftImageLoader.loadProductIcon(gift.getProductId(), ownGiftView);
        }
    }


    private void playNextGift() {
        // Only one gift plays at a time; an empty queue stops the chain until a new gift arrives.
        if (giftPlaying) return;
        GiftNotifyData gift = SingleMatchManager.pollMessage();
        if (gift == null) return;

        // The flag is set before the path is chosen. Both paths clear it through resetGiftState
        // when they finish or skip.
        giftPlaying = true;
        GiftProfile profile = GiftCache.getProp(gift.getProductId());
        // The config defaults to 1, so SVGA is used unless the key is set to another value.
        boolean svgaEnabled = ConfigKey.getInt(ConfigKey.ROOM_IS_USE_SVGA_ANIM, 1) == 1;

        // Falls back to the icon sequence when the gift is unknown, unavailable, or SVGA is
        // switched off.
        if (profile == null || !profile.isAvailable() || !svgaEnabled) {
            showGiftAnim(gift);
            return;
        }

        playGiftSvga(gift);
    }

    private void playGiftSvga(GiftNotifyData gift) {
        // The display flags are filled from the match state, with a different mapping depending on
        // whether the master is the giver.
        if (gift.getGiverId() == MasterManager.getMasterId()) {
            gift.setSilent(true);
            gift.setAnonymous(SingleMatchManager.hasEnteredRoom());
            gift.setBroadcast(UserCardManager.getMasterCard().getGenderType() == 1);
            gift.setVip(SingleMatchManager.isConnected());
            gift.setPinned(SingleMatchManager.manualStop);
        } else {
            gift.setSilent(true);
            gift.setAnonymous(SingleMatchManager.isConnected());
            gift.setVip(SingleMatchManager.hasEnteredRoom());
            gift.setBroadcast(SingleMatchManager.manualStop);
            gift.setPinned(UserCardManager.getMasterCard().getGenderType() == 1);
        }
        AppLogger.d("SingleMatchTalkPresenter", "gift.setGiverNotOpen" + gift.isAnonymous());
        AppLogger.d("SingleMatchTalkPresenter", "gift.setReceiveNotOpen" + gift.isVip());
        giftAnimLayer.playSvgaGift(gift, new NoOpSvgaListener() {
            @Override
            public void onFinished() {
                super.onFinished();
                // After the SVGA ends, the state is reset and the next gift is started, and the
                // layer is then made visible again. The layer therefore stays visible even when
                // the queue is empty.
                resetGiftState();
                playNextGift();
                giftAnimLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void resetGiftState() {
        // Hides the layer and unlocks the queue; every gift path reaches this once per gift.
        giftPlaying = false;
        giftAnimLayer.setVisibility(View.INVISIBLE);
    }

    /**
     * No action is taken on these callbacks; gift completion is driven by the playSvgaGift
     * listener and onAnimationFinished.
     */
    @Override
    public void onLoaded(com.opensource.svgaplayer.SVGADrawable drawable) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onClearVideo() {
        // Asks for the camera before starting. If granted, the panel opens and the own video
        // starts with state 1 on the front camera. If denied, invite response 3 is sent and a
        // rationale dialog is shown.
        PermissionHelper.getInstance().requestPermissions(getUI(), permissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permission) {
                showVideoContainer();
                SingleMatchVideoManager.startSelfVideo(1, videoContainer.getRightVideoView());
                videoContainer.getRightVideoView().setUseFrontCamera(true);
            }

            @Override
            public void onDenied(String permission) {
                SingleMatchVideoManager.handleInviteResponse(3);
                PermissionDialogUtil.getInstance().showRationaleDialog((Activity) getUI(), R.string.permission_denied_dialog_camera, null);
            }

            @Override
            public void onRationaleNeeded(String permission) {
            }
        });
    }

    @Override
    public void onBlurVideo() {
        // Same as onClearVideo, but the own video starts with state 2.
        PermissionHelper.getInstance().requestPermissions(getUI(), permissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permission) {
                showVideoContainer();
                SingleMatchVideoManager.startSelfVideo(2, videoContainer.getRightVideoView());
                videoContainer.getRightVideoView().setUseFrontCamera(true);
            }

            @Override
            public void onDenied(String permission) {
                SingleMatchVideoManager.handleInviteResponse(3);
                PermissionDialogUtil.getInstance().showRationaleDialog((Activity) getUI(), R.string.permission_denied_dialog_camera, null);
            }

            @Override
            public void onRationaleNeeded(String permission) {
            }
        });
    }

    private void showVideoContainer() {
        SingleMatchVideoContainer container = videoContainer;
        if (container == null) {
            return;
        }
        // setShow(true) is set before the animations start, so a repeat call during the 1-second
        // animation does nothing.
        if (container.getVisibility() != View.VISIBLE || !videoContainer.isShow()) {
            videoContainer.setShow(true);
            // Avatars and their ripples shrink to half size, move down 90 dp and move apart by 50
            // dp. Gift icons shrink to 0.7 and move down 105 dp. The head area and chat list move
            // down 108 dp.
            PropertyValuesHolder ownAvatarTranslationX = PropertyValuesHolder.ofFloat("translationX", 0.0F,
                    ViewHelper.dp2pxf(getUI(), -50.0F));
            PropertyValuesHolder avatarScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.5F);
            PropertyValuesHolder avatarScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.5F);
            PropertyValuesHolder avatarTranslationY = PropertyValuesHolder.ofFloat("translationY", 0.0F,
                    ViewHelper.dp2pxf(getUI(), 90.0F));
            PropertyValuesHolder peerAvatarTranslationX = PropertyValuesHolder.ofFloat("translationX", 0.0F,
                    ViewHelper.dp2pxf(getUI(), 50.0F));
            PropertyValuesHolder areaTranslationY = PropertyValuesHolder.ofFloat("translationY", 0.0F,
                    ViewHelper.dp2pxf(getUI(), 108.0F));
            PropertyValuesHolder otherGiftTranslationX = PropertyValuesHolder.ofFloat("translationX", 0.0F,
                    ViewHelper.dp2pxf(getUI(), -40.0F));
            PropertyValuesHolder giftTranslationY = PropertyValuesHolder.ofFloat("translationY", 0.0F,
                    ViewHelper.dp2pxf(getUI(), 105.0F));
            PropertyValuesHolder ownGiftTranslationX = PropertyValuesHolder.ofFloat("translationX", 0.0F,
                    ViewHelper.dp2pxf(getUI(), 60.0F));
            PropertyValuesHolder giftScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.7F);
            PropertyValuesHolder giftScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.7F);
            List<Animator> list = new ArrayList<>();
            list.add(ObjectAnimator.ofPropertyValuesHolder(headPhotoArea, areaTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownAvatar, ownAvatarTranslationX, avatarTranslationY, avatarScaleX, avatarScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownRipple, ownAvatarTranslationX, avatarTranslationY, avatarScaleX, avatarScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(otherGiftView, otherGiftTranslationX, giftTranslationY, giftScaleX, giftScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(peerAvatar, peerAvatarTranslationX, avatarTranslationY, avatarScaleX, avatarScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(peerRipple, peerAvatarTranslationX, avatarTranslationY, avatarScaleX, avatarScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownGiftView, ownGiftTranslationX, giftTranslationY, giftScaleX, giftScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(nameText, "translationX", 0.0F, ViewHelper.dp2pxf(getUI(), 20.0F))
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(genderAgeText, "translationX", 0.0F, ViewHelper.dp2pxf(getUI(), 20.0F))
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(peerNameText, "translationX", 0.0F, ViewHelper.dp2pxf(getUI(), -20.0F))
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(peerGenderAgeText, "translationX", 0.0F, ViewHelper.dp2pxf(getUI(), -20.0F))
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(publicIdView, "translationX", 0.0F, ViewHelper.dp2pxf(getUI(), -20.0F))
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(messageListLayout, areaTranslationY).setDuration(1000L));
            int fromHeight = messageListLayout.getMeasuredHeight();
            // The chat list loses the same 108 dp it moves down by, so its bottom edge stays put.
            // For example, 900 px at 3x density becomes 900 - 324 = 576 px.
            int toHeight = fromHeight - (int) ViewHelper.dp2pxf(getUI(), 108.0F);
            AppLogger.i("alu-headset", "fromHeight - toHeight: " + fromHeight + " - " + toHeight);
            ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
            heightAnimator.addUpdateListener(animation -> {
                messageListLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                messageListLayout.requestLayout();
            });
            heightAnimator.setDuration(1000L);
            list.add(heightAnimator);
            // All moves run together; the panel fades in only after they finish.
            AnimatorSet moveSet = new AnimatorSet();
            moveSet.playTogether(list);
            AnimatorSet sequence = new AnimatorSet();
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(videoContainer, "alpha", 0.0F, 1.0F).setDuration(1000L);
            fadeIn.addListener(new WeakAnimatorListener<SingleMatchVideoContainer>(videoContainer) {
                @Override
                public void onAnimationStart(Animator animator) {
                    View view = targetRef.get();
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    SingleMatchVideoContainer target = targetRef.get();
                    if (target != null) {
                        // When the fade ends, the guide is shown for a non-zero own video state,
                        // like onVideoState does when the panel is already visible.
                        int videoState = target.getRightVideoView().getVideoState();
                        if (videoState != 0) {
                            showGuide(videoState);
                        }
                    }
                }
            });
            sequence.playSequentially(moveSet, fadeIn);
            sequence.start();
        }
    }

    private void hideVideoContainer() {
        // Runs when the panel is either visible or flagged as shown, and clears the flag first so
        // repeat calls do nothing while the animation runs.
        if (videoContainer.getVisibility() == View.VISIBLE || videoContainer.isShow()) {
            videoContainer.setShow(false);
            // Reverses every move of showVideoContainer. Here the fade-out runs together with the
            // moves instead of before them.
            PropertyValuesHolder ownAvatarTranslationX = PropertyValuesHolder.ofFloat("translationX",
                    ViewHelper.dp2pxf(getUI(), -50.0F), 0.0F);
            PropertyValuesHolder avatarScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5F, 1.0F);
            PropertyValuesHolder avatarScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5F, 1.0F);
            PropertyValuesHolder avatarTranslationY = PropertyValuesHolder.ofFloat("translationY",
                    ViewHelper.dp2pxf(getUI(), 90.0F), 0.0F);
            PropertyValuesHolder peerAvatarTranslationX = PropertyValuesHolder.ofFloat("translationX",
                    ViewHelper.dp2pxf(getUI(), 50.0F), 0.0F);
            PropertyValuesHolder areaTranslationY = PropertyValuesHolder.ofFloat("translationY",
                    ViewHelper.dp2pxf(getUI(), 108.0F), 0.0F);
            PropertyValuesHolder otherGiftTranslationX = PropertyValuesHolder.ofFloat("translationX",
                    ViewHelper.dp2pxf(getUI(), -40.0F), 0.0F);
            PropertyValuesHolder giftTranslationY = PropertyValuesHolder.ofFloat("translationY",
                    ViewHelper.dp2pxf(getUI(), 105.0F), 0.0F);
            PropertyValuesHolder ownGiftTranslationX = PropertyValuesHolder.ofFloat("translationX",
                    ViewHelper.dp2pxf(getUI(), 60.0F), 0.0F);
            PropertyValuesHolder giftScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.7F, 1.0F);
            PropertyValuesHolder giftScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.7F, 1.0F);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(videoContainer, "alpha", 1.0F, 0.0F).setDuration(1000L);
            fadeOut.addListener(new WeakAnimatorListener<SingleMatchVideoContainer>(videoContainer) {
                @Override
                public void onAnimationEnd(Animator animator) {
                    View view = targetRef.get();
                    if (view != null) {
                        // The panel is set to GONE only when its fade-out ends.
                        view.setVisibility(View.GONE);
                    }
                }
            });
            List<Animator> list = new ArrayList<>();
            list.add(fadeOut);
            list.add(ObjectAnimator.ofPropertyValuesHolder(headPhotoArea, areaTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownAvatar, ownAvatarTranslationX, avatarScaleX, avatarScaleY, avatarTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownRipple, ownAvatarTranslationX, avatarScaleX, avatarScaleY, avatarTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(otherGiftView, otherGiftTranslationX, giftTranslationY, giftScaleX, giftScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(peerAvatar, peerAvatarTranslationX, avatarScaleX, avatarScaleY, avatarTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(peerRipple, peerAvatarTranslationX, avatarScaleX, avatarScaleY, avatarTranslationY).setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(ownGiftView, ownGiftTranslationX, giftTranslationY, giftScaleX, giftScaleY).setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(nameText, "translationX", ViewHelper.dp2pxf(getUI(), 20.0F), 0.0F)
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(genderAgeText, "translationX", ViewHelper.dp2pxf(getUI(), 20.0F), 0.0F)
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(peerNameText, "translationX", ViewHelper.dp2pxf(getUI(), -20.0F), 0.0F)
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(peerGenderAgeText, "translationX", ViewHelper.dp2pxf(getUI(), -20.0F), 0.0F)
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofFloat(publicIdView, "translationX", ViewHelper.dp2pxf(getUI(), -20.0F), 0.0F)
                    .setDuration(1000L));
            list.add(ObjectAnimator.ofPropertyValuesHolder(messageListLayout, areaTranslationY).setDuration(1000L));
            int fromHeight = messageListLayout.getMeasuredHeight();
            // The chat list grows back by 108 dp from its current measured height.
            int toHeight = (int) ViewHelper.dp2pxf(getUI(), 108.0F) + fromHeight;
            AppLogger.i("alu-headset", "fromHeight - toHeight: " + fromHeight + " - " + toHeight);
            ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
            heightAnimator.addUpdateListener(animation -> {
                messageListLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                messageListLayout.requestLayout();
            });
            heightAnimator.setDuration(1000L);
            list.add(heightAnimator);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(list);
            set.start();
        }
        // The video session check runs even when no hide animation was needed.
        SingleMatchVideoManager.stopVideoSessionIfNeeded();
    }

    @Override
    public void onClose() {
        // Closing the invite dialog sends invite response 2.
        SingleMatchVideoManager.handleInviteResponse(2);
    }

    @Override
    public void onStateChanged(int newState) {
        // State 0 stops the own capture and closes the panel if both sides are idle; states 1 and
        // 2 send a clarity change request; any other state is ignored.
        switch (newState) {
            case 0:
                SingleMatchVideoManager.stopVideoCapture();
                if (videoContainer.isBothIdle()) {
                    hideVideoContainer();
                }
                break;
            case 1:
            case 2:
                SingleMatchRequest.modifySecretVideoCaptureClarity(newState);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraToggled(boolean front) {
        LogTraceHelper.logTraceTemp(47);
        // The toggle is logged, then the manager switches the camera to match the new facing.
        if (front) {
            SingleMatchVideoManager.switchToFrontCamera();
        } else {
            SingleMatchVideoManager.switchToBackCamera();
        }
    }
}
