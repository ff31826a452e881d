/*
 * Wraps one media player in a view. setUp stores the source, start() creates the player and a
 * TextureView, and preparation waits until the texture's surface is available. Player callbacks
 * move playState through setPlayState, which also informs the controller and starts or stops its
 * progress timer. applyVideoSize rescales the texture for crop or fit when the video or view size
 * changes, and release() tears everything down so the next start() builds it anew.
 */
package moment.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The video view of moments, chats and the gallery: a TextureView showing an AndroidMediaPlayer
 * and a controller laid over it. Only one player plays at a time: starting one releases the
 * player that PlayerManager held before.
 *
 * Play states handed to the controller: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 buffering while playing, 6 buffering while paused, 7 completed, -1 error.
 */
public class YwVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    /**
     * Holds the texture view at index 0 and the controller above it.
     */
    private final FrameLayout container;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Non-null from start() until release(). Methods that use it return early, or return 0, when
     * it is null.
     */
    private VideoPlayer mediaPlayer;
    private YwVideoPlayerController controller;

    private String url;
    private Map<String, String> headers;
    private boolean looping;
    private boolean mute;
    private boolean needCrop;
    /**
     * Only setPlayState and release() change it. start() treats IDLE and ERROR as "open a new
     * player" and every other state as "resume".
     */
    private int playState = STATE_IDLE;
    /**
     * True from an onPageStop that paused a playing video until the next onPageResume or
     * release().
     */
    private boolean pausedByPage;

    public YwVideoPlayer(Context context) {
        this(context, null);
    }

    public YwVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The old controller is removed first. The new one is reset and bound, then added last so it
     * lies over the texture view.
     */
    public void setController(YwVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets what to play; playback starts with start().
     */
    public void setUp(String url, Map<String, String> headers, boolean looping) {
        this.url = url;
        this.headers = headers;
        this.looping = looping;
    }

    public void setDataSource(String url, Map<String, String> headers, boolean looping) {
        setUp(url, headers, looping);
    }

    public void play(String url, Map<String, String> headers, boolean looping) {
        setUp(url, headers, looping);
        start();
    }

    /**
     * play() and startPlay() only call start(); the three-argument play() stores the source first.
     */
    public void play() {
        start();
    }

    public void startPlay() {
        start();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Starts from idle, or goes on after a pause or the end.
     */
    public void start() {
        // From IDLE or ERROR the order is: register with PlayerManager, create the player, then
        // attach the texture view. The data source is set later in prepare(), once the surface
        // exists. With no url set, nothing happens.
        if (playState == STATE_IDLE || playState == STATE_ERROR) {
            if (url == null) {
                return;
            }
            PlayerManager.getInstance().setPlayer(this);
            openMediaPlayer();
            addTextureView();
        } else {
            resume();
        }
    }

    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        // These states resume directly to PLAYING. BUFFERING_PAUSED becomes BUFFERING_PLAYING, so
        // the spinner stays until buffering ends. Other states, such as PREPARING, are ignored.
        if (playState == STATE_PAUSED || playState == STATE_COMPLETED || playState == STATE_PREPARED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
        } else if (playState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_BUFFERING_PLAYING);
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // Mirror of resume(): only the two playing states pause, and a buffering pause stays a
        // buffering state.
        if (playState == STATE_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (playState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setPlayState(STATE_BUFFERING_PAUSED);
        }
    }

    /**
     * Stops playback; start() plays again from the beginning.
     */
    public void stop() {
        release();
    }

    public void onPageResume() {
        if (pausedByPage) {
            pausedByPage = false;
            resume();
        }
    }

    public void onPageStop() {
        // Only a playing video is marked, so a video the user had already paused stays paused
        // after onPageResume.
        if (isPlaying()) {
            pausedByPage = true;
            pause();
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING || playState == STATE_BUFFERING_PLAYING;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            // Volume is 0 when muted and 1 otherwise, on both channels. The flag is also applied
            // when a player is opened later.
            mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    /**
     * With crop on, the video fills the view and its overflow is cut off; off, it fits inside.
     */
    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
        // Takes effect at once if a player and texture view exist. Otherwise applyVideoSize
        // returns early and the flag is used at the next size change.
        applyVideoSize();
    }

    /**
     * The player is released before the surface and texture it renders into.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Set directly rather than through setPlayState, so the controller gets reset() instead of
        // a state callback.
        playState = STATE_IDLE;
        pausedByPage = false;
        if (controller != null) {
            controller.reset();
        }
    }

    private void openMediaPlayer() {
        // A new player each time. Looping, volume and keep-screen-on are applied before any data
        // source is set.
        mediaPlayer = new AndroidMediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Autoplay: PREPARED is reported and at once replaced by PLAYING, so the controller sees
        // both states.
        mediaPlayer.setOnPreparedListener(player -> {
            setPlayState(STATE_PREPARED);
            player.start();
            setPlayState(STATE_PLAYING);
        });
        // The video size is known only after preparation, so crop or fit is applied then, as well
        // as on view resizes.
        mediaPlayer.setOnVideoSizeChangedListener((player, width, height, sarNum, sarDen) -> applyVideoSize());
        mediaPlayer.setOnCompletionListener(player -> setPlayState(STATE_COMPLETED));
        // Moving to ERROR makes the next start() open a new player instead of resuming.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            setPlayState(STATE_ERROR);
            return true;
        });
        mediaPlayer.setOnInfoListener((player, what, extra) -> {
            // Rendering start reports PLAYING again, which restarts the progress timer. Buffering
            // start keeps whether playback was paused: PAUSED or BUFFERING_PAUSED becomes
            // BUFFERING_PAUSED, any other state becomes BUFFERING_PLAYING. Buffering end maps
            // BUFFERING_PAUSED back to PAUSED and any other state to PLAYING.
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                setPlayState(STATE_PLAYING);
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(playState == STATE_PAUSED || playState == STATE_BUFFERING_PAUSED ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(playState == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
            }
            return true;
        });
    }

    /**
     * Reuses an existing texture view. Removing it before adding it at index 0 keeps it under the
     * controller and never adds it twice. Playback then continues in onSurfaceTextureAvailable
     * once the view is laid out.
     */
    private void addTextureView() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
        }
        container.removeView(textureView);
        container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The first texture of a session is kept and the player prepared. A later call comes after
        // the view was re-attached, and the kept texture is put back so the same surface goes on
        // showing the video.
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            prepare();
        } else if (textureView != null) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    private void prepare() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // Headers need the Context and Uri form; without headers the url string is passed as
            // is.
            if (headers != null) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            // One Surface per kept texture, reused until release() clears both.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            // PREPARING is set after prepareAsync returns. The prepared callback then moves on to
            // PLAYING.
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            setPlayState(STATE_ERROR);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyVideoSize();
    }

    /**
     * The surface texture is kept while the player lives, so the view can be re-attached.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returns false while this player keeps a texture, so the TextureView does not release it.
        // It returns true only once release() has cleared the field.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * The TextureView stretches the video to the view size, and this matrix undoes that about the
     * view centre. Example: a 1280x720 video in a 720x720 view gives scaleX 1.778 and scaleY 1.0.
     * Crop uses the minimum, 1.0, giving scale (1.778, 1.0), so the sides are cut off. Fit uses
     * the maximum, 1.778, giving (1.0, 0.5625), so the picture is 720x405 with bars above and
     * below.
     */
    private void applyVideoSize() {
        if (textureView == null || mediaPlayer == null) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Sizes are unknown before the video-size callback or before layout, so the transform
        // stays as it was.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scaleX = (float) videoWidth / viewWidth;
        float scaleY = (float) videoHeight / viewHeight;
        float fit = needCrop ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX / fit, scaleY / fit, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    /**
     * The single path for state changes. The controller sees every state. PLAYING restarts the
     * one-second progress ticks, COMPLETED and ERROR stop them, and PAUSED or buffering leave them
     * running.
     */
    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
            if (state == STATE_PLAYING) {
                controller.startProgressTimer();
            } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
                controller.cancelProgressTimer();
            }
        }
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Returns 0 with no player, as before start() or after release(). getDuration does the same.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
