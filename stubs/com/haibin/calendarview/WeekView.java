// Stand-in for CalendarView (com.haibin.calendarview): draws the week of the selected day in one
// row. Subclasses draw each cell: a(canvas, day, x) its scheme, a(..., hasScheme) the selection
// (true to draw the scheme as well) and a(..., hasScheme, isSelected) its text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class WeekView extends BaseView {
    private List<b_2> days;

    public WeekView(Context context) {
        super(context);
    }

    protected abstract void a(Canvas canvas, b_2 calendar, int x);

    protected abstract boolean a(Canvas canvas, b_2 calendar, int x, boolean hasScheme);

    protected abstract void a(Canvas canvas, b_2 calendar, int x, boolean hasScheme, boolean isSelected);

    /** The seven days of the week, Sunday first. */
    void setDays(List<b_2> days) {
        this.days = days;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null) {
            return;
        }
        d();
        for (int index = 0; index < days.size(); index++) {
            b_2 day = days.get(index);
            int left = index * w;
            boolean hasScheme = day.g() != null;
            boolean selected = calendarView != null && day.equals(calendarView.getSelected());
            boolean drawScheme = !selected || a(canvas, day, left, hasScheme);
            if (hasScheme && drawScheme) {
                a(canvas, day, left);
            }
            a(canvas, day, left, hasScheme, selected);
        }
    }
}
