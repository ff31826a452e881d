/*
 * Lays out two ImageViews in a FrameLayout, one at the start edge and one at the end edge, both
 * centred vertically, and slides them inward together. playAll stops any earlier run, then moves
 * each image from outside its resting place to translation 0 over one second. stopAll cancels the
 * set and snaps both images back to 0, so it can be called at any time.
 */
package call.singlematch.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The two cosmonauts that fly together when a single match talk begins: the own one from the
 * left, the other one from the right.
 */
public class SingleMatchHeartAnimView extends FrameLayout {
    private final ImageView ownImage;
    private final ImageView otherImage;
    private AnimatorSet playing;

    public SingleMatchHeartAnimView(Context context) {
        this(context, null);
    }

    public SingleMatchHeartAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownImage = new ImageView(context);
        // Added first, so where the two images overlap the other image is drawn on top of this
        // one.
        addView(ownImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        otherImage = new ImageView(context);
        addView(otherImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setOwnImage(int resId) {
        ownImage.setImageResource(resId);
    }

    /** Sets the other side's cosmonaut. */
    public void setOhterImage(int resId) {
        otherImage.setImageResource(resId);
    }

    public void playAll() {
        stopAll();
        // Half the display width, not the view's own width: on a 1080px-wide screen the own image
        // starts at -540px and the other at +540px, and both end at 0.
        float distance = getResources().getDisplayMetrics().widthPixels / 2f;
        playing = new AnimatorSet();
        playing.playTogether(
                ObjectAnimator.ofFloat(ownImage, "translationX", -distance, 0f),
                ObjectAnimator.ofFloat(otherImage, "translationX", distance, 0f));
        playing.setDuration(1000);
        playing.start();
    }

    public void stopAll() {
        if (playing != null) {
            playing.cancel();
            playing = null;
        }
        // Cancelling leaves the images mid-flight, so both translations are reset even when no set
        // was running.
        ownImage.setTranslationX(0f);
        otherImage.setTranslationX(0f);
    }
}
