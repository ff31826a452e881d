/*
 * Opens a group message table alone in its own database and pages back through group 7007, newest
 * first. The last message of one page is the anchor for the next. queryMessagesBefore takes a
 * group, an sms id and a rank as the upper bound, plus a page size.
 */
package database.group;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import message.data.TeamRankData;

/** Paging back through a group's stored messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTableTest {
    private static TeamRankData message(long smsId) {
        TeamRankData message = new TeamRankData();
        message.setGroupId(7007);
        message.setSmsId(smsId);
        return message;
    }

    @Test
    public void olderHistoryStoredLaterIsPagedBackTo() {
        GroupMessageTable table = new GroupMessageTable();
        TableDatabase.open("group_message_test.sqlite", 49, table);

        // The newest messages come first; older history from the server is stored after them.
        table.insertMessage(message(500));
        table.insertMessage(message(501));
        table.insertMessage(message(300));

        // Long.MAX_VALUE and Integer.MAX_VALUE bound nothing, so the first page holds the two
        // highest sms ids, 501 then 500, even though 300 was stored last.
        List<TeamRankData> newest = table.queryMessagesBefore(7007, Long.MAX_VALUE, Integer.MAX_VALUE, 2);
        assertEquals(501, newest.get(0).getSmsId());
        TeamRankData anchor = newest.get(1);
        assertEquals(500, anchor.getSmsId());

        // Anchoring on 500 with the rank it was stored with leaves only 300 below it. One message
        // comes back, though 20 were allowed.
        List<TeamRankData> older = table.queryMessagesBefore(7007, anchor.getSmsId(), anchor.getRank(), 20);
        assertEquals(1, older.size());
        assertEquals(300, older.get(0).getSmsId());
    }
}
