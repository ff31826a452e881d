/*
 * Walks CoupleDetailsUI through its request chain with the worker started. Each request is awaited
 * on RecordingServerLink, and its reply is pushed into the callback the worker opened, as the
 * server would push it. The couple reply leads to a pet state query keyed by the couple id, the
 * state reply leads to a pet info query, and the info reply makes the pet layout visible.
 */
package couple;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import login.RecordingServerLink;
import login.TestDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The couple page behind the started worker, with the server's answers handed to the
 * CallbackInterface the worker opened: once the couple is loaded the page asks for the couple's
 * pet house, and shows the pet.
 */
@RunWith(RobolectricTestRunner.class)
public class CoupleDetailsWorkerTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void theCouplePageShowsItsPet() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(CoupleDetailsUI.class);
        TestDevice.signIn(1000);
        RecordingServerLink link = RecordingServerLink.install();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoupleDetailsUI.class)
                .putExtra("jump_user_id", 1000).putExtra("jump_other_id", 2000);
        CoupleDetailsUI page = Robolectric.buildActivity(CoupleDetailsUI.class, intent).setup().get();
        // Waits until the page has sent queryCouple, so the reply below answers a request that was
        // really sent.
        link.await("queryCouple");
        answer("onQueryCouple", "{\"_coupleID\":900,\"_isShow\":1,\"_beQueryID\":1000,\"_peerID\":2000,"
                + "\"_durationDay\":12,\"_praiseCnt\":3,\"_coupleName\":\"us\"}");
        // The pet state query carries the couple id 900 from the reply as its _peerID, not either
        // user id.
        assertEquals(900, new JSONObject(link.await("queryPetState")).getLong("_peerID"));
        // The _petID here is the id the following info reply uses.
        answer("onQueryPetState", "{\"_peerID\":900,\"_petID\":2000000031,\"_state\":2,\"_petType\":1}");
        link.await("queryPetInfo");
        answer("onQueryPetInfo", "{\"_petID\":2000000031,\"_petName\":\"mimi\",\"_ownerID\":1000}");
        TestDevice.waitFor(() -> page.findViewById(R.id.pet_layout).getVisibility() == View.VISIBLE);
    }

    private static void answer(String method, String json) {
        // Delivers the reply with result 0 under the given method name through the opened
        // callback.
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }
}
