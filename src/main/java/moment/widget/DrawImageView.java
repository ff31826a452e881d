/*
 * Draws a translucent ring behind an image and switches between two fixed sizes. Collapsed, the
 * view is 80dp square with a steady ring. After expand, it becomes 100dp and the ring pulses,
 * redrawn every 50 ms, until collapse stops the redraws.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 在原ImageView的基础上，加了个外圈，可以收缩和扩张
 */

public class DrawImageView extends AppCompatImageView {

    private Paint paint;
    /**
     * radius is the ring's inner edge in pixels. It and stroke always change by opposite amounts,
     * so radius + stroke stays at expandedRadius + maxStroke, 40dp + 10dp, the 50dp half-width of
     * the expanded view.
     */
    private int radius,compactRadius,expandedRadius;
    private int stroke,compactStroke, minStroke, maxStroke;
    private Context context;
    private int compactSize,expandedSize;
    /**
     * growing starts false with stroke at maxStroke, so the first pulse thins the ring.
     */
    private boolean growing, compact;

    public DrawImageView(Context context) {
        super(context);
        init(context);
    }

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context=context;
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#80fc6577"));

        compactSize=ViewHelper.dp2px(context,80f);
        expandedSize=ViewHelper.dp2px(context,100f);
        compactRadius=ViewHelper.dp2px(context,33f);
        compactStroke=ViewHelper.dp2px(context,6f);
        expandedRadius=ViewHelper.dp2px(context,40f);
        maxStroke=ViewHelper.dp2px(context,10f);
        minStroke=ViewHelper.dp2px(context,4f);
        stroke=maxStroke;
        radius=expandedRadius;
        compact=true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first to satisfy onMeasure's contract. Its result is then overwritten with
        // the fixed size, ignoring the parent's specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(compact) {
            setMeasuredDimension(compactSize, compactSize);
        }else {
            setMeasuredDimension(expandedSize, expandedSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int half = getWidth() / 2;

        if(compact) {
            paint.setStrokeWidth(compactStroke);
            // Drawing at radius plus half the stroke puts the stroke's inner edge at
            // compactRadius. With 33dp and 6dp, the ring spans 33dp to 39dp, inside the 40dp
            // half-width.
            canvas.drawCircle(half, half, compactRadius + compactStroke/2, paint);
        }else {
            paint.setStrokeWidth(stroke);
            canvas.drawCircle(half, half, radius + stroke/2, paint);
            if(growing){
                // Each frame moves one pixel. The stroke grows to maxStroke, then shrinks to
                // minStroke, reversing at each bound.
                if(stroke < maxStroke){
                    stroke += 1;
                    radius -= 1;
                }else {
                    stroke -= 1;
                    radius += 1;
                    growing = false;
                }
            }else {
                if(stroke > minStroke){
                    stroke -= 1;
                    radius += 1;
                }else {
                    stroke += 1;
                    radius -= 1;
                    growing = true;
                }
            }
            // Only the expanded branch schedules another frame, so collapse stops the pulse after
            // at most one more draw.
            postInvalidateDelayed(50);
        }

        // The ring is drawn before super.onDraw, so the image paints over its center.
        super.onDraw(canvas);
    }

    public void expand(){
        compact = false;
        // requestLayout is needed because the measured size depends on compact. The size change
        // redraws the view, which starts the pulse.
        requestLayout();
    }

    public void collapse(){
        compact = true;
        requestLayout();
    }
}
