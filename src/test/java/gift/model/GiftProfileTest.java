/*
 * Sorts gift profiles by their natural order and checks the resulting shop order by id.
 */
package gift.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The order of gifts in the gift shop. */
public class GiftProfileTest {
    /**
     * Builds a gift with only id, priority and price set, the fields this test varies.
     */
    private static GiftProfile gift(int id, int priority, int price) {
        GiftProfile gift = new GiftProfile(id);
        gift.setPriority(priority);
        gift.setPrice(price);
        return gift;
    }

    @Test
    public void higherPriorityFirstThenUnprioritisedByAscendingPrice() {
        List<GiftProfile> gifts = new ArrayList<>(Arrays.asList(
                gift(1, 0, 20), gift(2, 2, 1), gift(3, 0, 10), gift(4, 5, 99)));
        Collections.sort(gifts);
        List<Integer> ids = new ArrayList<>();
        for (GiftProfile gift : gifts) {
            ids.add(gift.getId());
        }
        // Prioritised gifts come first by descending priority: 4 (priority 5), then 2 (priority
        // 2). The two with priority 0 follow by ascending price: 3 (10) before 1 (20).
        assertEquals(Arrays.asList(4, 2, 3, 1), ids);
    }
}
