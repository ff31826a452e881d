/*
 * Match game voice audio, built like the call audio but with its own interrupt flag and a
 * speakerRouted flag that follows focus. speakerRouted is set when playWithPriority is granted or
 * focus is gained, and cleared on focus loss or stop. Native interrupts go through
 * MaskedBallRequest on Dispatcher's interrupt thread: code 1 on focus loss and code 2 on resume.
 * The callback for code 2 reapplies MatchGameManager's speaker state. The direct focus methods
 * throw, so use applyMatchRoute and stopPlaying.
 */
package common.audio.interrupt;

import android.media.AudioManager;

import api.cpp.request.AudioControl;
import api.cpp.request.MaskedBallRequest;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import call.matchgame.controller.MatchGameManager;
import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;

/**
 * =============================================================================================
 * 速配语音/视频
 * =============================================================================================
 */
public class MatchGameAudio extends InterruptibleAudio {

    private boolean interrupted3; //和 InterruptibleAudio 的不共享
    private boolean speakerRouted = false;

    /**
     * Both methods reset the flags only; neither abandons focus nor sends an interrupt, so
     * stopPlaying is still needed for that.
     */
    public void stopMatchAudio() {
        interrupted3 = false;
        speakerRouted = false;
    }

    public void finishMatchAudio() {
        interrupted3 = false;
        speakerRouted = false;
    }

    public void applyMatchRoute() {
        if (interrupted3) {
            if (AudioDeviceUtils.isInCall()) {
                return;
            }
        }

        boolean routed = false;

        if (interrupted3) {
            sendInterruptRequest(2, new Callback<Integer>() {
                @Override
                public void onCallback(int result, int moduleId, Integer msgBody) {
                    MatchGameManager.setSpeakerOn(MatchGameManager.isSpeakerOn());
                }

                @Override
                public void onTimeout(int timeout) {}
            });

            interrupted3 = false;
        }

        // routed is true only for AUDIOFOCUS_REQUEST_GRANTED; a delayed or failed request leaves
        // speakerRouted false.
        routed = super.playWithPriority(0) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        speakerRouted = routed;
    }

    @Override
    public void stopPlaying() {
        speakerRouted = false;
        super.stopPlaying();
    }

    @Override
    public void setSpeakerOn(boolean on) {
        super.setSpeakerOn(on);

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
        synchronized (this) {
            speakerRouted = true;
            resumeFromInterrupt();
        }
    }

    @Override
    public void onResumeAudio() {
        synchronized (this) {
            speakerRouted = false;
            pauseForInterrupt();
        }
    }

    /**
     * Unlike the call audio, there is no active-call check here. The first focus loss always sends
     * code 1, and repeats are ignored until the flag clears.
     */
    public synchronized  void pauseForInterrupt() {
        if (!interrupted3) {
            interrupted3 = true;
            sendInterruptRequest(1, null);
        }
    }

    public synchronized  void resumeFromInterrupt() {
        if (interrupted3) {
            sendInterruptRequest(2, new Callback<Integer>() {
                @Override
                public void onCallback(int result, int moduleId, Integer msgBody) {
                    MatchGameManager.setSpeakerOn(MatchGameManager.isSpeakerOn());
                }

                @Override
                public void onTimeout(int timeout) {}
            });

            // Runs at once on the calling thread, not after the queued request or its callback.
            AudioSessionManager.getInstance().setMode(unlistenPhoneState()?"speakerOn":"speakerOff");
        }

        interrupted3 = false;
    }

    public boolean isSpeakerRouted() {
        return speakerRouted;
    }

    public static void sendInterruptRequest(final int interrupt, final Callback<Integer> callback) {
        Dispatcher.runOnInterruptSingleThread(() -> {
            invokeInterruptNative(interrupt, callback);
        });
    }

    private static void invokeInterruptNative(int interrupt, Callback callback) {
        MaskedBallRequest.selfMaskedBallInterrupted(interrupt);

        if (callback != null) {
            // The callback runs on the interrupt thread right after the native call, with the
            // interrupt code as the result and zeros for module and body. onTimeout is never
            // called from here.
            callback.onCallback( interrupt,  0, 0);
        }
    }
}
