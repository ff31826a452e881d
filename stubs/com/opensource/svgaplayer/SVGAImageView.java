// Stand-in for SVGAPlayer (com.opensource.svgaplayer): an ImageView that plays the SVGA drawable
// set on it, frame by frame at the file's frame rate, for the set number of loops (0 or less: for ever).
// The short names a(), b(), d() and a(boolean) are those some callers use for
// isAnimating, startAnimation, stopAnimation and stopAnimation(clear).
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * startAnimation moves the drawable's current frame with a linear ValueAnimator from 0 to frames-1
 * over frames*1000/fps ms, so 30 frames at 15 fps make one 2000 ms loop; starting or stopping
 * cancels any running animator first, so onFinished comes only from a run that ends by itself, and
 * a drawable that is not a d_2 never starts.
 */
public class SVGAImageView extends ImageView {
    private int loops;
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public boolean a() {
        return isAnimating();
    }

    public void startAnimation() {
        a(false);
        Drawable drawable = getDrawable();
        if (!(drawable instanceof d_2)) {
            return;
        }
        final d_2 svgaDrawable = (d_2) drawable;
        svgaDrawable.setCleared(false);
        final int frames = Math.max(svgaDrawable.getVideoItem().frames, 1);
        int fps = Math.max(svgaDrawable.getVideoItem().fps, 1);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, frames - 1);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(frames * 1000L / fps);
        valueAnimator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        valueAnimator.addUpdateListener(animation -> {
            int frame = (int) animation.getAnimatedValue();
            svgaDrawable.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == valueAnimator) {
                    animator = null;
                }
                if (!canceled && callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = valueAnimator;
        valueAnimator.start();
    }

    public void b() {
        startAnimation();
    }

    /** Stops and clears the picture. */
    public void stopAnimation() {
        a(true);
    }

    public void d() {
        stopAnimation();
    }

    /** Stops; with clear, the drawable shows nothing until started again. */
    public void a(boolean clear) {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
        Drawable drawable = getDrawable();
        if (clear && drawable instanceof d_2) {
            ((d_2) drawable).setCleared(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        a(true);
    }
}
