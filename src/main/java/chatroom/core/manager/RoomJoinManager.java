/*
 * Runs the client side of joining a chat room from an Activity that also implements WaitingUi. A
 * join request first passes a network check and, for the user's own room, a microphone permission
 * check. It then loads the room's online properties and checks for anything that blocks joining,
 * such as a single match, a call, a match game, a werewolf join or a provider. Only after that
 * does it hand the request to ChatRoomHelper.joinRoom. The outcome comes back as MessageProxy
 * message 40120003 to the JoinResultHandler held in the static joinHandler. That handler opens the
 * room on success, or maps the failure code to toasts and dialogs. Which set of failure dialogs is
 * used depends on the shared ChatRoomManager reconnecting flag, which each entry point sets or
 * clears before joining.
 */
package chatroom.core.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RandomRoomInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.widget.EnterPwdDialog;
import chatroom.invite.selection.InviteSelection;
import chatroom.musicroom.widget.ChatJoinRoomAlertDialog;
import chatroom.musicroom.widget.EnterIntoAlertDialog;
import chatroom.record.manager.RoomRecordManager;
import chatroom.roomlist.manage.RoomListManager;
import common.access.ProviderRegistry;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.ui.WaitingUi;
import common.util.OperationGuard;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.debug.NetworkDiagnosticsUI;
import common.ui.BaseActivity;
import common.widget.TimerText;

import friend.manager.FriendManager2;
import group.GroupChatUI;
import group.chat.GroupJoinManager;
import group.chat.GroupManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import login.LoginDialogUI;
import werewolf.event.WerewolfManager;

/**
 * Every member is static, so all screens share one pending result handler and the ChatRoomManager
 * flags; a second join started before the first result arrives replaces the first attempt's
 * handler.
 */
public class RoomJoinManager {

    /**
     * Each join attempt unregisters the previous value, stores a fresh JoinResultHandler here and
     * registers it. The handler sets this back to null after it has handled a 40120003 result.
     */
    private static Handler joinHandler;
    /**
     * Requested only when the user joins a room whose id equals their own id, with a room type
     * other than 1, and microphone access is not yet granted.
     */
    private static String[] recordPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * False for a null room or an activity that is not a WaitingUi. Otherwise the result is the
     * negation of showNetworkUnavailableIfNeed, so ready means that call returned false.
     */
    private static boolean isNetworkReady(Activity activity, RoomInfo2 roomInfo) {
        if (roomInfo == null || !(activity instanceof WaitingUi)) {
            return false;
        }
        return !((WaitingUi) activity).showNetworkUnavailableIfNeed();
    }

    /**
     * Clearing the reconnecting flag first means a failed join from this path is routed to
     * handleJoinFailure, not to the reconnect-style showJoinErrorDialog.
     */
    public static void requestJoinRoom(final Activity activity, final JoinRoom joinRoom) {
        ChatRoomManager.setReconnecting(false);
        // Later steps cast the activity to WaitingUi without checking, so any other activity type
        // ends the request here.
        if (!isNetworkReady(activity, joinRoom.getRoom()) || !(activity instanceof WaitingUi)) {
            return;
        }

        // Wrapped in a Runnable so the same continuation can run at once, or later from the
        // permission callback once access is granted.
        Runnable checkAndJoinRunnable = () -> loadRoomInfo(activity, joinRoom);

        // The user's own room shares the user's id. For example, with master id 1001, a JoinRoom
        // for room 1001 counts as the user's own room.
        boolean isMyRoom = joinRoom.getRoomId() == MasterManager.getMasterId();
        // Room type 1 is exempt from the microphone check; the second mode in the entry dialogs
        // sets exactly this type before calling back in here.
        if (isMyRoom && joinRoom.getRoomType() != 1) {
            if (ContextCompat.checkSelfPermission(AppUtils.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The activity must also be a FragmentActivity here, or the cast throws.
                PermissionHelper.getInstance().requestEachPermissions((FragmentActivity) activity,
                        recordPermissions, new PermissionResultListener() {
                            @Override
                            public void onGranted(String permission) {
                                // Permission granted: continue into the room property load exactly
                                // as the no-prompt path would.
                                checkAndJoinRunnable.run();
                            }

                            @Override
                            public void onDenied(String permission) {
                                // Denial never reaches the join; it only shows the rationale
                                // dialog on the UI thread.
                                Dispatcher.runOnUiThread(() -> showRecordPermissionRationale(activity));
                            }

                            @Override
                            public void onRationaleNeeded(String tag) {
                            }

                        });
                // Returning here keeps the join from starting before the user answers the
                // permission prompt.
                return;
            }
        }

        checkAndJoinRunnable.run();
    }

    /**
     * Asks RoomListManager for the room's properties with the flag set to true; the callback
     * carries a success flag and the loaded RoomOnlineInfo, which may be null.
     */
    private static void loadRoomInfo(Activity activity, JoinRoom joinRoom) {
        final WaitingUi waitingUi = (WaitingUi) activity;
        RoomListManager.loadRoomProperty(joinRoom.getRoomId(), true, (loadOk, onlineInfo) -> onRoomInfoLoaded(activity, waitingUi, joinRoom, loadOk, onlineInfo));
    }

    private static void onRoomInfoLoaded(Activity activity, WaitingUi waitingUi, JoinRoom joinRoom, boolean loadOk, RoomOnlineInfo onlineInfo) {
        // This checks the app's current foreground activity, not the passed one, so a result
        // arriving after the user has left the app is dropped.
        if (!ActivityHelper.isActivityRunning(AppUtils.getCurrentActivity())) {
            return;
        }
        // The load callback may arrive off the UI thread, so dialog and toast work is moved onto
        // the activity's UI thread.
        activity.runOnUiThread(() -> handleRoomInfo(waitingUi, onlineInfo, joinRoom, activity));
    }

    /**
     * Splits on whether the loaded room is open. An open room gets the full blocking checks; a
     * closed room is either rejoined (the user's own room) or reported as shut down (anyone else's
     * room).
     */
    private static void handleRoomInfo(WaitingUi waitingUi, RoomOnlineInfo onlineInfo, JoinRoom joinRoom, Activity activity) {
        waitingUi.dismissWaitingDialog();

        if (onlineInfo != null && onlineInfo.isOpen()) {
            // 房间在线.
            joinRoom.getRoom().setLimitType(onlineInfo.getLimitType());
            joinRoom.getRoom().setRoomType(onlineInfo.getRoomType());

            checkAndJoinRoom(activity, joinRoom);
        } else {
            // A closed room that belongs to the user runs a subset of checkBlockingStates inline
            // on the UI thread. It checks single match, call and match game, with no werewolf or
            // provider check, and each failure ends in a toast.
            if (joinRoom.getRoomId() == MasterManager.getMasterId()) {
                if (SingleMatchManager.isMatching()) {
                    AppUtils.showToast(R.string.single_matching_prompt);
                    return;
                }
                
                if (CallManager.isCallActive()) {
                    AppUtils.showToast(R.string.common_toast_calling_not_operate);
                    return;
                }
                
                if (MatchGameManager.isSupported()) {
                    AppUtils.showToast(R.string.common_toast_random_match_not_operate);
                    return;
                }
                
                InviteSelection.reset();
                
                // When OperationGuard reports calling as blocked, the attempt ends quietly after
                // dismissing the waiting dialog, with no toast.
                if (OperationGuard.isCallingBlocked()) {
                    waitingUi.dismissWaitingDialog();
                    return;
                }

                // Join type 26 skips the switch prompt. For any other type, being already inside
                // the same valid room simply reopens its screen instead of rejoining.
                if (ChatRoomManager.isSingleMatchBlocked() && joinRoom.getJoinType() != 26) {
                    if (ChatRoomManager.getRoomInfo() != null && ChatRoomManager.getRoomInfo().isValid() && ChatRoomManager.getRoomInfo().getRoomId() == joinRoom.getRoomId()) {
                        RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
                        return;
                    }

                    // switchFlag true means that confirming stores the request as the pending
                    // invite and exits the current room, rather than joining straight away.
                    showSwitchRoomDialog(activity, joinRoom, true);
                    return;
                }

                // Join type 26 leaves the current room first and joins with the random flag set.
                // Other types join with no password and the flag cleared.
                if (joinRoom.getJoinType() == 26) {
                    ChatRoomManagers.onLeaveRoom();
                    joinWithPassword(activity, joinRoom, "", true);
                } else {
                    joinWithPassword(activity, joinRoom, "", false);
                }
            } else {
                // For someone else's closed room, both buttons drop the room from the list and
                // send 40120017 and 40120069; only the positive one also opens the offline info
                // screen.
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_shutdown_normal);
                builder.setPositiveButton(R.string.chat_room_shutdown_view_info, (dialog, which) -> onViewShutdownInfo(activity, joinRoom, dialog, which));
                builder.setNegativeButton(R.string.common_i_known, (dialog, which) -> onAckShutdown(joinRoom, dialog, which));
                builder.create().show();
            }
        }
    }

