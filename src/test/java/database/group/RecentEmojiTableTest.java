/*
 * Saves the same emoji twice into the recent-emoji table of a function database and loads the
 * recent list back. A repeated save of the same pack, id and name must not add a second row.
 */
package database.group;

import static org.junit.Assert.assertEquals;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.widget.emoji.bean.EmojiInfo;

import database.FunctionDb;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A used emoji, as the emoji panel saves it, comes back in the recent list with its pack and name. */
@RunWith(RobolectricTestRunner.class)
public class RecentEmojiTableTest {
    @Test
    public void aUsedEmojiComesBackWithItsPackAndName() {
        DatabaseManager.init(new FunctionDb(RuntimeEnvironment.getApplication(), 7101));
        RecentEmojiTable table = DatabaseManager.getDataTable(FunctionDb.class, RecentEmojiTable.class);
        table.saveRecentEmoji(new EmojiInfo(3, 12, "smile"));
        // This has the same pack 3, id 12 and name as the save above, so loadRecentEmojis still
        // returns a single entry.
        table.saveRecentEmoji(new EmojiInfo(3, 12, "smile"));

        List<EmojiInfo> emojis = table.loadRecentEmojis();
        assertEquals(1, emojis.size());
        assertEquals(3, emojis.get(0).getPack());
        assertEquals(12, emojis.get(0).getEmojiId());
        assertEquals("smile", emojis.get(0).getName());
    }
}
