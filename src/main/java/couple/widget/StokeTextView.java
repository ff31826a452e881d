/*
 * Draws the text twice per frame: first as a stroked outline in STROKE_COLOR, then filled in the
 * view's own colour on top. Between passes the colour is swapped by writing TextView's private
 * colour field through reflection and also setting it on the paint.
 */
package couple.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * A TextView whose text has a dark outline, so it stays readable over the couple page's pictures.
 */
public class StokeTextView extends TextView {
    private static final int STROKE_COLOR = 0xFF5A2A3A;

    public StokeTextView(Context context) {
        this(context, null);
    }

    public StokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved before the swap so the fill pass can put the real colour back.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        // Outline first, then the text itself on top.
        paint.setStyle(Paint.Style.STROKE);
        // The outline width scales with the text size, e.g. 32px text gives a 4px stroke.
        paint.setStrokeWidth(getTextSize() / 8f);
        setTextColorInternal(STROKE_COLOR);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColorInternal(textColor);
        super.onDraw(canvas);
    }

    /** Changes the drawing colour without a new layout pass. */
    private void setTextColorInternal(int color) {
        try {
            // TextView.onDraw takes its paint colour from mCurTextColor.
            Field field = TextView.class.getDeclaredField("mCurTextColor");
            field.setAccessible(true);
            field.setInt(this, color);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        getPaint().setColor(color);
    }
}
