package common.time;

import java.util.Calendar;

/**
 * Base for the time formatters. Each one turns epoch milliseconds into display text. Callers get
 * one of three shared instances through the static factory methods. Subclasses get a reusable
 * Calendar from a per-thread cache, so no Calendar is created on each call.
 */
public abstract class TimeFormatter {
    static ThreadLocal<Calendar> calendarCache = new ThreadLocal<>();
    static ThreadLocal<Calendar> secondaryCalendarCache = new ThreadLocal<>();

    /**
     * @param time milliseconds
     * @return Calendar
     */
    Calendar getCalendar(long time) {
        // Creates this thread's Calendar on the first use only.
        if (calendarCache.get() == null) {
            calendarCache.set(Calendar.getInstance());
        }
        Calendar calendar = calendarCache.get();
        // Every call on the same thread returns and resets the same Calendar. A caller must finish
        // with one result before calling again.
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static TimeFormatter fullFormatter() {
        return FormatStyle.FULL.getFormatter();
    }

    public static TimeFormatter lastUpdateFormatter() {
        return FormatStyle.LAST_UPDATE.getFormatter();
    }

    public static TimeFormatter shortFormatter() {
        return FormatStyle.SHORT.getFormatter();
    }

    /**
     * 时间格式化
     *
     * @param time milliseconds
     * @return 格式化后的时间
     */
    public abstract String formatTime(long time);

    private enum FormatStyle {
        /**
         * Each style holds one instance that every caller shares, so formatters must not keep
         * per-call state in fields.
         */
        FULL(new FullTimeFormatter()), SHORT(new ShortTimeFormatter()), LAST_UPDATE(new RecentTimeFormatter());

        private TimeFormatter formatter;

        FormatStyle(TimeFormatter formatter) {
            this.formatter = formatter;
        }

        TimeFormatter getFormatter() {
            return formatter;
        }
    }
}
