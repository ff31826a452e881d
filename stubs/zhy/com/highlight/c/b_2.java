package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Stand-in for the HighLight library (outside code): a rectangular light over the target.
 */
public class b_2 {

    /**
     * Clears the target's rectangle out of the mask.
     */
    public void draw(Canvas canvas, RectF rect, Paint clearPaint) {
        canvas.drawRect(rect, clearPaint);
    }
}
