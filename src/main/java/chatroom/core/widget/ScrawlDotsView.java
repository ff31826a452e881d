/*
 * Draws a single filled dot centred in the view, with an optional outline ring. The radius and
 * colour come from defaults, from styled attributes, or from the setters. The setters update the
 * fill paint and call invalidate, so the dot is redrawn with the new values.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class ScrawlDotsView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private int dotsColor = Color.RED;
    private int dotRadius = 8;
    private int ringColor = 0xff323232;
    private boolean showRing;

    public ScrawlDotsView(Context context) {
        this(context, null);
        initPaints();
    }

    public ScrawlDotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    /**
     * The two shorter constructors chain here, so paints exist before the attributes are read.
     */
    public ScrawlDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
        readAttributes(context, attrs, defStyleAttr);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(dotsColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(1.0f);

        strokePaint = new Paint();
        strokePaint.setColor(ringColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(0.1f);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Reads attributes by index: 0 is the colour, defaulting to opaque red, and 1 is the
        // radius as an integer, defaulting to 8. The array is recycled once both are read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrawlDotsView, defStyle, 0);
        dotsColor = a.getColor(0, Color.parseColor("#FFFF0000"));
        dotRadius = a.getInt(1, 8);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The centre uses integer division, so a view 25 px wide puts the centre at x = 12.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadius, fillPaint);
        if (showRing) {
            // The ring is drawn half a pixel outside the fill radius using the stroke paint's
            // colour.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadius + 0.5f, strokePaint);
        }

    }

    public void setDotsColor(int mDotsColor) {
        dotsColor = mDotsColor;
        fillPaint.setColor(dotsColor);
        invalidate();
    }

    /**
     * Only this method changes showRing; it also sets the radius and fill colour, then redraws.
     */
    public void setDotStyle(int mDotsRadius, int mDotsColor, boolean showRing) {
        this.dotRadius = mDotsRadius;
        this.dotsColor = mDotsColor;
        this.showRing = showRing;
        fillPaint.setColor(dotsColor);
        invalidate();
    }

}
