/*
 * Wraps DatePickerDialog and limits the selectable dates through the dialog's DatePicker, with a
 * lower bound from a calendar date and an upper bound of either now or no limit.
 */
package cn.velmeria.lmkit.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * 可限制可选日期范围的 DatePickerDialog.
 */
public class DatePickerDialogEx extends DatePickerDialog {

    /**
     * @param monthOfYear 0-11
     */
    public DatePickerDialogEx(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * 设置最早可选的日期.
     *
     * @param month 1-12
     */
    public void setMinDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day so the minimum falls at midnight; setMinDate(y, 3,
        // 5) stores month index 2, which is March 5 at 00:00 local time.
        calendar.clear();
        calendar.set(year, month - 1, day);
        getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * @param allow 为 false 时不能选今天之后的日期
     */
    public void allowOverToday(boolean allow) {
        // Long.MAX_VALUE lifts the cap; otherwise the cap is the current instant at the moment of
        // this call.
        getDatePicker().setMaxDate(allow ? Long.MAX_VALUE : System.currentTimeMillis());
    }
}