    /**
     * The room id is narrowed to int for both the offline screen and message 40120069, so ids
     * outside int range wrap.
     */
    private static void onViewShutdownInfo(Activity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        RoomOfflineInfoUI.start(activity, (int) joinRoom.getRoomId());
        RoomListManager.removeRoom(joinRoom.getRoomId());
        MessageProxy.sendMessage(40120017, -1, true);
        MessageProxy.sendMessage(40120069, (int) joinRoom.getRoomId());
    }

    /**
     * Same clean-up as onViewShutdownInfo, without opening the offline info screen.
     */
    private static void onAckShutdown(JoinRoom joinRoom, DialogInterface dialog, int which) {
        RoomListManager.removeRoom(joinRoom.getRoomId());
        MessageProxy.sendMessage(40120017, -1, true);
        MessageProxy.sendMessage(40120069, (int) joinRoom.getRoomId());
    }

    /**
     * Public entry for a room already known to be open; joinRandomRoom also calls it directly,
     * skipping the property load.
     */
    public static void checkAndJoinRoom(Activity activity, JoinRoom joinRoom) {
        if (!isNetworkReady(activity, joinRoom.getRoom())) {
            return;
        }

        final WaitingUi waitingUi = (WaitingUi) activity;
        // The blocking checks run on Dispatcher's common thread; each branch that needs UI posts
        // its feedback back through Dispatcher.runOnUiThread.
        Dispatcher.runOnCommonThread(() -> checkBlockingStates(waitingUi, joinRoom, activity));
    }

    /**
     * The checks run in order and the first match wins: single match, active call, match game,
     * werewolf join, provider with order 3, then the switch-room case. Only when none applies is
     * the invite selection reset and the join sent.
     */
    private static void checkBlockingStates(WaitingUi waitingUi, JoinRoom joinRoom, Activity activity) {
        if (SingleMatchManager.isMatching()) {
            Dispatcher.runOnUiThread(() -> showSingleMatchingToast(waitingUi));
            return;
        }
        if (CallManager.isCallActive()) {
            Dispatcher.runOnUiThread(() -> showCallingToast(waitingUi));
            return;
        }
        if (MatchGameManager.isSupported()) {
            Dispatcher.runOnUiThread(() -> showRandomMatchToast(waitingUi));
            return;
        }
        if (WerewolfManager.isJoining()) {
            Dispatcher.runOnUiThread(() -> showWerewolfToast(waitingUi));
            return;
        }
        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        // Blocks only when the provider found has order 3 and also reports itself available; a
        // null provider or any other order lets the join continue.
        if (provider != null && provider.getOrder() == 3 && provider.isAvailable()) {
            Dispatcher.runOnUiThread(() -> showValbeVoToast(waitingUi));
            return;
        }
        // Being in the single-match-blocked state with a join type other than 26 turns the join
        // into a reopen-or-switch decision on the UI thread.
        if (ChatRoomManager.isSingleMatchBlocked() && joinRoom.getJoinType() != 26) {
            Dispatcher.runOnUiThread(() -> joinOrSwitchRoom(activity, joinRoom));
            return;
        }

        InviteSelection.reset();

        // Unlike the closed-own-room path, join type 26 here sets the random flag without calling
        // onLeaveRoom first.
        if (joinRoom.getJoinType() == 26) {
            joinWithPassword(activity, joinRoom, "", true);
        } else {
            joinWithPassword(activity, joinRoom, "", false);
        }
    }

