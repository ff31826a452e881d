/*
 * Receives the call engine's callbacks and routes each one by call type. Most callbacks pass call
 * types 3 and 5 to SingleMatchManager and MatchGameCallManager, and some also ignore type 4. All
 * other calls drive CallManager, the tone player, audio state and app-wide messages. For an
 * incoming call, onPreCallIn may take a partial wake lock, and onCallIn then releases it and opens
 * the call screen. onNewCallUnit copies the engine's call type into CallManager, and
 * onCallCleanUpDone reads it back. A failed or ended call sets a close delay from the fault tone
 * before delayClose runs, and onCallFault can mark a redial that onCallEnd and onCallCleanUpDone
 * check.
 */
package call.callcontrol;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ixtetor.callconvert.CallbackInterface;
import com.obdefen.manger.CallUnit;

import api.cpp.request.AudioControl;
import call.matchgame.controller.MatchGameCallManager;
import call.model.CallState;
import call.singlematch.manager.SingleMatchManager;
import common.audio.AudioPlayerManager;
import common.permission.PermissionDialogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CallListener implements CallbackInterface {

    /**
     * Partial wake lock taken by an accepted onPreCallIn. onCallIn, onCallCleanUpDone, the next
     * onPreCallIn or the 30-second timer releases it, and the field is set back to null after each
     * release.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Timer whose task drops the wake lock after 30 s. The task runs on the Timer's own thread and
     * writes both fields, so releasePartialWakeLock cancels it first.
     */
    private Timer wakeLockTimer = null;

    /**
     * Always returns false. The unit is only logged.
     */
    @Override
    public boolean onBackgroundMode(CallUnit member) {
        CallManager.log("----------onBackgroundMode(), CallUnit:" + member.toString());
        return false;
    }

    @Override
    public void onCallAccept() {
        CallManager.log("----------onCallAccept()");
    }

    /**
     * Stops any tone, unpauses the mic and turns the speaker off for every call type. It then
     * routes by the type stored in CallManager by onNewCallUnit, not by the engine's current type.
     * Ordinary calls drop the wake lock and then either keep state for a pending redial or go back
     * to idle. The closing message code is posted for all types.
     */
    @Override
    public void onCallCleanUpDone() {
        CallManager.log("----------onCallCleanUpDone(), callType::" + CallManager.getCallType());

        CallTonePlayer.getInstance().stopTone();

        AudioControl.setMicPaused(false);
        AudioControl.setSpeakerOn(false);

        MessageProxy.sendMessage(40110016);
        if (CallManager.getCallType() == 3) {
            SingleMatchManager.onCallCleanUpDown();
        } else if (CallManager.getCallType() == 5) {
            MatchGameCallManager.onCallCleanUpDone();
        } else {
            // 释放局部唤醒锁
            releasePartialWakeLock();

            // The redial branch only resets the call state, which suits the retry onCallEnd
            // started through onRedial. Other calls return fully to idle.
            if (CallManager.getInstance().isRedial()) {
                CallManager.getInstance().resetCallState();
            } else {
                CallManager.resetToIdle();
            }
        }

        CallManager.postMessageCode(40120058);
    }

    /**
     * For ordinary calls, any hangupReason other than 1 either starts a redial or plays the fault
     * tone for code 10. The tone plays only if the call had begun talking and is not reconnecting,
     * and the returned length becomes the close delay. Types 3 and 5 return before the audio,
     * network monitor and close calls are reached.
     */
    @Override
    public void onCallEnd(int hangupReason) {
        CallManager.log("----------onCallEnd(), hangupReason:" + hangupReason);

        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onCallEnd(hangupReason);
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            MatchGameCallManager.onCallEnd(hangupReason);
            return;
        }

        // Reason 1 skips both the redial and the fault tone but still reaches the cleanup calls
        // below.
        if (hangupReason != 1) {
            if (CallManager.getInstance().isRedial()) {
                // 进行重拨处理
                CallManager.getInstance().onRedial();
            } else if (CallManager.getInstance().hasTalkBeginOnce() && !CallManager.getInstance().isConnecting()) {
                // 处理失败提示音（延时关闭任务队列）
                int toneDelay = CallTonePlayer.getInstance().handleCallFault(10);
                CallManager.getInstance().setCloseDelay(toneDelay);
            }
        }

        AudioPlayerManager.getInstance().onCallFinished();
        CallManager.getInstance().stopNetMonitor();
        // Runs after setCloseDelay, so any delay from the fault tone is already set when closing
        // starts.
        CallManager.getInstance().delayClose();
    }

    /**
     * Handles one member's failure. Exit reason 0 returns at once, without stopping the network
     * monitor. In a multi-party call it only marks the call as connecting when memberCount drops
     * below 1. In a one-to-one call it reacts to the reason and then hangs up.
     */
    @Override
    public void onCallFault(CallUnit member, int memberCount, boolean isCase) {
        CallManager.log("----------onCallFault(), CallUnit:" + member.toString() + " memberCount:" + memberCount + " isMultiCall:" + isCase);
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onReset();
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            MatchGameCallManager.onCallFault();
            return;
        }

        int exitReason = member.getExitReason();
        if (exitReason == 0) {
            return;
        }
        // 群聊
        if (isCase) {
            // 如果人数不足，进入连接中状态
            if (memberCount < 1) {
                CallManager.getInstance().setConnecting(true);
            }
        }
        // 一对一
        else {
            // Reason 1050023 sets no tone and no UI state here. One second later the dialog is
            // built on the UI thread, and only if the current activity is running, so it is
            // skipped when none is found.
            if (exitReason == 1050023) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = AppUtils.getCurrentActivity();
                                if (ActivityHelper.isActivityRunning(activity)) {
                                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                                    builder.setTitle(R.string.common_prompt);
                                    builder.setMessage(R.string.call_exit_reason_forbid_speak);
                                    builder.setPositiveButton(R.string.common_i_known, null);
                                    builder.create().show();
                                }
                            }
                        });
                    }
                }, 1000);
            } else {
                // 设置失败提示音（延时关闭任务队列）
                int toneDelay = CallTonePlayer.getInstance().handleCallFault(exitReason);
                // The tone length returned for this reason becomes the close delay below. UI state
                // 5 is set before CallManager.onCallFault receives the reason.
                CallManager.getInstance().setCurrentUiState(5);
                CallManager.getInstance().onCallFault(exitReason);
                CallManager.getInstance().setCloseDelay(toneDelay);

                // 特定退出原因时设置重拨
                if (exitReason == 7
                        || exitReason == 9
                        || exitReason == 11) {
                    // Reasons 7, 9 and 11 mark a redial for this member's user id. For example,
                    // reason 9 plays its fault tone, sets UI state 5 and then flags the redial
                    // that onCallEnd checks through isRedial.
                    CallManager.getInstance().setRedial(true, member.getUserID());
                }
            }

            // Both one-to-one branches hang up here, including the 1050023 case, whose dialog only
            // appears a second later.
            CallMgrInterfaceConvert.getInstance().callHangUp();
        }

        // Reached for multi-party and one-to-one faults alike, but not for exit reason 0.
        CallManager.getInstance().stopNetMonitor();
    }

    /**
     * Type 3 answers only when a match can restart and hangs up otherwise. Type 5 lets
     * MatchGameCallManager answer. Other calls first release the wake lock taken in onPreCallIn.
     * They then either hang up on a blacklisted caller or broadcast ACTION_CALL with reason
     * app_incoming, wake the screen with true and open the call screen in mode 3.
     */
    @Override
    public void onCallIn() {
        CallManager.log("----------onCallIn()");

        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.refreshMatching();
            // 判断是否可以进行匹配
            if (SingleMatchManager.canRestartMatch()) {
                CallMgrInterfaceConvert.getInstance().callAnswer();
            } else {
                CallMgrInterfaceConvert.getInstance().callHangUp();
            }
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            MatchGameCallManager.answerCall();
            return;
        }

        // 释放局部唤醒锁
        releasePartialWakeLock();

        if (CallManager.getInstance().isBlacklist()) {
            // 在黑名单中直接挂断
            CallManager.log("caller is blacklisted");
            CallMgrInterfaceConvert.getInstance().callHangUp();
        } else {
            Intent intent = new Intent("ACTION_CALL");
            intent.putExtra("call_reason", "app_incoming");
            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);

            AudioPlayerManager.getInstance().onCallStarting();
            CallManager.getInstance().wakeUpScreen(true);
            CallManager.getInstance().startActivity(3);
        }
    }

    /**
     * Here state is the outgoing call kind: 3 resumes matching and 5 does nothing. Every other
     * value sends the ACTION_CALL broadcast, but only 0 and 1 start audio, wake the screen and
     * open a call screen, in modes 2 and 1. For example, state 2 broadcasts and then falls out of
     * the switch without opening a screen.
     */
    @Override
    public void onCallOut(int state, int status) {
        CallManager.log("----------onCallOut(), callOutType:" + state + " result:" + status);
        if (state == 3) {
            SingleMatchManager.resumeMatching();
            return;
        } else if (state == 5) {
            return;
        }

        Intent intent = new Intent("ACTION_CALL");
        intent.putExtra("call_reason", "app_outgoing");
        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);

        switch (state) {
            case 0:
                AudioPlayerManager.getInstance().onCallStarting();
                CallManager.getInstance().wakeUpScreen(false);
                CallManager.getInstance().startActivity(2);
                break;

            case 1:
                AudioPlayerManager.getInstance().onCallStarting();
                CallManager.getInstance().wakeUpScreen(false);
                CallManager.getInstance().startActivity(1);
                break;
        }
    }

    /**
     * Ignores call types 3, 4 and 5 and null members. Otherwise it removes the member from
     * CallManager's cache by wrapping it in a new CallState, so removal depends on how CallManager
     * matches CallState objects.
     */
    @Override
    public void onCallUnitLeave(CallUnit member) {
        CallManager.log("----------onCallUnitLeave(), CallUnit:" + member);
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            // 屏蔽其他回调
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 4) {
            // 屏蔽其他回调
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            // 匹配游戏，屏蔽其他回调
            return;
        }

        if (member == null) {
            return;
        }

        // 从成员缓存中移除离开成员
        CallManager.getInstance().removeMember(new CallState(member));
    }

    /**
     * Uses the same type filter as onCallUnitLeave. The member's user id and state are passed to
     * CallManager.
     */
    @Override
    public void onCallUnitStateChanged(CallUnit member) {
        CallManager.log("----------onCallUnitStateChanged(), CallUnit:" + member.toString());
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            // 屏蔽其他回调
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 4) {
            // 屏蔽其他回调
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            // 匹配游戏，屏蔽其他回调
            return;
        }

        CallManager.getInstance().updateMemberState(member.getUserID(), member.getState());
    }

    @Override
    public void onInviteAnother() {
        CallManager.log("----------onInviteAnotherContact()");
    }

    /**
     * Records the engine's current call type in CallManager for every new unit, and
     * onCallCleanUpDone later branches on that value. For type 3, a positive user id becomes the
     * match target. Type 5 stores nothing, and other types add the member to CallManager's cache.
     */
    @Override
    public void onNewCallUnit(CallUnit member) {
        CallManager.log("----------onNewCallUnit(), CallUnit:" + member);
        CallManager.setCallType(CallMgrInterfaceConvert.getInstance().getCallType());
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            // 设置目标成员
            if (member.getUserID() > 0) {
                SingleMatchManager.setCallTargetId(member.getUserID());
            }
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            return;
        }
        if (member == null) {
            return;
        }

        // 缓存新加入的元素
        CallManager.getInstance().addMember(new CallState(member));
    }

    /**
     * Splits three ways on the engine's call type, the same way onTalkBegin does.
     */
    @Override
    public void onPreStartVoice() {
        CallManager.log("----------onPreStartVoice()");
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onPreStartVoice();
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            MatchGameCallManager.onPreStartVoice();
        } else {
            CallManager.getInstance().onPreStartVoice();
        }
    }

    /**
     * Ring-back is only forwarded for call types other than 3, 4 and 5. The member argument is
     * only logged.
     */
    @Override
    public void onRingback(CallUnit member) {
        CallManager.log("----------onRingback()");
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 4) {
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            return;
        }

        CallManager.getInstance().onRingBack();
    }

    @Override
    public void onTalkBegin() {
        CallManager.log("----------onTalkBegin() callType::" + CallMgrInterfaceConvert.getInstance().getCallType());
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onTalkBegin();
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            MatchGameCallManager.onTalkBegin();
        } else {
            CallManager.getInstance().onTalking();
        }
    }

    /**
     * The member list must be non-empty, because the first element's user id is read both for the
     * filter and for the ring volume. Logs for user id 10000 and for call type 5 are dropped, and
     * type 3 logs only when RandomMatchState reports a match as ready. Otherwise the log is saved,
     * and its direction, duration and first user id go to CallManager's ring setters.
     */
    @Override
    public void onWriteCallLog(List<CallUnit> member, int callDirection, int dateTime, int duration) {
        CallManager.log("----------onWriteCallLog(), size:" + member.size() + " callType:" + callDirection + " dateTime:" + dateTime + " duration:" + duration + " member data:" + member.toString());
        if (member.get(0).getUserID() == 10000) {
            return;
        }

        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            if (!RandomMatchState.isMatchReady()) {
                return;
            }
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            return;
        }

        // 保存呼叫日志
        CallLogHelper.saveCallLog(member, callDirection, dateTime, duration);
        CallManager.getInstance().setRingMode(callDirection);
        CallManager.getInstance().setRingtoneState(duration);
        CallManager.getInstance().setRingVolume(member.get(0).getUserID());
    }

    /**
     * Decides whether an incoming call may proceed: type 3 always returns true, and type 5 asks
     * MatchGameCallManager. Other types first release any earlier lock, so this listener holds at
     * most one. When CallManager allows the call, a partial wake lock is taken and a timer drops
     * it after 30000 ms if onCallIn or cleanup has not already done so.
     */
    @Override
    public boolean onPreCallIn() {
        CallManager.log("----------onPreCallIn()");
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            return true;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            return MatchGameCallManager.isPreCallAllowed();
        }

        releasePartialWakeLock();

        boolean canCall = CallManager.canCallIn();

        if (canCall) {
            wakeLock = PowerHelper.acquirePartialWakeLock(AppUtils.getContext(),
                    "CallManager.PartialWakeLock");
            wakeLockTimer = new Timer();

            wakeLockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CallManager.log("CallListener, partial wake lock timer run()");
                    PowerHelper.releaseWakeLock(wakeLock);
                    wakeLock = null;
                    wakeLockTimer = null;
                }
            }, 30000);
        }
        CallManager.log("----------canCallIn:" + canCall);
        return canCall;
    }

    /**
     * Cancels the pending timer before releasing, so its task cannot fire later and release a lock
     * taken afterwards. Called from onPreCallIn, onCallIn and onCallCleanUpDone.
     */
    private void releasePartialWakeLock() {
        CallManager.log("CallListener.ensurePartialWakeLockReleased()");

        if (wakeLockTimer != null) {
            wakeLockTimer.cancel();
            wakeLockTimer = null;
        }

        PowerHelper.releaseWakeLock(wakeLock);
        wakeLock = null;
    }

    /**
     * Only call type 3 reacts. All other types just log.
     */
    @Override
    public void onWaitToTalk() {
        CallManager.log("----------onWaitToTalk()");

        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onWaitToTalk();
        }
    }

    /**
     * 通话服务故障回调
     */
    @Override
    public void onCallServiceFault() {
        CallManager.log("----------onCallServiceFault()");
    }

    /**
     * 当用户被打断回调.
     *
     * @param userId         用户ID
     * @param interruptState 打断状态
     */
    @Override
    public void onUserInterrupted(int userId, int interruptState) {
        CallManager.log("CallListener.onUserInterrupted(), userId:" + userId + ", interruptState:" + interruptState);
        // Type 3 cleans up the match whatever the interrupt state. Type 5 updates its flag only
        // while a match-game call is running. For other types the flag is set only when a call is
        // active and userId matches CallManager's first member. interruptState 1 gives true and
        // any other value gives false.
        if (CallMgrInterfaceConvert.getInstance().getCallType() == 3) {
            SingleMatchManager.onCleanup();
            return;
        } else if (CallMgrInterfaceConvert.getInstance().getCallType() == 5) {
            if(MatchGameCallManager.isCalling()){
                MatchGameCallManager.setTaInterrupt(interruptState == 1);
                MessageProxy.sendEmptyMessage(40250029);
            }
            return;
        }

        if (CallManager.isCallActive() && userId == CallManager.getInstance().getFirstMember().getUserId()) {
            CallManager.getInstance().setTaInterrupt(interruptState == 1);
            MessageProxy.sendEmptyMessage(8012);
        }
    }

    /**
     * 通话对方网络不良通知事件
     *
     * @param userId 通话对方接收方用户ID
     */
    @Override
    public void onUserNetworkBad(int userId) {
        // No call-type filter applies here. The user id is passed as the message argument.
        CallManager.log("onUserNetworkBad");
        // 提示对方网络较差
        MessageProxy.sendMessage(40120352, userId);
    }

    /**
     * @param error 错误码
     */
    @Override
    public void onCallAudioDeviceError(int error) {
        // Only error 113 leads to action: a dialog is shown one second later on the UI thread.
        // Every other code is just logged.
        AppLogger.e("onCallAudioDeviceError " + error);
        if (error == 113) {
            // 录音权限异常，延迟一秒弹框
            Dispatcher.delayRunOnUiThread(() -> {
                showRecordPermissionDialog();
            }, 1000);
        }
    }

    /**
     * Both buttons hang up and send the same message code. The confirm button also tries to open
     * the app's settings and shows a toast when no activity can handle that.
     */
    private static void showRecordPermissionDialog() {
        PermissionDialogUtil.getInstance().showConfirmDialog(AppUtils.getCurrentActivity(), R.string.go_settings_open_record_permission, (view, which) -> {
            onRecordPermissionGranted(view, which);
        }, (view, which) -> {
            onRecordPermissionDenied(view, which);
        });
    }

    /**
     * Hangs up before leaving for settings, so the call ends whether or not the settings screen
     * opens.
     */
    private static void onRecordPermissionGranted(View view, boolean which) {
        CallManager.getInstance().hangup();
        MessageProxy.sendEmptyMessage(40260006);
        try {
            PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.can_not_open_settings);
        }
    }

    private static void onRecordPermissionDenied(View view, boolean which) {
        CallManager.getInstance().hangup();
        MessageProxy.sendEmptyMessage(40260006);
    }

    /**
     * Forwards the engine's speaking list unchanged as the message payload, with no call-type
     * filter.
     */
    @Override
    public void onCallMemberSpeaking(JSONArray jsonArray) {
        MessageProxy.sendMessage(40260041, jsonArray);
    }
}
