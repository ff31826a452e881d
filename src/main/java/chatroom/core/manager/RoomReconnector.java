/*
 * Rejoins a chat room after the connection is lost, using a static state machine shared by all
 * callers. startReconnect saves the room and some room flags, leaves the room and, when online,
 * calls reconnectIfNeed, which loads the room's properties and issues a join. handleJoinResult
 * then finishes on success, shuts down with a message, or schedules another try. Retries wait 10
 * seconds times the attempt number and stop after ten attempts. setState filters transitions so
 * that suspend and cancel block the retry states.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import java.util.concurrent.TimeUnit;

/**
 * 房间重连器的实现
 */
public class RoomReconnector {

    private static final int RECONNECT_MAX_RETRY_COUNT = 10;

    private static final int STATE_IDLE = 1;
    private static final int STATE_SUSPEND = 2;
    private static final int STATE_WILL_RECONNECT = 3;
    /**
     * Marks a property request in flight; the callback ignores results in any other state.
     */
    private static final int STATE_PROPERTY_SUCCESS = 4;
    /**
     * Marks a join issued by this class; handleJoinResult acts only in this state.
     */
    private static final int STATE_PROPERTY_FAILED = 5;
    private static final int STATE_SHUTDOWN = 6;
    private static final int STATE_JOIN_SUCCESS = 7;
    private static final int STATE_CANCELED = 8;

    private static int sCurrentState = STATE_IDLE;

    private static RoomInfo2 sRoom;
    /**
     * Room flags saved by startReconnect and restored after a successful rejoin.
     */
    private static ChatRoomManager.StateFlags sRoomState;
    private static int sRetryCount;

    public static void log(String content) {
        AppLogger.d("ChatRoomReconnect", content, false);
    }

    /**
     * 启动重连机制
     *
     * @param room 已登录的房间信息
     */
    public static void startReconnect(RoomInfo2 room) {
        log("startReconnect");
        // A second call is ignored until the state returns to IDLE, for example through
        // resetState.
        if (sCurrentState != STATE_IDLE) {
            return;
        }
        setState(STATE_WILL_RECONNECT);
        sRoom = room;
        sRetryCount = 0;
        sRoomState = new ChatRoomManager.StateFlags();
        sRoomState.active = ChatRoomManager.isPrivateRoom();
        sRoomState.muted = ChatRoomManager.isSoloMatch();
        sRoomState.pinned = DanmakuPlugin.isDanmakuTempOpen();
        ChatRoomManagers.onLeaveRoom();
        MessageProxy.sendEmptyMessage(40120239);
        // When offline, the state stays at WILL_RECONNECT until reconnectIfNeed is called again.
        if (NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline()) {
            reconnectIfNeed();
        }
    }

    /**
     * 挂起重连
     */
    public static void suspendReconnect() {
        setState(STATE_SUSPEND);
    }

    /**
     * 清空房间状态
     */
    public static void resetState() {
        setState(STATE_IDLE);
    }

    /**
     * 取消房间重连
     */
    public static void cancelReconnect() {
        setState(STATE_CANCELED);
        ChatRoomManager.setRoomType(5);
        ChatRoomRequest.exitChatRoom();
        MessageProxy.sendEmptyMessage(40120243);
    }

    /**
     * 是否处于空闲状态
     */
    public static boolean isIdle() {
        return sCurrentState == STATE_IDLE;
    }

    public static boolean isReconnecting() {
        int state = sCurrentState;
        return state == STATE_WILL_RECONNECT || state == STATE_PROPERTY_SUCCESS || state == STATE_PROPERTY_FAILED;
    }

    public static boolean setState(int state) {
        // IDLE is refused while a join is outstanding, so handleJoinResult passes through
        // JOIN_SUCCESS first to reach it.
        if (state == STATE_IDLE) {
            if (sCurrentState != STATE_PROPERTY_FAILED) {
                sCurrentState = state;
            }
        } else if (state == STATE_WILL_RECONNECT || state == STATE_PROPERTY_FAILED) {
            if (sCurrentState != STATE_CANCELED && sCurrentState != STATE_SUSPEND) {
                sCurrentState = state;
            }
        } else {
            sCurrentState = state;
        }
        log("setState, state = " + state);
        // Returns whether the requested state took effect, so callers can skip work when a
        // transition is refused.
        return sCurrentState == state;
    }

