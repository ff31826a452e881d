/*
 * Pauses and resumes a random-match call around audio interruptions by posting types 1 and 2 to
 * the call layer. requestFocus does nothing while matching is in progress. A pause also needs the
 * talk to have begun, while a resume only needs an active call. The interrupted flag keeps each
 * notice from being sent twice. A resume re-sends the current silence state. Generic focus
 * requests are disabled.
 */
package common.audio.interrupt;

import android.media.AudioManager;

import api.cpp.request.AudioControl;
import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;

public class RandomCallAudio extends InterruptibleAudio {

    /**
     * Set by a posted pause; cleared by resume, or by requestFocus after it posts a resume.
     */
    private boolean interrupted;

    @Override
    public void setSpeakerphoneOn(boolean on) {
        super.setSpeakerphoneOn(on);
        AudioControl.setSpeakerOn(on);
    }

    public void requestFocus() {
        CallManager.log("------RandomCallAudio.requestFocus()");
        // While matching, nothing happens at all, not even clearing a pending interruption.
        if (SingleMatchManager.isMatching()) {
            return;
        }
        //打开快速1v1后，如果有电话在通话则不执行音频接收，且不打开扬声器
        if (interrupted && AudioDeviceUtils.isTelephonyCalling()) {
            AppLogger.e("selfInterrupted", "requestFocus isTelephonyCalling=true");
            return;
        }

        // One resume per pause; the flag is cleared at once so a repeat call posts nothing.
        if (interrupted) {
            postInterrupt(2); // resume
            interrupted = false;
        }

        super.setAudioMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void abandonFocus() {
        CallManager.log("------RandomCallAudio.abandonFocus()");
        super.abandonFocus();
    }

    @Override
    public int requestAudioFocus(int durationHint, AudioFocusListener listener) {
        // Disabled: focus is managed through requestFocus and abandonFocus.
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
        CallManager.log("-----RandomCallAudio.pause()" + " mIsInterrupted = " + interrupted + ", isCalling = " + CallManager.isCallActive());
        // Example: a focus loss before SingleMatchManager.isTalkBegun() is true posts nothing and
        // leaves interrupted false, so the next gain has nothing to resume.
        if (!interrupted && CallManager.isCallActive() && SingleMatchManager.isTalkBegun()) {
            interrupted = true;
            postInterrupt(1); // pause
        }
    }

    public void resume() {
        CallManager.log("-----RandomCallAudio.reseme()" + " mIsInterrupted = " + interrupted + ", isCalling = " + CallManager.isCallActive());
        if (interrupted && CallManager.isCallActive()) {
            postInterrupt(2); // resume
            AudioSessionManager.getInstance().logRoute(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        // Cleared even when no call is active, so a stale pause is dropped.
        interrupted = false;
    }

    private void postInterrupt(int interruptedType) {
        Dispatcher.runOnInterruptSingleThread(() -> sendSelfInterrupted(interruptedType));
    }

    private static void sendSelfInterrupted(int interruptedType) {
        CallMgrInterfaceConvert.getInstance().selfInterrupted(interruptedType);
        // 2: resume, re-apply the silence state
        if (interruptedType == 2) {
            // Setting silence to its current value re-sends that state after the resume.
            SingleMatchManager.setSilence(SingleMatchManager.isSilence());
        }
    }
}
