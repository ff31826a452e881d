package moment.feed.image;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * GIF回调器
 */

public interface GifCallback {

    /**
     * Called when a single-play GIF finishes its planned loops for the given view.
     */
    void onImageReady(GifImageView imageView);

    /**
     * Called once the decoded drawable has been put into the view.
     */
    void onDrawableReady(GifDrawable drawable);

    /**
     * Called when no drawable could be loaded.
     */
    void onLoopFinished();

}
