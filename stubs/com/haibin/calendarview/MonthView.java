// Stand-in for CalendarView (com.haibin.calendarview): draws one month as a grid of seven columns,
// a row per week, and selects the day that is tapped. Subclasses draw each cell: a(canvas, day, x, y)
// its scheme, a(..., hasScheme) the selection (true to draw the scheme as well) and
// a(..., hasScheme, isSelected) its text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.List;

public abstract class MonthView extends BaseView {
    private List<b_2> days;
    private int firstColumn;

    public MonthView(Context context) {
        super(context);
    }

    protected abstract void a(Canvas canvas, b_2 calendar, int x, int y);

    protected abstract boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme);

    protected abstract void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setDays(List<b_2> days, int firstColumn) {
        this.days = days;
        this.firstColumn = firstColumn;
        requestLayout();
        invalidate();
    }

    private int rows() {
        return days == null ? 0 : (firstColumn + days.size() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rows() * v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days == null) {
            return;
        }
        d();
        for (int index = 0; index < days.size(); index++) {
            b_2 day = days.get(index);
            int cell = firstColumn + index;
            int left = (cell % 7) * w;
            int top = (cell / 7) * v;
            boolean hasScheme = day.g() != null;
            boolean selected = day.equals(calendarView.getSelected());
            if (!calendarView.inRange(day)) {
                canvas.drawText(String.valueOf(day.c()), left + w / 2f, top + x, disabledPaint);
                continue;
            }
            boolean drawScheme = !selected || a(canvas, day, left, top, hasScheme);
            if (hasScheme && drawScheme) {
                a(canvas, day, left, top);
            }
            a(canvas, day, left, top, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && days != null && w > 0) {
            int cell = ((int) event.getY() / v) * 7 + Math.min((int) event.getX() / w, 6) - firstColumn;
            if (cell >= 0 && cell < days.size()) {
                calendarView.onDayClicked(days.get(cell));
            }
        }
        return super.onTouchEvent(event);
    }
}
