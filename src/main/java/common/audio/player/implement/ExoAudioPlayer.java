/*
 * Plays one Uri at a time through a SimpleExoPlayer that is created once and reused for every play
 * call, and turns ExoPlayer state changes into PlayerCallback events. Control calls only toggle
 * playWhenReady or reset the player. Callbacks come from onPlayerStateChanged, which stores
 * ExoPlayer's state (1 idle, 2 buffering, 3 ready, 4 ended) and replaces 3 with 5 when the player
 * is ready but not set to play. The tag passed to play becomes current only once buffering is
 * reported. A ProgressTicker, started from onLoadingChanged, polls position and buffered
 * percentage.
 */
package common.audio.player.implement;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import common.audio.interrupt.AbstractInterruptPlayer;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.control.PlayerControl;
import common.audio.player.progress.ProgressTicker;

public class ExoAudioPlayer extends AbstractInterruptPlayer implements Player.EventListener, PlayerControl, ProgressTicker.TickListener {

    private final SimpleExoPlayer player;
    private Object pendingTag;     // Tag pending play.
    private Object tag;
    private Uri uri;
    private int playbackState;          // EXO player state, or 5 when paused.
    private ProgressTicker progressTicker;
    private PlayerCallback playerCallback;
    /**
     * Set to the stream type by play and handed to requestFocus; reset sets it to -1.
     */
    private int startPosition;

    /**
     * Main-looper Handler, passed to the bandwidth meter built in play.
     */
    private final Handler mainHandler;

    public ExoAudioPlayer(Context context, PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        progressTicker = new ProgressTicker(this);

        // Create a default track selector.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        player.setShuffleModeEnabled(true);
        player.addListener(this);
        mainHandler = new Handler(AppUtils.getContext().getMainLooper());
    }

    @Override
    public void play(String dataSource, int streamType, Object tag) {
        play(dataSource, streamType, false, tag);
    }

    @Override
    public void play(String dataSource, int streamType, boolean looping, Object tag) {
        Uri uri = Uri.parse(dataSource);
        this.play(uri, streamType, looping, tag);
    }

    /**
     * Looping is not supported and is ignored.
     */
    @Override
    public void play(Uri uri, int streamType, boolean looping, Object tag) {
        // A null Uri is ignored without any callback.
        if (uri == null) {
            return;
        }
        // Any state other than idle resets the player first, including the initial 0 before any
        // state change has been reported.
        if (playbackState != 1) {
            stop();
        }
        try {
            if (player != null) {
                startPosition = streamType;
                player.setAudioStreamType(streamType);
                this.uri = uri;
                // The tag is parked in pendingTag, and getTag keeps returning the previous tag
                // until buffering is reported.
                this.pendingTag = tag;

                // This is the MediaSource representing the media to be played.
                DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter(mainHandler, null);
                // If getCurrentActivity returns null, the NullPointerException from getPackageName
                // is caught below and reported as onError(tag, 0, 0).
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                        Util.getUserAgent(getContext(),
                                AppUtils.getCurrentActivity().getPackageName()), bandwidthMeterA);
                ExtractorMediaSource.Factory videoSource = new ExtractorMediaSource.Factory(
                        dataSourceFactory);
                ExtractorMediaSource audioSource = videoSource.createMediaSource(uri);
                player.prepare(audioSource);
                // Playback starts by itself once the player is ready; onStart comes from the state
                // listener, not from here.
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (playerCallback != null) {
                playerCallback.onError(tag, 0, 0);
            }
        }
    }

    @Override
    public void pause() {
        // Pauses only when the player reports state 2 or 3; in any other state the call does nothing.
        if (player.getPlaybackState() == 3 || player.getPlaybackState() == 2) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        // Acts from buffering, ready or paused only when not already set to play. The listener
        // then sees ready with playWhenReady true and sends onStart, because this class never
        // sends onResume.
        if ((playbackState == 3 || playbackState == 2 || playbackState == 5)
                && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
            requestFocus(startPosition);
        }
    }

    @Override
    public void stop() {
        // Clears uri and position and resets the ExoPlayer; onStop comes later, from the idle
        // state change, with whatever tag is current then.
        reset();
    }

    @Override
    public void seekTo(int msec) {
        // Seeks only while playWhenReady is true, so a seek made while paused is dropped.
        if (player.getPlayWhenReady()) {
            player.seekTo((long) msec);
        }
    }

