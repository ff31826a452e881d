/*
 * Turns check-in records into the calendar marks used by CalenderDialog and CalendarMothView.
 * buildSchemeMap parses each CpClockRecord date, picks a scheme type from the two check-in flags
 * and from whether the date is the calendar's current day, and keys the resulting b_2 by its
 * toString(). addPunchScheme adds or replaces one entry in such a map after a new check-in.
 * CalendarMothView maps the same type strings to bitmaps.
 */
package couple.model;

import android.text.TextUtils;

import chatroom.common.util.TimeFormatter;

import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PunchDay {
    private int year;
    private int month;
    private int day;

    /**
     * One of the string codes "0" to "5" listed on buildSchemeMap; it stays null when
     * addPunchScheme receives a type other than "4" or "5".
     */
    private String schemeType;
    /**
     * 标记颜色
     */
    private int schemeColor = 0xFF40DB25;

    /**
     * Passes year, month, day, colour and scheme type into a new b_2. The same object is then used
     * as the map value and, through toString(), as its key.
     */
    public static com.haibin.calendarview.b_2 toCalendarDay(PunchDay punchDay) {
        com.haibin.calendarview.b_2 day = new com.haibin.calendarview.b_2();
        day.a(punchDay.getYear());
        day.b(punchDay.getMonth());
        day.c(punchDay.getDay());
        day.d(punchDay.getSchemeColor());
        day.b(punchDay.getSchemeType());
        return day;
    }

    /**
     * 构造schemeMap
     * 0 今天双人打卡
     * 1 今天个人打卡
     * 2 双人打卡（黄）
     * 3 个人打卡（黄）
     * 4 黄色右边框补打卡
     * 5 没有框补打卡
     */
    public static Map<String, com.haibin.calendarview.b_2> buildSchemeMap(List<CpClockRecord> cpClockRecords, CalendarView calendarView) {
        Map<String, com.haibin.calendarview.b_2> schemeMap = new HashMap<>();
        // If two records give b_2 objects with equal toString() values, the later record replaces
        // the earlier one in the HashMap.
        for (CpClockRecord record : cpClockRecords) {
            PunchDay punch = new PunchDay();
            // The split expects "yyyy-MM-dd", and leading zeros such as "07" parse to 7. Fewer
            // than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
            // throws NumberFormatException.
            String[] date = record.getClockTime().split("-");
            punch.setYear(Integer.parseInt(date[0]));
            punch.setMonth(Integer.parseInt(date[1]));
            punch.setDay(Integer.parseInt(date[2]));

            // The current day gets type 0 or 1 for a joint or self-only check-in, and other days
            // get the yellow variants 2 or 3. Both branches use 4 when only the partner checked in
            // and 5 when neither did, and CalenderDialog.isSupplementScheme treats 4 and 5 as open
            // to a make-up check-in.
            if (punch.getYear() == calendarView.getCurYear()
                    && punch.getMonth() == calendarView.getCurMonth()
                    && punch.getDay() == calendarView.getCurDay()) {
                if (record.isCpClock() && record.isSelfClock()) {
                    punch.setSchemeType("0");
                } else if (record.isCpClock() && !record.isSelfClock()) {
                    punch.setSchemeType("4");
                } else if (!record.isCpClock() && record.isSelfClock()) {
                    punch.setSchemeType("1");
                } else {
                    punch.setSchemeType("5");
                }
            } else {
                if (record.isCpClock() && record.isSelfClock()) {
                    punch.setSchemeType("2");
                } else if (record.isCpClock() && !record.isSelfClock()) {
                    punch.setSchemeType("4");
                } else if (!record.isCpClock() && record.isSelfClock()) {
                    punch.setSchemeType("3");
                } else {
                    punch.setSchemeType("5");
                }
            }
            // Every branch above sets a non-empty type, so every record reaches the map.
            if (!TextUtils.isEmpty(punch.getSchemeType())) {
                com.haibin.calendarview.b_2 punchDay = toCalendarDay(punch);
                schemeMap.put(punchDay.toString(), punchDay);
            }
        }

        return schemeMap;
    }

    /**
     * Marks a day after a check-in is reported. The timestamp is in seconds, since it is
     * multiplied by 1000 before formatting, and schemeType is the day's previous mark. A "4"
     * becomes "2" and a "5" becomes "1"; any other type leaves schemeType null. The new entry
     * overwrites any entry with the same toString() key.
     */
    public static void addPunchScheme(long timestamp, Map<String, com.haibin.calendarview.b_2> schemeMap, String schemeType) {
        PunchDay punchDay = new PunchDay();

        String and = TimeFormatter.formatDate(timestamp * 1000);
        // The split below expects formatDate to return a hyphen-separated year-month-day string,
        // parsed the same way as in buildSchemeMap.
        String[] date = and.split("-");
        punchDay.setYear(Integer.parseInt(date[0]));
        punchDay.setMonth(Integer.parseInt(date[1]));
        punchDay.setDay(Integer.parseInt(date[2]));

        if (schemeType.equals("4")) {
            punchDay.setSchemeType("2");
        }
        if (schemeType.equals("5")) {
            punchDay.setSchemeType("1");
        }

        com.haibin.calendarview.b_2 day = toCalendarDay(punchDay);
        schemeMap.put(day.toString(), day);
    }



    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Always returns the field's initial colour, because no setter exists.
     */
    public int getSchemeColor() {
        return schemeColor;
    }

    public String getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(String schemeType) {
        this.schemeType = schemeType;
    }
}
