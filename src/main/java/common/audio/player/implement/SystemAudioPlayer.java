/*
 * Plays audio with a fresh MediaPlayer for each play call and turns its listener events into
 * PlayerCallback calls, tracking its own playbackState (1 idle, 2 preparing, 3 started, 5 paused).
 * A play request first tears down any current playback, which sends onStop for the old tag, and
 * then prepares asynchronously. onPrepared starts playback, the progress ticker and audio focus,
 * and sends onStart. Pause, resume and interruptions move between 3 and 5, while completion,
 * error, stop and release all go through reset, which releases the MediaPlayer and returns to
 * idle.
 */
package common.audio.player.implement;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.interrupt.AbstractInterruptPlayer;
import common.audio.interrupt.AudioSessionManager;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.control.PlayerControl;
import common.audio.player.progress.ProgressTicker;

public class SystemAudioPlayer extends AbstractInterruptPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        PlayerControl,
        ProgressTicker.TickListener {

    private String dataSource;
    private Uri uri;
    private int audioStreamType;
    private boolean looping;
    private Object tag;
    /**
     * Defaults to true, is changed only by setSpeakerOn, and is returned by the isSpeakerOn
     * override.
     */
    private boolean speakerOn = true;
    private ProgressTicker progressTicker;
    private PlayerCallback playerCallback;
    private int playbackState;      // 1 idle, 2 preparing, 3 started, 5 paused.

    private MediaPlayer mediaPlayer;

    public SystemAudioPlayer(Context context, PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        progressTicker = new ProgressTicker(this);
        // Starting idle means the first play skips finishPlayback, which would otherwise send an
        // onStop with a null tag.
        playbackState = 1;
    }

    @Override
    public void play(String dataSource, int streamType, Object tag) {
        play(dataSource, streamType, false, tag);
    }

    @Override
    public void play(String dataSource, int streamType, boolean looping, Object tag) {
        // A null or empty string is ignored with no callback.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        // Any non-idle state, including preparing and paused, is torn down first: the old
        // MediaPlayer is released, onStop is sent with the old tag and focus is abandoned.
        if (playbackState != 1) {
            // Release resources of player first.
            finishPlayback(false);
        }
        AppLogger.d("Play, before try, uri:"+dataSource);
        try {
            this.dataSource = dataSource;
            this.audioStreamType = streamType;
            this.tag = tag;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(streamType);
            // The listeners must be in place before prepareAsync, because onPrepared is what
            // starts playback and sends onStart.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(dataSource);
            // State 2 is set before prepareAsync, so a play call that arrives while preparing sees
            // a non-idle state and tears this player down.
            playbackState = 2;
            if (playerCallback != null) {
                playerCallback.onPreparing(this.tag);
            }
            AppLogger.d("Play, before prepare");
            mediaPlayer.prepareAsync();
            // onCompletion reads looping to decide whether to tear playback down.
            this.looping = looping;
        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync land here and do not call onError; the
            // visible result is getState returning 1.
            e.printStackTrace();
            // A failure before prepareAsync returns to idle, and the half-built MediaPlayer is
            // released.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playbackState = 1;
        }
    }

    @Override
    public void play(Uri uri, int streamType, boolean looping, Object tag) {
        // Same sequence as the String overload, but the source is resolved with the context from
        // getContext(), and a null Uri is ignored.
        if (uri == null) {
            return;
        }
        if (playbackState != 1) {
            // Release resources of player first.
            finishPlayback(false);
        }
        try {
            this.uri = uri;
            this.audioStreamType = streamType;
            this.tag = tag;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(getContext(), uri);
            // As in the String overload, playbackState is set to 2 until onPrepared.
            playbackState = 2;
            if (playerCallback != null) {
                playerCallback.onPreparing(this.tag);
            }
            mediaPlayer.prepareAsync();

            this.looping = looping;
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playbackState = 1;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            // pause acts only in state 3 while actually playing; otherwise no onPause is sent.
            if (playbackState == 3) {
                if (mediaPlayer.isPlaying()) {
                    playbackState = 5;
                    mediaPlayer.pause();
                    // Stopping the ticker halts onProgress while paused; resume restarts it.
                    progressTicker.stop();
                    if (playerCallback != null) {
                        playerCallback.onPause(tag);
                    }
                }
            }
        }
    }

    @Override
    public void resume() {
        // Only a paused player (state 5) resumes, so resume after stop or completion does nothing.
        // It restarts the ticker and focus and sends onResume rather than onStart.
        if (playbackState == 5) {
            if (!mediaPlayer.isPlaying()) {
                playbackState = 3;
                try {
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    AppLogger.printExceptionStackTrace(e, "SysMediaPlayer", true);
                    // If start throws, the state drops to idle and no ticker, focus or callback
                    // follows.
                    playbackState = 1;
                    return;
                }
                progressTicker.start();
                requestFocus(audioStreamType);
                if (playerCallback != null) {
                    playerCallback.onResume(tag);
                }
            }
        }
    }

    @Override
    public void stop() {
        finishPlayback(false);
    }

    @Override
    public void seekTo(int msec) {
        // Needs a current MediaPlayer: the field is null before the first play and after every
        // reset.
        mediaPlayer.seekTo(msec);
    }

//---------------------------------------------------------------------------------------------
// Player operations

    private void finishPlayback(boolean release) {
        // reset runs before onStop, so a listener calling getState inside onStop already sees
        // idle. The tag is cleared only after onStop, so the callback still receives it.
        reset();
        if (playerCallback != null) {
            playerCallback.onStop(tag);
        }
        tag = null;
        abandonFocus();
    }

    private void reset() {
        // The ticker is stopped first so no tick reads a player that is being released. dataSource
        // and tag are left untouched; callers clear tag themselves.
        progressTicker.stop();
        uri = null;
        audioStreamType = -1;
        playbackState = 1;
        looping = false;
        if (mediaPlayer != null) {
            // Exceptions from stop or release are swallowed and the field is nulled anyway, so
            // reset ends with state 1 and no player.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public int getState() {
        return playbackState;
    }

    @Override
    public void release() {
        // Releases the MediaPlayer and resets the state, then releases audio focus.
        reset();
        releaseFocus();
    }

    @Override
    public boolean isPlaying() {
        // Only state 3 counts as playing; preparing (2) and paused (5) both report false.
        return (playbackState == 3);
    }

    @Override
    public int getDuration() {
        // 0 when no MediaPlayer exists; otherwise whatever MediaPlayer reports, which is -1 while
        // the duration is unknown.
        int duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    @Override
    public int getPosition() {
        int position = 0;
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    @Override
    public Object getTag() {
        return tag;
    }

//---------------------------------------------------------------------------------------------
// Player listeners

    //----------------- MediaPlayer ----------------------------------
    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Checks the mediaPlayer field rather than mp, so a preparation that completes after reset
        // has nulled the field is ignored. A failed start drops to idle with no callback.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                progressTicker.start();
                playbackState = 3;
                requestFocus(audioStreamType);
                if (playerCallback != null) {
                    playerCallback.onStart(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                playbackState = 1;
            }
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {

        if (playerCallback != null) {
            playerCallback.onBufferingUpdate(tag, percent);
        }

    }

    //----------------- ProgressTicker ----------------------------------
    @Override
    public void onTick() {
        // Runs on each ProgressTicker tick while started. An IllegalStateException from a player
        // in the wrong state is logged, and that tick is skipped.
        if (playerCallback != null && mediaPlayer != null) {
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                int totalDuration = mediaPlayer.getDuration();
                playerCallback.onProgress(tag, currentPosition, totalDuration);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    //--------------- MediaPlayer ------------------------------------
    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Nothing is torn down when looping is set. Otherwise a final progress equal to the
        // duration is sent, for example onProgress(tag, 180000, 180000) for a three-minute track,
        // before finishPlayback sends onStop.
        if (!looping) {
            abandonFocus();
            progressTicker.stop();
            if (playerCallback != null) {
                try {
                    int duration = mediaPlayer.getDuration();
                    playerCallback.onProgress(tag, duration, duration);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            finishPlayback(playbackState != 2);
        }
    }

    //--------------- MediaPlayer.OnErrorListener --------------------------
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. The callback runs before reset while the tag is still set; the tag is then
        // cleared without any onStop.
        abandonFocus();
        if (playerCallback != null) {
            playerCallback.onError(tag, what, extra);
        }
        reset();
        tag = null;
        return true;
    }

    @Override
    public void onInterruptEnd() {
        // Resumes only if the interruption found the player playing and pause moved it to 5.
        // Speaker output is then requested from AudioSessionManager even if nothing resumed.
        resume();
        AudioSessionManager.getInstance().setSpeaker(true, false);
    }

    @Override
    public void onInterruptBegin() {
        // Uses the normal pause, so it only acts while actually playing.
        pause();
    }

    @Override
    protected boolean isSpeakerOn() {
        return speakerOn;
    }

    @Override
    public void setSpeakerOn(boolean on) {
        this.speakerOn = on;
    }

}
