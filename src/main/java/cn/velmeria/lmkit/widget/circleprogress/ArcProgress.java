/*
 * Draws a track arc and a progress arc with the same geometry, where the progress sweep is
 * proportional to progress/max. The setters clamp their input and invalidate, so each change is
 * drawn by the next onDraw.
 */
package cn.velmeria.lmkit.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条: 底部留缺口的 270 度圆弧, 已完成部分用前景色画出.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    /**
     * Both paints get the same 3dp round-capped stroke in the constructor; only their colors
     * differ.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{backgroundPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        backgroundPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFF5A7E);
    }

    public void setMax(int max) {
        // Max is kept at 1 or more, so progress/max in onDraw never divides by zero.
        this.max = Math.max(max, 1);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Progress is clamped into 0..max, so 150 with max 100 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke inside the view bounds instead of
        // cut off at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles run clockwise from 3 o'clock, so 90 points straight down. The start is 90
        // + 45 = 135 and the 270-degree sweep ends at 45, which leaves the 90-degree gap centered
        // at the bottom.
        float start = 90 + (360 - ARC_ANGLE) / 2;
        canvas.drawArc(rect, start, ARC_ANGLE, false, backgroundPaint);
        // The sweep is computed in float: progress 50 of 100 sweeps 270 * 50 / 100 = 135 degrees.
        canvas.drawArc(rect, start, ARC_ANGLE * progress / max, false, progressPaint);
    }
}
