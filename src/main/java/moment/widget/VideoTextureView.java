/*
 * Plays one video with a MediaPlayer that draws onto this view's own surface. The Surface is
 * created when the SurfaceTexture becomes available and is released when it is destroyed. Callers
 * set the data source, looping and mute, then call openVideo, which recycles or creates the
 * player, prepares it asynchronously and starts playback once it is prepared. Player callbacks are
 * forwarded to an optional VideoStateListener, and size changes rescale the frame so that it fills
 * the view. Once a playback has completed, openVideo refuses to run again for the life of the
 * view.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 视频播放的TextureView
 */

public class VideoTextureView extends TextureView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoTextureView";

    /**
     * Created on the first initPlayer call and reused afterwards; null after releasePlayer, which
     * every accessor checks for.
     */
    private MediaPlayer player;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; openVideo
     * does nothing without it.
     */
    private Surface surface;
    private String dataSource;
    private boolean loopPlay = false;
    private boolean mutePlay = false;
    /**
     * Set only in onCompletion and never cleared here, so after one completion every later
     * openVideo returns early.
     */
    private boolean completed = false;
    private VideoStateListener stateListener;

    public void setVideoStateListener(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface VideoStateListener {
        void onPreparing();

        void onStopped();

        void onPlaybackPrepared(MediaPlayer mp);

        void onPlaybackSizeChanged(MediaPlayer mp, int width, int height);

        void onPlaybackCompleted(MediaPlayer mp);

        /**
         * The boolean returned by the listener is ignored by onInfo.
         */
        boolean onPlaybackInfo(MediaPlayer mp, int what, int extra);

        void onPlaybackError(MediaPlayer mp, int what, int extra);
    }

    /**
     * Every method is a no-op (onPlaybackInfo returns false), so callers override only the events
     * they need.
     */
    public static class VideoStateAdapter implements VideoStateListener {

        @Override
        public void onPreparing() {
            // no-op
        }

        @Override
        public void onStopped() {
            // no-op
        }

        @Override
        public void onPlaybackPrepared(MediaPlayer mp) {
            // no-op
        }

        @Override
        public void onPlaybackSizeChanged(MediaPlayer mp, int width, int height) {
            // no-op
        }

        @Override
        public void onPlaybackCompleted(MediaPlayer mp) {
            // no-op
        }

        @Override
        public boolean onPlaybackInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onPlaybackError(MediaPlayer mp, int what, int extra) {
            // no-op
        }
    }


    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers itself so that the surface is captured; the shorter constructors chain to this
        // one.
        setSurfaceTextureListener(this);
    }

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setMutePlay(boolean mutePlay) {
        this.mutePlay = mutePlay;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AppLogger.d(TAG, "onSurfaceTextureAvailable()");
        // Wraps only the first texture that arrives; an existing Surface is kept.
        if (this.surface == null && surface != null) {
            this.surface = new Surface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AppLogger.d(TAG, "onSurfaceTextureDestroyed()");
        // Pauses before the Surface goes away; returning true lets the TextureView release the
        // SurfaceTexture itself.
        pausePlayback();
        this.surface.release();
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as async preparation finishes, so openVideo effectively means auto-play.
        mp.start();
        if (stateListener != null) {
            stateListener.onPlaybackPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stop plus reset returns the player to the idle state for reuse. When looping is on,
        // MediaPlayer does not report completion, so this flag stays false.
        completed = true;
        mp.stop();
        mp.reset();
        if (stateListener != null) {
            stateListener.onPlaybackCompleted(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Applies the crop transform before the listener hears about the new size.
        applyVideoSize(width, height);
        if (stateListener != null) {
            stateListener.onPlaybackSizeChanged(mp, width, height);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (stateListener != null) {
            stateListener.onPlaybackError(mp, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 当一些特定信息出现或者警告时触发
        if (stateListener != null) {
            stateListener.onPlaybackInfo(mp, what, extra);
        }
        // Always returns false, whatever the listener answers.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the decoder when the view leaves the window; a later openVideo builds a new
        // player.
        releasePlayer();
    }

    private void initPlayer() {
        // A recycled player is stopped if needed and then reset, because setDataSource is only
        // accepted in the idle state.
        if (player == null) {
            player = new MediaPlayer();
        } else {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
        player.setSurface(surface);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Volume is forced to zero only when mutePlay is true.
        if (mutePlay) {
            player.setVolume(0, 0);
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
    }

    /**
     * 打开视频
     */
    public void openVideo() {
        // Each guard only logs and returns, and no listener callback fires.
        if (surface == null) {
            AppLogger.d(TAG, "video surface is null");
            return;
        }
        if (completed) {
            AppLogger.d(TAG, "mCompletion");
            return;
        }
        if (TextUtils.isEmpty(dataSource)) {
            AppLogger.d(TAG, "video url is null");
            return;
        }
        initPlayer();
        Uri uri = Uri.parse(dataSource);
        try {
            player.setLooping(loopPlay);
            player.setDataSource(getContext().getApplicationContext(), uri);
            // prepareAsync returns at once; onPreparing is reported now, and onPrepared arrives
            // later and starts playback.
            player.prepareAsync();
            if (stateListener != null) {
                stateListener.onPreparing();
            }
            AppLogger.d(TAG, "video preparing");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "open video error " + e.getMessage());
        }
    }

    /**
     * Unlike stopPlayback, this discards the player entirely and nulls it so the getters return
     * defaults.
     */
    public void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * onStopped fires whenever a player exists, even if nothing was playing; reset keeps the
     * player for reuse.
     */
    public void stopPlayback() {
        if (player != null) {
            if (stateListener != null) {
                stateListener.onStopped();
            }
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
    }

    public void pausePlayback() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * 设置player比例
     */
    private void applyVideoSize(int videoWidth, int videoHeight) {
        // TextureView stretches the frame to the view; the matrix first undoes that stretch back
        // to native video size, centres it, then scales uniformly by the larger ratio so the view
        // is filled and the overflow is cropped.
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float videoWidth2 = videoWidth;
        float videoHeight2 = videoHeight;
        Matrix matrix = new Matrix();


        float moveX = 0, moveY = 0, scaleXY = 0;

        /*
         * 宽、高缩放比取其大者，使视频铺满视图
         */
        scaleXY = Math.max(viewWidth / videoWidth2, viewHeight / videoHeight2);

        /**
         * 平移视图与视频尺寸差的一半
         */
        moveX = (getWidth() - videoWidth) / 2;
        moveY = (getHeight() - videoHeight) / 2;
        // In the example, moveX = 180 and moveY = -100, which centres the native-sized 720x1280
        // frame in the view.
        matrix.preTranslate(moveX, moveY);

        // Pre-scale by 720/1080 and 1280/1080 turns the stretched frame back into its native size
        // before the translation applies.
        matrix.preScale(videoWidth2 / getWidth(), videoHeight2 / getHeight());
        // Scaling about the view centre keeps the frame centred; in the example 420 px are cropped
        // from the top and the bottom.
        matrix.postScale(scaleXY, scaleXY, getWidth() / 2, getHeight() / 2);

        setTransform(matrix);

        // Redraws with the new transform and may be called from any thread.
        postInvalidate();
    }

    public int getCurrentPosition() {
        // Both getters report 0 while no player exists.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

}
