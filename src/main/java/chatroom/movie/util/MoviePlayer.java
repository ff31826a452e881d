/*
 * Plays one video on a SurfaceView and drives a single VideoPlayer from the surface's lifecycle.
 * loadVideo stores the url and registers this object as the holder's callback. surfaceCreated then
 * prepares, resumes or repeats completion depending on the tracked state, and surfaceDestroyed
 * pauses and drops the holder. An integer state field is updated by the player's prepared, info,
 * completion and error listeners, and some of those changes reach the PlayerCallback. release
 * stops and frees the player, detaches and hides the surface and returns the state to 0, so the
 * next surface creation prepares a fresh player.
 */
package chatroom.movie.util;

import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import common.access.ChannelInfo;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.io.IOException;

import moment.video.DefaultVideoPlayer;
import moment.video.VideoPlayer;

public class MoviePlayer implements SurfaceHolder.Callback {

    /**
     * Receives error codes as the player's error listener gets them, each value set through
     * setState, and completion both when playback ends and when a surface is recreated after it
     * ended.
     */
    public interface PlayerCallback {
        void onError(int what, int extra);

        void onStateChanged(int state);

        void onCompletion();
    }

    private SurfaceHolder holder;

    /**
     * Created lazily by initPlayer and set to null by release; every use checks for null because
     * release runs from error and start-failure paths as well as from callers.
     */
    private VideoPlayer mediaPlayer;

    private AudioManager audioManager;

    /**
     * Starts muted; initPlayer applies this to each new player, which is held only until it is
     * released.
     */
    private boolean muted = true;

    // 0 空闲, 2 准备, 3 播放, 4 暂停, 5 缓冲, 6 暂停时缓冲, 7 播放完成, -1 出错
    private int state = 0;

    /**
     * Kept so resetSurface can toggle its visibility to get a new surface and release can hide it;
     * onVideoSizeChanged does nothing while it is null.
     */
    private SurfaceView surfaceView;

    /**
     * May be null; every call through it checks first.
     */
    PlayerCallback callback;

    public MoviePlayer(PlayerCallback cb) {
        callback = cb;
    }

    /**
     * Builds the player only once. The muted flag becomes volume 0 or 1 here, because setVolume
     * does nothing while no player exists.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new DefaultVideoPlayer();
            setVolume(muted ? 0 : 1);
            mediaPlayer.setAudioStreamType(0);
        }
    }

    /**
     * Saved by pausePlayback just before pausing, and used by surfaceCreated to seek back when the
     * state is paused (4).
     */
    private long position = 0;

    /**
     * Sets the display again before start, because the holder may have changed since prepare. On
     * failure the player is released (state 0), and resetSurface hides and reshows the view, so
     * surfaceCreated runs again and prepares anew. The log line runs in both cases.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
                mediaPlayer.start();
                state = 3;
            } catch (IllegalArgumentException | IllegalStateException e) {
                MoviePlaylistManager.logMessage(e.toString());
                release();
                resetSurface();
            }
            MoviePlaylistManager.logMessage("mMediaPlayer.start()");
        }
    }

    /**
     * Acts only in states 2 or 3, so destroying a surface while buffering (5 or 6), completed or
     * idle leaves the state and the saved position as they were.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && (isPreparing() || isPlaying())) {
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            MoviePlaylistManager.logMessage("mMediaPlayer.pause()");
            state = 4;
        } else {
            MoviePlaylistManager.logMessage("playPause not work");
        }
    }

    /**
     * These listeners forward to private handlers and are registered again by preparePlayer after
     * each reset.
     */
    private VideoPlayer.OnPreparedListener preparedListener = md -> onPrepared();

