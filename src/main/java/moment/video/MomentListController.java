/*
 * Video overlay that inflates its own layout into itself. It switches the cover, play icon and
 * spinner as the bound YwVideoPlayer reports play states. Position, progress, gesture, title and
 * length callbacks are empty, so nothing of those shows. A click on the delete view goes to the
 * listener set through setOnDeleteClickListener, and the cover picture is set with setImage or on
 * the view from getImageView.
 */
package moment.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jiubanapp.android.R;

/**
 * The overlay of videos in moment lists and the moment editor: the cover image until the video
 * plays, a play icon, a loading spinner, an optional delete button and rounded-corner frame.
 */
public class MomentListController extends YwVideoPlayerController {

    /**
     * Callback for the delete view. It is the only outward event this overlay raises.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    private final ImageView coverView;
    private final ImageView playView;
    private final ProgressBar progressBar;
    private final View deleteView;
    private final View filletView;
    private OnDeleteClickListener deleteClickListener;

    public MomentListController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.moment_list_video_controller, this, true);
        coverView = (ImageView) findViewById(R.id.moment_video_cover);
        playView = (ImageView) findViewById(R.id.moment_video_play);
        progressBar = (ProgressBar) findViewById(R.id.moment_video_progress);
        deleteView = findViewById(R.id.moment_video_delete);
        filletView = findViewById(R.id.moment_video_fillet);
        // The listener is read at click time, so one set or replaced after construction still gets
        // clicks. With none set, a click does nothing.
        deleteView.setOnClickListener(v -> {
            if (deleteClickListener != null) {
                deleteClickListener.onDeleteClick();
            }
        });
    }

    /**
     * This getter and getThumbImageView return the same cover view, so an image loaded through
     * either is the cover shown before and after playback.
     */
    public ImageView getImageView() {
        return coverView;
    }

    public ImageView getThumbImageView() {
        return coverView;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; setFilletBgVisibility works the
     * same way.
     */
    public void setDeleteVisibility(int visibility) {
        deleteView.setVisibility(visibility);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    public void setFilletBgVisibility(int visibility) {
        filletView.setVisibility(visibility);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // The spinner shows while preparing and in both buffering states. The cover is hidden only
        // on STATE_PLAYING, so a pause keeps the last frame instead of the cover, while completion
        // or error brings it back. IDLE and PREPARED change nothing.
        switch (playState) {
            case YwVideoPlayer.STATE_PREPARING:
            case YwVideoPlayer.STATE_BUFFERING_PLAYING:
            case YwVideoPlayer.STATE_BUFFERING_PAUSED:
                progressBar.setVisibility(VISIBLE);
                playView.setVisibility(GONE);
                break;
            case YwVideoPlayer.STATE_PLAYING:
                progressBar.setVisibility(GONE);
                playView.setVisibility(GONE);
                coverView.setVisibility(GONE);
                break;
            case YwVideoPlayer.STATE_PAUSED:
                progressBar.setVisibility(GONE);
                playView.setVisibility(VISIBLE);
                break;
            case YwVideoPlayer.STATE_COMPLETED:
            case YwVideoPlayer.STATE_ERROR:
                progressBar.setVisibility(GONE);
                coverView.setVisibility(VISIBLE);
                playView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * YwVideoPlayer calls this when the controller is attached and again after release. It
     * restores the cover-with-play-icon look and stops the position ticks.
     */
    @Override
    protected void reset() {
        coverView.setVisibility(VISIBLE);
        playView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        cancelProgressTimer();
    }

    /**
     * Left empty, like the other overrides below, because this overlay shows no position,
     * progress, mode, gestures or indicators.
     */
    @Override
    protected void onPositionChanged(long position, int duration) {
    }

    @Override
    protected void onPlayModeChanged(int state) {
    }

    @Override
    protected void updateProgress() {
    }

    @Override
    protected void onGestureEvent(int event) {
    }

    @Override
    protected void hidePositionIndicator() {
    }

    @Override
    protected void hideVolumeIndicator() {
    }

    @Override
    protected void hideBrightnessIndicator() {
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * The only setter here that changes the overlay: the resource becomes the cover picture.
     */
    @Override
    public void setImage(int resId) {
        coverView.setImageResource(resId);
    }

    @Override
    public void setLenght(long lenght) {
    }
}
