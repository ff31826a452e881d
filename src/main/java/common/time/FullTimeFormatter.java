/*
 * Fills in the five date formats of CalendarTimeFormatter, each one ending in the zero-padded
 * 24-hour time.
 */
package common.time;

import java.util.Calendar;
import java.util.Locale;

/**
 * Day and time: "14:05", "昨天 14:05", "星期一 14:05", "3月2日 14:05", "2019年3月2日 14:05".
 */
class FullTimeFormatter extends CalendarTimeFormatter {

    private String time(Calendar calendar) {
        // HOUR_OF_DAY gives 24-hour values, so 2 pm prints as 14, and %02d pads 9:5 to 09:05.
        return String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    protected String formatToday(Calendar calendar) {
        return time(calendar);
    }

    @Override
    protected String formatYesterday(Calendar calendar) {
        return "昨天 " + time(calendar);
    }

    @Override
    protected String formatRecentDays(Calendar calendar) {
        return "星期" + weekdayName(calendar.get(Calendar.DAY_OF_WEEK)) + " " + time(calendar);
    }

    @Override
    protected String formatThisYear(Calendar calendar) {
        // Calendar months count from 0, hence the +1: March is 2 and prints as 3月.
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 " + time(calendar);
    }

    @Override
    protected String formatOlder(Calendar calendar) {
        // Reuses formatThisYear with the year in front, giving 2019年3月2日 14:05.
        return calendar.get(Calendar.YEAR) + "年" + formatThisYear(calendar);
    }
}
