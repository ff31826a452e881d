/*
 * Loads the wealth rank through RankLoader from a local HTTP server before the banner exists, then
 * stops the server. It next hosts DiscoverRankBannerFragment in a plain activity and counts the
 * visible children of rank_viewer. Because the server is already stopped when the fragment opens,
 * the two visible entries must come from RankLoader's already loaded list.
 */
package home.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import home.FrameworkUI;
import home.support.RankLoader;

import java.util.ArrayList;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover page's rank banner shows the rank that is already loaded when it opens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRankBannerFragmentTest {
    @Test
    public void theBannerShowsTheAlreadyLoadedPeopleRank() throws Exception {
        // Two entries are served, so exactly two children are expected to be visible.
        HttpServer server = TestDevice.serve("/rank", "{\"code\":0,\"finish\":0,\"symbol\":\"\",\"list\":["
                + "{\"order_id\":1,\"user_id\":3001,\"type\":1,\"rank_value\":4400},"
                + "{\"order_id\":2,\"user_id\":3002,\"type\":1,\"rank_value\":3300}]}", new ArrayList<>());
        try {
            ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
            TestDevice.prepare(FrameworkUI.class);
            RankLoader.getInstance().loadWealthRank();
            // Polled until both entries are loaded, before the server is stopped in finally.
            TestDevice.waitFor(() -> RankLoader.getInstance().getWealthRanks().size() == 2);
        } finally {
            server.stop(0);
        }

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DiscoverRankBannerFragment.newInstance(0)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup viewer = home.findViewById(R.id.rank_viewer);
        int shown = 0;
        // Only visible children are counted, so any hidden children do not change the total.
        for (int i = 0; i < viewer.getChildCount(); i++) {
            shown += viewer.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, shown);
    }
}
