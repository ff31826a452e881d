package moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;


import login.TestDevice;

import moment.data.MomentTypeManager;
import moment.model.MomentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The latest moments feed: the screen asks the moments server (pointed at this machine through
 * the host setting) for the latest list, and the answer fills the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentLatestListUITest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theServerAnswerFillsTheFeed() throws Exception {
        server = TestDevice.serve("/timeline/hot_timeline", "{\"code\":0,\"symbol\":\"next\","
                + "\"thread_info\":[{\"user_id\":3003,\"user_name\":\"Ann\",\"thread_id\":\"t1\","
                + "\"content\":\"first moment\",\"commit_dt\":\"1700000000\"}]}", new ArrayList<>());
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MomentLatestListUI.class);
        MomentTypeManager.initTypes();

        MomentLatestListUI ui = Robolectric.buildActivity(MomentLatestListUI.class).setup().get();
        TestDevice.waitFor(() -> !MomentTypeManager.getItems(12).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = ((ListView) ui.findViewById(R.id.moment_latest_fragment)
                .findViewById(R.id.ptr_with_list_view_list)).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        assertEquals(1, adapter.getCount());
        MomentInfo moment = (MomentInfo) adapter.getItem(0);
        assertEquals("first moment", moment.getContent());
        assertEquals(3003, moment.getUserId());
        assertTrue(ui.findViewById(R.id.moment_latest_fragment).isShown());
    }
}
