package common.audio.player.implement;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.i.g_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.x;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;

import common.audio.interrupt.AbstractInterruptPlayer;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.control.PlayerControl;
import common.audio.player.progress.ProgressTicker;

/**
 * Backend on ExoPlayer. Its state uses ExoPlayer's numbers 1 to 4 plus 5 for paused, matching
 * SystemAudioPlayer's scheme.
 */
public class ExoAudioPlayer extends AbstractInterruptPlayer implements y.b_2, PlayerControl, ProgressTicker.TickListener {

    private final af player;
    private Object pendingTag;     // Tag pending play.
    private Object tag;
    private Uri uri;
    /**
     * Starts at 0 before the first state event, so the first play also calls stop.
     */
    private int playbackState;          // EXO player state, or 5 when paused.
    private ProgressTicker progressTicker;
    private PlayerCallback playerCallback;
    private int startPosition;

    private final Handler mainHandler;

    public ExoAudioPlayer(Context context, PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
        progressTicker = new ProgressTicker(this);

        // Create a default track selector.
        i bandwidthMeter = new i();
        com.google.android.exoplayer2.i.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.i.a_2.a_3(bandwidthMeter);
        com.google.android.exoplayer2.i.c_2 trackSelector =
                new com.google.android.exoplayer2.i.c_2(videoTrackSelectionFactory);

        player = i_2.a(context, trackSelector);
        // Set once here; the state-change listener below is registered on the same player in the
        // next line.
        player.b(true);
        player.a(this);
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
        if (uri == null) {
            return;
        }
        if (playbackState != 1) {
            stop();
        }
        try {
            if (player != null) {
                // The stream type is stored in startPosition and reused later for audio focus
                // requests.
                startPosition = streamType;
                player.c(streamType);
                this.uri = uri;
                // The tag becomes current only when buffering starts, so a late event from the
                // previous media still reports the old tag.
                this.pendingTag = tag;

                // This is the MediaSource representing the media to be played.
                i bandwidthMeterA = new i(mainHandler, null);
                k dataSourceFactory = new k(getContext(),
                        x.a(getContext(),
                                AppUtils.getCurrentActivity().getPackageName()), bandwidthMeterA);
                com.google.android.exoplayer2.g.d_2.a_2 videoSource = new com.google.android.exoplayer2.g.d_2.a_2(
                        dataSourceFactory);
                com.google.android.exoplayer2.g.d_2 audioSource = videoSource.a(uri);
                player.a(audioSource);
                player.a(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        // Pauses only when the player reports state 3; in any other state the call does nothing.
        if (player.c() == 3) {
            player.a(false);
        }
    }

    @Override
    public void resume() {
        // Resumes from buffering, ready or paused states, and only if not already playing.
        if ((playbackState == 3 || playbackState == 2 || playbackState == 5)
                && !player.d()) {
            player.a(true);
            requestFocus(startPosition);
        }
    }

    @Override
    public void stop() {
        reset();
    }

    @Override
    public void seekTo(int msec) {
        // Seeking is ignored unless playback is active.
        if (player.d()) {
            player.a((long) msec);
        }
    }

    /**
     * Stops the player and resets its state, so a stop event (state 1) follows through the
     * listener.
     */
    private void reset() {
        uri = null;
        startPosition = -1;
        if (player != null) {
            try {
                player.a(false);
                player.c(true);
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
        // Drops audio focus only; the ExoPlayer instance itself stays alive.
        releaseFocus();
    }

    @Override
    public boolean isPlaying() {
        return player.d();
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = (int) player.l();
        }
        return duration;
    }

    @Override
    public int getPosition() {
        int position = 0;
        if (player != null) {
            position = (int) player.m();
        }
        return position;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void onTick() {
        if (playerCallback != null && player != null) {
            if (player.d()) {
                // Skip while the duration is still unset.
                if (player.l() != -9223372036854775807L) {
                    try {
                        int currentPosition = (int) player.m();
                        int totalDuration = (int) player.l();
                        playerCallback.onProgress(tag, currentPosition, totalDuration);
                        // cache percent
                        playerCallback.onBufferingUpdate(tag, player.o());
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
    public void a(ag timeline, Object manifest, int reason) {
        AppLogger.i("ExoMusicPlayer", "onTimelineChanged " + timeline.toString());
    }

    @Override
    public void a(n trackGroups, g_2 trackSelections) {
        AppLogger.i("ExoMusicPlayer", "onTracksChanged ");
    }

    @Override
    public void a(boolean isLoading) {
        AppLogger.i("ExoMusicPlayer", "onLoadingChanged isLoading = " + isLoading);
        // The ticker runs only while loading and playing; it stops on state 1 or 4, not when
        // loading ends.
        if (isLoading) {
            if (player.d()) {
                progressTicker.start();
            } else {
                progressTicker.stop();
            }
        }
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Stored before the switch so case 3 can overwrite it with 5 for a pause.
        this.playbackState = playbackState;
        switch (playbackState) {
            case 1:
                // Player is stopped.
                abandonFocus();
                progressTicker.stop();
                if (playerCallback != null) {
                    player.a(false);
                    playerCallback.onStop(tag);
                }
                break;
            case 2:
                // Buffering.
                tag = pendingTag;
                if (playerCallback != null) {
                    playerCallback.onPreparing(tag);
                    // onPreparing and onReady are fired together on every buffering entry,
                    // including rebuffering mid-track.
                    playerCallback.onReady(tag);
                }
                break;
            case 3:
                // Ready for start playback.
                if (playWhenReady) {
                    requestFocus(startPosition);
                    if (playerCallback != null) {
                        playerCallback.onStart(tag);
                    }
                } else {
                    // Playback paused.
                    this.playbackState = 5;
                    abandonFocus();
                    if (playerCallback != null) {
                        playerCallback.onPause2(tag);
                    }
                }
                break;
            case 4:
                // Completion of playback reported.
                abandonFocus();
                progressTicker.stop();
                player.a(false);
                if (playerCallback != null) {
                    int duration = (int) player.l();
                    // Reports a final full progress, for example 30000 of 30000, so listeners
                    // reach 100% before onStop.
                    playerCallback.onProgress(tag, duration, duration);
                    playerCallback.onStop(tag);
                }
                break;
        }
    }

    @Override
    public void a(com.google.android.exoplayer2.g_2 error) {
        abandonFocus();
        if (playerCallback != null) {
            playerCallback.onError(tag, 0, 0);
            error.printStackTrace();
        }
        reset();
        // Cleared after reset so the stop event it triggers is still reported with the failed tag.
        tag = null;
    }

    @Override
    public void onInterruptEnd() {

    }

    @Override
    public void onInterruptBegin() {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(int value) {

    }

    /**
     * Speaker state is not tracked by this backend.
     */
    @Override
    public void setSpeakerOn(boolean on) {

    }

    @Override
    public void b(int value) {

    }

    @Override
    public void b(boolean value) {

    }

    @Override
    public void a(w value) {

    }
}
