/*
 * Static, instance-free controller for a match-game voice call whose state lives in static fields
 * that every caller shares. onCallStateChanged starts a connection timeout and may place the call
 * through callOutUser. onTalkBegin cancels that timeout and starts a CallTimer, whose ticks store
 * the title and duration, refresh the notification and post a message. hangup and onCallEnd ask
 * the call layer to tear down, and onCallCleanUpDone then wipes everything through resetCall.
 */
package call.matchgame.controller;

import android.content.Intent;

import api.cpp.request.AudioControl;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.MaskedBallRequest;

import booter.AppBootstrap;

import call.model.CallTimer;
import call.callcontrol.CallLauncher;
import call.callcontrol.CallTonePlayer;
import call.matchgame.MatchGameCallUI;
import call.matchgame.model.HeartProgressItem;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.util.NotificationHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MatchGameCallManager {

    /**
     * Single timer for the whole class; resetCall stops and resets it so the next call counts from
     * zero.
     */
    private static CallTimer voiceHandler;
    /**
     * Tick value at the last notification refresh; it throttles updates in onTick and resetCall
     * puts it back to 0.
     */
    private static int lastTipSecond;
    private static String callTitle;
    private static int callDuration;

    /**
     * These package-visible flags are cleared together by resetFlags.
     */
    static boolean callVoiceActive;
    private static boolean inCallUI;
    static boolean callConnected;
    private static boolean micMuted;
    static MatchGameRoundInfo currentRoom;

    static boolean taInterrupted;

    /**
     * Non-null only while a countdown is scheduled; stopConnectTimeout cancels it and nulls it.
     */
    private static Timer connectTimer;

    private static boolean talkBegun;

    static {
        voiceHandler = new CallTimer();
        voiceHandler.setListener(new CallTimer.TimerListener() {
            @Override
            public void onTick(String name, int second) {
                // The duration must be stored before the check below, because the notification
                // formats callDuration rather than the tick argument. With lastTipSecond 0 it
                // refreshes at tick 11, then at 22.
                MatchGameCallManager.setCallInfo(name, second);
                if (second - lastTipSecond > 10) {
                    NotificationHelper.updateMatchCallDuration(formatDuration(callDuration));
                    lastTipSecond = second;
                }
                MessageProxy.sendMessage(40250024, second, name);
            }
        });
    }

    public static void log(String msg) {
        AppLogger.d("MatchGameCallManager", msg, false);
    }

    /**
     * Leaves inCallUI, the timer and the room alone; resetCall handles those.
     */
    public static void resetFlags() {
        callConnected = false;
        callVoiceActive = false;
        taInterrupted = false;
        micMuted = false;
    }

    public static void setCallInfo(String name, int second) {
        callTitle = name;
        callDuration = second;
    }

    public static String getCallInfo() {
        return callTitle;
    }

    /**
     * Sends callinReady with our id and the partner's mark, and does nothing when there is no
     * partner.
     */
    public static void sendCallReject() {
        MatchGameMember player = MatchGameManager.getPartnerUser();
        if (player != null) {
            MaskedBallRequest.callinReady(MasterManager.getMasterId(), player.getMark());
        }
    }

    /**
     * Sends calleeReady with our id and the partner's user id (not the mark), and does nothing
     * when there is no partner.
     */
    public static void sendCallAccept() {
        MatchGameMember player = MatchGameManager.getPartnerUser();
        if (player != null) {
            MaskedBallRequest.calleeReady(0, MasterManager.getMasterId(), player.getUserId());
        }
    }

    /**
     * Acts only when state is 0, the match state is 4 and our own id is matched; any other
     * combination is ignored.
     */
    public static void onCallStateChanged(int state) {
        if (state == 0
                && MatchGameManager.getMatchState() == 4
                && MatchGameManager.isMatched(MasterManager.getMasterId())) {
            ChatRoomRequest.isVoiceStateIdle();
            startConnectTimeout();

            MatchGameMember user = MatchGameManager.findMatchUser(MasterManager.getMasterId());
            if (user != null) {
                // A defaultRound member marks voice active and, if already connected, dials the
                // liked user's mark; a defaultSeat member sends the callinReady request instead.
                if (user.getCalling() == MatchGameMember.MemberDefaults.defaultRound) {
                    setCallVoiceActive(true);
                    if (isCallConnected()) {
                        MatchGameMember other = MatchGameManager.findMatchUser(user.getLikeUser());
                        if (other != null) {
                            callOutUser(other.getMark());
                        }
                    }
                } else if (user.getCalling() == MatchGameMember.MemberDefaults.defaultSeat) {
                    sendCallReject();
                }
            }
        }
    }

    public static void callOutUser(int mask) {
        log("callout    userId : " + mask);
        // Dialling our own id is refused and reported through onCallFault rather than passed to
        // the launcher.
        if (mask == MasterManager.getMasterId()) {
            log("callout    userId : " + mask + "   呼出自己的ID已不存在，请检查");
            onCallFault();
            return;
        }

        CallLauncher.callOut(5, 0, mask);
    }

    public static void startConnectTimeout() {
        // Cancelling first ensures at most one countdown runs at a time.
        stopConnectTimeout();

        final MatchGameMember player = MatchGameManager.findMatchUser(MasterManager.getMasterId());
        // Without our own member no timer is created, so no timeout will hang up.
        if (player == null) {
            return;
        }

        log("启动连接超时计时器");
        connectTimer = new Timer();
        // Ticks once per second; hangs up when the countdown runs out
        connectTimer.schedule(new TimerTask() {
            // The task first runs at once and then every 1000 ms: 15 becomes 14 at t=0 and -1 at
            // about t=15 s, which is when it hangs up.
            int countDown = (player.getCalling() == MatchGameMember.MemberDefaults.defaultRound) ? 15 : 15;

            @Override
            public void run() {
                countDown--;
                if (countDown < 0) {
                    log("连接超时");
                    // This runs on the Timer's own thread, so hangup is called from there;
                    // stopping first keeps the task from firing again.
                    stopConnectTimeout();
                    MessageProxy.sendEmptyMessage(40250020);
                    hangup();
                }
            }
        }, 0, 1000);
    }

    public static void onPreStartVoice() {
        log("onPreStartVoice()");
        CallTonePlayer.getInstance().stopTone();
        AudioSessionManager.getInstance().switchMode("processIncall");
    }

    public static void answerCall() {
        log("callAnswer");
        CallMgrInterfaceConvert.getInstance().callAnswer();
    }

    /**
     * Cancels the connection timeout so an answered call is not hung up, then starts the duration
     * timer.
     */
    public static void onTalkBegin() {
        log("onTalkBegin()");
        stopConnectTimeout();
        AudioSessionManager.getInstance().switchMode("afterVoice");
        // The player is paused and then resumed straight away, around the switch to the afterVoice
        // mode.
        AudioPlayerManager.getInstance().pause();
        AudioPlayerManager.getInstance().resume();

        voiceHandler.start();
        MatchGameCallManager.setInCallUI(true);
        MessageProxy.sendEmptyMessage(40250018);

        // Cleared again only in onCallCleanUpDone, not in onCallEnd or resetCall.
        talkBegun = true;
    }

    public static boolean isPreCallAllowed() {
        log("onPreCallIn()");
        return true;
    }

    public static void onCallFault() {
        log("onCallFault()");
        setInCallUI(false);
        MessageProxy.sendEmptyMessage(40250017);
    }

    public static void hangup() {
        log("hangup()");
        CallMgrInterfaceConvert.getInstance().callHangUp();
    }

    /**
     * Only requests clean-up and hides the call UI; the timer, flags and room are reset later in
     * onCallCleanUpDone.
     */
    public static void onCallEnd(int reason) {
        log("onCallEnd()    reason:" + reason);
        AudioPlayerManager.getInstance().stop();
        CallMgrInterfaceConvert.getInstance().callCleanUp();
        stopConnectTimeout();
        setInCallUI(false);
    }

    public static void onCallCleanUpDone() {
        log("onCallCleanUpDone()");
        talkBegun = false;
        resetCall();
        MessageProxy.sendEmptyMessage(40250019);
    }

    /**
     * The activity is started from the application context, which on Android needs
     * FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP drops activities above an existing instance.
     */
    public static void startCallUI() {
        MatchGameMember player = MatchGameManager.getPartnerUser();
        if (player != null) {
            Intent intent = new Intent(AppUtils.getContext(), MatchGameCallUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("userId", player.getUserId());
            AppUtils.getContext().startActivity(intent);
        }
    }

    public static boolean isInCallUI() {
        return inCallUI;
    }

    public static void setInCallUI(boolean value) {
        inCallUI = value;
    }

    /**
     * Divides the input by 10 before splitting it into minutes and seconds: 1250 gives 125, so 2
     * minutes and 5 seconds, shown as 2'05". Input below 600 has no minute part, so 450 gives 45".
     */
    private static String formatDuration(int second) {
        int minutes = second / 10 / 60;
        if (minutes > 0) {
            int sec = second / 10 % 60;
            return minutes + "'" + ((sec < 10) ? "0" + sec : sec) + "\"";
        }
        return second / 10 + "\"";
    }

    /**
     * Puts every piece of call state back to its starting value, including a null current room.
     */
    public static void resetCall() {
        voiceHandler.stop();
        voiceHandler.reset();
        clearCallNote();
        AudioPlayerManager.getInstance().stop();
        setCallInfo("", 0);
        lastTipSecond = 0;
        setInCallUI(false);
        resetFlags();
        setCurrentRoom(null);
    }

    private static void clearCallNote() {
        NotificationHelper.cancelMatchGameNotification();
    }

    public static boolean isCalling() {
        // Returns false before the worker has started, without querying the call interface.
        if (!AppBootstrap.isWorkerStarted()) {
            return false;
        }
        boolean active = CallMgrInterfaceConvert.getInstance().isCallActive();
        log("MatchGame.isCalling:" + active);
        return active;
    }

    public static void stopConnectTimeout() {
        log("停止连接超时计时器");
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    public static void setCallConnected(boolean value) {
        callConnected = value;
    }

    public static boolean isCallConnected() {
        return callConnected;
    }

    public static void setCallVoiceActive(boolean value) {
        callVoiceActive = value;
    }

    public static boolean isCallVoiceActive() {
        return callVoiceActive;
    }

    /**
     * The notification shows the partner's user id and the last stored duration; background is
     * passed through unchanged.
     */
    public static void sendCallingNote(boolean background) {
        log("sendCallingNote()    isBackground" + background);
        MatchGameMember player = MatchGameManager.getPartnerUser();
        if (player != null) {
            String title = AppUtils.getContext().getString(R.string.call_restore);
            NotificationHelper.showMatchGameCallNotification(player.getUserId(), title, formatDuration(callDuration), background);
        }
    }

    public static void setTaInterrupt(boolean value) {
        // The log prints the previous value, because it runs before the assignment.
        log("setTaInterrupt():" + taInterrupted);
        taInterrupted = value;
    }

    public static boolean isTaInterrupt() {
        log("isTaInterrupt():" + taInterrupted);
        return taInterrupted;
    }

    public static MatchGameRoundInfo getCurrentRoom() {
        return currentRoom;
    }

    public static void setCurrentRoom(MatchGameRoundInfo room) {
        currentRoom = room;
    }

    /**
     * Requires currentRoom to be set, since it walks its members directly; resetCall sets it to
     * null. Returns the first non-null member with a matching id, or null if none matches.
     */
    public static HeartProgressItem findPlayerById(int userId) {
        for (HeartProgressItem item : currentRoom.getMembers()) {
            if (item != null && item.getUserId() == userId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only gaining focus is handled; a false argument does nothing.
     */
    public static void onAudioFocus(boolean hasFocus) {
        if (hasFocus) {
            AudioSessionManager.getInstance().requestFocus(true, false);
            MessageProxy.sendEmptyMessage(40250027);
        }
    }

    /**
     * Returns the first non-null member whose id differs from the one given, so in a room of more
     * than two it is simply the earliest such entry.
     */
    public static HeartProgressItem findOtherPlayer(int userId) {
        for (HeartProgressItem item : currentRoom.getMembers()) {
            if (item != null && item.getUserId() != userId) {
                return item;
            }
        }
        return null;
    }

    public static boolean isMicMuted() {
        return micMuted;
    }

    public static void toggleMic() {
        setMicMuted(!micMuted);
    }

    /**
     * Keeps the flag and the audio layer's mic pause in step; toggleMic goes through here for that
     * reason.
     */
    public static void setMicMuted(boolean value) {
        micMuted = value;
        AudioControl.setMicPaused(micMuted);
    }

    public static boolean isTalkBegun() {
        return talkBegun;
    }
}
