/*
 * Checks chat bubbles. One test marks a shop of three bubbles from the server's list of the user's
 * bubbles and checks which bubble is in use, which are owned and what times they carry. The other
 * sorts two time-limited bubbles bought about five weeks apart and expects the older purchase
 * first.
 */
package privilege.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import api.cpp.response.PrivilegeResponse;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import privilege.bubble.PrivilegeItem;

/** Chat bubbles: the server's list of the user's bubbles marks which of the shop's bubbles are owned. */
@RunWith(RobolectricTestRunner.class)
public class BubbleListTest {
    @Test
    public void theServersBubbleListMarksTheOwnedBubbleAndTheOneInUse() {
        // Binds the dispatcher to the main thread before the response handler runs.
        Dispatcher.init(Looper.getMainLooper().getThread());
        List<PrivilegeItem> shop = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            PrivilegeItem bubble = new PrivilegeItem();
            bubble.setId(id);
            bubble.setType(1);
            shop.add(bubble);
        }
        // The shop holds bubbles 1 to 3, all of type 1; the server's answer only marks entries
        // that are already here.
        PrivilegeManager.setAllPrivileges(shop);

        PrivilegeResponse.onGetMsgBubbleList(0, "{\"_bubbleID\":2,\"_list\":["
                + "{\"bubble_id\":2,\"begin_dt\":1700000000,\"end_dt\":1800000000,\"time_left\":90000}]}");

        // The answer's _bubbleID of 2 becomes the bubble in use.
        assertEquals(2, PrivilegeManager.getCurrentType());
        PrivilegeItem owned = PrivilegeManager.findPrivilegeById(2);
        assertTrue(owned.getIsHave());
        // The end second count from the answer comes back multiplied by 1000, 1800000000 becoming
        // 1800000000000.
        assertEquals(1800000000000L, owned.getBuyEnd());
        // A time_left of 90000 in the answer is expected to read back as 2.
        assertEquals(2, owned.getTimeLeft());
        // Bubble 3 is not in the answer's list, so it stays not owned.
        assertFalse(PrivilegeManager.findPrivilegeById(3).getIsHave());
    }

    @Test
    public void timeLimitedBubblesBoughtFiveWeeksApartAreListedOldestFirst() {
        List<PrivilegeItem> bought = new ArrayList<>();
        // The newer purchase is added first; the gap is 3000000000 ms, about 34.7 days.
        for (long begin : new long[]{1703000000000L, 1700000000000L}) {
            PrivilegeItem bubble = new PrivilegeItem();
            bubble.setType(1);
            bubble.setBuyBegin(begin);
            bought.add(bubble);
        }
        // Called with 0 as the second argument.
        List<PrivilegeItem> sorted = PrivilegeManager.sortPrivileges(bought, 0);
        assertEquals(1700000000000L, sorted.get(0).getBuyBegin());
    }
}
