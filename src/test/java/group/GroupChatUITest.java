/*
 * Drives GroupChatUI for one group through server callbacks and through its chat fragment. The
 * first test opens the chat and feeds a group-info response and then a dismiss notice straight
 * into GroupResponse. After each one it idles the main looper so that posted UI work runs before
 * the title, notice and toast are checked. The second test opens a chat for one group and takes a
 * chat for the next group id through its whole lifecycle. It then sends text from the first chat
 * and waits for the common thread pool to drain before it reads the stored message back from the
 * database.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import api.cpp.response.GroupResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.CommonThreadPool;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import database.FunctionDb;
import database.group.GroupMessageTable;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import login.TestDevice;

import message.data.TeamRankData;
import message.data.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The open group chat shows the group's name and its notice under the notice label once the
 * server sends them, and tells
 * the user when the group is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatUITest {
    /**
     * One group id shared by the intent and every JSON payload, so each callback refers to the
     * open chat.
     */
    private static final int GROUP = 7301;

    @Test
    public void theOpenGroupChatShowsTheGroupInfoAndItsDismissal() {
        TestDevice.prepare(GroupChatUI.class);
        TestDevice.signIn(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class)
                .putExtra("group_id", GROUP);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        // Runs the work posted during setup before any server response is fed in.
        shadowOf(Looper.getMainLooper()).idle();

        // Error code 0 with a full group-info object: _groupName supplies the header title and
        // _publicMsg the notice text checked below.
        GroupResponse.onGetGroupInfo(0, "{\"_userID\":1002,\"_groupID\":" + GROUP + ",\"_maxMemberCnt\":50,"
                + "\"_curMemberCnt\":3,\"_createTime\":1700000000,\"_isCreate\":0,\"_isMember\":1,"
                + "\"_indisturbSet\":0,\"_memberName\":\"\",\"_groupAvatar\":0,\"_groupTag\":1,"
                + "\"_groupName\":\"Tea club\",\"_area\":\"\",\"_groupIntro\":\"\",\"_maleCnt\":1,"
                + "\"_femaleCnt\":2,\"_publicMsg\":\"Meet at 8\",\"_managerList\":\"[]\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tea club", ((TextView) ui.findViewById(R.id.header_text_title)).getText().toString());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.group_announcement_layout).getVisibility());
        TextView notice = ui.findViewById(R.id.group_announcement_content);
        // The notice is shown as a fixed literal prefix followed by the _publicMsg text.
        assertEquals("群公告：Meet at 8", notice.getText().toString());

        // Dismiss notice for the same group id; after idling, the latest toast must be the
        // group_dismiss_tips string.
        GroupResponse.onGroupDismissNotify(0, "{\"_groupID\":" + GROUP + ",\"_groupName\":\"Tea club\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ui.getString(R.string.group_dismiss_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextSentInAGroupChatGoesToThatGroupAfterAnotherGroupChatWasClosed() throws Exception {
        TestDevice.prepare(GroupChatUI.class);
        TestDevice.signIn(1001);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatUI.class).putExtra("group_id", GROUP)).setup().get();
        // A second chat for GROUP + 1 is set up, paused, stopped and destroyed; the assertions
        // below then check that the first chat's send still goes to GROUP.
        Robolectric.buildActivity(GroupChatUI.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupChatUI.class).putExtra("group_id", GROUP + 1)).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        GroupChatFragment chat = (GroupChatFragment) ui.getSupportFragmentManager().findFragmentById(R.id.group_chat_container);
        chat.onTextSend("see you at 8");
        // The test polls until the common pool has no active task and an empty queue, so the query
        // below runs after the message is stored.
        ThreadPoolExecutor common = (ThreadPoolExecutor) Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService();
        TestDevice.waitFor(() -> common.getActiveCount() == 0 && common.getQueue().isEmpty());

        // Upper bounds of Long.MAX_VALUE and Integer.MAX_VALUE leave no stored message of GROUP
        // excluded by them; exactly one row, holding the sent text, must come back.
        List<TeamRankData> stored = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class)
                .queryMessagesBefore(GROUP, Long.MAX_VALUE, Integer.MAX_VALUE, 5);
        assertEquals(1, stored.size());
        assertEquals("see you at 8", stored.get(0).getDataOf(TextData.class).getText());
    }
}
