/*
 * Runs the app's start path with OfficialStart, then exercises group screens against a
 * RecordingServerLink that captures outgoing requests. Each request the screen sends is awaited by
 * method name and a payload fragment. The reply is then injected through the callback that
 * PpcpInterface reports as opened. The join test steps through group info, relation query and join
 * request before it expects the success toast. The creation test reads category names from the
 * create screen's grid, and tearDown removes the link and resets the master between tests.
 */
package group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import common.model2.GroupCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Groups behind the started worker, with the server's answers handed to the CallbackInterface the
 * worker opened: a join request from a group's profile tells the user it was sent, and group
 * creation offers the categories of the bundled config tables.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupWorkerTest {
    private static final int GROUP = 7302;

    @After
    public void tearDown() {
        // Both are static state: without this, the recording link and the signed-in master would
        // carry over into the next test.
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void aJoinRequestTellsTheUserItWasSent() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(GroupProfileUI.class);
        TestDevice.signIn(1001);
        // Installed after sign-in and before the activity is built, so the screen's first
        // getGroupInfo request is captured.
        RecordingServerLink link = RecordingServerLink.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileUI.class).putExtra("group_id", GROUP);
        GroupProfileUI ui = Robolectric.buildActivity(GroupProfileUI.class, intent).setup().get();
        // Blocks until a getGroupInfo request naming GROUP is recorded, so the answer below is not
        // delivered before the screen has asked for it.
        link.await("getGroupInfo", "\"_groupID\":" + GROUP);
        // The reply carries the same _groupID as the awaited request; its _groupName is the title
        // the next wait looks for.
        answer("onGetGroupInfo", "{\"_userID\":1002,\"_groupID\":" + GROUP + ",\"_maxMemberCnt\":50,"
                + "\"_curMemberCnt\":3,\"_createTime\":1700000000,\"_isCreate\":1,\"_isMember\":0,"
                + "\"_indisturbSet\":0,\"_memberName\":\"\",\"_groupAvatar\":0,\"_groupTag\":1,"
                + "\"_groupName\":\"Tea club\",\"_area\":\"\",\"_groupIntro\":\"\",\"_maleCnt\":1,"
                + "\"_femaleCnt\":2,\"_publicMsg\":\"\",\"_managerList\":\"[]\"}");
        // The page takes clicks once the fresh info is shown.
        TestDevice.waitFor(() -> "Tea club".equals(ui.getHeader().getTitleText().getText().toString()));

        ui.findViewById(R.id.group_profile_join).performClick();
        // Tapping join first sends queryUserRelation for the group, and joinGroup goes out only
        // after that answer, so each await must come before the next answer.
        link.await("queryUserRelation", "\"_beQueryID\":" + GROUP);
        // A _relationType of 0 is the answer after which the flow goes on to joinGroup, as the
        // next await requires.
        answer("onQueryUserRelation", "{\"_beQueryID\":" + GROUP + ",\"_relationType\":0}");
        link.await("joinGroup", "\"_groupID\":" + GROUP);
        String sent = ui.getString(R.string.group_toast_send_apply_success);
        // The toast is polled rather than asserted once, because it appears only after the join
        // request has been handled.
        TestDevice.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupCreationOffersTheBundledCategories() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(GroupCreateUI.class);
        TestDevice.signIn(1001);
        GroupCreateUI ui = Robolectric.buildActivity(GroupCreateUI.class).setup().get();

        // Names are read from the adapter's items rather than from child views, so no layout pass
        // is needed.
        GridView grid = ui.findViewById(R.id.group_create_category);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((GroupCategory) grid.getAdapter().getItem(i)).getName());
        }
        // Every category of configtables.xml but the first.
        assertEquals(Arrays.asList("交友", "游戏", "音乐", "学习", "运动"), names);
    }

    /**
     * Hands a server reply, with 0 as its first argument, to the callback the worker opened, as if
     * it had arrived over the connection.
     */
    private static void answer(String method, String json) {
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }
}
