/*
 * Checks that a medal detail dialog for the signed-in user's own medal shows the count the server
 * answers. The medal is saved to the medal table and loaded into TaskRelationHelper. A recording
 * link is installed before the dialog opens, so its query is caught. The answer comes as a message
 * carrying a TaskRewardInfo for the same reward id. tearDown removes the link and resets the
 * master.
 */
package task.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import database.DbConfig;
import database.config.MedalInfoTable;

import java.util.Collections;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import task.data.TaskItem;
import task.data.TaskRewardInfo;
import task.manager.TaskRelationHelper;

/** The detail of one's own counted medal shows the progress that the server answers. */
@RunWith(RobolectricTestRunner.class)
public class MedalDetailDialogTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void theProgressAnswerIsShown() throws Exception {
        TestDevice.prepare(FragmentActivity.class);
        TestDevice.signIn(1000);
        TaskItem medal = new TaskItem(7);
        medal.setMaxCount(1);
        medal.setExtra("%d times");
        medal.setSubtitle("x");
        medal.setIconUrl("desc");
        DatabaseManager.getDataTable(DbConfig.class, MedalInfoTable.class).saveMedals(Collections.singletonList(medal));
        TaskRelationHelper.loadNodesFromDb();
        RecordingServerLink link = RecordingServerLink.install();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // User id 1000 is the one signed in above, which makes this the user's own medal.
        MedalDetailDialog dialog = new MedalDetailDialog(activity, 1000, medal, false);
        dialog.show();
        // The answer is sent only after the dialog's medal query has been recorded, so the dialog
        // is already open and asking when it arrives.
        link.await("queryMedalInfo");

        TaskRewardInfo info = new TaskRewardInfo();
        info.setRewardId(7);
        info.setCount(5);
        MessageProxy.sendMessage(40140036, 0, info);
        shadowOf(Looper.getMainLooper()).idle();

        // The extra "%d times" filled with the count 5 gives "5 times".
        assertEquals("5 times", ((TextView) dialog.findViewById(R.id.medal_status)).getText().toString());
    }
}
