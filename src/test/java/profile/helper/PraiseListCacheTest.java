/*
 * Checks the praise list cache, which keeps two lists picked by number, 1 and 2. It holds at most
 * 100 items per list and puts the newest first. The test fills list 1 to 100 with list 2 empty,
 * adds one praise, and checks that the oldest fell off. It then checks that an add to an empty
 * list 2 leaves it empty, that hasItems is true only with both lists filled, and that any other
 * list number gives null.
 */
package profile.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import profile.label2.PraiseInfo;

/** The profile's praise lists: newest first, at most 100 each. */
@RunWith(RobolectricTestRunner.class)
public class PraiseListCacheTest {
    @Test
    public void aNewPraiseGoesFirstAndTheOldestFallsOffAtAHundred() {
        List<PraiseInfo> full = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            full.add(new PraiseInfo(i, i));
        }
        PraiseListCache.setItems(full, new ArrayList<>());
        // With one list full and the other empty, hasItems reports false.
        assertFalse(PraiseListCache.hasItems());

        PraiseListCache.addPraise(new PraiseInfo(500, 0));
        List<PraiseInfo> items = PraiseListCache.getItems(1);
        // 100 items plus one new one leaves 100: the new praise 500 is first and the last one, id
        // 99, is dropped.
        assertEquals(100, items.size());
        assertEquals(500, items.get(0).getPraiseId());
        // The last item is now 98, the one before the dropped praise.
        assertEquals(98, items.get(99).getPraiseId());

        PraiseListCache.addToSecondary(new PraiseInfo(600, 0));
        // The second list was set empty and stays empty after the add.
        assertEquals(0, PraiseListCache.getItems(2).size());
        PraiseListCache.setItems(full, full);
        assertTrue(PraiseListCache.hasItems());
        // Only 1 and 2 name a list, so 3 gives null rather than an empty list.
        assertNull(PraiseListCache.getItems(3));
    }
}
