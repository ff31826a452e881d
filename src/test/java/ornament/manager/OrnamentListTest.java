/*
 * Checks how ornament lists from the server update the ornament manager. JSON answers are fed
 * straight into the response handlers with result 0 after the dispatcher is bound to the main
 * looper's thread. A new list replaces the owned ornaments except those of type 10000, which the
 * class summary calls bubbles. An answer without the list key clears them, and wearing an ornament
 * that no list named puts it among the pending ones.
 */
package ornament.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import api.cpp.response.OrnamentResponse;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's ornaments: each list from the server replaces the owned ones, bubbles aside. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentListTest {
    /**
     * Builds one list entry; every entry has the same duration of 90000, so only the type and the
     * id vary.
     */
    private static String item(int type, int id) {
        return "{\"_ornamentID\":" + id + ",\"_ornamentType\":" + type + ",\"_duration\":90000}";
    }

    @Test
    public void aNewListReplacesTheOwnedOrnamentsButKeepsTheBubbles() {
        // Binds the dispatcher to the main thread before any response is handled, in each test.
        Dispatcher.init(Looper.getMainLooper().getThread());
        OrnamentResponse.onGetOrnamentList(0, "{\"_list\":[" + item(1, 5) + "," + item(10000, 8) + "]}");
        assertNotNull(OrnamentManager.getOrnament(1, 5));
        assertNotNull(OrnamentManager.getOrnament(10000, 8));

        OrnamentResponse.onGetOrnamentList(0, "{\"_list\":[" + item(1, 6) + "]}");
        // Ornament 5 of type 1 was not in the second list, so it is gone, while type 10000 id 8
        // stays though it was not listed again.
        assertNull(OrnamentManager.getOrnament(1, 5));
        assertNotNull(OrnamentManager.getOrnament(1, 6));
        assertNotNull(OrnamentManager.getOrnament(10000, 8));
    }

    @Test
    public void anEmptyListWithoutItsKeyClearsTheOwnedOrnaments() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        OrnamentResponse.onGetOrnamentList(0, "{\"_list\":[" + item(1, 7) + "]}");
        assertNotNull(OrnamentManager.getOrnament(1, 7));

        // An answer with no _list key at all counts as an empty list, not as no change.
        OrnamentResponse.onGetOrnamentList(0, "{}");
        assertNull(OrnamentManager.getOrnament(1, 7));
    }

    @Test
    public void wearingAnOrnamentTheStoreDoesNotListIsRecorded() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        OrnamentResponse.onSetOrnament(0, "{\"_ornamentID\":9,\"_ornamentType\":2}");
        // The worn ornament shows up as pending under the same type and id that the answer
        // carried.
        assertNotNull(OrnamentManager.getPendingOrnament(2, 9));
    }
}