    public static int getRetryDelay() {
        // Delay in seconds, growing linearly: attempt 1 waits 10 and attempt 3 waits 30; a count
        // of 0 gives 0.
        return 10 + 10 * (sRetryCount - 1);
    }

    public static void reconnectIfNeed() {
        log("chatRoomReconnectIfNeed, sState = " + sCurrentState + ", sRoom=null?" + (sRoom == null)
                + ", isJoining = " + ChatRoomManager.isReconnecting());
        // Proceeds only in WILL_RECONNECT, with a saved room and no join already running in
        // ChatRoomManager.
        if (sCurrentState != STATE_WILL_RECONNECT || sRoom == null
                || ChatRoomManager.isReconnecting()) {
            return;
        }
        sRetryCount++;
        MessageProxy.sendEmptyMessage(40120243);
        // Example: the 11th call raises the count to 11, shuts down and clears the room, so at
        // most ten property loads are made.
        if (sRetryCount > RECONNECT_MAX_RETRY_COUNT) {
            setState(STATE_SHUTDOWN);
            sRoom = null;
            MessageProxy.sendMessage(40120244, STATE_SHUTDOWN,
                    R.string.chat_room_retry_failed);
            return;
        }
        setState(STATE_PROPERTY_SUCCESS);
        RoomListManager.loadRoomProperty(sRoom.getRoomId(), true, new CallbackCache.Callback<RoomOnlineInfo>() {
            @Override
            public void onCallback(boolean success, RoomOnlineInfo info) {
                handleOnlineInfo(success, info);
            }

            void handleOnlineInfo(boolean success, RoomOnlineInfo info) {
                log("getOnlineInfo, success = " + success + ", state = " + sCurrentState);
                // A cancel, suspend or other state change while the request ran drops this result.
                if (sCurrentState != STATE_PROPERTY_SUCCESS) {
                    return;
                }
                if (info == null || !info.isOpen()) {
                    // When the room is the user's own, it is rejoined directly with zero address
                    // and port and the saved type, instead of waiting.
                    if (sRoom.getRoomId() == MasterManager.getMasterId()) {
                        RoomInfo2 room = new RoomInfo2();
                        room.setRoomId((long) MasterManager.getMasterId());
                        room.setPcmsAddress(0L);
                        room.setPcmsPort(0);
                        room.setRoomType(sRoom.getRoomType());
                        if (setState(STATE_PROPERTY_FAILED)) {
                            log("willJoin");
                            ChatRoomHelper.joinRoom(new JoinRoom(room), "", false);
                        }
                        return;
                    }
                    // A closed or unknown room is polled again after the back-off delay.
                    Dispatcher.runOnScheduledThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatRoomManager.setRoomType(5);
                            setState(STATE_WILL_RECONNECT);
                            reconnectIfNeed();
                        }
                    }, RoomReconnector.getRetryDelay(), TimeUnit.SECONDS);
                    return;
                }
                RoomInfo2 room = new RoomInfo2();
                room.setRoomId(info.getRoomId());
                room.setLimitType(info.getLimitType());
                room.setOnlineNum(info.getMemberCount());
                room.setRoomType(info.getRoomType());
                // The join is sent only if PROPERTY_FAILED was accepted, that is, no cancel or
                // suspend arrived first.
                if (setState(STATE_PROPERTY_FAILED)) {
                    log("willJoin");
                    ChatRoomHelper.joinRoom(new JoinRoom(room), ChatRoomHelper.getJoinPassword(), false);
                }
            }

        });
    }

    /**
     * @param roomOwnerId 房主ID
     * @param result      加入房间结果
     */
    public static void handleJoinResult(int roomOwnerId, int result, int roomCountDown) {
        log("handlerRoomRetryIfNeed, result = " + result);
        // Ignores join results that this class did not request.
        if (sCurrentState != STATE_PROPERTY_FAILED) {
            return;
        }
        int resId;
        switch (result) {
            case 43:
                resId = R.string.chat_room_limit_friend_tip_1;
                break;

            case 44:
                resId = R.string.chat_room_limit_member_tip_1;
                break;

            case 28:
                resId = R.string.chat_room_limit_password_tip;
                break;

            case 29:
                boolean isCreated = roomOwnerId == MasterManager.getMasterId();
                resId = isCreated ? R.string.chat_room_in_sys_blacklist_by_create : R.string.chat_room_in_sys_blacklist_by_join;
                break;

            case 60:
                resId = R.string.chat_room_join_failed_blacklist_for_owner;
                break;

            case 22:
                resId = R.string.chat_room_join_failed_blacklist;
                break;

            case 52:
                resId = R.string.chat_room_not_been_invite;
                break;

            default:
                resId = -1;
                break;
        }
        // Known refusal codes end reconnecting with their message; any other nonzero code retries
        // after the delay.
        if (resId != -1) {
            setState(STATE_SHUTDOWN);
            sRoom = null;
            MessageProxy.sendMessage(40120244, STATE_SHUTDOWN, resId);
        } else if (result != 0) {
            Dispatcher.runOnScheduledThread(() -> retryReconnect(), getRetryDelay(), TimeUnit.SECONDS);
        } else if (isReconnecting() && roomCountDown != RoomUIManager.getRoomCountdown()) {
            Activity activity = AppUtils.getCurrentActivity();
            if (ActivityHelper.isActivityRunning(activity)) {
                Dispatcher.runOnUiThread(() -> showRetryDialog(activity, roomOwnerId));
            }
            // JOIN_SUCCESS comes first because setState refuses IDLE directly from
            // PROPERTY_FAILED.
            setState(STATE_JOIN_SUCCESS);
            setState(STATE_IDLE);
        } else {
            // The saved flags are applied once and then dropped.
            if (sRoomState != null) {
                ChatRoomManager.setPrivateRoomAndRefresh(sRoomState.active);
                ChatRoomManager.setAudioEnabled(sRoomState.muted);
                DanmakuPlugin.setDanmakuTempOpen(sRoomState.pinned);
                sRoomState = null;
            }
            setState(STATE_JOIN_SUCCESS);
            setState(STATE_IDLE);
            RoomUIManager.setRoomCountdown(roomCountDown);
            MessageProxy.sendEmptyMessage(40120058);
        }
        // Every result that passes the state check is also broadcast with its code.
        MessageProxy.sendMessage(40120241, result);
    }

    private static void retryReconnect() {
        setState(STATE_WILL_RECONNECT);
        reconnectIfNeed();
    }

    private static void showRetryDialog(Activity activity, int roomOwnerId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        String message = RoomUIManager.getShutdownMessage(6);
        builder.setMessage(message);
        builder.setNegativeButton(AppUtils.getContext().getString(R.string.common_cancel),
                (dialog, which) -> onDialogCancel(dialog, which));
        builder.setPositiveButton(AppUtils.getContext().getString(R.string.common_ok),
                (dialog, which) -> onDialogConfirm(roomOwnerId, dialog, which));
        Dialog dialog = builder.create();
        // The dialog can be closed only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        MessageProxy.sendEmptyMessage(40120004);
        MessageProxy.sendEmptyMessage(40120016);
        ChatRoomRequest.exitChatRoom();
        dialog.dismiss();
    }

    private static void onDialogConfirm(int roomOwnerId, DialogInterface dialog, int which) {
        MessageProxy.sendEmptyMessage(40120033);
        MessageProxy.sendEmptyMessage(40120016);
        MessageProxy.sendMessage(40120341, roomOwnerId);
        dialog.dismiss();
    }

    public static String getStatusText() {
        // The order of checks matters: cancel comes first, then the zero-attempt cases, then
        // exhaustion. Example: a count of 3 gives the reconnecting text filled with 3 and 10.
        if (sCurrentState == STATE_CANCELED) {
            return AppUtils.getContext().getString(R.string.chat_room_retry_cancel);
        }
        if (sRetryCount == 0 && !NetworkHelper.isConnected(AppUtils.getContext())) {
            return AppUtils.getContext().getString(R.string.chat_room_retry_wait_network);
        }
        if (sRetryCount == 0) {
            return AppUtils.getContext().getString(R.string.chat_room_retry_ready);
        }
        if (sRetryCount > RECONNECT_MAX_RETRY_COUNT) {
            return AppUtils.getContext().getString(R.string.chat_room_retry_failed);
        }
        return AppUtils.getContext().getString(R.string.chat_room_retry_reconnecting, String.valueOf(sRetryCount),
                String.valueOf(RECONNECT_MAX_RETRY_COUNT));
    }

}