    private VideoPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(VideoPlayer media, int width, int height, int sar_num, int sar_den) {
            MoviePlaylistManager.logMessage("MoviePlayer onVideoSizeChanged width: " + width + ", height: " + height);
            MoviePlayer.this.onVideoSizeChanged(media);
        }
    };

    private VideoPlayer.OnCompletionListener completionListener = new VideoPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(VideoPlayer mediaPlayer) {
            MoviePlaylistManager.logMessage("MoviePlayer onCompletion");
            // Assigned directly rather than through setState, so onStateChanged is not called; the
            // callback hears onCompletion instead.
            state = 7;

            if(callback != null) {
                callback.onCompletion();
            }
        }
    };

    private VideoPlayer.OnErrorListener errorListener = (mp, what, extra) -> onError(mp, what, extra);

    private VideoPlayer.OnInfoListener infoListener = (mp, what, extra) -> onInfo(mp, what, extra);

    private VideoPlayer.OnBufferingUpdateListener bufferingListener = (mp, percent) -> onBufferingUpdate(mp, percent);

    /**
     * Waits for a holder, so nothing happens before a surface exists. reset clears the source and
     * listeners of a reused player, so all listeners and the display are set again before the
     * proxied data source. prepareAsync returns at once and onPrepared starts playback later.
     * Exceptions are only logged, and the state stays as it was.
     */
    private void preparePlayer() {
        if(holder == null) {
            return;
        }

        initPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(MovieDialogUtils.getProxyUrl(url));

            mediaPlayer.setScreenOnWhilePlaying(true);

            mediaPlayer.prepareAsync();

            MoviePlaylistManager.logMessage("mMediaPlayer.prepareAsync()");
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            MoviePlaylistManager.logMessage(e.toString());
        }
    }

    private String url;
    /**
     * Moves the callback from any earlier holder to the new view's holder, so one surface drives
     * this player. The url is stored even when sv is null. Preparing at once needs a non-idle
     * state and a valid surface. Otherwise the view is hidden and shown again, and in the idle
     * state the resulting surfaceCreated calls preparePlayer.
     */
    public void loadVideo(String url, SurfaceView sv) {
        this.url = url;
        if (sv == null) {
            return;
        }
        if (holder != null) {
            holder.removeCallback(this);
        }

        surfaceView = sv;
        holder = sv.getHolder();

        holder.addCallback(this);
        if(holder != null && !isIdle() && holder.getSurface().isValid()) {
            preparePlayer();
        } else {
            sv.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the flag before applying it, so a player created later starts with it; the volume
     * changes now only if a player exists.
     */
    public void setMuted(boolean muted) {
        MoviePlaylistManager.logMessage("muteAudio: " + muted);
        this.muted = muted;
        setVolume(muted ? 0 : 1);
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Returns 0 unless the state is 3, the duration is positive and the position is nonzero, and
     * caps at 100 past the end. Example: 45000 of 90000 ms gives rate 0.5 and 50, and truncation
     * turns 89999 of 90000 into 99.
     */
    public int getProgressPercent(){
        if(!isPlaying()) {
            return 0;
        }

        long current = getCurrentPosition();
        long duration = getDuration();
        if(duration <= 0 || current == 0) {
            return 0;
        }

        if (current > duration) {
            return 100;
        }
        float rate = current * 1.0f / duration * 1.0f;
        return (int) (rate * 100);
    }

    /**
     * Last percent from the buffering listener; onError reads it to decide whether error -38 with
     * extra 0 releases and resets.
     */
    private int bufferPercent;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        MoviePlaylistManager.logMessage("surfaceCreated: " + surfaceHolder + " STATE = " + state);
        holder = surfaceHolder;
        if(isIdle()) {
            preparePlayer();
        } else if(isPaused()) {
            mediaPlayer.seekTo(position);
            startPlayback();
        } else if(isPreparing() || isPlaying()) {
            try {
                mediaPlayer.pause();
                mediaPlayer.start();
            } catch (IllegalArgumentException | IllegalStateException e) {
                MoviePlaylistManager.logMessage(e.toString());
                release();
                resetSurface();
            }
        } else if(isCompleted()) {
            if(callback != null) {
                callback.onCompletion();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        MoviePlaylistManager.logMessage("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        MoviePlaylistManager.logMessage("surfaceDestroyed: " + surfaceHolder);
        pausePlayback();
        holder = null;
    }

    /**
     * Applies the same level to both channels; an IllegalStateException from the player is printed
     * and ignored.
     */
    public void setVolume(int volume) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isPreparing() {
        return state == 2;
    }

    public boolean isPlaying() {
        return state == 3;
    }

    public boolean isPaused() {
        return state == 4;
    }

    public boolean isCompleted() {
        return state == 7;
    }

    /**
     * Both getters return 0 without a player, which getProgressPercent treats as no progress.
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Each step checks for null, so a repeated call only hides the view again and resets the
     * state. A failing stop still lets the player be released. The state goes back to 0 without
     * setState, so onStateChanged is not called.
     */
    public void release() {
        if(audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }

        if(mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        detachSurface();

        state = 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * startPlayback sets state 3, but setState(2) then overwrites it and reports 2. Later info
     * events (what == 3) set 3 again. A failed start has released the player, and its state 0 is
     * kept so the recreated surface prepares a new one.
     */
    private void onPrepared() {
        MoviePlaylistManager.logMessage("MoviePlayer onPrepared");
        startPlayback();
        if (mediaPlayer != null) {
            setState(2);
        }
    }

    /**
     * Fits the video to the screen and keeps its aspect: a video no wider than the screen keeps
     * the screen height and scales the width, otherwise it keeps the width and scales the height.
     * Example: a 1080x1920 screen and a 1920x1080 video give 1.78 > 0.5625, so sh = 1080 * 0.5625
     * = 607, and 1080 and 607 are sent with message 40120330.
     */
    private void onVideoSizeChanged(VideoPlayer media) {
        if(media == null || surfaceView == null) {
            return;
        }

        int mVideoWidth = media.getVideoWidth();
        int mVideoHeight = media.getVideoHeight();

        int sw = ChannelInfo.getScreenWidth();
        int sh = ChannelInfo.getScreenHeight();
        float swNow = sw * 1.0f;
        float shNow = sh * 1.0f;
        float vwNow = mVideoWidth * 1.0f;
        float vhNow = mVideoHeight * 1.0f;
        float ratioW = swNow / vwNow;
        float ratioH = shNow / vhNow;

        float videoRatio = vwNow / vhNow;
        float surfaceRatio = swNow / shNow;
        if(videoRatio <= surfaceRatio) {
            sw = (int) (vwNow * ratioH);
        } else {
            sh = (int) (vhNow * ratioW);
        }
        MessageProxy.sendMessage(40120330, sw, sh);
    }

    /**
     * Removes the callback, so a holder given up here no longer triggers prepare or pause; the
     * view is hidden through Dispatcher.runOnUiThread rather than directly.
     */
    private void detachSurface() {
        if(holder != null) {
            holder.removeCallback(this);
            holder = null;
        }

        if(surfaceView != null) {
            Dispatcher.runOnUiThread(this::hideSurface);
        }
    }

    private void hideSurface() {
        surfaceView.setVisibility(View.GONE);
    }

    /**
     * Always returns true. Code 260 with extra -1012, and any error with neither -38 nor
     * Integer.MIN_VALUE in what or extra, set state -1 through setState without releasing. In the
     * -38 / MIN_VALUE group, what == 1 only forwards to the callback. The pair -38, 0 releases and
     * resets the surface only once buffering has reached 100, and is ignored before that. Anything
     * else reports -1, forwards the error and releases.
     */
    private boolean onError(VideoPlayer mp, int what, int extra) {
        MoviePlaylistManager.logMessage("MoviePlayer onError: " + what + " extra: " + extra);
        if (what == 260 && extra == -1012) {
            state = -1;
            setState(state);
        } else if (what == -38 || what == Integer.MIN_VALUE || extra == -38 || extra == Integer.MIN_VALUE) {
            if (callback != null && what == 1) {
                callback.onError(what, extra);
            } else {
                if (what == -38 && extra == 0) {
                    if(bufferPercent  >= 100) {
                        release();
                        resetSurface();
                    }
                } else {
                    setState(-1);
                    if(callback != null) {
                        callback.onError(what, extra);
                    }
                    release();
                }
            }
        } else {
            state = -1;
            setState(state);
        }
        return true;
    }

    /**
     * Adds the callback again, because release removed it, then toggles visibility so a new
     * surface is created and surfaceCreated prepares from state 0.
     */
    private void resetSurface() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            surfaceView.getHolder().addCallback(this);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks buffering without setState, so no callback fires. Code 701 enters buffering: 6 from
     * paused or paused-buffering, 5 otherwise. Code 702 leaves it, 5 back to 3 and 6 back to 4.
     * Other codes are only logged.
     */
    private boolean onInfo(VideoPlayer m, int what, int extra) {
        MoviePlaylistManager.logMessage("MoviePlayer onInfo: " + what + ", extra: " + extra);
        if(what == 3) {
            state = 3;
        } else if(what == 701) {
            if(state == 4 || state == 6) {
                state = 6;
            } else {
                state = 5;
            }
        } else if(what == 702) {
            if(state == 5) {
                state = 3;
            }
            if(state == 6) {
                state = 4;
            }
        }
        return true;
    }

    private void onBufferingUpdate(VideoPlayer mp, int percent) {
        MoviePlaylistManager.logMessage("MoviePlayer onBufferingUpdate: " + percent);
        bufferPercent = percent;
    }

    /**
     * Only this method calls onStateChanged; direct assignments elsewhere stay silent.
     */
    private void setState(int value) {
        state = value;
        if(callback != null) {
            callback.onStateChanged(value);
        }
    }

    /**
     * Changes only the field and keeps the player and surface, so the next surfaceCreated calls
     * preparePlayer, which resets and reuses the existing player.
     */
    public void reset() {
        this.state = 0;
    }
}