    /**
     * Each show*Toast helper dismisses the waiting dialog before the toast, so the spinner does
     * not stay up after a blocked join.
     */
    private static void showSingleMatchingToast(WaitingUi waitingUi) {
        waitingUi.dismissWaitingDialog();
        AppUtils.showToast(R.string.single_matching_prompt);
    }

    private static void showCallingToast(WaitingUi waitingUi) {
        waitingUi.dismissWaitingDialog();
        AppUtils.showToast(R.string.common_toast_calling_not_operate);
    }

    private static void showRandomMatchToast(WaitingUi waitingUi) {
        waitingUi.dismissWaitingDialog();
        AppUtils.showToast(R.string.common_toast_random_match_not_operate);
    }

    private static void showWerewolfToast(WaitingUi waitingUi) {
        waitingUi.dismissWaitingDialog();
        AppUtils.showToast(R.string.werewolf_in_room_tips);
    }

    /**
     * Feedback for the provider check, the case where the available provider has order 3.
     */
    private static void showValbeVoToast(WaitingUi waitingUi) {
        waitingUi.dismissWaitingDialog();
        AppUtils.showToast(R.string.draw_guess_in_room_tips);
    }

    /**
     * If the current valid room is the target, its screen is reopened. Otherwise the switch dialog
     * is shown with switchFlag false, so confirming leaves the current room and joins the new one
     * directly.
     */
    private static void joinOrSwitchRoom(Activity activity, JoinRoom joinRoom) {
        ((WaitingUi) activity).dismissWaitingDialog();
        if (ChatRoomManager.getRoomInfo() != null && ChatRoomManager.getRoomInfo().isValid() && ChatRoomManager.getRoomInfo().getRoomId() == joinRoom.getRoomId()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
            return;
        }

        showSwitchRoomDialog(activity, joinRoom, false);
    }

    /**
     * Setting reconnecting to true sends any failure to showJoinErrorDialog instead of
     * handleJoinFailure. This path joins with the random flag and shows no waiting dialog.
     */
    public static void createRoom(Activity activity, JoinRoom joinRoom) {
        ChatRoomManager.setReconnecting(true);

        unregisterAndJoin(activity, joinRoom, "", true);
    }

