/*
 * A control bar for a chat room, inflated from a layout, whose buttons open dialogs, send messages
 * or call static room managers, and whose icons and counters mirror room state read back from
 * those managers. The owning screen drives it: updateVisibility picks which buttons show and then
 * refreshes danmaku, audio-mix, microphone and up-seat state, while the public update and show
 * methods refresh single widgets as state changes. Toggling the microphone or speaker flips flags
 * in ChatRoomManager and pauses or resumes MoviePlaylistManager playback. At most one looping
 * animator, held in muteAnimator, bounces a tip image; it is cancelled on detach and started again
 * on attach if it is still held.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomToolDialog;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.RoomInfo2;
import chatroom.expression.ExpressionPopupWindow;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteUI;
import chatroom.movie.util.MoviePlaylistManager;

import api.cpp.request.ChatRoomRequest;
import api.request.RoomWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.audio.AudioMixManager;
import common.util.LogTraceHelper;
import common.ui.BaseActivity;

import gift.SendGiftUI;
import gift.model.GiftConstants;
import gift.spreadgift.SpreadGiftSetUI;

import java.util.List;

/**
 * Most buttons are handled by onClick below, switched on view id; the hands-free icon and the
 * microphone image have their own OnSingleClickListener instead.
 */
public class ChatRoomFunctionBar extends RelativeLayout implements View.OnClickListener {

    private ImageView upSeat;
    private ImageView handsFreeIcon;
    private RelativeLayout microphoneLayout;
    /**
     * Badge over microphoneLayout holding either the user's 1-based queue position on the normal
     * background or the whole queue length on the gray background.
     */
    private TextView lineUpCount;
    private ImageView microphone;
    private ImageView distributeGift;
    private ImageView danmaku;
    private ImageView audioMix;
    private ImageView moreTools;
    private ImageView sendMoreFlower, entertainment;
    private ImageView taskInvite;
    private ImageView sendAllUserGift;
    /**
     * Set by the owner through setMusicSendFlowerOnClickListener; a click on sendMoreFlower does
     * nothing while this is null.
     */
    private View.OnClickListener musicSendFlowerListener;
    /**
     * Created on the first entertainment click and reused; onPause only dismisses it, while
     * releaseExpressionPopup also drops it so the next click builds a new one.
     */
    private ExpressionPopupWindow expressionPopup;

    private RelativeLayout muteAnimLayout;
    private ImageView muteAnimImage;
    private ImageView muteVideoImage;
    /**
     * Null when no tip animation is held; each start cancels and replaces it, and both stop
     * methods cancel and null it unless stopMuteAnim returns early.
     */
    private ObjectAnimator muteAnimator;
    /**
     * Captured from muteVideoImage on the first start and reused, so a restart begins from the
     * same Y and not from a mid-bounce position; 0 means not yet captured, so it is read again
     * while it stays 0.
     */
    private float muteAnimStartY = 0;
    private float muteAnimEndY = 0;

    /**
     * Its direct children must be LinearLayout rows of buttons, since updateVisibility casts each
     * one and walks two levels deep.
     */
    private RelativeLayout contentLayout;


