/*
 * Drives PetInfoCache through a recording server link and a transaction manager whose session pool
 * holds 100. The first test checks the query sent, feeds the server's JSON reply into PetResponse
 * and idles the main looper so the answer reaches the callback. It then checks that a second load
 * answers right away. The second test fills the transaction pool before loading and expects
 * exactly one null answer. tearDown removes the recording link after each test.
 */
package pet.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.cpp.response.PetResponse;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pet.model.PetDetailInfo;

/** A pet's card: asked of the server once, then answered from the cache; a timeout answers null once. */
@RunWith(RobolectricTestRunner.class)
public class PetInfoCacheTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void thePetIsAskedForOnceAndThenComesFromTheCache() throws Exception {
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        RecordingServerLink link = RecordingServerLink.install();
        List<PetDetailInfo> answers = new ArrayList<>();

        PetInfoCache.loadPetInfo(2000000005, answers::add);
        assertEquals("{\"_petID\":2000000005}", link.await("queryPetInfo"));
        PetResponse.onQueryPetInfo(0, "{\"_petID\":2000000005,\"_petName\":\"mimi\",\"_ownerID\":1000}");
        // Idling the main looper runs whatever the reply posted there before the first answer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mimi", answers.get(0).getPetName());

        PetInfoCache.loadPetInfo(2000000005, answers::add);
        // The second load has its answer at once, with no server reply and no idle in between, so
        // answers now holds 2 entries.
        assertEquals(2, answers.size());
    }

    @Test
    public void aTimedOutQueryAnswersOnceWithNull() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        // With the pool full, the query is refused and times out at once.
        List<String> keys = new ArrayList<>();
        // Each accepted transaction's key is kept, as fill_0, fill_1 and so on. The loop stops at
        // the first transaction reported as repeated, and that key is not kept.
        while (!TransactionManager.newTransaction("fill_" + keys.size(), null, 60000, null).isRepeated()) {
            keys.add("fill_" + keys.size());
        }
        List<PetDetailInfo> answers = new ArrayList<>();

        PetInfoCache.loadPetInfo(2000000006, answers::add);
        // The fill transactions are ended only after the load has been made, so the pool is still
        // full while the pet query is attempted.
        for (String key : keys) {
            TransactionManager.endTransaction(key, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A list holding a single null checks both that the answer is null and that the callback
        // ran only once.
        assertEquals(Collections.singletonList(null), answers);
    }
}
