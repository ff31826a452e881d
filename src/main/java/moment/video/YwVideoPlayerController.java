/*
 * Base overlay that subclasses fill in. It keeps a back-reference to its player and runs a
 * progress loop on the main thread. startProgressTimer posts a task that reports position and
 * duration, calls updateProgress, and reposts itself every second until cancelProgressTimer
 * removes it.
 */
package moment.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * The overlay of a YwVideoPlayer (cover, buttons, progress). The player reports its play state
 * and, while playing, the position once a second.
 */
public abstract class YwVideoPlayerController extends FrameLayout {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    protected YwVideoPlayer videoPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself even while no player is bound, so only cancelProgressTimer ends the loop.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer != null) {
                onPositionChanged(videoPlayer.getCurrentPosition(), (int) videoPlayer.getDuration());
                updateProgress();
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public YwVideoPlayerController(Context context) {
        super(context);
    }

    /**
     * Called from YwVideoPlayer.setController. Until then, the timer task skips its reports.
     */
    public void setVideoPlayer(YwVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    protected void startProgressTimer() {
        // Cancelling first keeps at most one pending task, so repeated PLAYING states never start
        // parallel loops. The first tick runs right away.
        cancelProgressTimer();
        handler.post(progressTask);
    }

    protected void cancelProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    protected abstract void onPositionChanged(long position, int duration);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int state);

    protected abstract void reset();

    protected abstract void updateProgress();

    protected abstract void onGestureEvent(int event);

    protected abstract void hidePositionIndicator();

    protected abstract void hideVolumeIndicator();

    protected abstract void hideBrightnessIndicator();

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    public abstract void setLenght(long lenght);
}
