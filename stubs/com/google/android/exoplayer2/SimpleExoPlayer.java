package com.google.android.exoplayer2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served by the registry). It plays the
 * prepared uri through the platform's MediaPlayer and reports ExoPlayer's states to its listeners:
 * buffering while the platform player prepares, ready once prepared (playing when playWhenReady),
 * ended on completion, idle after stop or an error.
 */
public class SimpleExoPlayer implements Player {
    /** ExoPlayer's C.TIME_UNSET: the duration before the media is prepared. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /**
     * Only state, loading, shuffle, error and seek callbacks are ever sent. Timeline, tracks,
     * discontinuity, repeat-mode and playback-parameter callbacks never fire, whereas ExoPlayer
     * reports the timeline and the tracks after prepare.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /** Loading events reach the listeners later, on the thread that made the player, as ExoPlayer's do. */
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean shuffleModeEnabled;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int bufferedPercentage;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        if (this.shuffleModeEnabled != shuffleModeEnabled) {
            this.shuffleModeEnabled = shuffleModeEnabled;
            for (EventListener listener : listeners) {
                listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        }
    }

    /** Takes effect with the next prepare. */
    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(streamType);
        player.setOnPreparedListener(mp -> onPrepared(mp, mediaSource));
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setPlaybackState(STATE_ENDED);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mp == mediaPlayer && bufferedPercentage < 100) {
                bufferedPercentage = percent;
                if (percent >= 100) {
                    notifyLoading(false);
                }
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            }
            return true;
        });
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            if (player == mediaPlayer) {
                notifyLoading(true);
            }
        });
        try {
            player.setDataSource(mediaSource.dataSourceFactory.context, mediaSource.uri,
                    Collections.singletonMap("User-Agent", mediaSource.dataSourceFactory.userAgent));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(String.valueOf(e)));
        }
    }

    private void onPrepared(MediaPlayer mp, ExtractorMediaSource mediaSource) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        String scheme = mediaSource.uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            // A local source is loaded whole.
            bufferedPercentage = 100;
            notifyLoading(false);
        }
        if (playWhenReady) {
            mp.start();
        }
        setPlaybackState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // A seek before the media is prepared is dropped, whereas ExoPlayer keeps the position
            // and starts from it once prepared.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** Stops playback and drops the media; the state becomes idle. */
    public void stop(boolean reset) {
        // The reset flag is ignored and the media is always dropped, whereas ExoPlayer keeps the
        // media source when reset is false.
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        prepared = false;
        bufferedPercentage = 0;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void notifyLoading(boolean isLoading) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }
}
