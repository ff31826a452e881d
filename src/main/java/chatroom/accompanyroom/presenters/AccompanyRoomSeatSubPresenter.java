/*
 * Presenter for the accompany room's seat area: it looks up the video seat view, sticker button,
 * tip bubble, heart animation views and message view from the container, wires them together, and
 * reacts to numbered room messages. Each message id is bound to a handler that reads arg1, arg2 or
 * obj from the Message and then refreshes part of the seat view, shows a toast or dialog, or calls
 * into other sub-presenters (the input box, base message and magic finger presenters). All
 * handlers share the view fields set in the constructor. release unregisters the seat view's
 * receiver, which onMagicFingerResult also unregisters and then re-registers.
 */
package chatroom.accompanyroom.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import chatroom.accompanyroom.AccompanyRoomUI;
import chatroom.accompanyroom.widget.AccompanyRoomHeartView;
import chatroom.accompanyroom.widget.AccompanyVideoSeatView;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.model.MemberInfo;
import chatroom.core.presenters.MagicFingerSubPresenter;
import chatroom.core.widget.HintBubbleView;
import chatroom.core.widget.RoomMessageView;
import chatroom.music.playback.PlaylistManager;
import chatroom.stickers.StickersUI;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.opensource.svgaplayer.SVGAImageView;

import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;
import java.util.Set;

public class AccompanyRoomSeatSubPresenter extends SubPresenter<AccompanyRoomUI> {

    private AccompanyVideoSeatView videoSeatView;
    private ImageView videoPaster;
    private HintBubbleView pasterTips;
    private SVGAImageView heartShowView;
    private RelativeLayout heartAnimLayout;
    private AccompanyRoomHeartView heartView;
    private RoomMessageView messageView;

