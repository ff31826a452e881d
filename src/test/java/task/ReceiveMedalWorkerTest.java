/*
 * Runs start-up through OfficialStart, signs in 1000 and opens the claim screen with one reward of
 * id 7. Clicking the claim button must send receiveMedal. The answer is then fed through the
 * callback PpcpInterface has open, with result 0 and the same medal id. After that the screen must
 * request the medal list and finish.
 */
package task;

import android.content.Intent;

import booter.OfficialStart;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import java.util.ArrayList;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.data.TaskRewardInfo;

/**
 * The medal claim screen behind the started worker: the claim goes out, the server's answer 0
 * takes the claimed medal off the queue, and with none left the screen refreshes the medal list
 * and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMedalWorkerTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void aClaimAnsweredZeroMovesOnAndCloses() throws Exception {
        // Start-up runs before prepare and sign-in; the callback fetched from PpcpInterface later
        // is used to deliver the answer.
        OfficialStart.run();
        TestDevice.prepare(ReceiveMedalUI.class);
        TestDevice.signIn(1000);
        RecordingServerLink link = RecordingServerLink.install();
        ArrayList<TaskRewardInfo> rewards = new ArrayList<>();
        TaskRewardInfo reward = new TaskRewardInfo();
        reward.setRewardId(7);
        rewards.add(reward);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveMedalUI.class)
                .putExtra("receive_medal", rewards);
        ReceiveMedalUI ui = Robolectric.buildActivity(ReceiveMedalUI.class, intent).setup().get();

        ui.findViewById(R.id.item_receive_medal_button).performClick();
        link.await("receiveMedal");
        // The answer's medal id 7 matches the only reward's id, so that reward leaves the queue
        // and none remain.
        PpcpInterface.getOpenedCallback().OnRecvData(0, "onReceiveMedal", "{\"_medalID\":7}");
        link.await("queryMedalList");
        // Finishing can happen later on the looper, so waitFor polls isFinishing instead of
        // checking once.
        TestDevice.waitFor(ui::isFinishing);
    }
}
