/*
 * Image view that draws a white pie over its image to show progress out of 100. setProgress stores
 * the value and schedules a redraw; onSizeChanged fixes the circle's bounds, and onDraw paints
 * from them. At 0 only a thin ring shows, from 1 to 99 a filled wedge plus the ring, and at 100
 * nothing is drawn over the image.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.velmeria.lmkit.ui.ViewHelper;

public class PieImageView extends AppCompatImageView {

    /**
     * Scale of the progress value; reaching it counts as done and hides the overlay.
     */
    private final int maxProgress = 100;
    private int progress = 0;
    private RectF arcRect;
    private Paint fillPaint;
    private Paint strokePaint;

    public PieImageView(Context context) {
        this(context, null);
    }

    public PieImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Redraws on the next animation frame rather than at once.
        ViewCompat.postInvalidateOnAnimation(PieImageView.this);
    }

    public int getProgress() {
        return progress;
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Hairline stroke added to the filled wedge.
        fillPaint.setStrokeWidth(ViewHelper.dp2px(getContext(), 0.1f));
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ViewHelper.dp2px(getContext(), 0.5f));
        strokePaint.setColor(Color.WHITE);
        arcRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int minSize = Math.min(w, h);
        // The vertical centre uses the shorter side rather than h, so on a tall view the circle
        // sits in the top square.
        int radiusIn = minSize / 3;
        // Circle with radius one third of the shorter side. The x centre is the horizontal
        // middle of the view. For example, w=300, h=600 gives
        // min 300 and radius 100, so the rect is (50,50)-(250,250).
        arcRect.set(w / 2 - radiusIn, minSize / 2 - radiusIn,
                w / 2 + radiusIn, minSize / 2 + radiusIn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != maxProgress && progress != 0) {
            // Starts at 270 degrees, the top of the circle, and sweeps clockwise by progress times
            // 3.6 degrees; progress 25 sweeps 90 degrees, a quarter. The ring drawn after it
            // outlines the whole circle.
            canvas.drawArc(arcRect, 270, progress * 360.0f / maxProgress, true, fillPaint);
            canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.height() / 2.0f, strokePaint);
        } else if (progress != maxProgress && progress == 0) {
            canvas.drawCircle(arcRect.centerX(), arcRect.centerY(), arcRect.height() / 2.0f, strokePaint);
        }
    }
}
