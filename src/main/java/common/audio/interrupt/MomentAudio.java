package common.audio.interrupt;

import android.media.AudioManager;

import moment.data.RecordManager;

public class MomentAudio extends InterruptibleAudio {

    private boolean interrupted = false;

    /**
     * While interrupted, the communication audio mode is left unchanged.
     */
    public void requestFocus() {
        if (interrupted) {
            return;
        }
        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
    }
    public void tryAbandonFocus() {
        // Gives up focus only when not interrupted and when the play state and record state are both
        // not 1.
        if (RecordManager.getPlayState() != 1 && RecordManager.getState() != 1 && !interrupted) {
            abandonFocus();
        }
    }

    private void resumeMomentPlayback() {
        RecordManager.pausePlayback();
        RecordManager.pauseRecord();
    }
    /**
     * Any focus loss pauses both playback and recording.
     */
    @Override
    public void onAudioFocusLose() {
        resumeMomentPlayback();
    }

    @Override
    public void onAudioFocusGain() {
    }
}
