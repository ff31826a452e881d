/*
 * Runs the search result activity against a local HTTP server made by TestDevice.serve. The host
 * config's ws host is pointed at that server's port, and every request body is recorded in a list.
 * One test checks the word sent and the user listed. The other starts offline and waits for the
 * empty view. It then swaps the server's answer from a bare failure code to a result, restores the
 * network and presses reload, expecting a second request. The shows helper searches a view tree
 * for text.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A search for a word: the search server (pointed at this machine through the host setting) gets
 * the word, and the users it finds are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultUITest {
    /**
     * Each test assigns this, and tearDown stops it so the port is released between tests.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges still in flight.
        server.stop(0);
    }

    @Test
    public void theUsersFoundForTheWordAreShown() throws Exception {
        List<String> queries = new ArrayList<>();
        // An empty page reused for the room and group sections, so only the user section carries a
        // result.
        String empty = "{\"finish\":1,\"order_id\":\"0\",\"list\":[]}";
        server = TestDevice.serve("/search", "{\"code\":0,\"user_info\":{\"finish\":1,\"order_id\":\"1\","
                + "\"list\":[{\"user_id\":3005,\"user_name\":\"Annabel\",\"avatar_state\":0,\"signature\":\"\","
                + "\"voice_intro\":0,\"gender\":1,\"birthday\":\"20000101\",\"area\":\"\"}]},"
                + "\"room_info\":" + empty + ",\"group_info\":" + empty + "}", queries);
        // Routes the app's requests to the local server by setting the ws host to localhost plus
        // the port the server actually bound.
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(SearchResultUI.class);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultUI.class)
                .putExtra("extra_search_word", "Anna").putExtra("extra_search_tab_type", 1);
        SearchResultUI ui = Robolectric.buildActivity(SearchResultUI.class, intent).setup().get();
        // waitFor polls this condition. The root turning visible with at least one row means the
        // answer has been handled.
        TestDevice.waitFor(() -> ui.findViewById(R.id.search_result_root).getVisibility() == View.VISIBLE
                && ((ViewGroup) ui.findViewById(R.id.search_result_list)).getChildCount() > 0);
        // Runs what handling the answer queued on the main looper, so the row texts are bound
        // before shows reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded body starts with json= followed by the JSON. Stripping that prefix leaves
        // the object whose query field must be the word from the intent.
        JSONObject sent = new JSONObject(queries.get(0).substring("json=".length()));
        assertEquals("Anna", sent.getString("query"));
        assertTrue(shows(ui.findViewById(R.id.search_result_list), "Annabel"));
    }

    @Test
    public void aRetryAfterReconnectingSearchesAgain() throws Exception {
        List<String> queries = new ArrayList<>();
        // The first answer carries only code 1 and no user section, so the screen has nothing to
        // list.
        server = TestDevice.serve("/search", "{\"code\":1}", queries);
        ApiUrls.getHostConfig().setWsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(SearchResultUI.class);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so it can be restored before the retry. Setting null
        // makes the device look offline when the activity starts.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultUI.class)
                .putExtra("extra_search_word", "Anna").putExtra("extra_search_tab_type", 1);
        SearchResultUI ui = Robolectric.buildActivity(SearchResultUI.class, intent).setup().get();
        TestDevice.waitFor(() -> ui.findViewById(R.id.search_empty_view).getVisibility() == View.VISIBLE);

        // An HttpServer path can hold only one context, so the old /search handler is removed
        // before a new answer is registered on the same path.
        server.removeContext("/search");
        String empty = "{\"finish\":1,\"order_id\":\"0\",\"list\":[]}";
        TestDevice.answer(server, "/search", "{\"code\":0,\"user_info\":{\"finish\":1,\"order_id\":\"1\","
                + "\"list\":[{\"user_id\":3005,\"user_name\":\"Annabel\",\"avatar_state\":0,\"signature\":\"\","
                + "\"voice_intro\":0,\"gender\":1,\"birthday\":\"20000101\",\"area\":\"\"}]},"
                + "\"room_info\":" + empty + ",\"group_info\":" + empty + "}", queries);
        // The network is restored before the reload click so that the retry runs with a
        // connection.
        shadowOf(network).setActiveNetworkInfo(online);
        ui.findViewById(R.id.ptr_with_list_view_network_error_reload).performClick();
        TestDevice.waitFor(() -> ui.findViewById(R.id.search_result_root).getVisibility() == View.VISIBLE
                && ((ViewGroup) ui.findViewById(R.id.search_result_list)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Two requests were recorded: the first, which got code 1 even though the device looked
        // offline at start, and the retry.
        assertEquals(2, queries.size());
        assertTrue(shows(ui.findViewById(R.id.search_result_list), "Annabel"));
    }

    /**
     * Depth-first search of the view tree. It returns true as soon as any TextView's text contains
     * the given text, skips views that are neither TextViews nor groups, and returns false for an
     * empty group.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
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
