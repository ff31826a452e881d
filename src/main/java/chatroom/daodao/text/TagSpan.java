/*
 * Replacement span that draws its covered text in a fixed color without underline, sized by
 * measuring that text with the line's paint.
 */
package chatroom.daodao.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class TagSpan extends ReplacementSpan {

    /**
     * Stored and returned by getWidth but not used by getSize, which measures the text instead.
     */
    private int width;
    private int color;
    private String text;

    public TagSpan(int width, String text, int color) {
        this.width = width;
        this.color = color;
        this.text = text;
    }

    public int getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // These calls change the paint object passed in rather than a copy of it.
        paint.setUnderlineText(false);
        paint.setColor(color);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
