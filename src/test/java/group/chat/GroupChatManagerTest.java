/*
 * Pushes group text messages through GroupResponse.onRecvGroupSms and checks where they end up: in
 * GroupChatManager's per-group list and as ReferItem rows in SessionManager. Each push is JSON
 * whose sms_content is itself an escaped JSON string carrying the text. Stored-message loads run
 * on the common thread pool, so the tests wait for that executor to drain, or poll the message
 * count, before they assert. The main looper is idled after pushes so that posted updates are
 * applied. Each test uses its own group id (GROUP, GROUP + 2, GROUP + 4), so state left by one
 * test stays out of another's checks.
 */
package group.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import api.cpp.response.GroupResponse;
import cn.velmeria.common.torvedor.thread.CommonThreadPool;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import home.FrameworkUI;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import login.TestDevice;

import message.data.TeamRankData;
import message.data.TextData;
import message.list.MessageListItem;
import message.list.ReferItem;
import message.list.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Group messages pushed by the server land in the open group chat and in the session list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatManagerTest {
    private static final int MASTER = 1001;
    private static final int GROUP = 7007;

    @Test
    public void aReceivedGroupTextLandsInTheGroupAndTheSessionList() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        // Creates the group in memory first, so the push below is added to an existing group
        // rather than to an unopened one.
        GroupChatManager.getOrCreateGroup(GROUP);
        shadowOf(Looper.getMainLooper()).idle();
        // The new group loads its stored messages on the common thread, replacing its list; the
        // push is sent once that load is over.
        ThreadPoolExecutor common = (ThreadPoolExecutor) Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService();
        TestDevice.waitFor(() -> common.getActiveCount() == 0 && common.getQueue().isEmpty());

        // The inner object's c field is the text that TextData exposes below, and sms_id 501 is
        // checked on the same message.
        GroupResponse.onRecvGroupSms(0, "{\"_groupID\":" + GROUP + ",\"_list\":[{\"sender_id\":3003,"
                + "\"sender_name\":\"Ann\",\"sms_id\":501,\"send_dt\":1700000000,"
                + "\"sms_content\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"hello group\\\"}\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        // The pushed message is expected last in the list, after whatever the stored-message load
        // put there.
        List<TeamRankData> messages = GroupChatManager.getGroupMessages(GROUP);
        TeamRankData last = messages.get(messages.size() - 1);
        assertEquals("hello group", last.getDataOf(TextData.class).getText());
        assertEquals(501, last.getSmsId());
        // Scans every session row for this group and keeps the result of the last match; that row
        // must hold the very same object as the last message, not an equal copy.
        boolean listed = false;
        for (MessageListItem item : SessionManager.getAllItems()) {
            if (item instanceof ReferItem && ((ReferItem) item).getMessage().getGroupId() == GROUP) {
                listed = ((ReferItem) item).getMessage() == last;
            }
        }
        assertTrue(listed);
    }

    @Test
    public void textsOfAGroupNotOpenCountAsUnreadInTheSessionList() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        // GROUP + 2 is never opened with getOrCreateGroup, which is what makes its messages count
        // as unread.
        int closed = GROUP + 2;
        // Two separate pushes, sms_id 601 and 602, each carrying one message.
        for (int i = 1; i <= 2; i++) {
            GroupResponse.onRecvGroupSms(0, "{\"_groupID\":" + closed + ",\"_list\":[{\"sender_id\":3003,"
                    + "\"sender_name\":\"Ann\",\"sms_id\":" + (600 + i) + ",\"send_dt\":" + (1700000000 + i) + ","
                    + "\"sms_content\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"news " + i + "\\\"}\"}]}");
        }
        shadowOf(Looper.getMainLooper()).idle();

        for (MessageListItem item : SessionManager.getAllItems()) {
            if (item instanceof ReferItem && ((ReferItem) item).getMessage().getGroupId() == closed) {
                // Both pushes must share one row with a count of 2; returning here ends the test
                // as passed.
                assertEquals(2, item.getCount());
                return;
            }
        }
        // Reached only when no ReferItem row exists for the group.
        throw new AssertionError("the group has no row");
    }

    @Test
    public void offlineAFullPageOfOlderTextsLeavesTheRestToLoad() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(MASTER);
        int group = GROUP + 4;
        // Twenty-six pushes, sms_id 701 to 726, all stored before the group is opened.
        for (int i = 1; i <= 26; i++) {
            GroupResponse.onRecvGroupSms(0, "{\"_groupID\":" + group + ",\"_list\":[{\"sender_id\":3003,"
                    + "\"sender_name\":\"Ann\",\"sms_id\":" + (700 + i) + ",\"send_dt\":" + (1700000000 + i) + ","
                    + "\"sms_content\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"old " + i + "\\\"}\"}]}");
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The opened group shows its newest 5 texts.
        GroupChatManager.getOrCreateGroup(group);
        // Polled because the stored-message load finishes off the test thread.
        TestDevice.waitFor(() -> GroupChatManager.getGroupMessages(group).size() == 5);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, resetting the group reloads from storage alone; the wait expects
        // 25 of the 26 stored texts, which leaves 26 - 25 = 1 still stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GroupChatManager.resetGroup(group);
        TestDevice.waitFor(() -> GroupChatManager.getGroupMessages(group).size() == 25);

        // One older text is still stored, so the user can page on.
        assertTrue(GroupChatManager.isGroupClosed(group));
    }
}
