/*
 * Drives screen sharing in a chat room from incoming message codes: invitations, start and stop
 * requests, and failure codes. dispatchMessage routes each code to a handler, and arg1 and arg2
 * carry user ids or result codes. Starting runs in three stages: startScreenShare checks the room
 * state and opens a 15-second transaction; when it completes, the returned session is stored and
 * screen capture is requested; onActivityResult then runs a three-step countdown on the handler
 * before startCapture starts capture with that session's settings. stopShare undoes the switching
 * flag, capture and session and tells the callback. shareSession, countdown and inviteDialog are
 * shared between these steps.
 */
package chatroom.framework.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.framework.RoomFrameworkCallback;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;

import api.cpp.request.ChatRoomRequest;
import common.audio.AudioPlayerManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.velmeria.video.chat.LMVideoMgr;

import java.lang.ref.WeakReference;

/**
 * 描述：屏幕分享功能
 */


public class ShareScreenPresenter {

    /**
     * Used as the parent for the dialogs and toasts raised from dispatchMessage.
     */
    private Activity            activity;
    private RoomFrameworkCallback callback;
    /**
     * Runs CountdownTask and its one-second reposts, so the countdown happens on this handler's
     * thread.
     */
    private Handler             handler;

    /**
     * Set when the start transaction completes and read in startCapture for the bitrate,
     * hardware-encode flag and resolution, so the capture step depends on that transaction having
     * completed first.
     */
    private VideoCaptureInfo    shareSession;
    private int                 countdown;
    /**
     * Kept so that an invite-cancelled message can close the invitation dialog that is still on
     * screen.
     */
    private AlertDialog         inviteDialog;

    /**
     * Passed to the callback in the constructor; each of these eleven codes has a branch in
     * dispatchMessage.
     */
    private int messageCodes[] = new int[]{
            40122022,
            40122027,
            40122028,
            40122024,
            40122025,
            40122020,
            40122021,
            40122023,
            40122026,
            40122029,
            40122030,
    };

