/*
 * Image span that vertically centers its drawable on the text line. getSize reshapes the line's
 * font metrics around the drawable's height. draw then offsets the drawable to the middle of the
 * line box. Both depend on bounds already set on the drawable.
 */
package cn.velmeria.lmkit.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {

        Drawable drawable = getDrawable();

        Rect rect = drawable.getBounds();

        if (fm != null) {

            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

            // Example: a font with top -32 and bottom 8 (height 40) and a drawable 60 tall give
            // centerY 30 and a quarter-height of 10. That sets ascent to -40 and descent to 20.
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centerY = drHeight / 2;

            int top = fontHeight / 4;
            int bottom = fontHeight / 4;

            fm.ascent = -(centerY + top);
            fm.top = fm.ascent;
            fm.bottom = centerY - bottom;
            fm.descent = fm.bottom;

        }

        // Width is the drawable's right edge, which equals its width when bounds start at 0. Zero
        // bounds give zero width.
        return rect.right;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();

        // Saved and restored so the translation does not affect later drawing on the shared
        // canvas.
        canvas.save();

        // Centers the drawable in the line box. With top 0, bottom 60 and a drawable 40 tall, it
        // is shifted down by 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);

        drawable.draw(canvas);

        canvas.restore();

    }

}
