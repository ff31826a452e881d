/*
 * Shows a FrameLayout with a yellow background that can fade in or play an 800 ms spin and pulse.
 * playAll always calls stopAll first, so at most one AnimatorSet is alive and it is kept in
 * playing until it is stopped. The listener from setAnimListener is attached to each new set as it
 * is built, so it must be set before playAll to hear that run.
 */
package call.singlematch.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

/**
 * The speed-up button of the matching page: it fades in when shown, and a tap plays a spin and
 * pulse; the listener set with setAnimListener hears when that animation ends.
 */
public class SingleMatchButtonView extends FrameLayout {
    private Animator.AnimatorListener animListener;
    /**
     * The set now running, or null once stopAll has run; stopAll needs it to cancel the run.
     */
    private AnimatorSet playing;

    public SingleMatchButtonView(Context context) {
        this(context, null);
    }

    public SingleMatchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.start_single_match_yellow);
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setAnimListener(Animator.AnimatorListener listener) {
        animListener = listener;
    }

    public void showWithFade() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).start();
    }

    /** Plays the speed-up animation once. */
    public void playAll() {
        // A second tap cancels the running set and restores rotation and scale, so it restarts
        // from 0° and scale 1 rather than stacking two sets.
        stopAll();
        ObjectAnimator spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        // Both scale animators go 1 → 1.2 → 1 over the set's 800 ms, so the peak comes at about
        // 400 ms, when the spin is at 180°.
        ObjectAnimator pulseX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator pulseY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f);
        playing = new AnimatorSet();
        playing.playTogether(spin, pulseX, pulseY);
        playing.setDuration(800);
        if (animListener != null) {
            playing.addListener(animListener);
        }
        playing.start();
    }

    public void stopAll() {
        if (playing != null) {
            // Listeners are removed before cancel because cancelling an Animator calls
            // onAnimationCancel and onAnimationEnd on them, and the outside listener would
            // otherwise hear an end for a stopped run.
            playing.removeAllListeners();
            playing.cancel();
            playing = null;
        }
        // Reset even when nothing was playing, since a cancelled animation leaves the view
        // wherever it had got to.
        setRotation(0f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