    /**
     * Requests a random room id through a per-user transaction with a 15000 ms timeout. The reply
     * decides between joining the returned room and creating it; a timeout does nothing.
     */
    public static void joinRandomRoom(final Activity activity, int category, int subType, int option) {
        // Scopes the transaction to the user. For example, master id 1001 gives the key
        // "getRandomRoomId_1001".
        final String key = "getRandomRoomId_" + MasterManager.getMasterId();
        // 事务未重复时才发起请求.
        if (!TransactionManager.newTransaction(key, MasterManager.getMaster(), 15000L,
                new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object transactionKey, Object result) {
                        RandomRoomInfo roomInfo = (RandomRoomInfo) result;
                        // Only a reply tied to this exact key object and carrying a non-null
                        // RandomRoomInfo is acted on.
                        if (transactionKey == key && roomInfo != null) {
                            JoinRoom joinRoom = new JoinRoom(roomInfo.getRoomId(), roomInfo.getJoinType());
                            // States 4 and 5 go through createRoom; every other state is treated
                            // as joinable and goes through checkAndJoinRoom.
                            if (roomInfo.getState() != 4 && roomInfo.getState() != 5) {
                                checkAndJoinRoom(activity, joinRoom);
                            } else {
                                createRoom(activity, joinRoom);
                            }
                        }
                    }

                    @Override
                    public void onTransactionCreated(Object transactionKey, boolean created) {
                    }

                    @Override
                    public void onTransactionTimeout(Object transactionKey) {
                    }
                }).isRepeated()) {
            // The request is sent only when the transaction is new. A second call while one is
            // pending finds it repeated and sends nothing.
            ChatRoomRequest.getRandomRoomId(category, subType, option);
        }
    }

    /**
     * Holds the activity weakly, so a join still waiting for its result does not keep a closed
     * activity alive. It listens for 40120003, which carries the join result, and 40120295, which
     * only closes the waiting dialog.
     */
    private static class JoinResultHandler extends Handler {
        private WeakReference<Activity> activityRef;
        private JoinRoom roomInfo;

        public JoinResultHandler(Activity activity, JoinRoom roomInfo) {
            activityRef = new WeakReference<>(activity);
            this.roomInfo = roomInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            // For 40120003, arg1 is the result code, arg2 the extras (the room owner id for code
            // 29), and obj an optional payload such as the seconds left for code 29.
            if (msg.what == 40120003) {
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    // If the activity has been collected, the message is dropped and the handler
                    // stays registered.
                    if (activity == null)
                        return;
                    if (activity instanceof WaitingUi) {
                        ((WaitingUi) activity).dismissWaitingDialog();
                    }
                    onJoinResult(activity, msg.arg1, msg.arg2, msg.obj);

                    // After one result the handler unregisters itself, clears the static field and
                    // drops its reference. Any later message reaching it finds activityRef null
                    // and does nothing.
                    MessageProxy.unregister(40120003, this);
                    joinHandler = null;
                    activityRef.clear();
                    activityRef = null;
                    return;
                }
            }

            // 40120295 only closes the waiting dialog and stops listening for that message; the
            // handler keeps waiting for 40120003.
            if (msg.what == 40120295) {
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    if (activity instanceof WaitingUi) {
                        ((WaitingUi) activity).dismissWaitingDialog();
                    }
                    MessageProxy.unregister(40120295, this);
                    return;
                }
            }
        }

        /**
         * Result 0 opens the room held by ChatRoomManager. Any other code goes to
         * showJoinErrorDialog when reconnecting is set, or to handleJoinFailure with no preset
         * tip, after which reconnecting is cleared.
         */
        private void onJoinResult(Activity activity, int result, int extras, Object obj) {
            ChatRoomManager.logRoom("join room result:" + result);
            final WaitingUi waitingUi = (WaitingUi) activity;
            if (result == 0) {
                ChatRoomManager.logRoom("join room success, ready jump to RoomFrameworkUI");
                // The activity must be a BaseActivity here, or the cast throws.
                ChatRoomManagers.getDecorManager().showSwitchRoomToast((BaseActivity) activity);

                if (activity != null) {
                    RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
                }

            } else {

                // Reconnecting is set by createRoom and cleared by requestJoinRoom, which decides
                // which set of failure messages the user sees.
                if (ChatRoomManager.isReconnecting()) {
                    showJoinErrorDialog(activity, result, extras);
                } else {
                    handleJoinFailure(activity, result, roomInfo, -1, extras, obj);

                    ChatRoomManager.setReconnecting(false);
                }
            }
        }

    }

    /**
     * When run, shows the new-style joining dialog on the referenced activity, which must be a
     * WaitingUi; it does nothing while activityRef is null.
     */
    public static class JoiningDialogTask implements Runnable {
        private WeakReference<Activity> activityRef;

        @Override
        public void run() {
            if (activityRef != null) {
                ((WaitingUi)activityRef.get()).showFlyWaitingDialog(R.string.chat_room_joining_new, 0);
            }
        }
    }

    private static JoiningDialogTask pendingTask;

    /**
     * Joins without a waiting dialog. The previous handler is unregistered before the new one is
     * created, so an older attempt cannot consume this attempt's result.
     */
    private static void unregisterAndJoin(Activity activity, JoinRoom joinRoom, String pwd, boolean isRandomJoin) {
        // 先清空上一次的注册.
        MessageProxy.unregister(40120003, joinHandler);
        Dispatcher.runOnUiThread(() -> joinRoomWithHandler(activity, joinRoom, pwd, isRandomJoin));
    }

    /**
     * Registration happens before ChatRoomHelper.joinRoom so a fast reply cannot arrive while
     * nothing is listening. The Handler is built inside the posted task, so it binds to the looper
     * of the thread that task runs on.
     */
    private static void joinRoomWithHandler(Activity activity, JoinRoom joinRoom, String pwd, boolean isRandomJoin) {
        joinHandler = new JoinResultHandler(activity, joinRoom);
        MessageProxy.register(40120003, joinHandler);
        MessageProxy.register(40120295, joinHandler);
        ChatRoomHelper.joinRoom(joinRoom, pwd, isRandomJoin);
    }

    /**
     * pwd is passed through unchanged. It is empty on the normal paths and an MD5 hash when it
     * comes from the password dialog; a null activity ends the call.
     */
    private static void joinWithPassword(Activity activity, JoinRoom joinRoom, String pwd, boolean isRandomJoin) {
        AppLogger.i("joinWithPassword");

        if (activity == null) {
            return;
        }

        // The stale handler is removed right away, and the new one is only created inside the
        // UI-thread task that follows.
        MessageProxy.unregister(40120003, joinHandler);
        Dispatcher.runOnUiThread(() -> joinRoomWithWaitingDialog(activity, joinRoom, pwd, isRandomJoin));
    }

    /**
     * The handler is registered and the waiting dialog shown before the request is sent;
     * JoinResultHandler dismisses the dialog when a result or 40120295 arrives.
     */
    private static void joinRoomWithWaitingDialog(Activity activity, JoinRoom joinRoom, String pwd, boolean isRandomJoin) {
        joinHandler = new JoinResultHandler(activity, joinRoom);
        MessageProxy.register(40120003, joinHandler);
        MessageProxy.register(40120295, joinHandler);
        if (activity instanceof WaitingUi) {
            ((WaitingUi) activity).showFlyWaitingDialog(R.string.chat_room_joining, 0);
        }
        ((WaitingUi)activity).showFlyWaitingDialog(R.string.chat_room_joining_new, 0);
        ChatRoomHelper.joinRoom(joinRoom, pwd, isRandomJoin);
    }

    /**
     * Not cancelable by back or outside touch, so the user must press the button to close it.
     */
    private static void showPasswordError(Activity activity) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_pwd_error);
        builder.setPositiveButton(R.string.common_i_known, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * User id 0 opens the login dialog instead of asking for a password. No current activity means
     * nothing is shown.
     */
    private static void showPasswordInput(Activity activity, JoinRoom joinRoom) {
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(activity);
            return;
        }

        if (AppUtils.getCurrentActivity() == null) {
            return;
        }

        EnterPwdDialog dialog = new EnterPwdDialog(activity);
        dialog.setListener(pwd -> joinWithEnteredPassword(activity, joinRoom, pwd));
        dialog.show();
        // Focuses the password field and raises the soft keyboard once the dialog is visible.
        ActivityHelper.showSoftInput(activity, dialog.focusPwdEditText());
    }

    private static void joinWithEnteredPassword(Activity activity, JoinRoom joinRoom, String pwd) {
        // The typed password is hashed with MD5 before the join, and the random flag stays off.
        joinWithPassword(activity, joinRoom, MD5Util.getMD5(pwd), false);
    }

    /**
     * Result codes 7 and 8 land here. For the user's own room, the positive button starts the mode
     * choice again through dispatchJoin. For another user's room it offers the offline info
     * screen. Both dialogs drop the room from the list on dismissal.
     */
    private static void showRoomNotFound(final Activity activity, final JoinRoom joinRoom) {
        if (activity == null) {
            return;
        }

        if (joinRoom.getRoomId() == MasterManager.getMasterId()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_my_room_not_found);
            builder.setPositiveButton(R.string.chat_room_create_now_1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity must be a BaseActivity for dispatchJoin, or the cast throws.
                    dispatchJoin((BaseActivity) activity, joinRoom);
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomListManager.removeRoom(joinRoom.getRoomId());
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.create().show();
        } else {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_other_room_not_found);
            builder.setPositiveButton(R.string.chat_room_shutdown_view_info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomOfflineInfoUI.start(activity, (int) joinRoom.getRoomId());
                    RoomListManager.removeRoom(joinRoom.getRoomId());
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.setNegativeButton(R.string.common_i_known, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomListManager.removeRoom(joinRoom.getRoomId());
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Code 60 lands here. The dialog has only a negative button, which sends 40120033 and 40120016
     * before closing.
     */
    private static void showBlacklistForOwner(final Activity activity) {
        if (activity == null) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_join_failed_blacklist_for_owner);

        builder.setNegativeButton(R.string.common_i_known, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageProxy.sendEmptyMessage(40120033);
                MessageProxy.sendEmptyMessage(40120016);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Code 29 lands here. The text depends on whether roomOwnerId equals the user's id; secondLeft
     * drives a countdown that is hidden when it is zero or negative.
     */
    private static void showSysForbidDialog(Activity activity, int roomOwnerId, int secondLeft) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }

        boolean isRoomOwner = roomOwnerId == MasterManager.getMasterId();

        // Inflated with a light theme wrapper around the activity so the custom view is themed
        // independently of the activity's theme.
        View contentView = View.inflate(ViewCompat.getLightContextThemeWrapper(activity), R.layout.view_sys_forbid_dialog, null);
        TextView textView = contentView.findViewById(R.id.tip);
        textView.setText(isRoomOwner ? R.string.chat_room_in_sys_blacklist_by_create : R.string.chat_room_in_sys_blacklist_by_join);
        // The countdown view id comes from the torvedor base R class, not the app's R.
        final TimerText timerText = contentView.findViewById(torvedor.base.R.id.time);
        timerText.setOrder(0);
        timerText.setFormat(3);
        timerText.setPrefixSuffix(activity.getString(R.string.chat_room_in_sys_blacklist_time_out), "");
        // For example, secondLeft 90 sets a 90-second maximum duration for the countdown, while 0,
        // the fallback when obj is not an int, hides the timer.
        if (secondLeft > 0) {
            timerText.setMaxDuration(secondLeft);
        } else {
            timerText.setVisibility(View.GONE);
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.common_i_known, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The timer is reset and started in onShow, so the countdown begins when the
                // dialog becomes visible rather than when it is built.
                timerText.reset();
                timerText.resetAndStart();
            }
        });
        alertDialog.show();
    }

    /**
     * The positive button applies to join the group with id when isGroup is true, and otherwise
     * opens the add-friend dialog for id. Callers pass the room id as id.
     */
    private static void showLimitDialog(final Activity activity, String tip, final int positionTipID, final Boolean isGroup, final int id) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(tip);

        builder.setPositiveButton(positionTipID, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isGroup) {// 群聊申请加入群组.
                    GroupJoinManager.joinGroup(activity, id);
                } else {// 好友，添加好友.
                    FriendManager2.showAddFriendDialog(activity, id, 3, false);
                }
            }
        });

        // Only the friend variant offers a neutral group-chat button, and only when the user has
        // already joined a group with that id.
        if (!isGroup) {
            if (GroupManager.isJoined(id)) {
                builder.setNeutralButton(R.string.chat_room_group_chat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupChatUI.start(activity, id);
                    }
                });
            }
        }

        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Used for codes 43 and 44 when the room id differs from the related id, so no apply or
     * add-friend action is offered.
     */
    private static void showLimitRoomDialog(final Activity activity) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_can_not_enter_limit_room);
        builder.setPositiveButton(R.string.common_i_known, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Refused with a toast while the room recorder is in state 2 or 3. On confirm, switchFlag true
     * stores the pending invite and exits the room. switchFlag false sends 40120004 with arg 0 and
     * then leaves and joins on the common thread.
     */
    private static void showSwitchRoomDialog(final Activity activity, final JoinRoom joinRoom, final boolean switchFlag) {
        if (RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return;
        }
        if (activity == null) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_switch_tips);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (switchFlag) {
                    ChatRoomManager.setPendingInvite(joinRoom);
                    ChatRoomRequest.exitChatRoom();
                } else {
                    MessageProxy.sendMessage(40120004, 0);
                    Dispatcher.runOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            // The blocked state is read before onLeaveRoom runs, so the random
                            // flag reflects the state from before leaving.
                            boolean isSwitch = ChatRoomManager.isSingleMatchBlocked();
                            ChatRoomManager.logRoom("click switch, isSwitch = " + isSwitch);
                            ChatRoomManagers.onLeaveRoom();
                            joinWithPassword(activity, joinRoom, "", isSwitch);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        // Back dismisses it, but an outside touch does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    // 加入房间失败提示信息.
    private static void showJoinFailedDialog(final Activity activity, int result) {
        // The failure code is inserted as a string into the generic join-failed text, and the
        // positive button opens the network diagnostics screen.
        if (!ActivityHelper.isActivityRunning(activity))
            return;

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setMessage(String.format(activity.getString(R.string.chat_room_join_failed), String.valueOf(result)));
        builder.setPositiveButton(R.string.chat_room_guide_network_check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetworkDiagnosticsUI.launch(activity);
            }
        });
        builder.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds a JoinRoom whose room id is the user's own id. roomId fills the constructor's second
     * slot, the slot joinRandomRoom fills with a join type. The name comes from the master room
     * info. Always returns true.
     */
    public static boolean enterOwnRoom(BaseActivity baseActivity, int roomId, int relatedId) {
        RoomInfo roomInfo = RoomInfoManager.getMasterRoomInfo();
        final JoinRoom joinRoom = new JoinRoom(MasterManager.getMasterId(), roomId);
        joinRoom.setRelatedId(relatedId);
        joinRoom.setRelatedName("");
        joinRoom.getRoom().setName(roomInfo.getRoomName());
        dispatchJoin(baseActivity, joinRoom);
        return true;
    }

    /**
     * When single-match blocked and inside a room, invites openId to that current room and reopens
     * it. Otherwise it requests a type 0 join of the user's own room and sends the invite for that
     * room right away, without waiting for the join result.
     */
    public static void enterRoomOrSwitch(BaseActivity baseActivity, int roomId, int relatedId, int openId) {
        RoomInfo roomInfo = RoomInfoManager.getMasterRoomInfo();
        final JoinRoom joinRoom = new JoinRoom(MasterManager.getMasterId(), roomId);
        joinRoom.setRelatedId(relatedId);
        joinRoom.setRelatedName("");
        joinRoom.getRoom().setName(roomInfo.getRoomName());
        if (ChatRoomManager.isSingleMatchBlocked()) {
            RoomInfo2 curRoom = ChatRoomManager.getRoomInfo();
            if (curRoom != null) {
                ChatRoomRequest.inviteFriendJoinRoom(curRoom.getRoomId(), curRoom.getName(), 0L, 0, new int[]{openId});
                RoomLauncher.openRoomUi(baseActivity, curRoom);
            }
        } else {
            joinRoom.setRoomType(0);
            requestJoinRoom(baseActivity, joinRoom);
            ChatRoomRequest.inviteFriendJoinRoom(roomInfo.getRoomId(), roomInfo.getRoomName(), 0L, 0, new int[]{openId});
        }
    }

    /**
     * Shows the record-permission rationale after a denial; its dismissal callback does nothing.
     */
    private static void showRecordPermissionRationale(Activity activity) {
        PermissionDialogUtil.getInstance().showRationaleDialog(activity, R.string.permission_denied_dialog_record, RoomJoinManager::onRationaleDismissed);
    }

    private static void onRationaleDismissed(View v, boolean isFinish) {
    }

    /**
     * Reads the blocked state on the common thread, then picks the dialog on the UI thread using
     * that snapshot.
     */
    public static void dispatchJoin(BaseActivity baseActivity, final JoinRoom joinRoom) {
        Dispatcher.runOnCommonThread(() -> checkSwitchState(baseActivity, joinRoom));
    }

    private static void checkSwitchState(BaseActivity baseActivity, JoinRoom joinRoom) {
        boolean isSwitch = ChatRoomManager.isSingleMatchBlocked();
        Dispatcher.runOnUiThread(() -> handleJoinByState(isSwitch, baseActivity, joinRoom));
    }

    /**
     * A switch in progress with the user owning the current room reopens that room; other switch
     * cases either show a mode dialog or send a type 0 join. Outside a switch, join type 44 gets
     * ChatJoinRoomAlertDialog and every other type gets EnterIntoAlertDialog.
     */
    private static void handleJoinByState(boolean isSwitchRoom, BaseActivity baseActivity, final JoinRoom joinRoom) {
        if (isSwitchRoom && ChatRoomManagers.getDecorManager().isRoomSwitching()) {
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                RoomLauncher.openRoomUi(baseActivity, ChatRoomManager.getRoomInfo());
            } else if (joinRoom.getRoom().getOwnerId() == MasterManager.getMasterId() && !ChatRoomManagers.getDecorManager().isRoomSwitching()) {
                if (joinRoom.getJoinType() == 44) {
                    showJoinRoomDialog(baseActivity, joinRoom, true);
                } else {
                    showEnterIntoDialog(baseActivity, joinRoom, true);
                }
            } else {
                joinRoom.setRoomType(0);
                requestJoinRoom(baseActivity, joinRoom);
            }
        } else {
            if (joinRoom.getJoinType() == 44) {
                showJoinRoomDialog(baseActivity, joinRoom, false);
            } else {
                showEnterIntoDialog(baseActivity, joinRoom, false);
            }
        }
    }

    /**
     * Its three buttons map to room types 0, 1 and 2. The dialog is created for the room id
     * narrowed to int.
     */
    public static void showEnterIntoDialog(final BaseActivity activity, final JoinRoom joinRoom, final boolean isSwitchRoom) {
        EnterIntoAlertDialog.Builder builder = new EnterIntoAlertDialog.Builder(activity);
        builder.setCommonRoomListener((dialog, which) -> onEnterModeFirst(activity, joinRoom, dialog, which));

        builder.setMusicRoomListener((dialog, which) -> onEnterModeSecond(activity, joinRoom, dialog, which));

        builder.setAccompanyRoomListener((dialog, which) -> onEnterModeThird(activity, joinRoom, dialog, which));

        final EnterIntoAlertDialog dialog = builder.create((int) joinRoom.getRoomId());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Reopens the current room only when the user is blocked, owns it and it is a normal room.
     * Otherwise it exits the current room if blocked or owner, then requests a type 0 join; the
     * dialog closes either way.
     */
    private static void onEnterModeFirst(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isNormalRoom()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            joinRoom.setRoomType(0);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    private static void onEnterModeSecond(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isPrivateRoomType()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            // Type 1 also skips the microphone check in requestJoinRoom. For example, choosing
            // this mode for one's own room joins without a permission prompt.
            joinRoom.setRoomType(1);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    /**
     * Same shape as the first mode, but it matches a public current room and requests room type 2.
     */
    private static void onEnterModeThird(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isPublicRoom()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            joinRoom.setRoomType(2);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    /**
     * The join-type-44 counterpart of showEnterIntoDialog, with the same button-to-room-type
     * mapping.
     */
    public static void showJoinRoomDialog(final BaseActivity activity, final JoinRoom joinRoom, final boolean isSwitchRoom) {
        ChatJoinRoomAlertDialog.Builder builder = new ChatJoinRoomAlertDialog.Builder(activity);
        builder.setCommonRoomListener((dialog, which) -> onJoinModeFirst(activity, joinRoom, dialog, which));

        builder.setMusicRoomListener((dialog, which) -> onJoinModeSecond(activity, joinRoom, dialog, which));

        builder.setAccompanyRoomListener((dialog, which) -> onJoinModeThird(activity, joinRoom, dialog, which));

        final ChatJoinRoomAlertDialog dialog = builder.create((int) joinRoom.getRoomId());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same decision as onEnterModeFirst: reopen a normal room the user owns while blocked,
     * otherwise exit if needed and join as type 0.
     */
    private static void onJoinModeFirst(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isNormalRoom()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            joinRoom.setRoomType(0);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    /**
     * Reopens only a private-type room the user owns while blocked, otherwise exits if needed and
     * joins as type 1.
     */
    private static void onJoinModeSecond(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isPrivateRoomType()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            joinRoom.setRoomType(1);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    /**
     * Reopens only a public room the user owns while blocked, otherwise exits if needed and joins
     * as type 2.
     */
    private static void onJoinModeThird(BaseActivity activity, JoinRoom joinRoom, DialogInterface dialog, int which) {
        if (ChatRoomManager.isSingleMatchBlocked() && ChatRoomManager.isOwner(MasterManager.getMasterId()) && ChatRoomManager.isPublicRoom()) {
            RoomLauncher.openRoomUi(activity, ChatRoomManager.getRoomInfo());
        } else {
            if (ChatRoomManager.isSingleMatchBlocked() || ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                ChatRoomRequest.exitChatRoom();
            }

            joinRoom.setRoomType(2);
            requestJoinRoom(activity, joinRoom);
        }

        dialog.dismiss();
    }

    // 加入房间错误处理.
    private static void handleJoinFailure(Activity activity, int result, JoinRoom joinRoom, int tipId, int extras, Object obj) {
        // Every call clears the pending invite and sends 40110003 and 40120058 before the code is
        // examined.
        final WaitingUi waitingUi = (WaitingUi) activity;
        ChatRoomManager.setPendingInvite((JoinRoom) null);
        MessageProxy.sendEmptyMessage(40110003);
        MessageProxy.sendEmptyMessage(40120058);

        // Codes 18, 22, 21, 27, 32, 26 and 52 only choose tipId, which is shown as a toast at the
        // end. The other listed codes open their own dialog or toast, and unknown codes fall
        // through to showJoinFailedDialog.
        if (result == 6) {
            ChatRoomHelper.showRecordPermissionDialog(activity, null);
        } else if (result == 7 || result == 8) {
            showRoomNotFound(activity, joinRoom);
        } else if (result == 1020063) {
            waitingUi.showToast(R.string.chat_room_other_room_not_found_random);
        } else if (result == 18) {
            tipId = R.string.chat_room_has_full;
        } else if (result == 22) {
            tipId = R.string.chat_room_join_failed_blacklist;
        } else if (result == 60) {
            showBlacklistForOwner(activity);
        } else if (result == 21) {
            tipId = R.string.chat_room_join_failed_kick_out;
        } else if (result == 27) {
            tipId = R.string.chat_room_client_version_low;
        } else if (result == 32) {
            tipId = R.string.chat_room_none_friend_cannot_join_friend_room;
        } else if (result == 26) {
            tipId = R.string.chat_room_join_failed_not_enough_coin;
        } else if (result == 28) {
            // Code 28: if the room is missing from the list, a placeholder RoomInfo2 with just the
            // id is attached to the JoinRoom. Limit type 1 is recorded, with 40120017 sent only if
            // it changed, before asking for a password.
            RoomInfo2 roomInfo = RoomListManager.findRoom(joinRoom.getRoomId());
            if (roomInfo == null) {
                roomInfo = new RoomInfo2();
                roomInfo.setRoomId(joinRoom.getRoomId());
                joinRoom.setRoom(roomInfo);
            }

            if (roomInfo.getLimitType() != 1) {
                roomInfo.setLimitType(1);
                MessageProxy.sendMessage(40120017, -1, true);
            }
            showPasswordInput(activity, joinRoom);
        } else if (result == 44) {
            // Code 44 offers the group-join action only when the room id equals the related id;
            // the tip is formatted with the related name and limit type 2 is recorded the same way
            // as for 28.
            if (joinRoom.getRoomId() == joinRoom.getRelatedId()) {
                RoomInfo2 roomInfo = RoomListManager.findRoom(joinRoom.getRoomId());
                if (roomInfo == null) {
                    roomInfo = new RoomInfo2();
                    roomInfo.setRoomId(joinRoom.getRoomId());
                    joinRoom.setRoom(roomInfo);
                }

                if (roomInfo.getLimitType() != 2) {
                    roomInfo.setLimitType(2);
                    MessageProxy.sendMessage(40120017, -1, true);
                }

                String tip = AppUtils.getContext().getString(R.string.chat_room_limit_member_tip);
                String tip1 = String.format(Locale.getDefault(), tip, joinRoom.getRelatedName());
                showLimitDialog(activity, tip1, R.string.chat_room_member_apply_member, true, (int) roomInfo.getRoomId());

            } else {
                showLimitRoomDialog(activity);
            }
        } else if (result == 43) {
            // Code 43 mirrors 44 with limit type 3 and an add-friend button instead of group join.
            if (joinRoom.getRoomId() == joinRoom.getRelatedId()) {
                RoomInfo2 roomInfo = RoomListManager.findRoom(joinRoom.getRoomId());
                if (roomInfo == null) {
                    roomInfo = new RoomInfo2();
                    roomInfo.setRoomId(joinRoom.getRoomId());
                    joinRoom.setRoom(roomInfo);
                }

                if (roomInfo.getLimitType() != 3) {
                    roomInfo.setLimitType(3);
                    MessageProxy.sendMessage(40120017, -1, true);
                }

                String tip = AppUtils.getContext().getString(R.string.chat_room_limit_friend_tip);
                String tip1 = String.format(Locale.getDefault(), tip, joinRoom.getRelatedName());
                showLimitDialog(activity, tip1, R.string.profile_friend_menu_add_friend, false, (int) roomInfo.getRoomId());
            } else {
                showLimitRoomDialog(activity);
            }
        } else if (result == 25) {
            showPasswordError(activity);
        } else if (result == 52) {
            // Code 52 records limit type 4 and then shows its tip as a toast.
            RoomInfo2 roomInfo = RoomListManager.findRoom(joinRoom.getRoomId());
            if (roomInfo == null) {
                roomInfo = new RoomInfo2();
                roomInfo.setRoomId(joinRoom.getRoomId());
                joinRoom.setRoom(roomInfo);
            }

            if (roomInfo.getLimitType() != 4) {
                roomInfo.setLimitType(4);
                MessageProxy.sendMessage(40120017, -1, true);
            }

            tipId = R.string.chat_room_not_been_invite;
        } else if (result == 29) {
            // obj should carry the seconds left as an Integer. A null or another type is caught,
            // leaving 0, which hides the countdown.
            int secondLeft = 0;
            try {
                secondLeft = (int) obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            showSysForbidDialog(activity, extras, secondLeft);
        } else if (result == 30 || result == 31) {
            // Codes 30 and 31 and code 1020052 dismiss the waiting dialog themselves before their
            // toast.
            waitingUi.dismissWaitingDialog();
            waitingUi.showToast(R.string.chat_room_create_failed_because_exist_room);
        } else if (result == 1020052) {
            waitingUi.dismissWaitingDialog();
            waitingUi.showToast(R.string.chat_room_client_version_too_low_no_join);
        } else {
            if (activity != null) {
                showJoinFailedDialog(activity, result);
            }
        }
        // Shows the toast only when a branch above replaced the initial -1 and there is an
        // activity to show it on.
        if (tipId != -1 && activity != null) {
            waitingUi.showToast(tipId);
        }
    }

    /**
     * Used on the reconnecting path. Each listed code picks the switch-failed text while
     * reconnecting is still set, otherwise the join-failed text, except code 7, which always uses
     * the close text.
     */
    private static void showJoinErrorDialog(Activity activity, int result, int extras) {
        int msgId = -1;
        String tip = "";

        switch (result) {
            case 22:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_black_list;
                } else {
                    msgId = R.string.chat_room_join_failed_blacklist;
                }

                break;
            case 60:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_black_list;
                } else {
                    msgId = R.string.chat_room_join_failed_blacklist_for_owner;
                }
                break;
            case 29:
                // For code 29 the extras hold the room owner id, so comparing it with the user's
                // id picks the creator or the joiner text.
                boolean isRoomOwner = extras == MasterManager.getMasterId();
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_black_list;
                } else if (isRoomOwner) {
                    msgId = R.string.chat_room_in_sys_blacklist_by_create;
                } else {
                    msgId = R.string.chat_room_in_sys_blacklist_by_join;
                }
                break;
            case 52:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    msgId = R.string.chat_room_not_been_invite;
                }
                break;
            case 7:
                msgId = R.string.chat_room_switch_room_failed_close;
                break;
            case 44:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    msgId = R.string.chat_room_limit_member_tip_1;
                }
                break;
            case 43:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    msgId = R.string.chat_room_limit_friend_tip_1;
                }
                break;
            case 28:
                if (ChatRoomManager.isReconnecting()) {
                    msgId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    msgId = R.string.chat_room_limit_password_tip;
                }

                break;
            default:
                // -1 marks that the formatted tip string is used instead of a resource, with the
                // code inserted into the generic join-failed text.
                msgId = -1;
                tip = String.format(AppUtils.getContext().getString(R.string.chat_room_join_failed), String.valueOf(result));
                break;
        }

        if (activity != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);

            if (msgId == -1) {
                builder.setMessage(tip);
            } else {
                builder.setMessage(msgId);
            }
            // Both buttons act on the current room. Keep on dispatches follow-up messages and
            // clears reconnecting; cancel exits the room.
            builder.setPositiveButton(R.string.common_keep_on, (dialog, which) -> onKeepOnClicked(dialog, which));
            builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> onCancelClicked(dialog, which));
            builder.create().show();
        }
    }

    /**
     * Sends 40120033 and 40120303 when not reconnecting, or 40120309 when reconnecting, then
     * clears the flag so later failures use handleJoinFailure.
     */
    private static void onKeepOnClicked(DialogInterface dialog, int which) {
        if (!ChatRoomManager.isReconnecting()) {
            MessageProxy.sendEmptyMessage(40120033);
            MessageProxy.sendEmptyMessage(40120303);
        } else {
            MessageProxy.sendEmptyMessage(40120309);
        }

        ChatRoomManager.setReconnecting(false);
        dialog.dismiss();
    }

    /**
     * Cancel exits the chat room and sends 40120303; unlike keep on, it leaves the reconnecting
     * flag as it is.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
        ChatRoomRequest.exitChatRoom();
        MessageProxy.sendEmptyMessage(40120303);
        dialog.dismiss();
    }
}
