/*
 * Audio handler for ValbeVo voice, built on InterruptibleAudio. Focus loss and gain arrive through
 * onAudioFocusLose and onAudioFocusGain, which call suspendAudio and resumeAudio. Those send
 * ValbeVo.setSelfInterrupted 1 or 2 and record session events, and the suspended flag makes each
 * transition happen once. endVoice resets the audio mode and stops playback, first restoring the
 * interrupted state if still suspended.
 */
package valbevo.controller;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import api.cpp.request.AudioControl;
import api.cpp.request.ValbeVo;

import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;
import common.audio.interrupt.AudioSessionManager;
import common.audio.interrupt.InterruptibleAudio;

public class ValbeVoAudio extends InterruptibleAudio {

    /**
     * True from a suspendAudio that took effect until resumeAudio, endVoice or clearSuspended
     * resets it.
     */
    private boolean suspended;

    @Override
    public int requestAudioFocus(int streamType, AudioFocusListener listener) {
        // Focus is driven through onAudioFocusGain and onAudioFocusLose; callers must not request or
        // release focus on this object directly.
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonAudioFocus(AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSpeakerOn(boolean onSpeaker) {
        super.setSpeakerOn(onSpeaker);
        AudioControl.setSpeakerOn(onSpeaker);
    }

    public void endVoice() {
        // While suspended with a headset connected, nothing is reset: the flag stays true, the
        // mode is unchanged and stopPlaying is not called.
        if (suspended && AudioDeviceUtils.isHeadsetConnected(audioManager)) {
            // 有耳机时不恢复
            return;
        }
        if (suspended) {
            // The restore runs later on the interrupt thread, while the flag is cleared here at
            // once.
            Dispatcher.runOnInterruptSingleThread(ValbeVoAudio::restoreInCallMode);
            suspended = false;
        }
        super.setAudioMode(0);
        AudioSessionManager.getInstance().addEvent("afterVoice");
        stopPlaying();
    }

    private static void restoreInCallMode() {
        ValbeVo.setSelfInterrupted(2);
    }

    @Override
    public void onAudioFocusGain() {
        synchronized (this) {
            AppLogger.d("dly", "ValbeVoAudio.onAudioFocusGain()", false);
            resumeAudio();
        }
    }

    @Override
    public void onAudioFocusLose() {
        synchronized (this) {
            AppLogger.d("dly", "ValbeVoAudio.onAudioFocusLose()", false);
            suspendAudio();
        }
    }

    // 音频失去焦点
    public void suspendAudio() {
        if (!suspended && ValbeVoManager.isReady()) {
            suspended = true;
            ValbeVo.setSelfInterrupted(1);
            AudioSessionManager.getInstance().addEvent("reset");
        }
    }

    // 音频恢复焦点
    public void resumeAudio() {
        // Nothing is sent unless a suspend took effect and the manager is ready, yet the flag is
        // cleared in every case. A focus gain while the manager is not ready therefore drops the
        // suspended state.
        if (suspended && ValbeVoManager.isReady()) {
            AudioSessionManager.getInstance().addEvent("processIncall");
            ValbeVo.setSelfInterrupted(2);
            // Re-applies the current audio-enabled setting once the interruption ends.
            ValbeVoManager.setAudioEnabled(ValbeVoManager.isAudioEnabled());
            AudioSessionManager.getInstance().addEvent(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        suspended = false;
    }

    /**
     * Clears the flag without notifying ValbeVo or the session manager.
     */
    public void clearSuspended(boolean enable) {
        suspended = false;
    }
}
