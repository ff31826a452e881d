/*
 * Builds records from JSON with clockDT, cpClock and selfClock, then checks the marks
 * PunchDay.buildSchemeMap makes for a CalendarView, keyed by the date without dashes. Today is
 * read from the calendar itself, so the test does not depend on the day it runs.
 */
package couple.model;

import static org.junit.Assert.assertEquals;


import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.b_2;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The couple's check-in calendar: each day's mark tells who checked in, and whether it is today. */
@RunWith(RobolectricTestRunner.class)
public class PunchDayTest {
    private static CpClockRecord record(String day, boolean cp, boolean self) throws Exception {
        return CpClockRecord.fromJson(new JSONObject()
                .put("clockDT", day).put("cpClock", cp).put("selfClock", self));
    }

    @Test
    public void marksDependOnWhoCheckedInAndOnToday() throws Exception {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        // Zero-padded to match the records' date form: month 3 and day 5 become 03 and 05.
        String today = String.format("%d-%02d-%02d", calendar.getCurYear(), calendar.getCurMonth(), calendar.getCurDay());
        Map<String, b_2> marks = PunchDay.buildSchemeMap(Arrays.asList(
                record(today, true, true),
                record("2020-01-05", false, true),
                record("2020-01-06", true, false),
                record("2020-01-07", true, true)), calendar);

        // The expected g() values are 0 for today with both checked in, 2 for both on another day,
        // 3 for self only and 4 for the partner only. Today's mark therefore wins over the
        // both-checked mark.
        assertEquals("0", marks.get(today.replace("-", "")).g());
        assertEquals("3", marks.get("20200105").g());
        assertEquals("4", marks.get("20200106").g());
        assertEquals("2", marks.get("20200107").g());
    }
}
