/*
 * Converts between Date, Calendar, second and millisecond timestamps, formatted strings and
 * yyyyMMdd integers, all in the default time zone and locale. The integer form is packed by
 * parseInt and unpacked by parseDate(int) through parseDate(year, month, day), which takes 1-based
 * months. birthdayToAge and getDateType compare calendar fields of a date against the current
 * time.
 */
package cn.velmeria.lmkit.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. 生日以 yyyyMMdd 形式的整数保存, 月份按 1-12 计.
 */
public class DateUtil {

    /**
     * 日期相对今天的类别.
     */
    public enum DateType {
        TODAY, YESTERDAY, THIS_YEAR, OTHER_YEAR
    }

    /**
     * @return 当前时间 (秒)
     */
    public static int getNowTime() {
        // The cast keeps seconds only while they fit in a signed 32-bit int; larger values wrap to
        // negative.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * @param birthday yyyyMMdd
     */
    public static Date parseDate(int birthday) {
        // Example: 12340506 splits into year 1234, month 5 and day 6.
        return parseDate(birthday / 10000, birthday / 100 % 100, birthday % 100);
    }

    /**
     * @param month 1-12
     */
    public static Date parseDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so the result is midnight local time. Out-of-range values
        // roll over leniently; for example, month 13 becomes January of the following year.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /**
     * @return 日期的 yyyyMMdd 整数, date 为空时为 defaultValue
     */
    public static int parseInt(Date date, int defaultValue) {
        if (date == null) {
            return defaultValue;
        }
        // Example: year 1234, month 5, day 6 gives 1234*10000 + 5*100 + 6 = 12340506.
        return getYear(date) * 10000 + getMonth(date) * 100 + getDay(date);
    }

    public static String parseString(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is shared between calls.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateStr(Date date, String pattern) {
        return parseString(date, pattern);
    }

    public static String formatDate(long time, SimpleDateFormat format) {
        // This uses the caller's formatter as is, unlike parseString, which builds its own.
        return format.format(new Date(time));
    }

    public static String getTimeString(Calendar calendar) {
        return parseString(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * @return 秒数的 mm:ss 或 h:mm:ss 形式
     */
    public static String formatElapsedTime(long seconds) {
        // Example: 3725 seconds is 1 hour, 2 minutes and 5 seconds, so 1:02:05. Example: 125
        // seconds has no hours, so 02:05.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * @return 秒数的 "X天X小时" 形式, 不足一天时为 "X小时"
     */
    public static String time2DayAndHour(int seconds) {
        // Example: 90000 seconds is 1 day plus 1 hour. Under one day the hour count is raised to
        // at least 1, so 600 seconds shows 1小时.
        int days = seconds / 86400;
        int hours = seconds % 86400 / 3600;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        return Math.max(hours, 1) + "小时";
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * @return 1-12
     */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        return calendar(date).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return 周岁
     */
    public static int birthdayToAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = calendar(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One is subtracted while this year's birthday, compared by month and then day, is still
        // ahead. Example: born in month 5 on day 10 and checked on day 9 of month 5 of a year 24
        // later, 24 drops to 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * @param birthday yyyyMMdd
     */
    public static int birthdayToAge(int birthday) {
        // A zero or malformed integer still becomes a Date through lenient rollover rather than
        // failing.
        return birthdayToAge(parseDate(birthday));
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(new Date(time1));
        Calendar c2 = calendar(new Date(time2));
        // This compares year and day-of-year in the local calendar, not a 24-hour window, so 23:59
        // and 00:01 of the next day differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @param time 毫秒
     */
    public static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    /**
     * @param time 毫秒
     */
    public static DateType getDateType(long time) {
        return getDateType(new Date(time));
    }

    public static DateType getDateType(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar target = calendar(date);
        if (isSameDay(date.getTime(), now.getTimeInMillis())) {
            return DateType.TODAY;
        }
        // Stepping the calendar back one day keeps the check on calendar days. TODAY is tested
        // first, so a date never matches both.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(date.getTime(), now.getTimeInMillis())) {
            return DateType.YESTERDAY;
        }
        // Any other date in the current calendar year, past or future, counts as THIS_YEAR.
        if (target.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return DateType.THIS_YEAR;
        }
        return DateType.OTHER_YEAR;
    }
}
