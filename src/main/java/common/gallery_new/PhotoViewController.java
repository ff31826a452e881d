/*
 * Video player controller overlay that shows a cover image, a loading spinner and a play icon, and
 * switches their visibility as the play state changes. The constructor inflates the layout into
 * the controller and binds the three views, so later callbacks can use them. reset restores cover
 * and play icon and stops the progress timer, while the position, gesture, indicator, title, image
 * and length callbacks are empty. getImageView exposes the cover view to callers.
 */
package common.gallery_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import moment.video.YwVideoPlayerController;

public class PhotoViewController extends YwVideoPlayerController {

    private RecyclingImageView imageView;
    private ProgressBar        progressBar;
    private ImageView          playView;

    private Context            context;

    public PhotoViewController(Context context) {
        super(context);
        // The context is stored before initViews because the inflater needs it.
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        // attachToRoot true adds the layout as children of this controller, so findViewById on
        // this finds the three views.
        LayoutInflater.from(context).inflate(R.layout.photo_view_video_player_controller, this, true);
        imageView = (RecyclingImageView)this.findViewById(R.id.dynamic_video_image);
        progressBar = (ProgressBar)this.findViewById(R.id.dynamic_video_progressbar);
        playView = (ImageView)this.findViewById(R.id.dynamic_video_play);
    }

    @Override
    protected void onPositionChanged(long position, int duration) {

    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // States 1, 5 and 6 show the spinner, and state 1 also hides play. State 3 clears all
        // three views, state 4 swaps the spinner for play, and state 7 brings back cover and play.
        // Other states change nothing.
        switch (playState) {
            case 1:
                progressBar.setVisibility(VISIBLE);
                playView.setVisibility(INVISIBLE);
                break;
            case 3:
                playView.setVisibility(INVISIBLE);
                imageView.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                break;
            case 4:
                progressBar.setVisibility(GONE);
                playView.setVisibility(VISIBLE);
                break;
            case 5:
                progressBar.setVisibility(VISIBLE);
                break;
            case 6:
                progressBar.setVisibility(VISIBLE);
                break;
            case 7:
                imageView.setVisibility(VISIBLE);
                playView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int state) {
    }

    @Override
    protected void reset() {
        this.playView.setVisibility(VISIBLE);
        this.imageView.setVisibility(VISIBLE);

        cancelProgressTimer();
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

    @Override
    public void setImage(int resId) {

    }

    @Override
    public void setLenght(long lenght) {

    }

    public ImageView getImageView() {
        return imageView;
    }

}
