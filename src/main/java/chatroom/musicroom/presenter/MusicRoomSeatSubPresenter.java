/*
 * Keeps the music room's seat row, online-count line and room-name text in step with room events.
 * collectMessages pairs each message id with a private handler. Each handler reads seat numbers,
 * user ids or a result code from the Message's arg1, arg2 or obj, then redraws one seat, every
 * seat, the seat names or the music seat's controls. Many handlers also rebuild the online status
 * line and reset the input box's function bar. Room data comes from the music room manager and
 * static ChatRoomManager getters, and refreshMusicSeat relies on initSeats having filled the
 * layout with SeatMusicView instances.
 */
package chatroom.musicroom.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.lock.SeatLock;
import chatroom.musicroom.MusicRoomUI;
import chatroom.seatview.widget.SeatMusicView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MusicRoomSeatSubPresenter extends SubPresenter<MusicRoomUI> {

    /**
     * Shows the formatted online status line built by updateOnlineStatus.
     */
    private TextView messageText;

    private SeatViewLinearLayout seatLayout;
    private TextView roomNameText;

    /**
     * The three views are looked up once here by id, so the container's layout must already hold
     * them when this presenter is built.
     */
    public MusicRoomSeatSubPresenter(MusicRoomUI container) {
        super(container);
        messageText = findView(R.id.music_room_message);
        seatLayout = findView(R.id.music_room_seat_layout);
        roomNameText = findView(R.id.music_room_room_name);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Which of arg1, arg2 or obj carries the seat, user or result differs per id; each handler
        // below reads its own fields.
        return builder.add(40120009, message -> onSeatChangeSuccess(message))
                .add(40120005, message -> onSpeakOrderResult(message))
                .add(40120109, message -> onMemberToAudience(message))
                .add(40120010, message -> onSeatStateUpdated(message))
                .add(40120266, message -> onSeatUpdate(message))
                .add(40120008, message -> onSeatRelease(message))
                .add(40120208, message -> onSeatMuteChanged(message))
                .add(40120225, message -> onRoomNameUpdate(message))
                .add(40120207, message -> onMicStateChanged(message))
                .add(40120229, message -> onSeatVolumeChanged(message))
                .add(40120229, message -> onSeatVolumeReset(message))
                .add(40120006, message -> onKickOutResult(message))
                .add(40120007, message -> onRoomRefresh(message))
                .add(40120062, message -> onOnlineStatusRefresh(message))
                .add(40120108, message -> onSeatCleared(message))
                .add(40120014, message -> onSeatSpeakerRefresh(message))
                .add(40120242, message -> onSeatMusicRefresh(message))
                .add(40120269, message -> onSeatSpeakingState(message))
                .getMessages();
    }

    // 上/下麦或者转移到其他麦位
    private void onSeatChangeSuccess(Message msg) {
        updateOnlineStatus();
        // arg1 and arg2 are the two seats involved, so a move from seat 2 to seat 5 redraws both;
        // manager labels are refreshed after the seat data so they follow the new occupants.
        seatLayout.refreshSeatData(msg.arg1);
        seatLayout.refreshSeatData(msg.arg2);
        getPresenter(MusicRoomInputBoxSubPresenter.class).resetFunctionBar();
        getSeatLayout().refreshManagerNames();
    }

    // 自己排麦状态
    private void onSpeakOrderResult(Message msg) {
        // arg1 is the result code: 0 redraws every seat, listed codes map to their own toast, and
        // any other code shows the generic failure text with the code appended, e.g. 77 gives
        // "...(77)".
        int result = msg.arg1;

        updateOnlineStatus();

        if (result == 0) {
            seatLayout.refreshAllSeatData();
        } else if (result == 45) {
            // Only for result 45 is the speaker-order flag set and
            // SeatOrderManager.leaveRoomNative called, before the success toast.
            ChatRoomRequest.setSubsSpeakerOrderState(true);
            SeatOrderManager.leaveRoomNative();
            showToast(R.string.chat_room_speak_order_member_toast_success);
        } else if (result == 46) {
            showToast(R.string.chat_room_speak_order_toast_failed);
        } else if (result == 48) {
            showToast(R.string.chat_room_can_not_change_seat_now);
        } else if (result == 49) {
            showToast(R.string.chat_room_speak_order_member_toast_failed_1);
        } else if (result == 50) {
            showToast(R.string.chat_room_chg_seat_not_idle);
        } else if (result == 53) {
            showToast(R.string.chat_room_challenge_change_seat_fail_self_in_challenge);
        } else if (result == 58) {
            showToast(R.string.chat_room_live_video_change_seat_failed);
        } else if (result == 1100051) { // 锁麦
            // For the lock result, arg2 is the seat whose lock is read; a password lock shows the
            // password error, and a friend-only lock or no lock at all shows the not-friend toast,
            // while any other lock type shows nothing.
            SeatLock seatLock = ChatRoomManagers.getMusicRoomManager().getSeatLock(msg.arg2);
            if (seatLock != null) {
                if (seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) { // 密码锁麦
                    showToast(R.string.chat_room_chg_seat_passwd_error);
                } else if (seatLock.getLockType() == SeatLock.LockType.ONLY_FRIEND) {
                    showToast(R.string.chat_room_lock_not_friend);
                }
            } else {
                showToast(R.string.chat_room_lock_not_friend);
            }
        } else {
            AppUtils.showToast(getContainer().getAppString(R.string.chat_room_change_seat_failed) + "(" + msg.arg1 + ")");
        }
    }

    // 踢开麦上的人
    private void onMemberToAudience(Message msg) {
        // The notice is shown only while the room is visible and arg1 is the current user's id;
        // obj is read only then and must be a non-null Integer for the int cast to work.
        if (getContainer().isVisible() && msg.arg1 == MasterManager.getMasterId()) {
            int targetId = (int) msg.obj;
            showToast(RoomUIManager.formatManagerNotice(targetId, R.string.chat_room_member_to_audience_tip));
        }

        // arg2 is the seat refreshed, whether or not the notice was shown.
        seatLayout.refreshSeatData(msg.arg2);
        updateOnlineStatus();
        getPresenter(MusicRoomInputBoxSubPresenter.class).resetFunctionBar();
        getSeatLayout().refreshManagerNames();
    }

    private void onSeatStateUpdated(Message msg) {
        updateOnlineStatus();
        // Here the seat number comes from arg1.
        seatLayout.refreshSeatData(msg.arg1);
        getPresenter(MusicRoomInputBoxSubPresenter.class).resetFunctionBar();
    }

    private void onSeatUpdate(Message msg) {
        // Unlike most handlers, this id carries its seat number in arg2.
        int seatNumber = msg.arg2;
        seatLayout.refreshSeatData(seatNumber);
    }

    private void onSeatRelease(Message msg) {
        updateOnlineStatus();
        seatLayout.refreshSeatData(msg.arg1);
    }

    private void onSeatMuteChanged(Message msg) {
        // Only seat names are redrawn, not seat data.
        seatLayout.refreshAllSeatNames();
    }

    private void onRoomNameUpdate(Message msg) {
        updateRoomName();
    }

    private void onMicStateChanged(Message msg) {
        seatLayout.refreshAllSeatNames();
    }

    private void onSeatVolumeChanged(Message msg) {
        // Both volume handlers redraw every seat view.
        seatLayout.refreshAllSeatViews();
    }

    private void onSeatVolumeReset(Message msg) {
        seatLayout.refreshAllSeatViews();
    }

    // 踢出房间结果
    private void onKickOutResult(Message msg) {
        // The waiting dialog is closed for every result, before the code is checked.
        getContainer().dismissWaitingDialog();
        int result = msg.arg1;
        // Results 0 and 16 both refresh the online line; any other code only toasts the failure
        // with the code appended, and every toast needs the room to be visible.
        if (result == 0) {
            updateOnlineStatus();
            if (getContainer().isVisible()) {
                showToast(R.string.chat_room_kick_out_success);
            }
        } else if (result == 16) {
            updateOnlineStatus();
            if (getContainer().isVisible()) {
                showToast(R.string.chat_room_kick_out_not_in_room);
            }
        } else {
            if (getContainer().isVisible()) {
                showToast(getContainer().getString(R.string.chat_room_kick_out_failed) + "(" + result + ")");
            }
        }
    }

    private void onRoomRefresh(Message msg) {
        updateOnlineStatus();
        refreshMusicSeat();
    }

    private void onOnlineStatusRefresh(Message msg) {
        updateOnlineStatus();
    }

    private void onSeatCleared(Message msg) {
        seatLayout.refreshAllSeatData();
        updateOnlineStatus();
    }

    private void onSeatSpeakerRefresh(Message msg) {
        refreshMusicSeat();
    }

    private void onSeatMusicRefresh(Message msg) {
        // The music seat's controls are refreshed first, then every seat's data.
        refreshMusicSeat();
        seatLayout.refreshAllSeatData();
    }

    // 麦上的人说话状态
    private void onSeatSpeakingState(Message msg) {
        int userId = msg.arg1;
        // arg1 is a user id, mapped to that user's seat index before the decorations are shown.
        int index = ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(userId);
        seatLayout.showSeatDecorations(index);
    }

    public void refreshMusicSeat() {
        // Seat view 1 is cast straight to SeatMusicView, which holds only because initSeats
        // populates the layout with that class.
        SeatMusicView seatMusicView = (SeatMusicView) seatLayout.getSeatView(1);
        seatMusicView.refreshControls();
    }

    public void updateOnlineStatus() {
        List<MemberInfo> members = ChatRoomManagers.getMusicRoomManager().getSeats();
        // Nothing is updated while the seat list is null.
        if (null != members) {
            String format = getContainer().getAppString(R.string.chat_room_online_status_format);
            int memberAmount = ChatRoomManager.getRoomSize();
            int seatAmount = ChatRoomManager.getRoomLimit();
            int hot = ChatRoomManager.getRoomRank();
            // The format gets room size, room size minus seat-list size, room limit and rank; e.g.
            // 30 members with a seat list of 4 passes 30, 26, limit, rank.
            messageText.setText(String.format(format, memberAmount, memberAmount - members.size(), seatAmount, hot));
        }
    }

    public void updateRoomName() {
        // The room name is turned into spannable text with small emoji images before it is set.
        SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(),
                ChatRoomManager.getRoomInfo().getName(),
                ParseIOSEmoji.EmojiType.SMALL);
        roomNameText.setText(spannableStringBuilder);
    }

    @Override
    protected void onResume() {
        // Only defers to the base class.
        super.onResume();
    }

    public void initSeats() {
        // Image options are set first, then the layout is populated with SeatMusicView seats, then
        // every seat's data is loaded.
        seatLayout.setImageOptions(getContainer().avatarOptions);

        seatLayout.populateSeats(SeatMusicView.class);
        seatLayout.refreshAllSeatData();
    }

    public SeatViewLinearLayout getSeatLayout() {
        return seatLayout;
    }
}
