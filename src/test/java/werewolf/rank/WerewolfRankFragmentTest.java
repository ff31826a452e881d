/*
 * Checks that rank pages stop taking list results once they are removed. setUp serves RANKS from a
 * local HTTP server on both the rank list path and the client pack path, points the ws and ppws
 * hosts at it and sets up ListCache. tearDown stops the server and clears the caches. Each test
 * adds a page and waits until the served list shows. It then removes the page and hands another
 * result to ListCache's loader for the same category and sub type. Finally it checks that the old
 * view did not change.
 */
package werewolf.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import api.request.ApiResult2;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;
import common.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import werewolf.event.ListCache;
import werewolf.model.Order;

/** The werewolf rank pages: a page whose view is gone takes no later list result. */
@RunWith(RobolectricTestRunner.class)
public class WerewolfRankFragmentTest {
    /**
     * Five ranked users under "list", with code 0 and "mounth" 5.
     */
    private static final String RANKS = "{\"code\":0,\"finish\":0,\"symbol\":\"\",\"mounth\":5,\"list\":["
            + "{\"order_id\":1,\"user_id\":3001,\"type\":1,\"rank_value\":50},"
            + "{\"order_id\":2,\"user_id\":3002,\"type\":1,\"rank_value\":40},"
            + "{\"order_id\":3,\"user_id\":3003,\"type\":1,\"rank_value\":30},"
            + "{\"order_id\":4,\"user_id\":3004,\"type\":1,\"rank_value\":20},"
            + "{\"order_id\":5,\"user_id\":3005,\"type\":1,\"rank_value\":10}]}";

    /**
     * Both fields are built fresh by setUp for each test.
     */
    private HttpServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.serve("/game/get_werewolf_rank_list", RANKS, new ArrayList<>());
        TestDevice.answer(server, "/blog_client_pack.php", RANKS, new ArrayList<>());
        // The ws and ppws hosts both point at the same port, so requests through either one reach
        // the served paths.
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        ApiUrls.getHostConfig().setPpwsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(FragmentActivity.class);
        ListCache.initCaches();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ListCache.clearCaches();
    }

    /** A later result, such as the next refresh of the same list by another page. */
    private static void anotherResult(int category, int subType) {
        ApiResult2<List<Order>> result = new ApiResult2<>(true);
        result.setData(new ArrayList<>(Arrays.asList(new Order(6, 3006, 5, 0))));
        ListCache.getLoader(category, subType).onCompleted(result);
    }

    @Test
    public void aRankListLeftByTheUserTakesNoLaterResult() throws Exception {
        WerewolfRankItemFragment page = WerewolfRankItemFragment.newInstance(1, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = ((PtrWithListView) host.findViewById(R.id.ptr_listview)).getListView();
        // The podium header and two rows.
        TestDevice.waitFor(() -> list.getAdapter().getCount() == 3);

        // The removed page's list view is still held here, so the check reads the adapter the page
        // left behind. That adapter must still count 3 after a result holding one order.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        anotherResult(1, 1);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aMonthRankLeftByTheUserKeepsItsMonthTitle() throws Exception {
        WerewolfRankFragment page = WerewolfRankFragment.newInstance(4, 4);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View indicator = host.findViewById(R.id.pager_indicator);
        // The title is expected to read 5月, matching the served "mounth" of 5.
        TestDevice.waitFor(() -> shows(indicator, "5月"));

        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Month 6 is stored before the new result arrives, so a title rebuilt after removal would
        // have a different month to show than the 5月 asserted below.
        AppSettings.setWerewolfRankMonth(6);
        anotherResult(4, 4);
        assertTrue(shows(indicator, "5月"));
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose whole text
     * equals text. A ViewGroup counts if any child does. Any other view, or a group with no
     * children, gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
