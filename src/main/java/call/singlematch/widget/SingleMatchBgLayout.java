/*
 * Runs two independent ValueAnimators on the view itself: pulseAnimator loops alpha between 1 and
 * 0.7, and talkAnimator scales once from 1 to 1.2. restore cancels the zoom and resets the scale,
 * while release stops both and resets alpha. Callers use isAnimationStopped and isAnimStarted to
 * avoid restarting an animation.
 */
package call.singlematch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

/**
 * The starry background of the single match pages. While matching it pulses slowly; when a talk
 * begins it zooms in once, and restore brings it back for the start page.
 */
public class SingleMatchBgLayout extends FrameLayout {
    private static final float TALK_SCALE = 1.2f;

    private ValueAnimator pulseAnimator;
    private ValueAnimator talkAnimator;
    private boolean changed;

    public SingleMatchBgLayout(Context context) {
        this(context, null);
    }

    public SingleMatchBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.single_matching_bg);
    }

    /** Starts the matching pulse. */
    public void start() {
        // A running pulse is kept, so repeated calls never stack animators; a stopped pulse is
        // replaced by a new animator.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            return;
        }
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.7f);
        pulseAnimator.setDuration(2000);
        // With infinite REVERSE repeat, each 2000 ms leg goes from 1 to 0.7 and the next back to
        // 1, one full cycle every 4 s.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        pulseAnimator.start();
    }

    public boolean isAnimationStopped() {
        return pulseAnimator == null || !pulseAnimator.isRunning();
    }

    public void restartAnimation() {
        start();
    }

    /** Zooms the background in for the talk page. */
    public void startAnim() {
        // Only one zoom per restore: talkAnimator stays set after it ends, so a second call does
        // nothing until restore clears it.
        if (talkAnimator != null) {
            return;
        }
        changed = true;
        talkAnimator = ValueAnimator.ofFloat(1f, TALK_SCALE);
        talkAnimator.setDuration(600);
        talkAnimator.addUpdateListener(a -> {
            float scale = (float) a.getAnimatedValue();
            setScaleX(scale);
            setScaleY(scale);
        });
        talkAnimator.start();
    }

    public boolean isAnimStarted() {
        return talkAnimator != null;
    }

    /** Whether the talk zoom changed the background. */
    public boolean isChanged() {
        return changed;
    }

    /** Undoes the talk zoom. */
    public void restore() {
        if (talkAnimator != null) {
            // Cancel before the reset; otherwise a running zoom would keep writing the scale after
            // it.
            talkAnimator.cancel();
            talkAnimator = null;
        }
        setScaleX(1f);
        setScaleY(1f);
        changed = false;
    }

    /** Stops every animation; called when the page goes away. */
    public void release() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        restore();
        // The pulse is cancelled wherever it stood, for example at 0.85, so alpha is forced back
        // to 1.
        setAlpha(1f);
    }
}