    /**
     * No AttributeSet constructor is declared, so LayoutInflater cannot create this view from XML;
     * it has to be built in code.
     */
    public ChatRoomFunctionBar(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // With a non-null root the inflated layout is attached to this bar, so every findViewById
        // below searches that tree.
        LayoutInflater.from(getContext()).inflate(R.layout.chat_room_function_bar, this);
        // Both values come from the same 14dp, so the padding is equal on all four sides.
        int p = ViewHelper.dp2px(getContext(), 14);
        int p1 = ViewHelper.dp2px(getContext(), 14);
        setPadding(p, p1, p, p1);

        upSeat = (ImageView) findViewById(R.id.chat_room_main_up_seat);
        handsFreeIcon = (ImageView) findViewById(R.id.chat_room_main_hands_free_pa);
        microphoneLayout = (RelativeLayout) findViewById(R.id.chat_room_main_microphone_layout);
        lineUpCount = (TextView) findViewById(R.id.chat_room_main_line_up_count);
        microphone = (ImageView) findViewById(R.id.chat_room_main_microphone);
        taskInvite = ((ImageView) findViewById(R.id.chat_room_main_task_invite));
        distributeGift = ((ImageView) findViewById(R.id.chat_room_main_distribute_gift));
        danmaku = ((ImageView) findViewById(R.id.chat_room_main_danmaku));
        audioMix = ((ImageView) findViewById(R.id.chat_room_main_audio_mix));
        moreTools = (ImageView) findViewById(R.id.chat_room_main_more_tools);
        sendMoreFlower = (ImageView) findViewById(R.id.chat_room_main_send_more_flower);
        entertainment = (ImageView) findViewById(R.id.chat_room_entertainment);
        sendAllUserGift = (ImageView) findViewById(R.id.chat_room_send_all_user_gift);
        muteAnimLayout = (RelativeLayout) findViewById(R.id.mute_anim_layout);
        muteAnimImage = (ImageView) findViewById(R.id.mute_anim_imagview);
        muteVideoImage = (ImageView) findViewById(R.id.mute_anim_video_imageview);
        contentLayout = (RelativeLayout) findViewById(com.torvedor.pushlib.R.id.content_layout);

        // Normal and public rooms use toggleSpeaker, which also drives audio and the movie player;
        // every other room kind uses toggleSpeakerOutsideRoom, which sends a pause request
        // instead.
        handsFreeIcon.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom()) {
                    toggleSpeaker();
                } else {
                    toggleSpeakerOutsideRoom();
                }
            }
        });
        // Every view registered here is matched by a case in onClick.
        upSeat.setOnClickListener(this);
        taskInvite.setOnClickListener(this);
        distributeGift.setOnClickListener(this);
        danmaku.setOnClickListener(this);
        moreTools.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        audioMix.setOnClickListener(this);
        sendMoreFlower.setOnClickListener(this);
        entertainment.setOnClickListener(this);
        sendAllUserGift.setOnClickListener(this);
        // The microphone image toggles mute directly and is kept apart from microphoneLayout,
        // which handles the seat queue through onClick.
        microphone.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                toggleMute();
            }
        });
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // An id without a case does nothing.
        switch (v.getId()) {
            case R.id.chat_room_main_up_seat: {
                onUpSeatClick();
                break;
            }
            case R.id.chat_room_main_microphone_layout: {
                onMicrophoneClick();
                break;
            }
            case R.id.chat_room_main_danmaku: {
                // Danmaku is not toggled here; only a message is posted through MessageProxy, so
                // the icon changes only when updateDanmakuState is called.
                MessageProxy.sendEmptyMessage(40120223);
                break;
            }
            case R.id.chat_room_main_audio_mix: {
                // The toggle runs first and the icon is then read back from AudioMixManager, so it
                // shows the resulting state.
                ChatRoomHelper.toggleAudioMix(getContext());
                updateAudioMixState();
                break;
            }
            case R.id.chat_room_main_distribute_gift: {
                // The room id is cast to int for this call, as in the invite branch below.
                SpreadGiftSetUI.openSetInChatRoom(getContext(), 1, (int) ChatRoomManager.getRoomInfo().getRoomId(), true);
                break;
            }
            case R.id.chat_room_main_more_tools: {
                onMoreToolsClick();
                break;
            }
            case R.id.chat_room_main_send_more_flower: {
                if (musicSendFlowerListener != null) {
                    musicSendFlowerListener.onClick(v);
                }
                break;
            }
            case R.id.chat_room_entertainment: {
                if (expressionPopup == null) {
                    expressionPopup = new ExpressionPopupWindow(getContext());
                }
                expressionPopup.show(this);
                break;
            }
            case R.id.chat_room_main_task_invite: {
                // getRoomInfo is dereferenced without a check, so this case requires a loaded
                // room.
                RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                // Restricted rooms (limit types 2, 3, 4) can only be shared by the owner
                if ((roomInfo.getLimitType() == 2
                        || roomInfo.getLimitType() == 3
                        || roomInfo.getLimitType() == 4) && !ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                    return;
                }

                // Limit types 0 and 1 share through RoomInviteUI, which needs a BaseActivity; if
                // the current activity is not one, nothing happens. Any other type that passed the
                // owner check above, including 2 to 4 for the owner, goes to InviteController with
                // its limit type.
                if (roomInfo.getLimitType() == 0
                        || roomInfo.getLimitType() == 1) {
                    if (AppUtils.getCurrentActivity() instanceof BaseActivity) {

                        new RoomInviteUI((BaseActivity) AppUtils.getCurrentActivity(),
                                (int) roomInfo.getRoomId(), roomInfo.getRoomType(), roomInfo.getPcmsAddress(), roomInfo.getPcmsPort())
                                .startShare(false);
                    }
                } else {
                    InviteController.launchRoomInvite(getContext(),
                            roomInfo.getLimitType(),
                            (int) roomInfo.getRoomId(),
                            roomInfo.getPcmsAddress(),
                            roomInfo.getPcmsPort());
                }
                break;
            }
            case R.id.chat_room_send_all_user_gift:
                // Logs the action with 3 as its last argument before opening the gift screen; the
                // owner id is passed as both target arguments of startWithRoom.
                RoomWebApi.insertRoomActionLog(ChatRoomManager.getRoomInfo().getOwnerId(), ChatRoomManager.getRoomInfo().getType(), ChatRoomManager.getRoomInfo().getLimitType(), 3);
                SendGiftUI.startWithRoom(getContext(), ChatRoomManager.getRoomInfo().getOwnerId(), ChatRoomManager.getRoomInfo().getOwnerId(), GiftConstants.GiftSource.FROM_ROOM_FUNCTION_BAR);
                break;
        }
    }

    /**
     * Does nothing once the user passes isMemberPresent. A positive cooldown from
     * getCooldownSeconds shows a toast with that number formatted into the tip string, for example
     * 12; at zero or below a seat is requested with applyLockAndNotify.
     */
    private void onUpSeatClick() {
        if (!ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            int waitTime = ChatRoomManagers.getMusicRoomManager().getCooldownSeconds();
            if (waitTime > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), waitTime));
            } else {
                // Normal rooms lock the index from findFreeSeatIndex, guarded both by -1 and by
                // hasFreeSeat.
                if (ChatRoomManager.isNormalRoom()) {
                    int index = ChatRoomManagers.getMusicRoomManager().findFreeSeatIndex();
                    if (index != -1 && ChatRoomManagers.getMusicRoomManager().hasFreeSeat()) {
                        ChatRoomManagers.getMusicRoomManager().applyLockAndNotify(index, null, 5);
                    }
                } else if (ChatRoomManager.isPublicRoom()) {
                    // Public rooms act only when checkSeatSlot returns 2, and then pass the result
                    // of a second checkSeatSlot call as the seat index.
                    if (ChatRoomManagers.getMusicRoomManager().checkSeatSlot() == 2) {
                        ChatRoomManagers.getMusicRoomManager().applyLockAndNotify(ChatRoomManagers.getMusicRoomManager().checkSeatSlot(), null, 5);
                    }
                }
            }
        }

    }

    /**
     * Dismisses but keeps the popup, so the next entertainment click shows the same instance
     * again.
     */
    public void onPause() {
        if(expressionPopup != null)
        {
            expressionPopup.dismiss();
        }
    }

    /**
     * After this the entertainment click builds a fresh ExpressionPopupWindow.
     */
    public void releaseExpressionPopup() {
        if (expressionPopup != null) {
            expressionPopup.dismiss();
            expressionPopup = null;
        }
    }

    /**
     * A view whose id is in openViewsId is shown and every other one is set GONE, so an empty list
     * hides every button in the rows. The state refreshes that follow set microphone and up-seat
     * visibility from room state after the list has been applied.
     */
    public void updateVisibility(List<Integer> openViewsId) {
        for (int index1 = 0; index1 < contentLayout.getChildCount(); index1++) {
            // A child that is not a LinearLayout throws ClassCastException here.
            LinearLayout temp = (LinearLayout) contentLayout.getChildAt(index1);
            for (int index2 = 0; index2 < temp.getChildCount(); index2++) {
                final View view = temp.getChildAt(index2);
                if (openViewsId.contains(view.getId())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
        updateDanmakuState();
        updateAudioMixState();
        // The microphone state is refreshed only in normal rooms, so in other room kinds it keeps
        // whatever the list set.
        if(ChatRoomManager.isNormalRoom()){
            updateMicrophoneState();
        }
        updateUpSeatVisibility();
    }

    /**
     * The activated state is the inverse of isDanmakuTempOpen: true when that flag is false, false
     * when it is true.
     */
    public void updateDanmakuState() {
        if (DanmakuPlugin.isDanmakuTempOpen()) {
            danmaku.setActivated(false);
        } else {
            danmaku.setActivated(true);
        }
    }

    public void updateAudioMixState() {
        audioMix.setActivated(AudioMixManager.getInstance().isEnabled());
    }

    public View getSendFlower() {
        return sendMoreFlower;
    }

    /**
     * Three cases. When the user passes isMemberPresent, the mute image replaces the queue layout,
     * its activated state mirrors isPrivateRoom, and setPrivateRoomAndRefresh is called with the
     * unchanged value. When the user is in SeatOrderManager, the queue layout shows the 1-based
     * position, so index 0 shows 1. Otherwise the layout is hidden while a free seat exists and
     * shown with the gray queue length when none does.
     */
    public void updateMicrophoneState() {
        if (ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            microphoneLayout.setVisibility(View.GONE);
            microphone.setVisibility(View.VISIBLE);
            microphone.setActivated(ChatRoomManager.isPrivateRoom());
            ChatRoomManager.setPrivateRoomAndRefresh(ChatRoomManager.isPrivateRoom());
        } else {
            microphone.setVisibility(View.GONE);
            if (SeatOrderManager.containsSeat(MasterManager.getMasterId())) {
                microphoneLayout.setVisibility(View.VISIBLE);
                lineUpCount.setVisibility(View.VISIBLE);
                lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_bg));
                setLineUpCount(SeatOrderManager.indexOfSeat(MasterManager.getMasterId()) + 1);
            } else {
                // In free-seat mode a free seat also hides the badge; outside that mode only the
                // layout is hidden and lineUpCount keeps its visibility.
                if (ChatRoomManagers.getMusicRoomManager().isFreeSeatMode()) {
                    if (ChatRoomManagers.getMusicRoomManager().hasFreeSeat())
                    {
                        microphone.setVisibility(View.GONE);
                        microphoneLayout.setVisibility(View.GONE);
                        lineUpCount.setVisibility(View.GONE);
                    } else {
                        microphoneLayout.setVisibility(View.VISIBLE);
                        updateLineUpCountGray();
                    }
                } else if (ChatRoomManagers.getMusicRoomManager().hasFreeSeat())
                {
                    microphoneLayout.setVisibility(View.GONE);
                } else {
                    microphoneLayout.setVisibility(View.VISIBLE);
                    updateLineUpCountGray();
                }
            }
        }
    }

    /**
     * Text shrinks from 11 to 8 at three digits, so 99 shows at 11 and 100 at 8; the one-argument
     * setTextSize takes sp.
     */
    private void setLineUpCount(int count) {
        if (count >= 100)
            lineUpCount.setTextSize(8.0f);
        else {
            lineUpCount.setTextSize(11.0f);
        }
        lineUpCount.setText(String.valueOf(count));
    }

    /**
     * Hidden in private-type rooms and once the user passes isMemberPresent. Normal rooms show it
     * while hasFreeSeat is true; public rooms show it while checkSeatSlot is not -1, though
     * onUpSeatClick acts only on a slot of 2. Other room kinds leave its visibility as it was.
     */
    private void updateUpSeatVisibility() {
        if (ChatRoomManager.isPrivateRoomType() || ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            upSeat.setVisibility(View.GONE);
        } else {
            if (ChatRoomManager.isNormalRoom()) {
                if (ChatRoomManagers.getMusicRoomManager().hasFreeSeat()) {
                    upSeat.setVisibility(View.VISIBLE);
                } else {
                    upSeat.setVisibility(View.GONE);
                }
            } else if (ChatRoomManager.isPublicRoom()) {
                if (ChatRoomManagers.getMusicRoomManager().checkSeatSlot() != -1) {
                    upSeat.setVisibility(View.VISIBLE);
                } else {
                    upSeat.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * isSoloMatch false selects the _pa drawable and true the plain one; updateHandsFreeIcon below
     * applies the same mapping.
     */
    public void refreshHandsFreeIcon() {
        if (!ChatRoomManager.isSoloMatch()) {
            handsFreeIcon.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        } else {
            handsFreeIcon.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    public void updateHandsFreeIcon() {
        if (!ChatRoomManager.isSoloMatch()) {
            handsFreeIcon.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        } else {
            handsFreeIcon.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    /**
     * Shows the queue length on the gray background, or hides the badge when the queue is empty so
     * 0 is never displayed.
     */
    private void updateLineUpCountGray() {
        if (SeatOrderManager.getOrderCopy().size() != 0) {
            lineUpCount.setVisibility(View.VISIBLE);
            lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_gray_bg));
            setLineUpCount(SeatOrderManager.getOrderCopy().size());
        } else {
            lineUpCount.setVisibility(View.GONE);
        }
    }

    /**
     * In the queue: own 1-based position on the normal background. Otherwise: queue length on
     * gray, hidden when it is 0; the text is set before that check but is not drawn, since
     * visibility turns GONE in the same call.
     */
    public void updateLineUpCountState() {
        if (SeatOrderManager.isMySelfInOrder()) {
            lineUpCount.setVisibility(View.VISIBLE);
            lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_bg));
            setLineUpCount(SeatOrderManager.indexOfSeat(MasterManager.getMasterId()) + 1);
        } else {
            lineUpCount.setVisibility(View.VISIBLE);
            lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_gray_bg));
            setLineUpCount(SeatOrderManager.getOrderCopy().size());
            if (SeatOrderManager.getOrderCopy().size() == 0) {
                lineUpCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The number comes from the caller but visibility still depends on SeatOrderManager:
     * showLineUpCount(5) with an empty queue shows nothing.
     */
    public void showLineUpCount(int number) {
        lineUpCount.setVisibility(View.VISIBLE);
        lineUpCount.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_gray_bg));
        setLineUpCount(number);
        if (SeatOrderManager.getOrderCopy().size() == 0) {
            lineUpCount.setVisibility(View.GONE);
        }
    }

    /**
     * onMoreToolsClick clears the flag and then calls this, so opening the tools dialog turns the
     * red icon back to the plain one.
     */
    public void updateMoreToolsIcon() {
        if (ChatRoomManager.isDynamicBgEnabled()) {
            moreTools.setImageResource(R.drawable.chat_room_main_more_tools_red);
        } else {
            moreTools.setImageResource(R.drawable.chat_room_main_more_tools);
        }
    }

    /**
     * Each branch reads isSoloMatch before setSoloMatch flips it. Starting true, setAudioEnabled
     * gets false and the flag becomes false; starting false, setAudioEnabled gets true and the
     * flag becomes true. Swapping the two calls would invert the value passed to setAudioEnabled.
     * Starting false always pauses the movie player; starting true resumes it only when
     * isPrivateRoom is true or the user fails isMemberPresent.
     */
    public void toggleSpeaker() {
        if (ChatRoomManager.isSoloMatch()) {
            ChatRoomManager.setAudioEnabled(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
            if (ChatRoomManager.isPrivateRoom() || !ChatRoomManager.isMemberPresent(MasterManager.getMasterId()))
            {
                MoviePlaylistManager.getInstance().setPlayerPaused(false);
            }
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            ChatRoomManager.setAudioEnabled(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
            MoviePlaylistManager.getInstance().setPlayerPaused(true);
        }

        refreshHandsFreeIcon();
    }

    /**
     * The same read-then-flip order as toggleSpeaker, but it sends pauseMusicPlay with the negated
     * old flag instead of touching audio or the movie player; starting false sends
     * pauseMusicPlay(true) and sets the flag true.
     */
    private void toggleSpeakerOutsideRoom() {
        if (!ChatRoomManager.isSoloMatch()) {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            ChatRoomRequest.pauseMusicPlay(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());

        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
            ChatRoomRequest.pauseMusicPlay(!ChatRoomManager.isSoloMatch());
            ChatRoomManager.setSoloMatch(!ChatRoomManager.isSoloMatch());
        }
        updateHandsFreeIcon();
    }

    /**
     * The icon and the stored flag both take the negated old isPrivateRoom, and the check below
     * then sees the new value. New true: resume the player unless isSoloMatch, stop the tip and
     * toast. New false: pause the player, stop the mute animation, toast, then start the tip if
     * its conditions hold.
     */
    public void toggleMute() {
        microphone.setActivated(!ChatRoomManager.isPrivateRoom());
        ChatRoomManager.setPrivateRoomAndRefresh(!ChatRoomManager.isPrivateRoom());
        if (ChatRoomManager.isPrivateRoom()) {
            if (ChatRoomManager.isSoloMatch() == false)
            {
                MoviePlaylistManager.getInstance().setPlayerPaused(false);
            }
            stopMuteVideoTipsAnim();
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
        } else {
            MoviePlaylistManager.getInstance().setPlayerPaused(true);
            stopMuteAnim();
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
            startMuteAnimIfNeeded(false);
        }
    }

    /**
     * fromMyselfOnLine lets a caller start the tip without active playback; the user must still
     * pass isMemberPresent with isPrivateRoom false.
     */
    public void startMuteAnimIfNeeded(boolean fromMyselfOnLine) {
        if ((fromMyselfOnLine || MoviePlaylistManager.getInstance().hasActivePlayback())
                && !ChatRoomManager.isPrivateRoom()
                && ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            startMuteVideoTipsAnim();
        }
    }

    /**
     * Returns without changing anything while playback is active and isPrivateRoom is true,
     * leaving a running tip alone. It hides muteAnimImage directly, while muteVideoImage, the
     * animated one, is hidden by the end listener that Animator.cancel triggers.
     */
    public void stopMuteAnim() {
        if (MoviePlaylistManager.getInstance().hasActivePlayback() && ChatRoomManager.isPrivateRoom()) return;
        MoviePlaylistManager.logMessage("stopMuteAnim");
        muteAnimLayout.setVisibility(GONE);
        muteAnimImage.setVisibility(GONE);
        if (muteAnimator != null) {
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }

    /**
     * Any held animator is cancelled first, so only one loop runs; its end listener hides the
     * image and the new animator's start listener shows it again.
     */
    public void startMuteVideoTipsAnim() {
        MoviePlaylistManager.logMessage("startMuteVideoTipsAnim");
        muteAnimLayout.setVisibility(VISIBLE);
        requestLayout();
        if (muteAnimStartY == 0) {
            muteAnimStartY = muteVideoImage.getY();
        }
        if (muteAnimator != null) {
            muteAnimator.cancel();
        }
        // Bounces the tip image up and down by 15px
        muteAnimator = ObjectAnimator.ofFloat(
                muteVideoImage,
                new com.transitionseverywhere.utils.FloatProperty<ImageView>() {
                    @Override
                    public void setValue(ImageView object, float value) {
                        object.setY(value);
                    }
                },
                muteAnimStartY, muteAnimStartY + 15f);
        muteAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                muteVideoImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                muteVideoImage.setVisibility(View.GONE);
            }
        });
        muteAnimator.setInterpolator(new LinearInterpolator());
        // Each leg takes 1000 ms; with REVERSE and INFINITE repeat, a full down-and-up cycle takes
        // 2000 ms and runs until cancelled.
        muteAnimator.setDuration(1000);
        muteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        muteAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        muteAnimator.start();
    }

    /**
     * Unlike stopMuteAnim there is no early return, so it always hides the tip and discards the
     * animator.
     */
    public void stopMuteVideoTipsAnim() {
        MoviePlaylistManager.logMessage("stopMuteVideoTipsAnim");
        muteAnimLayout.setVisibility(GONE);
        muteVideoImage.setVisibility(GONE);
        if (muteAnimator != null) {
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }


    private void onMicrophoneClick() {
        // Captured before leaveRoomNative runs, so the check reflects the state before that call;
        // the message is posted only if the user did not pass isMemberPresent then.
        boolean isChineseRestaurant = ChatRoomManager.isMemberPresent(MasterManager.getMasterId());
        SeatOrderManager.leaveRoomNative();

        if (!isChineseRestaurant) {
            MessageProxy.sendEmptyMessage(40120092);
        }
    }

    private void onMoreToolsClick() {

        LogTraceHelper.logTraceTemp(40);
        ChatRoomManager.setDynamicBgEnabled(false);
        updateMoreToolsIcon();
        // The cast requires the bar's context to be a BaseActivity; any other context throws
        // ClassCastException.
        RoomToolDialog dialog = new RoomToolDialog((BaseActivity) getContext());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 复位功能栏：收起表情弹窗，停止禁麦提示动画，并按当前房间刷新各按钮状态
     */
    public void resetState() {
        onPause();
        // stopMuteAnim returns early while playback is active with isPrivateRoom true, so a reset
        // can leave the tip running.
        stopMuteAnim();
        updateDanmakuState();
        updateAudioMixState();
        updateMoreToolsIcon();
    }

    /**
     * 显示工具栏按钮
     */
    public void showTools() {
        // Refreshes the icon as well, so a pending dynamic background shows in red as soon as the
        // button appears.
        moreTools.setVisibility(VISIBLE);
        updateMoreToolsIcon();
    }

    public void activate() {
        setVisibility(VISIBLE);
    }

    public void deactivate() {
        // GONE also removes the bar from layout, unlike INVISIBLE.
        setVisibility(GONE);
    }

    public void setMusicSendFlowerOnClickListener(OnClickListener listener) {
        musicSendFlowerListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A held animator means a tip was started and not cleared by a stop method; start fires
        // the start listener, which makes muteVideoImage visible again.
        if (muteAnimator != null && !muteAnimator.isStarted()) {
            muteAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This cancels the infinite animator when the bar leaves the window. A tip kept by the
        // early return in stopMuteAnim is started again on attach.
        stopMuteAnim();
        if (muteAnimator != null) {
            muteAnimator.cancel();
        }
    }
}
