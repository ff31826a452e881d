/*
 * Checks TimeFormatter's time helpers against fixed inputs: clock-style minutes and seconds,
 * Chinese wording that leaves out zero parts, and date parsing that gives -1 on failure and
 * round-trips through a supplied format.
 */
package chatroom.common.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void durationIsMinutesAndSecondsWithMinutesUncapped() {
        assertEquals("02:05", TimeFormatter.formatDuration(125));
        // 3725 seconds is 62 minutes 5 seconds, so minutes are never folded into hours in this
        // form.
        assertEquals("62:05", TimeFormatter.formatDuration(3725));
    }

    @Test
    public void chineseDurationDropsZeroParts() {
        assertEquals("59秒", TimeFormatter.formatChineseDuration(59));
        assertEquals("2分钟", TimeFormatter.formatChineseDuration(120));
        assertEquals("2分钟5秒", TimeFormatter.formatChineseDuration(125));
        assertEquals("1小时", TimeFormatter.formatChineseDuration(3600));
        assertEquals("1小时2分钟", TimeFormatter.formatChineseDuration(3720));
        // 3605 seconds is 1 hour, 0 minutes and 5 seconds. When hours and seconds both show, the
        // zero minutes stay in.
        assertEquals("1小时0分钟5秒", TimeFormatter.formatChineseDuration(3605));
    }

    @Test
    public void unparsableDateTimeGivesMinusOne() {
        assertEquals(-1, TimeFormatter.parseDateTime("yesterday"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing and formatting with the same format must give back the same day, a leap day
        // included.
        long time = TimeFormatter.parseDateTime("2024-02-29", format);
        assertEquals("2024-02-29", TimeFormatter.formatDate(time, format));
    }
}
