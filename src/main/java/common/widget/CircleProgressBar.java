/*
 * Draws two rings with one shared stroke Paint: a full background ring, then a foreground arc
 * whose sweep is progress divided by maxProgress times 360 degrees, starting at the top. Every
 * setter stores its value and asks for a redraw, so onDraw always reads the latest fields; only
 * setProgressNotInUiThread may be called off the main thread.
 */
package common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows to its maximum.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int backgroundColor = Color.LTGRAY;
    private int foregroundColor = Color.WHITE;
    private int maxProgress = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, so at density 2 it is 8 px wide and onDraw insets the oval by 4 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCircleBackground(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setCircleForeground(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * For callers off the main thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw onto the UI thread, where invalidate itself may not be
        // called from another thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on every side so the stroke's outer edge stays inside the view
        // and isn't cut at the bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(backgroundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        // A maxProgress of 0 or less draws only the background ring, which also keeps the division
        // below from dividing by zero.
        if (maxProgress > 0) {
            paint.setColor(foregroundColor);
            // Progress above the maximum is capped to a full ring; 25 of 100 sweeps 90 degrees,
            // from -90 (the top) to 0 (the right).
            canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
        }
    }
}
