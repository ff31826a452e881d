// Stand-in for CalendarView (com.haibin.calendarview): a month calendar. A row of week-day names
// over a MonthView (the class named by the layout's month_view attribute, else a plain one);
// a fling left or right turns the month within the range set by a(...). Days in the scheme map
// carry their scheme. Listeners: f_2 month changed, d_2 day selected or tapped out of range.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private final int curYear, curMonth, curDay;
    private int year, month;
    private int minKey = 19000101, maxKey = 29991231;
    private b_2 selected;
    private Map<String, b_2> schemes = new HashMap<>();
    private final MonthView monthView;
    private f_2 monthChangeListener;
    private d_2 selectListener;
    private final GestureDetector flingDetector;

    public interface f_2 {
        /** The shown month changed. */
        void a(int year, int month);
    }

    public interface d_2 {
        /** A day was tapped out of the range. */
        void a(b_2 calendar);

        /** A day was selected, by a tap or by the calendar itself. */
        void a(b_2 calendar, boolean isClick);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = year = today.get(java.util.Calendar.YEAR);
        curMonth = month = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        selected = day(curYear, curMonth, curDay);

        LinearLayout weekBar = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 1; i <= 7; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthView = createMonthView(context, attrs);
        monthView.calendarView = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A fling switches the month at once here, whereas the library pages through months in a
        // sliding pager.
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    turnMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        showMonth();
    }

    private static MonthView createMonthView(Context context, AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                try {
                    return (MonthView) Class.forName(attrs.getAttributeValue(i)).getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new PlainMonthView(context);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    b_2 getSelected() {
        return selected;
    }

    boolean inRange(b_2 day) {
        return day.key() >= minKey && day.key() <= maxKey;
    }

    /** Sets the range of days that can be shown and selected. */
    public void a(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        showMonth();
    }

    /** Goes to today's month and selects today. */
    public void a() {
        year = curYear;
        month = curMonth;
        selected = day(curYear, curMonth, curDay);
        showMonth();
        if (monthChangeListener != null) {
            monthChangeListener.a(year, month);
        }
        if (selectListener != null) {
            selectListener.a(selected, false);
        }
    }

    public void setOnMonthChangeListener(f_2 listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(d_2 listener) {
        this.selectListener = listener;
    }

    public void setSchemeDate(Map<String, b_2> schemeDates) {
        this.schemes = schemeDates == null ? new HashMap<String, b_2>() : schemeDates;
        showMonth();
    }

    void onDayClicked(b_2 day) {
        if (!inRange(day)) {
            if (selectListener != null) {
                selectListener.a(day);
            }
            return;
        }
        selected = day;
        monthView.invalidate();
        if (selectListener != null) {
            selectListener.a(day, true);
        }
    }

    private void turnMonth(int step) {
        int newYear = year, newMonth = month + step;
        if (newMonth < 1) {
            newMonth = 12;
            newYear--;
        } else if (newMonth > 12) {
            newMonth = 1;
            newYear++;
        }
        int first = newYear * 10000 + newMonth * 100 + 1, last = first + 30;
        if (last < minKey || first > maxKey) {
            return;
        }
        year = newYear;
        month = newMonth;
        showMonth();
        if (monthChangeListener != null) {
            monthChangeListener.a(year, month);
        }
    }

    private b_2 day(int y, int m, int d) {
        b_2 day = new b_2();
        day.a(y);
        day.b(m);
        day.c(d);
        day.currentMonth = y == year && m == month;
        day.currentDay = y == curYear && m == curMonth && d == curDay;
        return day;
    }

    private void showMonth() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Columns always start on Sunday here, whereas the library lets the week start on Monday
        // or Saturday as well.
        int firstColumn = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int length = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        List<b_2> days = new ArrayList<>();
        // Only the month's own days are built here, whereas by default the library also fills the
        // grid with days of the neighbouring months.
        for (int d = 1; d <= length; d++) {
            b_2 day = day(year, month, d);
            day.weekend = (firstColumn + d - 1) % 7 == 0 || (firstColumn + d - 1) % 7 == 6;
            b_2 scheme = schemes.get(day.toString());
            if (scheme != null) {
                day.b(scheme.g());
                day.d(scheme.h());
            }
            days.add(day);
        }
        monthView.setDays(days, firstColumn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /** The month view used when the layout names none: the day number, a dot for a scheme. */
    private static class PlainMonthView extends MonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected void a(Canvas canvas, b_2 calendar, int x, int y) {
            p.setColor(calendar.h() != 0 ? calendar.h() : 0xFF40DB25);
            canvas.drawCircle(x + w / 2f, y + v - v / 6f, v / 16f, p);
        }

        @Override
        protected boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + w / 2f, y + v / 2f, Math.min(w, v) / 2f - 2, o);
            return true;
        }

        @Override
        protected void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.c()), x + w / 2f, y + this.x, calendar.e() ? r : i);
        }
    }
}
