/*
 * Checks that viewing a copy of a moment updates the moment already shown in a user's timeline. A
 * local HTTP server answers the timeline request with one moment and records each view report, and
 * the moments host is pointed at it before the page opens. The test waits for the list to fill,
 * then views a deep copy whose share count was changed. It passes once the listed original carries
 * that count and exactly one view report has reached the server.
 */
package moment.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import booter.OfficialStart;

import chatroom.core.ActionReplayUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import moment.model.MomentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A moment viewed on another screen (its own copy, holding the viewers that screen loaded): once
 * the moments server takes the view, the user's moment list shows the copy's viewers.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentViewWorkerTest {
    /**
     * Assigned inside the test and stopped in tearDown, so the port is given back after each run.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Zero means the server stops without waiting for exchanges in progress; the master
        // manager is reset afterwards so the next test starts without this sign-in.
        server.stop(0);
        MasterManager.resetMaster();
    }

    @Test
    public void aTakenViewReachesTheMomentList() throws Exception {
        OfficialStart.run();
        List<String> views = new ArrayList<>();
        // The timeline answer holds one moment, posted by user 3003 (the user whose page is opened
        // below) with a browse count of 0.
        server = TestDevice.serve("/timeline/user_timeline", "{\"code\":0,\"thread_info\":[{\"user_id\":3003,"
                + "\"user_name\":\"Ann\",\"thread_id\":\"t1\",\"content\":\"first\",\"commit_dt\":\"1700000000\","
                + "\"browse_num\":0}],\"finish\":1}", new ArrayList<>());
        // Each view report's query string is kept so the test can count reports; the handler
        // writes its own answer of code 0 and closes the exchange.
        server.createContext("/visitor/add_visitor", exchange -> {
            views.add(exchange.getRequestURI().getQuery());
            byte[] body = "{\"code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Must come before the page is built, or its first timeline request would not reach this
        // local port.
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(ActionReplayUI.class);
        TestDevice.signIn(1000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionReplayUI.class).putExtra("extra_user_id", 3003);
        ActionReplayUI ui = Robolectric.buildActivity(ActionReplayUI.class, intent).setup().get();
        ListView list = ((ListView) ui.findViewById(R.id.list).findViewById(R.id.ptr_with_list_view_list));
        // A list given header or footer views hands out a HeaderViewListAdapter whose positions
        // count the headers too; unwrapping it makes item 0 the first moment.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        TestDevice.waitFor(() -> adapter.getCount() > 0);
        MomentInfo shown = (MomentInfo) adapter.getItem(0);

        // Only the copy gets the count of 4, so the original can reach 4 only by way of the view
        // being taken.
        MomentInfo viewed = shown.deepCopy();
        viewed.getShareInfo().setCount(4);
        MomentManager.viewMoment(viewed);
        TestDevice.waitFor(() -> shown.getShareInfo().getCount() == 4);
        assertEquals(1, views.size());
    }
}
