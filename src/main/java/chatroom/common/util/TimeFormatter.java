/*
 * Formats second counts as clock-style or Chinese-unit durations, and converts between timestamps
 * and date strings. Parsing without an explicit format uses a per-thread cached SimpleDateFormat,
 * because that class is not thread-safe. formatDate without a format builds a fresh yyyy-MM-dd
 * formatter on every call.
 */
package chatroom.common.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class TimeFormatter {

    /**
     * Empty for each thread until getDateFormat fills it on first use.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<>();

    /**
     * 将秒数格式化为 mm:ss 格式
     *
     * @param seconds 秒数
     * @return 格式化后的时间字符串
     */
    public static String formatDuration(final int seconds) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Minutes are not capped: 3725 gives 62 and 5, printed as 62:05, and 6000 prints as
        // 100:00.
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        return decimalFormat.format(minutes) + ":" + decimalFormat.format(remainingSeconds);
    }

    /**
     * 将秒数格式化为中文时间格式
     */
    public static String formatChineseDuration(final int seconds) {
        // Under 60 the seconds print alone, so 45 gives 45秒. Under an hour a zero remainder is
        // dropped, so 120 gives 2分钟 and 125 gives 2分钟5秒.
        if (seconds < 60) {
            return seconds + "秒";
        } else if (seconds < 3600) {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            if (remainingSeconds == 0) {
                return minutes + "分钟";
            }
            return minutes + "分钟" + remainingSeconds + "秒";
        } else {
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int remainingSeconds = seconds % 60;

            // 3600 gives 1小时 and 3660 gives 1小时1分钟. 3605 falls to the last branch and prints
            // 1小时0分钟5秒, because only the seconds are nonzero.
            if (minutes == 0 && remainingSeconds == 0) {
                return hours + "小时";
            } else if (remainingSeconds == 0 && minutes > 0) {
                return hours + "小时" + minutes + "分钟";
            } else {
                return hours + "小时" + minutes + "分钟" + remainingSeconds + "秒";
            }
        }
    }

    private static SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = dateFormatCache.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatCache.set(format);
        }
        return format;
    }

    public static long parseDateTime(String dateTimeStr) {
        return parseDateTime(dateTimeStr, getDateFormat());
    }

    /**
     * 解析日期时间字符串
     *
     * @param dateTimeStr 日期时间字符串
     * @param dateFormat 日期格式
     * @return 时间戳，解析失败返回-1
     */
    public static long parseDateTime(String dateTimeStr, DateFormat dateFormat) {
        try {
            // A ParseException is reported as -1 after its stack trace is printed.
            return dateFormat.parse(dateTimeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 格式化日期
     */
    public static String formatDate(long timestamp) {
        // Uses the default locale and time zone.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatDate(timestamp, dateTimeFormatter);
    }

    /**
     * 格式化日期
     *
     * @param timestamp 时间戳
     * @param dateFormat 日期格式
     * @return 格式化后的日期字符串
     */
    public static String formatDate(long timestamp, DateFormat dateFormat) {
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * 判断时间戳是否是今天
     * 今天返回true，否则返回false
     *
     * @param timestamp 要判断的时间戳
     */
    public static boolean isSameDay(long timestamp) {
        // Both sides go through the same yyyy-MM-dd formatting, so the day boundary follows the
        // device's default time zone.
        String newDate = formatDate(System.currentTimeMillis());
        String oldDate = formatDate(timestamp);
        return newDate.equals(oldDate);
    }
}
