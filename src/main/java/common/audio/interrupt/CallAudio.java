/*
 * Voice and video call audio with its own interrupt flag. Losing focus sets that flag and queues
 * native interrupt code 1 if a call is active. Gaining focus, or applyCallRoute once no phone call
 * is ringing or off-hook, queues code 2, which calls ensureSilence and reapplies the speaker mode.
 * Focus must go through playWithPriority and stopPlaying, because those reach BaseAudio directly
 * while the overridden focus methods here throw.
 */
package common.audio.interrupt;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import api.cpp.request.AudioControl;
import call.callcontrol.CallManager;
import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;

/**
 * =============================================================================================
 * 语音/视频
 * =============================================================================================
 */
public class CallAudio extends InterruptibleAudio {

    private boolean interrupted2; //和 InterruptibleAudio 的不共享

    public void stopCallAudio() {
        interrupted2 = false;
        setSpeakerOn(false);
    }

    public void finishCallAudio() {
        interrupted2 = false;
        setSpeakerOn(false);
    }

    public void applyCallRoute() {
        // While interrupted and a phone call is still ringing or off-hook, this returns without
        // touching focus, so the interrupt stays pending.
        if (interrupted2) {
            if (AudioDeviceUtils.isInCall()) {
                return;
            }
        }

        if (interrupted2) {
            dispatchInterrupt(2);

            interrupted2 = false;
        }

        super.playWithPriority(0);
    }

    @Override
    public void stopPlaying() {
        super.stopPlaying();
    }

    @Override
    public void setSpeakerOn(boolean on) {
        super.setSpeakerOn(on);

        // After the base flag is set and the route forced, the state is also passed to the native
        // side through AudioControl.
        AudioControl.setSpeakerOn(on);
    }

    @Override
    public int requestAudioFocus(int priority, AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonAudioFocus(AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPauseAudio() {
        AppLogger.printCallStatck("alu-audio");

        // Reached from a focus gain through the base listener; the lock serialises it with
        // onResumeAudio.
        synchronized (this) {
            resumeFromInterrupt();
        }
    }

    @Override
    public void onResumeAudio() {
        AppLogger.printCallStatck("alu-audio");

        synchronized (this) {
            pauseForInterrupt();
        }
    }

    public void pauseForInterrupt() {
        CallManager.log("-----CallAudio.pause() mIsInterrupted = " + interrupted2
                + ", isCalling = " + CallManager.isCallActive());
        if (!interrupted2 && CallManager.isCallActive()) {
            interrupted2 = true;

            dispatchInterrupt(1);
        }
    }

    public void resumeFromInterrupt() {
        CallManager.log("-----CallAudio.resume() mIsInterrupted = " + interrupted2
                + ", isCalling = " + CallManager.isCallActive());
        if (interrupted2) {
            if (CallManager.isCallActive()) {
                dispatchInterrupt(2);
            }
        }

        interrupted2 = false;
    }

    private void dispatchInterrupt(final int interrupt) {
        Dispatcher.runOnInterruptSingleThread(new Runnable() {
            @Override
            public void run() {
                applyInterrupt(interrupt);
            }
        });
    }

    private void applyInterrupt(final int interrupt) {
        // Runs on Dispatcher's interrupt thread. The mode name follows the base speaker flag, and
        // AudioSessionManager drops it while Bluetooth or a headset is connected.
        CallMgrInterfaceConvert.getInstance().selfInterrupted(interrupt);

        if (interrupt == 2) {
            final CallManager callMgrProxy = CallManager.getInstance();
            callMgrProxy.ensureSilence();

            AudioSessionManager.getInstance().setMode(unlistenPhoneState()?"speakerOn":"speakerOff");
        }
    }
}
