/*
 * Tests a group's message table in two ways. The first test pages back from a page of the newest
 * rows, using an anchor's sms id and rank, after rows are stored out of sms-id order. The second
 * hand-builds a version 23 file with a plain SQLiteDatabase and expects TableDatabase.open at
 * version 24 to throw when the upgrade's rebuild fails.
 */
package database.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import message.data.TeamRankData;

/** Paging back through a group's stored messages, and the table's rebuild on an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTableTest {
    /**
     * Builds a message in group 7007 with the given sms id; the paging test stores and queries
     * only that group.
     */
    private static TeamRankData message(long smsId) {
        TeamRankData message = new TeamRankData();
        message.setGroupId(7007);
        message.setSmsId(smsId);
        return message;
    }

    @Test
    public void olderHistoryStoredLaterIsPagedBackTo() {
        GroupMessageTable table = new GroupMessageTable();
        // Opens at version 49 with this table registered; its file name keeps it apart from the
        // upgrade test's file.
        TableDatabase.open("group_message_test.sqlite", 49, table);

        // The newest messages come first; older history from the server is stored after them.
        table.insertMessage(message(500));
        table.insertMessage(message(501));
        table.insertMessage(message(300));

        // Maximal sms id and rank as the anchor leave no upper bound, so a page of 2 holds the two
        // newest rows, 501 then 500.
        List<TeamRankData> newest = table.queryMessagesBefore(7007, Long.MAX_VALUE, Integer.MAX_VALUE, 2);
        assertEquals(501, newest.get(0).getSmsId());
        TeamRankData anchor = newest.get(1);
        assertEquals(500, anchor.getSmsId());

        // Paging from 500's sms id and rank must still reach 300 although it was stored last; a
        // page size of 20 exceeds what remains, so exactly one row comes back.
        List<TeamRankData> older = table.queryMessagesBefore(7007, anchor.getSmsId(), anchor.getRank(), 20);
        assertEquals(1, older.size());
        assertEquals(300, older.get(0).getSmsId());
    }

    @Test
    public void aFailedRebuildOnUpgradeFailsTheOpen() {
        // A version 23 file whose group message table lacks the data column: copying its row out
        // fails.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("group_message_v23.sqlite");
        // The databases directory may not exist yet in a fresh test environment, and
        // openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table t_group_message_6160 (vice_sms_id integer, group_id integer, sms_id bigint, "
                + "primary key(vice_sms_id))");
        old.execSQL("insert into t_group_message_6160 (group_id, sms_id) values (7007, 500)");
        // Version 23 makes the open at version 24 go through the upgrade path, which rebuilds this
        // table.
        old.setVersion(23);
        old.close();

        // The failure of the rebuild must surface from open as a RuntimeException rather than
        // leave a half-upgraded table open.
        assertThrows(RuntimeException.class,
                () -> TableDatabase.open("group_message_v23.sqlite", 24, new GroupMessageTable()));
    }
}
