/*
 * Saves 301 interaction notices into the table held by a user's common database, which is opened
 * the way login opens it, and checks that only the oldest one is dropped.
 */
package database.interaction;

import static org.junit.Assert.assertEquals;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import java.util.Collections;

import message.data.ScoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The interaction notices keep the newest 300 and drop older ones. */
@RunWith(RobolectricTestRunner.class)
public class InteractionNotifyTableTest {
    @Test
    public void onlyTheNewest300NoticesAreKept() {
        // The user's common database holds the table, as the login opens it.
        DatabaseManager.init(new DbCommon(RuntimeEnvironment.getApplication(), 7301,
                Collections.singletonList(new InteractionNotifyTable())));
        InteractionNotifyTable table = DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class);
        // This makes 301 saves, one over the 300 that are kept. Weight, title and count all rise
        // with i.
        for (int i = 1; i <= 301; i++) {
            ScoreData notify = new ScoreData();
            notify.setWeight(8000 + i);
            notify.setTitle("fan " + i);
            notify.setCount(i);
            table.saveNotify(notify);
        }

        assertEquals(300, table.countAll());
        // getLatestNotify returns the last one saved, fan 301.
        assertEquals("fan 301", table.getLatestNotify().getTitle());
        // getAllNotifies runs newest first, so index 299 is fan 2; fan 1 is the one that was
        // dropped.
        assertEquals("fan 2", table.getAllNotifies().get(299).getTitle());
    }
}
