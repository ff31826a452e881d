/*
 * Signs in user 1000 and delivers one invite list answer through TaskResponse.onGetInviteList
 * before the screen opens. It then starts a pull-to-refresh. The refresh must be running at once
 * and must send getInviteList. It must also stop once onGetInviteList is delivered with 1 and an
 * empty list. tearDown resets TaskManager, the recording link and the master so their state does
 * not reach later tests.
 */
package task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.cpp.response.TaskResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.config.table.ConfigTableManager;
import common.country.RuleListFactory;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import task.manager.TaskManager;

/** The invited users list: a refresh that the server answers with a failure ends. */
@RunWith(RobolectricTestRunner.class)
public class InviteUserListUITest {
    @After
    public void tearDown() {
        TaskManager.getInstance().reset();
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void aRefreshAnsweredWithAFailureEnds() throws Exception {
        TestDevice.prepare(InviteUserListUI.class);
        TestDevice.signIn(1000);
        ConfigTableManager.init(RuleListFactory.createRuleList());
        RecordingServerLink link = RecordingServerLink.install();
        // A first answer, with 0 and one invited user, is delivered before the screen exists, so
        // the failing refresh comes after an entry is already in place.
        TaskResponse.onGetInviteList(0, "{\"_list\":[{\"user_id\":7301,\"fetched_coin\":5}],\"_totalFetchedCoin\":5}");
        InviteUserListUI ui = Robolectric.buildActivity(InviteUserListUI.class).setup().get();
        PtrWithListView list = ui.findViewById(R.id.invite_list);

        list.autoRefresh();
        // autoRefresh puts the frame into its refreshing state at once, before any answer arrives.
        assertTrue(list.getPtrFrame().isRefreshing());
        link.await("getInviteList");
        TaskResponse.onGetInviteList(1, "{\"_list\":[]}");
        // Running the main looper lets the handling of the failure answer end the refresh.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(list.getPtrFrame().isRefreshing());
    }
}
