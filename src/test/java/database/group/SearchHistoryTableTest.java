/*
 * Adds keywords to a search history table opened on its own. It checks that a repeated word and
 * the empty word are not kept, then removes one word by its text.
 */
package database.group;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import search.model.SearchHistory;

/** Search keywords are remembered once each and can be removed. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTableTest {
    @Test
    public void aWordIsKeptOnceAndRemovedByName() {
        SearchHistoryTable table = new SearchHistoryTable();
        TableDatabase.open("search_test.sqlite", 41, table);

        table.addSearchWord("cat");
        table.addSearchWord("dog");
        table.addSearchWord("cat");
        table.addSearchWord("");
        // Of cat, dog, cat and the empty word, only cat and dog are kept, giving 2.
        assertEquals(2, table.getSearchWords().size());

        table.removeSearchWord("cat");
        List<SearchHistory> words = table.getSearchWords();
        assertEquals(1, words.size());
        // Removing cat leaves dog as the only entry.
        assertEquals("dog", words.get(0).getKeyword());
    }
}
