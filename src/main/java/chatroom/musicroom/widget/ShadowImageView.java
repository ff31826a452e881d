/*
 * Draws a glow disc over the view after its normal drawing: a thin translucent ring, then a white
 * radial gradient that fades toward the edge. Both circles are centred on the view and sized from
 * its measured width, so a non-square view still gets a circle whose radius is half the width. The
 * two paints are created with antialiasing, and their style, colour and shader are set on each
 * draw.
 */
package chatroom.musicroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadowImageView extends View {

    /**
     * Fills the inner disc with the radial gradient shader.
     */
    private Paint fillPaint;
    /**
     * Draws the one-pixel outline ring.
     */
    private Paint strokePaint;

    public ShadowImageView(Context context) {
        this(context, null);
        initPaints();

    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        fillPaint = new Paint();
        strokePaint = new Paint();

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base view draws first, so both circles land on top of its content.
        super.draw(canvas);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x18ffffff);
        strokePaint.setStrokeWidth(1);
        // The radius is half the width minus one so the one-pixel stroke stays inside the view;
        // e.g. width 80 gives centre x 40 and radius 39.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2 - 1, strokePaint);

        fillPaint.setStyle(Paint.Style.FILL);
        // Colours run from opaque white at the centre to white with alpha 0x0d at the radius; null
        // positions spread them evenly, and CLAMP keeps the edge colour beyond it.
        RadialGradient radialGradient = new RadialGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                getMeasuredWidth() / 2,
                new int[]{0xffffffff, 0x0dffffff}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(radialGradient);
        // The disc reaches the full half-width and is painted after the ring, so it is drawn over
        // it.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, fillPaint);

    }
}
