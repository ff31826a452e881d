// Stand-in for CalendarView (com.haibin.calendarview): what the month and week views share: the
// paints and cell size that subclasses draw with (i day text, o selection, p scheme text,
// r today's text; w cell width, v cell height, x text baseline within a cell).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

abstract class BaseView extends View {
    protected Paint i = newPaint(0xFF333333);
    protected Paint o = newPaint(0x8040DB25);
    protected Paint p = newPaint(0xFF333333);
    protected Paint r = newPaint(0xFFE04040);
    /** Days outside the allowed range. */
    final Paint disabledPaint = newPaint(0xFFBBBBBB);
    protected int w;
    protected int v;
    protected float x;
    CalendarView calendarView;

    BaseView(Context context) {
        super(context);
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{i, o, p, r, disabledPaint}) {
            paint.setTextSize(textSize);
        }
        // The cell height of 46dp and the paint colours above are fixed here, whereas the library
        // takes them from the calendar's layout attributes.
        v = (int) (46 * context.getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = i.getFontMetrics();
        x = v / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    private static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Called before the cells are drawn. */
    protected void d() {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        w = width / 7;
    }
}
