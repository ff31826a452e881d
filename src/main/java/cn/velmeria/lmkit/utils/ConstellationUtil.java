/*
 * Maps a birth date to one of twelve sign names by comparing its day of month against a per-month
 * cutoff day, in the default time zone; a null date gives an empty string.
 */
package cn.velmeria.lmkit.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 由生日得到星座.
 */
public class ConstellationUtil {

    /**
     * START_DAYS[m] is the first day in month m (0-based) that takes the next name. NAMES has 13
     * entries so that month 11 can step to index 12, which repeats the first name.
     */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static String get(Date birthday) {
        if (birthday == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: month index 0 with day 25 gives 25 >= 20, so NAMES[1]. Month index 11 with day
        // 25 gives 25 >= 22, so NAMES[12].
        return day < START_DAYS[month] ? NAMES[month] : NAMES[month + 1];
    }
}
