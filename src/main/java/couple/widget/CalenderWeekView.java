/*
 * Draws the cells of a WeekView row for the same calendar. The constructor builds a paint for a
 * marker block and converts three dp sizes to pixels. One override fills an inset background
 * rectangle, one draws a small block in the colour from calendar.h(), and one draws calendar.c()
 * as text centred at x + w / 2, with the text paint chosen by whether the cell has a scheme.
 */
package couple.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.b_2;

public class CalenderWeekView extends WeekView {

    private Paint paint;
    private int topMargin;
    private int dotSpacing;
    private int dotSize;

    public CalenderWeekView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
        paint.setFakeBoldText(true);
        topMargin = dp2px(getContext(), 4f);
        dotSpacing = dp2px(getContext(), 2f);
        dotSize = dp2px(getContext(), 8f);
    }

    @Override
    protected void d() {

    }

    @Override
    protected boolean a(Canvas canvas, b_2 calendar, int x, boolean hasScheme) {
        o.setStyle(Paint.Style.FILL);
        // Fills a rectangle inset by topMargin on every side of the cell, from x to x + w and from
        // 0 to v, with paint o.
        canvas.drawRect(x + topMargin, topMargin, x + w - topMargin, v - topMargin, o);
        return true;
    }

    @Override
    protected void a(Canvas canvas, b_2 calendar, int x) {
        //绘制标记色块
        paint.setColor(calendar.h());
        // The block is dotSize wide, centred on x + w / 2, and runs vertically from v −
        // 2·dotSpacing − topMargin to v − dotSpacing − topMargin. For example, with dotSize 22,
        // dotSpacing 6 and topMargin 11 px, it covers v − 23 to v − 17, from x + w/2 − 11 to x +
        // w/2 + 11.
        canvas.drawRect(x + w / 2 - dotSize / 2, v - dotSpacing * 2 - topMargin, x + w / 2 + dotSize / 2, v - dotSpacing - topMargin, paint);
    }

    @Override
    protected void a(Canvas canvas, b_2 calendar, int x, boolean hasScheme, boolean isSelected) {
        // this.x is the inherited field, not the x parameter.
        float top = this.x;
        int cx = x + w / 2;
        if (hasScheme) {
            // With a scheme, the text uses paint r when calendar.e() is true and paint p
            // otherwise; without a scheme it uses paint i.
            canvas.drawText(String.valueOf(calendar.c()), cx, top,
                    calendar.e() ? this.r : calendar.d() ? p : p);
        } else {
            canvas.drawText(String.valueOf(calendar.c()), cx, top, this.i);
        }
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.0 + 0.5, truncated to 22.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
