/*
 * Animates a float progress from a start value up to max and redraws on every frame: onDraw turns
 * progress into a water level, builds a one-period sine edge across the width, clips it to the
 * central circle and draws a ring on top. Only animateProgress moves progress; stop freezes it,
 * reset returns it to 0, and detaching stops the animator.
 */
package common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round gauge filled from the bottom with a wave, up to progress out of max. animateProgress
 * fills it from the given progress to max over the given time.
 */
public class WaveProgressView extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private ValueAnimator animator;
    private int max = 100;
    private float progress;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.RED);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.RED);
    }

    public void setWaveColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it can't parse; wave and
        // ring always get the same colour.
        wavePaint.setColor(Color.parseColor(color));
        ringPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void animateProgress(int max, int progress, long duration) {
        // Cancels any previous animator so two can't write progress at once.
        stop();
        // A max of 0 or less falls back to 100, so max stays positive and onDraw never divides by
        // 0.
        this.max = max > 0 ? max : 100;
        // progress is the start, not the target: max 100, progress 40 and duration 6000 rise from
        // 40 to 100 at 10 per second.
        animator = ValueAnimator.ofFloat(progress, this.max);
        // A negative duration becomes 0.
        animator.setDuration(Math.max(duration, 0));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            this.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops the filling where it is.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void reset() {
        stop();
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        // Without a size from the parent it is 48 dp square; resolveSize keeps an exact size and
        // caps the 48 dp at an AT_MOST limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;
        // Height 200 with progress 25 of 100 puts the level at 150, a quarter of the way up from
        // the bottom; progress above max fills to the top.
        float level = height - height * Math.min(progress, max) / max;
        // The edge has a wave only while partly filled, so empty and full show a flat edge; height
        // 200 gives an amplitude of 10 px.
        float amplitude = progress > 0 && progress < max ? height / 20f : 0;
        wavePath.reset();
        wavePath.moveTo(0, level);
        for (int x = 0; x <= width; x += 4) {
            // One full sine period across the width, sampled every 4 px; the lineTo calls that
            // follow close the shape along the bottom.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        canvas.save();
        Path clip = new Path();
        clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
        // Clipping to the circle of the smaller side keeps the water inside the round gauge; save
        // and restore limit the clip to the wave alone.
        canvas.clipPath(clip);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        // The ring's radius is reduced by half its stroke so the stroke stays inside the view.
        canvas.drawCircle(width / 2f, height / 2f, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
    }
}
