/*
 * Chooses which of five subclass formats to use by how many calendar days separate a timestamp
 * from now. Days are counted by shifting epoch milliseconds forward 8 hours and dividing by a
 * day's length. This puts midnight at UTC+8, whatever the device time zone is. The Calendar passed
 * to the subclass hooks comes from the per-thread cache in TimeFormatter.
 */
package common.time;

import cn.velmeria.lmkit.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

abstract class CalendarTimeFormatter extends TimeFormatter {
    @Override
    public String formatTime(long timestamp) {
        long millis = System.currentTimeMillis();
        // Example: now is 01:00 and the timestamp is 23:00 the day before, both at UTC+8. The day
        // indexes differ by 1, so formatYesterday is used.
        long todayDay = (millis + 60 * 60 * 8 * 1000) / (24 * 60 * 60 * 1000);
        long theDayDay = (timestamp + 60 * 60 * 8 * 1000) / (24 * 60 * 60 * 1000);
        Calendar calendar = getCalendar(timestamp);

        // A timestamp in the future gives a negative count. A negative count is below 6, so it
        // goes to formatRecentDays.
        long days = todayDay - theDayDay;
        if (days == 0) {
            return formatToday(calendar);
        } else if (days == 1) {
            return formatYesterday(calendar);
        } else if (days < 6) {
            return formatRecentDays(calendar);
        } else if (formatYear(millis).equals(formatYear(timestamp))) {
            return formatThisYear(calendar);
        } else {
            return formatOlder(calendar);
        }
    }

    private String formatYear(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        return DateUtil.formatDate(time,sdf);
    }

    /**
     * The weekday follows Calendar.DAY_OF_WEEK numbering, where 1 is Sunday. Any value outside 1
     * to 7 gives "零".
     */
    String weekdayName(int weekday) {
        switch (weekday) {
            case 1:
                return "日";
            case 2:
                return "一";
            case 3:
                return "二";
            case 4:
                return "三";
            case 5:
                return "四";
            case 6:
                return "五";
            case 7:
                return "六";
            default:
                break;
        }
        return "零";
    }

    protected abstract String formatToday(Calendar calendar);

    protected abstract String formatYesterday(Calendar calendar);

    protected abstract String formatRecentDays(Calendar calendar);

    protected abstract String formatThisYear(Calendar calendar);

    protected abstract String formatOlder(Calendar calendar);
}
