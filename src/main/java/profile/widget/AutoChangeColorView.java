/*
 * View that fills itself with a vertical two-colour gradient and animates both colours from a
 * start pair to an end pair. setColors must supply two-element arrays before startTransition runs.
 * startTransition computes per-step colour deltas, then attaches an update listener that rebuilds
 * the gradient and invalidates on every animator tick over progress 0 to 100; it also schedules
 * one delayed redraw. stopTransition, pauseTransition and resumeTransition all act on that same
 * animator.
 */
package profile.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import profile.label2.RgbColor;

public class AutoChangeColorView extends View {
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * The current bottom and top colours, rebuilt on each animator update.
     */
    private int colorStart, colorEnd;
    private Paint paint;
    private LinearGradient gradient;
    /**
     * Recorded on each onDraw and read by the update listener when it builds the gradient, so the
     * gradient uses the height from the most recent draw.
     */
    private int height;
    private RgbColor[] startColors;
    private RgbColor[] endColors;

    private Runnable invalidateTask;

    public AutoChangeColorView(Context context) {
        super(context);
        init();
    }

    public AutoChangeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        postInvalidate();
        paint = new Paint();
        // The animator runs over integer progress 0 to 100; its duration stays at the animator
        // default unless useDefaultDuration sets 10 seconds.
        animator = ValueAnimator.ofInt(0, 100);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        height = getHeight();
        // gradient stays null until the first animator update, so earlier draws use a paint with
        // no shader.
        paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    /**
     * 开始渐变动画
     *
     * @param duration 延迟多久后重新绘制， 单位毫秒
     */
    public void startTransition(int duration) {
        // A running animation is ended before a new listener is added and the animator is
        // restarted.
        if (animator.isRunning()) {
            animator.end();
        }

        // 每 1% 进度下的颜色rgb变化量

        double zeroFirst = (startColors[0].getRed() - endColors[0].getRed()) * 0.01;
        double zeroSecond = (startColors[0].getGreen() - endColors[0].getGreen()) * 0.01;
        double zeroThird = (startColors[0].getBlue() - endColors[0].getBlue()) * 0.01;

        // The second pair is handled the same way; index 0 becomes the bottom colour and index 1
        // the top colour in the gradient below.
        double oneFirst = (startColors[1].getRed() - endColors[1].getRed()) * 0.01;
        double oneSecond = (startColors[1].getGreen() - endColors[1].getGreen()) * 0.01;
        double oneThird = (startColors[1].getBlue() - endColors[1].getBlue()) * 0.01;

        updateListener =
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int i = (int) animation.getAnimatedValue();
                        // Each channel moves linearly as start − delta × progress. With a start
                        // red of 200 and an end red of 100 the delta is 1.0, so progress 50 gives
                        // 150 and progress 100 gives exactly 100, the end colour.
                        int first = (int) (startColors[0].getRed() - zeroFirst * i);
                        int second = (int) (startColors[0].getGreen() - zeroSecond * i);
                        int third = (int) (startColors[0].getBlue() - zeroThird * i);

                        int one = (int) (startColors[1].getRed() - oneFirst * i);
                        int two = (int) (startColors[1].getGreen() - oneSecond * i);
                        int thr = (int) (startColors[1].getBlue() - oneThird * i);

                        colorStart = Color.rgb(first, second, third);
                        colorEnd = Color.rgb(one, two, thr);
                        // The gradient runs from y = height (colorStart, bottom) to y = 0
                        // (colorEnd, top) and is clamped outside that range.
                        gradient =
                                new LinearGradient(
                                        0,
                                        height,
                                        0,
                                        0,
                                        new int[]{colorStart, colorEnd},
                                        new float[]{0, 1},
                                        Shader.TileMode.CLAMP);
                        invalidate();
                    }
                };
        // The listener is kept in updateListener so stopTransition can remove it.
        animator.addUpdateListener(updateListener);
        animator.start();
        invalidateTask = new InvalidateRunnable(this);
        // duration only delays one invalidate plus requestLayout; it does not set the animator's
        // duration.
        postDelayed(invalidateTask, duration);
    }

    /**
     * 开始渐变动画
     */
    public void startDefaultTransition() {
        // Uses the same 10000 ms that useDefaultDuration sets, but here it is only the delay
        // before the redraw.
        startTransition(10000);
    }

    public AutoChangeColorView setColors(RgbColor[] start, RgbColor[] end) {
        // Both null arrays and arrays of any length other than 2 throw NullPointerException.
        if (start == null || start.length != 2 || end == null || end.length != 2) {
            throw new NullPointerException("model为null，或length不为2");
        }
        startColors = start;
        endColors = end;
        return this;
    }

    public AutoChangeColorView useDefaultDuration() {
        animator.setDuration(10000);
        return this;
    }

    public void stopTransition() {
        if (animator != null) {
            // The listener is removed before end(), so ending does not push a final colour update
            // through it.
            animator.removeUpdateListener(updateListener);
            if (animator.isRunning()) {
                animator.end();
            }
        }
        // Cancels the delayed redraw if one has been posted.
        if (invalidateTask != null) {
            this.removeCallbacks(invalidateTask);
        }
    }

    public void resumeTransition() {
        if (animator != null) {
            // pause and resume act only on the animator; the delayed redraw task keeps its
            // schedule.
            animator.resume();
        }
    }

    public void pauseTransition() {
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * Holds the view through a weak reference, so the posted task does not keep a strong reference
     * to it; if the view has already been collected, run does nothing.
     */
    private static class InvalidateRunnable implements Runnable {
        private final WeakReference<AutoChangeColorView> viewWeakReference;

        private InvalidateRunnable(AutoChangeColorView colorView) {
            viewWeakReference = new WeakReference<>(colorView);
        }

        @Override
        public void run() {
            AutoChangeColorView changeColorView = viewWeakReference.get();
            if (changeColorView != null) {
                changeColorView.invalidate();
                changeColorView.requestLayout();
            }
        }
    }
}