    private void reset() {
        uri = null;
        startPosition = -1;
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                // stop(true) also drops the prepared media and position, so the next play must
                // prepare a new source.
                player.stop(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getState() {
        return playbackState;
    }

    @Override
    public void release() {
        releaseFocus();
    }

    @Override
    public boolean isPlaying() {
        // True whenever playWhenReady is set, including while buffering, so it can be true before
        // any audio is heard.
        return player.getPlayWhenReady();
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = (int) player.getDuration();
        }
        return duration;
    }

    @Override
    public int getPosition() {
        int position = 0;
        if (player != null) {
            position = (int) player.getCurrentPosition();
        }
        return position;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onTick() {
        // Progress is reported only while playWhenReady is set. Pausing does not stop the ticker;
        // this check just keeps it silent.
        if (playerCallback != null && player != null) {
            if (player.getPlayWhenReady()) {
                // Skip while the duration is still unset.
                if (player.getDuration() != -9223372036854775807L) {
                    try {
                        int currentPosition = (int) player.getCurrentPosition();
                        int totalDuration = (int) player.getDuration();
                        playerCallback.onProgress(tag, currentPosition, totalDuration);
                        // cache percent
                        playerCallback.onBufferingUpdate(tag, player.getBufferedPercentage());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        AppLogger.e(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        AppLogger.i("ExoMusicPlayer", "onTimelineChanged " + timeline.toString());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        AppLogger.i("ExoMusicPlayer", "onTracksChanged ");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLogger.i("ExoMusicPlayer", "onLoadingChanged isLoading = " + isLoading);
        // The ticker changes only when loading begins, and then follows playWhenReady at that
        // moment; the end of loading leaves it alone. Cases 1 and 4 below also stop it.
        if (isLoading) {
            if (player.getPlayWhenReady()) {
                progressTicker.start();
            } else {
                progressTicker.stop();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The raw ExoPlayer state is stored first and may be overwritten with 5 in the ready
        // branch, so getState reports 5 for a paused but ready player.
        this.playbackState = playbackState;
        switch (playbackState) {
            case 1:
                // Player is stopped.
                abandonFocus();
                progressTicker.stop();
                if (playerCallback != null) {
                    player.setPlayWhenReady(false);
                    playerCallback.onStop(tag);
                }
                break;
            case 2:
                // Buffering.
                tag = pendingTag;
                // onPreparing and onReady are sent together, and both fire each time ExoPlayer
                // re-enters buffering, including rebuffering in mid-track, not only at the start.
                if (playerCallback != null) {
                    playerCallback.onPreparing(tag);
                    playerCallback.onReady(tag);
                }
                break;
            case 3:
                // Ready for start playback.
                if (playWhenReady) {
                    // Ready with playWhenReady set is reported both on first start and after
                    // resume, so focus is requested and onStart is sent each time.
                    requestFocus(startPosition);
                    if (playerCallback != null) {
                        playerCallback.onStart(tag);
                    }
                } else {
                    // Playback paused.
                    this.playbackState = 5;
                    abandonFocus();
                    if (playerCallback != null) {
                        playerCallback.onPause(tag);
                    }
                }
                break;
            case 4:
                // Completion of playback reported.
                abandonFocus();
                progressTicker.stop();
                player.setPlayWhenReady(false);
                if (playerCallback != null) {
                    int duration = (int) player.getDuration();
                    // Sends a final position equal to the duration, for example onProgress(tag,
                    // 240000, 240000) for a four-minute track, then onStop; the tag is kept.
                    playerCallback.onProgress(tag, duration, duration);
                    playerCallback.onStop(tag);
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Error details are not mapped, so the callback gets 0 for both what and extra. reset then
        // stops the player and the tag is dropped, so later events carry null.
        abandonFocus();
        if (playerCallback != null) {
            playerCallback.onError(tag, 0, 0);
            error.printStackTrace();
        }
        reset();
        tag = null;
    }

    /**
     * Interruptions from the base class change nothing here, whereas SystemAudioPlayer pauses and
     * resumes on them.
     */
    @Override
    public void onInterruptEnd() {

    }

    @Override
    public void onInterruptBegin() {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    /**
     * The speaker flag has no effect on this backend.
     */
    @Override
    public void setSpeakerOn(boolean on) {

    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters value) {

    }
}
