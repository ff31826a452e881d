/*
 * Tracks whether a quick match call is paused by an audio interruption, and tells the call layer
 * to pause (type 1) or resume (type 2). A focus loss pauses only when a call is active and no
 * pause is pending. A focus gain or requestFocus resumes at most once and clears the flag. Notices
 * run through Dispatcher.runOnInterruptSingleThread. A resume also re-sends the current mic mute
 * state. The generic focus-request methods are disabled in favour of requestFocus and
 * abandonFocus.
 */
package common.audio.interrupt;

import android.media.AudioManager;

import api.cpp.request.AudioControl;
import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameCallManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;

/**
 * 快速1v1音频中断与恢复
 */
public class MatchGameCallAudio extends InterruptibleAudio {

    /**
     * True from a posted pause until the matching resume, so neither is sent twice.
     */
    private boolean interrupted;

    /**
     * Clears the flag without posting a resume, and turns the speaker off both locally and in
     * AudioControl.
     */
    public void resetState() {
        interrupted = false;
        setSpeakerphoneOn(false);
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        super.setSpeakerphoneOn(on);
        AudioControl.setSpeakerOn(on);
    }

    public void requestFocus() {
        CallManager.log("------MatchGameCallAudio.requestFocus()");
        //打开快速1v1后，如果有电话在通话则不执行音频接收，且不打开扬声器
        if (interrupted && AudioDeviceUtils.isTelephonyCalling()) {
            AppLogger.e("selfInterrupted", "requestFocus isTelephonyCalling=true");
           return;
        }
        // The flag is cleared right after posting, so a second requestFocus does not resume again.
        if (interrupted) {
            postInterrupt(2); // resume
            interrupted = false;
        }
        super.setAudioMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void abandonFocus() {
        CallManager.log("------MatchGameCallAudio.abandonFocus()");
        super.abandonFocus();
    }

    @Override
    public int requestAudioFocus(int durationHint, AudioFocusListener listener) {
        // Disabled: callers use requestFocus and abandonFocus instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonAudioFocus(AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAudioFocusGain() {
        synchronized (this) {
            resume();
        }
    }

    @Override
    public void onAudioFocusLose() {
        synchronized (this) {
            pause();
        }
    }

    public void pause() {
        CallManager.log("-----MatchGameCallAudio.pause()" + " mIsInterrupted = " + interrupted + ", isCalling = " + CallManager.isCallActive());
        // Example: with a call active and interrupted false, the first loss posts type 1 and sets
        // the flag. A second loss before any gain posts nothing.
        if (!interrupted && CallManager.isCallActive()) {
            interrupted = true;
            postInterrupt(1); // pause
        }
    }

    public void resume() {
        CallManager.log("-----MatchGameCallAudio.reseme()" + " mIsInterrupted = " + interrupted + ", isCalling = " + CallManager.isCallActive());
        if (interrupted && CallManager.isCallActive()) {
            postInterrupt(2); // resume
            AudioSessionManager.getInstance().logRoute(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        // Cleared even without an active call, so a pause whose call has ended is never resumed
        // later.
        interrupted = false;
    }

    private void postInterrupt(int interruptedType) {
        Dispatcher.runOnInterruptSingleThread(() -> sendSelfInterrupted(interruptedType));
    }

    private static void sendSelfInterrupted(int interruptedType) {
        CallMgrInterfaceConvert.getInstance().selfInterrupted(interruptedType);
        // 2: resume, re-apply the mic state
        if (interruptedType == 2) {
            // Setting mute to its own current value re-sends that state after the resume.
            MatchGameCallManager.setMicMuted(MatchGameCallManager.isMicMuted());
        }
    }
}
