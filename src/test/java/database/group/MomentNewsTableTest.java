/*
 * Saves one moment news in a table opened on its own, checks that its moment and content ids come
 * back unchanged, and deletes the stored copy.
 */
package database.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import moment.model.MomentNews;

/** Stored moment news come back as they were saved and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class MomentNewsTableTest {
    @Test
    public void aStoredNewsKeepsItsIdsAndIsDeleted() {
        MomentNewsTable table = new MomentNewsTable();
        TableDatabase.open("moment_news_test.sqlite", 49, table);

        MomentNews news = new MomentNews();
        news.setUserId(3003);
        news.setContent("nice");
        news.setContentId("c42");
        news.setMomentId("m7");
        news.setUplinkContentId("");
        news.setCommitTime(1700000000L);
        table.saveMoment(news);

        MomentNews stored = table.getAllMoments().get(0);
        assertEquals("m7", stored.getMomentId());
        assertEquals("c42", stored.getContentId());

        // The instance read back is deleted, not the one that was saved. Afterwards getAllMoments
        // returns an empty list rather than null.
        table.deleteMoment(stored);
        assertTrue(table.getAllMoments().isEmpty());
    }
}
