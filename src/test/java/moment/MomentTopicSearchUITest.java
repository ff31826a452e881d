/*
 * Runs topic search against a local server reached through the moments host setting. Every answer
 * is the same single topic with order id 20 and finish 0. Typing a word starts a search once the
 * main looper has run for 200 ms, and load-more asks again. The recorded request bodies show which
 * order id each request sent.
 */
package moment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Topic search: the typed word goes to the moments server, and its answer fills the list. */
@RunWith(RobolectricTestRunner.class)
public class MomentTopicSearchUITest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Load-more asks for the page after the one shown, by the order id the server gave. */
    @Test
    public void loadMoreAsksForTheNextPage() throws Exception {
        List<String> queries = new ArrayList<>();
        server = TestDevice.serve("/topic/search_topic", "{\"code\":0,\"order_id\":\"20\",\"finish\":0,"
                + "\"theme_info\":[{\"theme_id\":7,\"theme_title\":\"cats\"}]}", queries);
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MomentTopicSearchUI.class);
        MomentTopicSearchUI ui = Robolectric.buildActivity(MomentTopicSearchUI.class).setup().get();
        ListView list = ((PtrWithListView) ui.findViewById(R.id.topic_search_list_new)).getListView();

        ((EditText) ui.findViewById(R.id.topic_search_editText)).setText("cat");
        // Advances the main looper clock 200 ms so the search posted after typing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The count is 2 after the first answer and must rise to 3 after load-more, one more row
        // for the answer's single topic.
        TestDevice.waitFor(() -> list.getAdapter().getCount() == 2);
        ui.onLoadMore(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestDevice.waitFor(() -> list.getAdapter().getCount() == 3);

        // The first search sends order id 0; load-more must send the 20 taken from the previous
        // answer.
        assertTrue(queries.get(0), queries.get(0).contains("\"order_id\":0"));
        assertTrue(queries.get(1), queries.get(1).contains("\"order_id\":20"));
    }
}
