/*
 * Drives the latest moments screen against a local HTTP server reached through the moments host
 * setting. openFeed serves one moment for the hot timeline path, prepares the device and loads the
 * moment types. It builds the activity and waits until type 12 has items before idling the main
 * looper. The second test adds answers for the details, like and comment paths to the same server.
 * It follows a tap from the feed into the details screen and checks both the recorded request
 * bodies and the views.
 */
package moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;
import common.widget.inputbox.TypicalInputBox;

import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import moment.data.MomentTypeManager;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The latest moments feed: the screen asks the moments server (pointed at this machine through
 * the host setting) for the latest list, and the answer fills the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentLatestListUITest {
    /**
     * One moment by user 3003 with thread id t1; both the feed answer and the details answer embed
     * it.
     */
    private static final String MOMENT = "{\"user_id\":3003,\"user_name\":\"Ann\",\"thread_id\":\"t1\","
            + "\"content\":\"first moment\",\"commit_dt\":\"1700000000000000\"}";
    /**
     * Created by openFeed and stopped after each test.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theServerAnswerFillsTheFeed() throws Exception {
        MomentLatestListUI ui = openFeed();
        ListAdapter adapter = feedList(ui).getAdapter();
        // The list may wrap its adapter to add header views; the wrapped adapter's count leaves
        // those headers out.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        assertEquals(1, adapter.getCount());
        MomentInfo moment = (MomentInfo) adapter.getItem(0);
        assertEquals("first moment", moment.getContent());
        assertEquals(3003, moment.getUserId());
        assertTrue(ui.findViewById(R.id.moment_latest_fragment).isShown());
    }

    /**
     * A tap on the feed row opens the moment's details; there the like of the tool bar and a typed
     * comment reach the moments server, and the sent comment shows under the moment.
     */
    @Test
    public void aFeedRowOpensItsDetailsWhichTakeALikeAndAComment() throws Exception {
        ListView list = feedList(openFeed());
        List<String> likes = new ArrayList<>();
        List<String> comments = new ArrayList<>();
        // Adds paths to the running server; the details answer's body is not checked.
        TestDevice.answer(server, "/detail/info", "{\"code\":0,\"thread_info\":" + MOMENT + "}", new ArrayList<>());
        TestDevice.answer(server, "/like/like_moment", "{\"code\":0}", likes);
        TestDevice.answer(server, "/comment/send_comment", "{\"code\":0,\"thread_id\":\"c1\"}", comments);

        // Signs in as 2002, not the author 3003, before opening the details.
        TestDevice.signIn(2002);
        // getChildAt counts only attached views. So the first data row is the header count minus
        // the first visible position.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        // The tap starts the details screen through the application; its intent is then built into
        // a real activity here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MomentDetailsNewUI details = Robolectric.buildActivity(MomentDetailsNewUI.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = details.findViewById(R.id.image_text);
        assertEquals("first moment", text.getText().toString());
        assertTrue(text.isShown());

        details.findViewById(R.id.moment_like).performClick();
        TestDevice.waitFor(() -> !likes.isEmpty());
        // The like's request body must name thread id t1; the body itself is the failure message.
        assertTrue(likes.get(0), likes.get(0).contains("\"thread_id\":\"t1\""));
        // After the like is answered, the like view shows a count of 1.
        assertEquals("1", ((TextView) details.findViewById(R.id.moment_like)).getText().toString());

        TypicalInputBox input = details.findViewById(R.id.moment_input_box);
        input.getEditText().setText("lovely");
        // Shortcut id 7 of the input box serves as the send button here.
        input.findShortCutById(7).getIcon().performClick();
        TestDevice.waitFor(() -> !comments.isEmpty());
        assertTrue(comments.get(0), comments.get(0).contains("\"content\":\"lovely\""));
        ListView thread = details.findViewById(R.id.ptr_with_list_view_list);
        // Waits for a row past the header rows, which the sent comment adds.
        TestDevice.waitFor(() -> thread.getCount() > thread.getHeaderViewsCount());
        // Idles the main looper so pending layout of that row finishes before its child view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView comment = thread.getChildAt(thread.getHeaderViewsCount() - thread.getFirstVisiblePosition())
                .findViewById(R.id.content);
        assertEquals("lovely", comment.getText().toString());
        assertTrue(comment.isShown());
    }

    /**
     * Must run before anything else in a test, since it creates the server the other answers are
     * added to.
     */
    private MomentLatestListUI openFeed() throws Exception {
        server = TestDevice.serve("/timeline/hot_timeline", "{\"code\":0,\"symbol\":\"next\","
                + "\"thread_info\":[" + MOMENT + "]}", new ArrayList<>());
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MomentLatestListUI.class);
        MomentTypeManager.initTypes();

        MomentLatestListUI ui = Robolectric.buildActivity(MomentLatestListUI.class).setup().get();
        // Waits for the types' items, then idles the main looper so posted UI work runs before the
        // caller reads the list.
        TestDevice.waitFor(() -> !MomentTypeManager.getItems(12).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return ui;
    }

    /**
     * The feed list sits inside the latest-moments fragment's view, under the pull-to-refresh list
     * id.
     */
    private static ListView feedList(MomentLatestListUI ui) {
        return ui.findViewById(R.id.moment_latest_fragment).findViewById(R.id.ptr_with_list_view_list);
    }
}
