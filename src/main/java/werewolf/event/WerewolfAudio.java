/*
 * Drives the werewolf voice session's reaction to losing and regaining system audio focus, using
 * audioPaused to track whether the game is currently interrupted. A focus loss while joining
 * reports state 1 through WerewolfRequests and resets the audio session. A focus gain reports
 * state 2, reapplies the mic and speaker state, and clears the flag. endVoiceSession resets the
 * mode and stops playback. This class rejects focus requests of its own and only responds to the
 * focus callbacks.
 */
package werewolf.event;

import api.cpp.request.AudioControl;
import api.cpp.request.WerewolfRequests;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;
import common.audio.interrupt.AudioSessionManager;
import common.audio.interrupt.InterruptibleAudio;

import werewolf.game.WerewolfGame;

public class WerewolfAudio extends InterruptibleAudio {

    /**
     * Set only by pauseForFocusLoss, and cleared by resumeAfterFocusGain and by endVoiceSession.
     */
    private boolean audioPaused;

    @Override
    public void setSpeakerOn(boolean uses) {
        super.setSpeakerOn(uses);
        // Also passes the setting to AudioControl, so both layers keep the same speaker state.
        AudioControl.setSpeakerOn(uses);
    }

    public void endVoiceSession() {
        // If the session is still paused while a phone call is active, the method returns before
        // touching the mode or playback. Otherwise it reports the resume on the interrupt thread
        // and then clears the flag.
        if (audioPaused) {
            if (AudioDeviceUtils.isInCall()) {
                return;
            }
            Dispatcher.runOnInterruptSingleThread(WerewolfAudio::releaseAudioSession);
            audioPaused = false;
        }

        super.setAudioMode(0);
        AudioSessionManager.getInstance().handleEvent("afterVoice");

        stopPlaying();
    }

    private static void releaseAudioSession() {
        WerewolfRequests.reportInterrupted(2);
    }

    @Override
    public int requestAudioFocus(int focusType, AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonAudioFocus(AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAudioFocusGain() {
        synchronized (this) {
            AppLogger.d("dly", "WerewolfAudio.onAudioFocusGain()", false);
            resumeAfterFocusGain();
        }
    }

    @Override
    public void onAudioFocusLose() {
        synchronized (this) {
            AppLogger.d("dly", "WerewolfAudio.onAudioFocusLose()", false);
            pauseForFocusLoss();
        }
    }

    public synchronized void pauseForFocusLoss() {
        if (!audioPaused && WerewolfManager.isJoining()) {
            audioPaused = true;
            WerewolfRequests.reportInterrupted(1);
            AudioSessionManager.getInstance().handleEvent("reset");
        }
    }

    public synchronized void resumeAfterFocusGain() {
        if (audioPaused && WerewolfManager.isJoining()) {
            AudioSessionManager.getInstance().handleEvent("processIncall");
            WerewolfRequests.reportInterrupted(2);
            WerewolfGame game = WerewolfManager.getGame();
            if (game != null) {
                // Calls setMicPaused with the current mic state so it is applied again after the
                // interruption.
                game.setMicPaused(game.isMicPaused());
            }
            AudioSessionManager.getInstance().handleEvent(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        // The flag is cleared even when the user is not joining, so a later focus loss can pause
        // the session again.
        audioPaused = false;
    }
}