    public AccompanyRoomSeatSubPresenter(AccompanyRoomUI activity) {
        super(activity);
        videoSeatView = findView(R.id.accompany_video_seat_view);
        videoPaster = findView(R.id.accompany_video_paster);
        pasterTips = findView(R.id.accompany_video_paster_tips);
        heartShowView = findView(R.id.accompany_show_view_heart);
        heartAnimLayout = findView(R.id.accompany_heart_anim_layout);
        heartView = findView(R.id.chat_room_accompany_room_heart);
        messageView = findView(R.id.chat_room_message_view);
        // The full-video container, heart view and animation views are handed to the seat view
        // before restoreVideos is called.
        videoSeatView.setFullVideoView(findView(R.id.full_video_container));
        videoSeatView.setAccompanyRoomHeartView(heartView);
        videoSeatView.setAnimViews(heartShowView, heartAnimLayout);
        videoSeatView.restoreVideos();
        // Tapping the sticker button hides the first-use tip bubble and opens StickersUI with 0 as
        // its second argument.
        videoPaster.setOnClickListener(new OnSingleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                pasterTips.hide();
                StickersUI.start(getContainer().getContext(), 0);
            }
        });
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each id is bound to the method beside it as a method reference, so every handler
        // receives the raw Message; ids not listed here reach none of these handlers.
        return builder
                .add(40120269, this::onSelfSeatUpdate)
                .add(40120270, this::onSeatOwnersUpdate)
                .add(40120005, this::onSeatLockFailed)
                .add(40120006, this::onKickOutResult)
                .add(40120007, this::onRoomClosed)
                .add(40120008, this::onSeatReset)
                .add(40120009, this::onSeatSwitch)
                .add(40120010, this::onSeatReleased)
                .add(40120062, this::onSeatDismissed)
                .add(40120108, this::onSeatDisconnect)
                .add(40120109, this::onMasterSeatChanged)
                .add(40120011, this::onSeatSetUpdate)
                .add(40120207, this::onVoteResult)
                .add(40120208, this::onVoteEnd)
                .add(40120239, this::onMagicFingerResult)
                .add(40120021, this::onForbidResult)
                .add(40120022, this::onSeatUnfreeze)
                .add(40120014, this::onSeatLocked)
                .add(40120266, this::onSeatPasterReset)
                .add(40120107, this::onSeatPause)
                .add(40120032, this::onSeatResume)
                .add(40120092, this::onMasterLeave)
                .add(40120304, this::onPasterShow)
                .add(40122016, this::onPasterHide)
                .add(40122011, this::onPasterDismiss)
                .add(40720003, this::onMessageCountUpdate)
                .add(40120420, this::onSeatFlush)
                .add(40120405, this::onSeatDataUpdate)
                .getMessages();
    }

    /**
     * arg1 carries a user id: when it equals the room owner's id, the owner seat is updated,
     * otherwise the audience seat for that user.
     */
    private void onSelfSeatUpdate(Message msg) {
        if ((msg.arg1) == (ChatRoomManager.getRoomInfo().getOwnerId())) {
            videoSeatView.updateOwnerSeat(msg.arg1);
        } else {
            videoSeatView.updateAudienceSeat(msg.arg1);
        }
    }

    /**
     * The owner seat is refreshed only when the owner's id passes isSeatIndexValid; the member at
     * seat index 2 is then refreshed as the audience seat, and is skipped when that seat is empty
     * (null).
     */
    private void onSeatOwnersUpdate(Message msg) {
        if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(ChatRoomManager.getRoomInfo().getOwnerId())) {
            videoSeatView.updateOwnerSeat(ChatRoomManager.getRoomInfo().getOwnerId());
        }
        MemberInfo member = ChatRoomManagers.getMusicRoomManager().getSeatAt(2);
        if (member != null && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(member.getUserId())) {
            videoSeatView.updateAudienceSeat(member.getUserId());
        }
    }

    /**
     * arg1 is a result code: 0 only refreshes the online count; 1100051 looks up the lock on the
     * seat given in arg2 and picks the toast by lock type, falling back to the not-friend toast
     * when there is no lock; any other code, or a lock of any other type, shows nothing.
     */
    private void onSeatLockFailed(Message msg) {
        switch (msg.arg1) {
            case 0:
                clearBaseMessage();
                break;
            case 1100051:
                SeatLock seatLock = ChatRoomManagers.getMusicRoomManager().getSeatLock(msg.arg2);
                if (seatLock != null) {
                    if (seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                        showToast(R.string.chat_room_chg_seat_passwd_error);
                    } else if (seatLock.getLockType() == SeatLock.LockType.ONLY_FRIEND) {
                        showToast(R.string.chat_room_lock_not_friend);
                    }
                } else {
                    showToast(R.string.chat_room_lock_not_friend);
                }
                break;
        }
    }

    /**
     * The waiting dialog is dismissed for every result before the code is checked.
     */
    private void onKickOutResult(Message msg){
        getContainer().dismissWaitingDialog();
        switch (msg.arg1) {
            case 0:
                clearBaseMessage();
                if (getContainer().isVisible()) {
                    showToast(R.string.chat_room_kick_out_success);
                }
                break;
            // Code 16 is handled like success apart from its toast text; toasts in every branch
            // appear only while the container is visible.
            case 16:
                clearBaseMessage();
                if (getContainer().isVisible()) {
                    showToast(R.string.chat_room_kick_out_not_in_room);
                }
                break;
            default:
                if (getContainer().isVisible()) {
                    // Unknown codes are appended to the failure text, e.g. arg1 = 5 shows "<failed
                    // text>(5)".
                    showToast(getContainer().getString(R.string.chat_room_kick_out_failed) + "(" + msg.arg1 + ")");
                }
                break;
        }
    }

    private void onRoomClosed(Message msg){
        clearBaseMessage();
        videoSeatView.clearOwnerSeat();
    }

    private void onSeatReset(Message msg){
        clearBaseMessage();
        videoSeatView.refreshAudienceSeat();
        // Only when arg1 is 2 is the heart display reset as well.
        if (msg.arg1 == 2) {
            videoSeatView.resetHeart();
        }
    }

    private void onSeatSwitch(Message msg){
        // The input box's function bar is updated and then expanded before the seats are
        // refreshed.
        getPresenter(
                AccompanyRoomInputBoxSubpresenter.class).updateFunctionBar();
        getPresenter(
                AccompanyRoomInputBoxSubpresenter.class).expandFunctionBar();
        clearBaseMessage();
        videoSeatView.refreshAudienceSeat();
        getVideoSeatView().refreshAudienceSeat();


    }

    private void onSeatReleased(Message msg){
        clearBaseMessage();
        videoSeatView.refreshAudienceSeat();
    }

    private void onSeatDismissed(Message msg){
        clearBaseMessage();
    }

    private void onSeatDisconnect(Message msg){
        clearBaseMessage();
        videoSeatView.refreshAudienceSeat();
    }

    /**
     * arg1 is compared with the current user's id; only when it is the current user is obj read,
     * and it must then be an Integer seat number for the notice dialog, after which the playlist
     * is cleared.
     */
    private void onMasterSeatChanged(Message msg){
        clearBaseMessage();

        getPresenter(
                AccompanyRoomInputBoxSubpresenter.class).expandFunctionBar();
        if (msg.arg1 == MasterManager.getMasterId()) {
            showMemberToAudienceTip(((Integer) msg.obj).intValue());
            PlaylistManager.clearAll();
        }
        videoSeatView.refreshAudienceSeat();
        getPresenter(
                AccompanyRoomInputBoxSubpresenter.class).updateFunctionBar();

        getVideoSeatView().refreshAudienceSeat();
    }

    private void onSeatSetUpdate(Message msg){
        // The seat filter is applied only while the container is added and the seat view exists;
        // obj is passed on as a raw Set.
        if (getContainer().isAdded()) {
            if (videoSeatView != null) {
                videoSeatView.applySeatFilter((Set) msg.obj);
            }
        }
    }

    private void onVoteResult(Message msg){
        // A nonzero arg1 shows the failure toast, but the vote display is refreshed in either
        // case.
        if (msg.arg1 != 0) {
            showToast(R.string.chat_room_vote_fail);
        }
        videoSeatView.refreshVotes();
    }

    private void onVoteEnd(Message msg){
        videoSeatView.refreshVotes();
    }

    private void onMagicFingerResult(Message msg){
        // The magic finger bulletin is detached first, then the seat view's receiver is
        // unregistered and its video listener registered again, in that order.
        getPresenter(MagicFingerSubPresenter.class).detachBulletin();
        videoSeatView.unregisterReceiver();
        videoSeatView.registerVideoListener();
    }

    private void onForbidResult(Message msg){
        // 0 refreshes the forbid-speak state; 24 is ignored without a toast; any other code shows
        // the failure text with the code in parentheses.
        if (msg.arg1 == 0) {
            videoSeatView.refreshForbidSpeak();
        } else if (msg.arg1 != 24) {
            showToast(getContainer().getString(R.string.chat_room_forbid_failed) + "(" + msg.arg1 + ")");
        }
    }

    private void onSeatUnfreeze(Message msg){
        videoSeatView.refreshForbidSpeak();
    }

    private void onSeatLocked(Message msg){
        videoSeatView.clearOwnerSeat();
    }

    private void onSeatPasterReset(Message msg){
        videoSeatView.showEmptyAudienceSeat();
        getPresenter(
                AccompanyRoomInputBoxSubpresenter.class).updateFunctionBar();
    }

    private void onSeatPause(Message msg){

        videoSeatView.refreshForbidSpeak();
    }

    private void onSeatResume(Message msg){
        videoSeatView.refreshForbidSpeak();
    }

    private void onMasterLeave(Message msg){
        releaseMasterSeat();
    }

    private void onPasterShow(Message msg){
        setPasterVisible(true);
    }

    private void onPasterHide(Message msg){
        setPasterVisible(false);
    }

    /**
     * Hide and dismiss messages have the same effect.
     */
    private void onPasterDismiss(Message msg){
        setPasterVisible(false);
    }

    private void onMessageCountUpdate(Message msg){
        // Only positive counts update the badge; zero or negative values leave it as it is, and
        // resetMessageCount clears it.
        if (msg.arg1 > 0) {
            messageView.setUnreadCount(msg.arg1);
        }
    }

    private void onSeatFlush(Message msg){
        videoSeatView.refreshHeartView();
    }

    private void onSeatDataUpdate(Message msg){
        videoSeatView.refreshOnMessage(msg);
    }

    /**
     * Only asks the base message presenter to refresh its online count; most seat handlers call it
     * first.
     */
    public void clearBaseMessage() {
        getPresenter(
                AccompanyRoomBaseMessageSubPresenter.class).refreshOnlineCount();
    }

    public void setPasterVisible(boolean visible) {
        // Showing requires the current user to be sharing video; otherwise a show request changes
        // nothing.
        if (visible) {
            if (VideoManager.isSelfSharing()) {
                videoPaster.setVisibility(View.VISIBLE);
                if (UserSettings.isShowVideoStickersBubbleView()) {
                    // The setting is switched off before the bubble is shown, so the tip appears
                    // at most once while that setting stays false.
                    UserSettings.setShowVideoStickersBubbleView(false);
                    pasterTips.show();
                }
            }
        } else {
            // Hiding always removes both the button and its tip bubble, whatever the sharing
            // state.
            videoPaster.setVisibility(View.GONE);
            pasterTips.hide();
        }
    }

    private void showMemberToAudienceTip(int seatNo) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getContext());
        // The notice text is built from the seat number and the member-to-audience string, with
        // one acknowledge button and no click listener.
        builder.setMessage(RoomUIManager.formatManagerNotice(seatNo, R.string.chat_room_member_to_audience_tip));
        builder.setPositiveButton(R.string.common_i_known, null);
        builder.create().show();
    }

    private void releaseMasterSeat() {
        // Nothing happens unless the current user's id passes isSeatIndexValid; then applyLock is
        // called with 0 and a null string, and the user's own video is stopped only if they are
        // sharing.
        if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
            ChatRoomManagers.getMusicRoomManager().applyLock(0, (String) null);
            if (VideoManager.isSelfSharing()) {
                LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
            }
        }
    }

    public AccompanyVideoSeatView getVideoSeatView() {
        return videoSeatView;
    }

    /**
     * On resume the heart view is refreshed and the unread badge is reset to zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoSeatView.refreshHeartView();
        resetMessageCount();
    }

    public void resetMessageCount() {
        messageView.setUnreadCount(0);
    }

    @Override
    protected void release() {
        // The seat view's receiver is unregistered after the base release.
        super.release();
        videoSeatView.unregisterReceiver();
    }
}
