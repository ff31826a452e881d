/*
 * Manages a chat room's audio: mode, speaker routing, room focus, and pausing around phone calls.
 * init resets the flags and sets the speaker. requestFocus resets the mode, takes focus once,
 * picks a mode by room type and resumes any pending interruption. release gives focus back and
 * clears everything. A focus loss pauses room participation, an active recording and movie play
 * permission. A focus gain reverses these unless a phone call is in progress. Interruptions are
 * reported through updateRoomSetting, and a resume reply reapplies self status and speaker
 * routing.
 */
package common.audio.interrupt;

import android.media.AudioManager;

import api.cpp.request.AudioControl;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.MusicPlayer;
import chatroom.record.manager.RoomRecordManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;

public class RoomAudio extends InterruptibleAudio {

    private boolean interrupted;
    /**
     * Reset to false by init and release; when true, requestFocus and a resume reply turn the
     * speaker off.
     */
    private boolean speakerPending;
    // Whether the room holds audio focus (taken by prepareAudio, given up by release).
    private boolean focusHeld;

    /**
     * Stored by init and nulled by release.
     */
    private AudioManager audioManager;

    public void init(boolean speakerOn, AudioManager audioManager) {
        interrupted = false;
        speakerPending = false;
        this.audioManager = audioManager;
        setCallSpeakerOn(speakerOn);
    }

    /**
     * Focus is given up before the mode goes back to normal. Clearing focusHeld makes the next
     * requestFocus ask for focus again.
     */
    public void release() {
        super.abandonFocus();
        resetRoomAudio();
        interrupted = false;
        focusHeld = false;
        speakerPending = false;
        audioManager = null;
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        super.setSpeakerphoneOn(on);
        AudioControl.setSpeakerOn(on);
    }

    @Override
    public void setCallSpeakerOn(boolean on) {
        super.setCallSpeakerOn(on);
        AudioControl.setSpeakerOn(on);
        // Turning the speaker off also applies a route through AudioSessionManager.
        if (!on) {
            AudioSessionManager.getInstance().applyRoute(true, false);
        }
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Takes audio focus for the room once.
     */
    private void prepareAudio() {
        // Example: the first grant sets focusHeld true and later calls skip the request. A refusal
        // leaves it false, so the next requestFocus retries.
        if (!focusHeld) {
            focusHeld = playWithPriority(AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Puts the audio back in the normal mode before the room sets its own.
     */
    private void resetRoomAudio() {
        setAudioMode(AudioManager.MODE_NORMAL);
    }

    public void requestFocus() {
        if (interrupted && AudioDeviceUtils.isTelephonyCalling()) {
            AppLogger.e("selfInterrupted", "requestFocus isTelephonyCalling=true");
            return;
        }
        // Mode is normal first. Normal and public rooms then keep it, with the speaker following
        // isSoloMatch. Mode-1 rooms switch to communication, and other rooms stay normal.
        resetRoomAudio();
        prepareAudio();
        if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom()) {
            super.setAudioMode(AudioManager.MODE_NORMAL);
            setCallSpeakerOn(ChatRoomManager.isSoloMatch());
        } else if (ChatRoomManager.getRoomInfo().getRoomMode() == 1) {
            super.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // Resumes a pending interruption here too; notifyInterrupt's reply reapplies speaker
        // routing separately.
        if (interrupted) {
            notifyInterrupt(2); // resume
            interrupted = false;
            MessageProxy.sendEmptyMessage(40120263);
        }
        // With no pending speaker change and no solo match, only a speaker event is reported.
        if (speakerPending) {
            setSpeakerphoneOn(false);
        } else if (!ChatRoomManager.isSoloMatch()) {
            AudioSessionManager.getInstance().reportEvent("speakerOn", 1);
        }
    }

    @Override
    public int requestAudioFocus(int durationHint, AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonAudioFocus(AudioFocusListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onAudioFocusGain() {
        synchronized (this) {
            AppLogger.d("dly", "RoomAudio.onAudioFocusGain()", false);

            // During a phone call the gain is ignored and interrupted stays set, so a later gain
            // or requestFocus can still resume.
            if (AudioDeviceUtils.isTelephonyCalling()) {
                return;
            }

            // 电话结束重新请求 焦点恢复
            resumeFromCall();

            // A seek in progress is ended by pausing the music, not by resuming it.
            if (MusicPlayer.isSeeking()) {
                MusicPlayer.setSeeking(false);
                MusicPlayer.pauseMusic();
            }

            // Only a recording that onAudioFocusLose marked paused is resumed here.
            if (RoomRecordManager.getInstance().isPaused()) {
                RoomRecordManager.getInstance().setPaused(false);
                RoomRecordManager.getInstance().resumeRecording(2);
            }

            MoviePlaylistManager.getInstance().applyPlayPermission(true);
        }
    }

    @Override
    protected void onAudioFocusLose() {
        synchronized (this) {
            AppLogger.d("dly", "RoomAudio.onAudioFocusLose()", false);
            interruptForCall();

            // Only a recording in state 2 is paused and marked, so a gain resumes just that one.
            if (RoomRecordManager.getInstance().getState() == 2) {
                RoomRecordManager.getInstance().setPaused(true);
                RoomRecordManager.getInstance().pauseRecording(2);
            }

            MoviePlaylistManager.getInstance().applyPlayPermission(false);
        }
    }

    public synchronized void interruptForCall() {
        // Without isSingleMatchBlocked no pause is sent and the flag stays false, so a later gain
        // has nothing to resume.
        if (!interrupted && ChatRoomManager.isSingleMatchBlocked()) {
            interrupted = true;
            notifyInterrupt(1); // pause
            AudioSessionManager.getInstance().reportEvent("reset", 1);
            MessageProxy.sendEmptyMessage(40120263);
        }
    }

    public synchronized void resumeFromCall() {
        if (interrupted && ChatRoomManager.isSingleMatchBlocked()) {
            AudioSessionManager.getInstance().reportEvent("processIncall", 1);
            notifyInterrupt(2); // resume
        }
        // Cleared whether or not a resume was sent.
        interrupted = false;
    }

    void notifyInterrupt(final int interruptedType) {
        // The second argument is true when the user is not a room member. onTimeout is empty, so a
        // timed-out resume skips the speaker reapplication below.
        ChatRoomHelper.updateRoomSetting(interruptedType, !ChatRoomManager.isMemberInRoom(), new Callback() {
            @Override
            public void onCallback(int requestId, int resultCode, Object resID) {
                onMessageResult(requestId, resultCode, (Integer) resID);
            }

            @Override
            public void onTimeout(final int requestId) {

            }

            public void onMessageResult(final int requestId, final int resultCode, final Integer resID) {
                // 2: resume
                if (interruptedType == 2) {
                    ChatRoomManager.refreshSelfStatus();
                    if (speakerPending) {
                        setSpeakerphoneOn(false);
                    } else {
                        AudioSessionManager.getInstance().reportEvent("speakerOn", 1);
                    }
                    setCallSpeakerOn(ChatRoomManager.isSoloMatch());
                    MessageProxy.sendEmptyMessage(40120263);
                }
            }
        });
    }
}
