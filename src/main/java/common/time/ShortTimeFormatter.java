/*
 * Fills in the five date formats of CalendarTimeFormatter. Only today shows a time; other days get
 * a day or date label.
 */
package common.time;

import java.util.Calendar;
import java.util.Locale;

/**
 * The time for today, the day otherwise: "14:05", "昨天", "星期一", "3月2日", "2019年3月2日".
 */
class ShortTimeFormatter extends CalendarTimeFormatter {

    @Override
    protected String formatToday(Calendar calendar) {
        return String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    protected String formatYesterday(Calendar calendar) {
        return "昨天";
    }

    @Override
    protected String formatRecentDays(Calendar calendar) {
        return "星期" + weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    protected String formatThisYear(Calendar calendar) {
        // MONTH is 0-based, so the +1 turns 2 into 3 for March.
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Override
    protected String formatOlder(Calendar calendar) {
        // The year is put in front of the this-year form, so older dates read 2019年3月2日.
        return calendar.get(Calendar.YEAR) + "年" + formatThisYear(calendar);
    }
}