    public ShareScreenPresenter(Activity activity, RoomFrameworkCallback callback, Handler handler) {
        this.activity = activity;
        this.callback = callback;
        this.handler = handler;

        callback.setMessageCodes(messageCodes);
    }

    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // For the invite and invite-cancelled codes, arg1 is the invited user's id and arg2 a
            // second id.
            case 40122027:
                showInviteDialog(activity, msg.arg1, msg.arg2);
                break;
            case 40122022:
                requestWatch(msg.arg1);
                break;
            case 40122028:
                showInviteCanceled(activity, msg.arg1, msg.arg2);
                break;
            case 40122024:
                startScreenShare(activity);
                break;
            // A zero arg1 shows nothing; 1020030 opens the video limit dialog, 1020063 and 1020056
            // both show the number-limit toast, 1020052 shows the version toast, and any other
            // nonzero value shows the general invite failure toast.
            case 40122029:
                if (msg.arg1 != 0) {
                    if (msg.arg1 == 1020030) {
                        LiveVideoHelper.showVideoLimitDialog(activity);
                    } else if (msg.arg1 == 1020063) {
                        AppUtils.showToast(R.string.chat_room_share_screen_num_limit);
                    } else if (msg.arg1 == 1020056) {
                        AppUtils.showToast(R.string.chat_room_share_screen_num_limit);
                    } else if (msg.arg1 == 1020052) {
                        AppUtils.showToast(R.string.chat_room_share_screen_version_too_low);
                    } else {
                        AppUtils.showToast(R.string.chat_room_share_screen_invite_failed);
                    }
                }
                break;
            case 40122030:
                // An arg1 of 10 opens the start-failed dialog with that code; 1020030, 1020063 and
                // 1020056 are handled as for invite failures, and zero shows nothing.
                if (msg.arg1 == 10) {
                    LiveVideoHelper.showStartFailedDialog(activity, msg.arg1);
                } else if (msg.arg1 == 1020030) {
                    LiveVideoHelper.showVideoLimitDialog(activity);
                } else if (msg.arg1 == 1020063) {
                    AppUtils.showToast(R.string.chat_room_share_screen_num_limit);
                } else if (msg.arg1 == 1020056) {
                    AppUtils.showToast(R.string.chat_room_share_screen_num_limit);
                } else {
                    if (msg.arg1 != 0) {
                        AppUtils.showToast(R.string.chat_room_share_screen_start_failed);
                    }
                }
                break;
            case 40122020:
                // The room owner's id is passed as inviterId, so the admin rule in toggleShare and
                // the owner check in handleShareInvite both compare against the owner.
                toggleShare(activity, msg.arg1, ChatRoomManager.getRoomInfo().getOwnerId());
                break;
            case 40122021:
                handleShareInvite(activity, msg.arg1, ChatRoomManager.getRoomInfo().getOwnerId());
                break;
            case 40122023:
                sendStopShare(msg.arg1);
                break;
            case 40122025:
                sendStopShare(msg.arg1);
                break;
            case 40122026:
                stopShare(activity);
                break;
        }
    }

    private void startScreenShare(final Activity activity) {
        // Any nonzero recording state blocks sharing.
        int recordState = RoomRecordManager.getInstance().getState();
        // 录制中不允许屏幕分享
        if (recordState != 0) {
            AppUtils.showToast(R.string.chat_room_share_screen_is_refuse_when_recording);
            return;
        }
        // Refused below Lollipop, the earliest system release on which screen capture is attempted
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.showToast(R.string.chat_room_share_screen_system_version_too_low);
            return;
        }
        // While a video switch is in progress the number-limit toast is shown; otherwise any
        // active video blocks the start.
        if (!VideoStateHelper.isVideoSwitching()) {
            //优先判断大的外面是否在视频中,外面需要关闭视频才能进行屏幕分享
            if (VideoManager.hasActiveVideo()) {
                //在视频中，需要先关闭前面的视频
                AppUtils.showToast(R.string.chat_room_share_screen_is_refuse_when_start_viedo);
                return;
            }
        } else {
            //切换无法开启视频
            AppUtils.showToast(R.string.chat_room_share_screen_num_limit);
            return;
        }
        // The request is sent only when newTransaction reports the key is not already pending, so
        // a second tap within the 15 seconds does not send a second request.
        if (!TransactionManager.newTransaction("key_start_share_screen", null, 15 * 1000L,
                new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object extra, Object data) {
                        // Null data or a session that is not valid leaves everything unchanged; a
                        // valid one starts the session, marks a switch in progress and asks for
                        // screen-capture permission, whose result comes back through
                        // onActivityResult.
                        if (data != null) {
                            shareSession = (VideoCaptureInfo) data;
                            if (shareSession.isValid()) {
                                VideoManager.startVideoSession(shareSession);
                                VideoStateHelper.setVideoSwitching(true);
                                LMVideoMgr.getInstance().tryCaptureScreen(activity, VideoManager.getSessionListener());
                            }
                        }
                    }

                    @Override
                    public void onTransactionTimeout(Object extra) {
                        // With no reply within 15 seconds, a stop request is sent for the current
                        // user.
                        sendStopShare(MasterManager.getMasterId());
                    }
                }).isRepeated()) {
            ChatRoomRequest.startScreenVideoCapture();
        }
    }

    /**
     * RESULT_OK starts the countdown only if the current user's video is on, and otherwise shows
     * the cancel toast; RESULT_CANCELED sends a stop request; any other result code is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
                countdown = 3;
                handler.post(new CountdownTask(activity, requestCode, resultCode, data));
            } else {
                AppUtils.showToast(R.string.chat_room_share_screen_is_cancel);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            sendStopShare(MasterManager.getMasterId());
        }
    }

    /**
     * Holds the activity result until the countdown ends; the activity is held weakly, so if it
     * has been collected by then, startCapture receives null and does nothing.
     */
    private class CountdownTask implements Runnable {

        private WeakReference<Activity> activityRef;
        private Intent data;
        private int requestCode;
        private int resultCode;

        CountdownTask(Activity activity, int requestCode, int resultCode, Intent data) {
            activityRef = new WeakReference<>(activity);
            this.data = data;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            // With countdown set to 3, the runs show "3", "2" and "1" one second apart; the fourth
            // run, about three seconds after the first, finds 0 and starts capture. The room stays
            // hidden throughout.
            if (countdown > 0) {
                ChatRoomManager.setHidden(true);
                callback.showCountdown(String.valueOf(countdown));
                countdown--;
                handler.postDelayed(this, 1000);
            } else {
                callback.hideCountdown();
                callback.onShareStarted();
                ChatRoomManager.setHidden(false);
                startCapture(activityRef.get(), requestCode, resultCode, data);
            }
        }
    }

    /**
     * Checks again whether the current user's video is on, because that can change during the
     * countdown.
     */
    private void startCapture(Activity activity, int requestType, int requestCode, Intent data) {
        if (activity != null) {
            if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
                AudioPlayerManager.getInstance().stopPlayback();
                ChatRoomManager.sendCommandIfAllowed(true);
                // Captures at 25 frames per second, with hardware encoding when the session's flag
                // is 1, and with bitrate and resolution taken from shareSession.
                LMVideoMgr.getInstance().startCaptureScreen(requestType, requestCode, data, shareSession.getBitrate(), 25, activity, shareSession.getHardEncode() == 1, shareSession.getResolutionType());
            } else {
                AppUtils.showToast(R.string.chat_room_share_screen_is_cancel);
            }
        }
    }

    private void sendStopShare(int userId) {
        ChatRoomRequest.stopScreenVideoCapture(userId);
    }

    /**
     * Reverses startScreenShare and startCapture: it clears the switching flag, sends the command
     * with false, stops capture and the session, then tells the callback.
     */
    private void stopShare(Context context) {
        VideoStateHelper.setVideoSwitching(false);
        ChatRoomManager.sendCommandIfAllowed(false);
        LMVideoMgr.getInstance().stopVideoCapture(context);
        VideoManager.stopVideoSessionNow();
        callback.onShareEnded();
    }

    private void requestWatch(int userId) {
        // As in startScreenShare, an active video blocks the invite, but during a switch the check
        // is skipped.
        if (!VideoStateHelper.isVideoSwitching()) {
            //优先判断大的外面是否在视频中,外面需要关闭视频才能进行屏幕分享
            if (VideoManager.hasActiveVideo()) {
                //在视频中，需要先关闭前面的视频
                AppUtils.showToast(R.string.chat_room_share_screen_is_refuse_when_start_viedo);
                return;
            }
        }
        MemberInfo member = ChatRoomManager.getMember(userId);
        if (member != null) {
            // Sends the invite mode as 2 when the member's speak permission is pending and 1
            // otherwise; if the member is not found, nothing is sent.
            ChatRoomRequest.screenVideoInvite(userId, member.isSpeakAllowedPending() ? 2 : 1);
        }
    }

    private void showInviteDialog(Context context, int invitedUserId, int inviterId) {
        // Only the invited user sees the dialog; confirming calls confirmInvite, which shows the
        // share prompt, and the cancel button has no listener.
        if (invitedUserId == MasterManager.getMasterId()) {
            inviteDialog = DialogUtil.showShareTextDialog(context, "", context.getString(R.string.chat_room_share_screen_invate_message),
                    context.getString(R.string.chat_room_share_screen_start_at_once),
                    context.getString(R.string.common_cancel),
                    (dialog, which) -> confirmInvite(dialog, which),
                    null);
        }
    }

    private static void confirmInvite(DialogInterface dialogInterface, int which) {
        LiveVideoHelper.showShareScreenPrompt();
    }

    private void showInviteCanceled(Context context, int invitedUserId, int nickId) {
        if (invitedUserId == MasterManager.getMasterId()) {
            // Closes any invitation dialog still held; a nonzero second id adds a prompt whose
            // text is built from that id.
            if (inviteDialog != null) {
                inviteDialog.dismiss();
            }
            if (nickId != 0) {
                DialogUtil.showPromptDialog(context,
                        context.getString(R.string.bubble_simple_tips),
                        RoomUIManager.formatManagerNotice(nickId, R.string.chat_room_share_screen_invated_canceled),
                        context.getString(R.string.chat_room_share_screen_invated_canceled_ok));
            }
        }

    }

    private void toggleShare(Context context, int userId, int inviterId) {
        // Four cases. Tapping yourself asks to stop your own share. If the user is in video and
        // you are the owner, or an admin and the user is not the owner, you are asked to stop that
        // user's share. Otherwise, if the user is in video, only the local display stops and the
        // member is marked as sharing. If the user is not in video, a switch is marked, the
        // callback is told and the member is marked as not sharing. For example, an admin tapping
        // the owner while the owner is in video gets the third case.
        if (userId == MasterManager.getMasterId()) {
            showConfirmDialog(context, userId,
                    context.getString(R.string.chat_room_share_screen_stop_self_dialog));
        } else if (VideoManager.isUserInVideo(userId)
                && (ChatRoomManager.isOwner(MasterManager.getMasterId())
                || (ChatRoomManager.isAdmin(MasterManager.getMasterId())
                && userId != inviterId))) {
            showConfirmDialog(context, userId, context.getString(R.string.chat_room_share_screen_stop_user_dialog));
        } else if (VideoManager.isUserInVideo(userId)) {
            VideoManager.stopVideoDisplay(userId);
            VideoStateHelper.setVideoSwitching(false);
            MemberInfo member = ChatRoomManager.getMember(userId);
            if (member != null)
                member.setSharingVideo(true);
        } else {
            VideoStateHelper.setVideoSwitching(true);
            callback.onUserStopped(userId);
            MemberInfo member = ChatRoomManager.getMember(userId);
            if (member != null)
                member.setSharingVideo(false);
        }
    }

    private void showConfirmDialog(Context context, int userId, String message) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(message);
        // Only OK sends the stop request for the user; cancel just closes the dialog.
        builder.setPositiveButton(R.string.common_ok,
                (dialog, which) -> confirmStopShare(userId, dialog, which));
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    private void confirmStopShare(int userId, DialogInterface dialog, int which) {
        sendStopShare(userId);
    }

    private void handleShareInvite(Context context, int userId, int inviterId) {
        // The invited user sees the invitation dialog; when the current user is the owner, an
        // invite is sent to that user; anyone else gets a toast.
        if (userId == MasterManager.getMasterId()) {
            showInviteDialog(context, userId, inviterId);
        } else if (MasterManager.getMasterId() == inviterId) {
            requestWatch(userId);
        } else {
            AppUtils.showToast(R.string.chat_room_share_screen_invite_toast);
        }
    }

}
