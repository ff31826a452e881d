/*
 * Joins werewolf room 77 through the started app as user 7400. It starts the entry with its static
 * start, builds the entry from the intent that call sent, and waits for the recorded joinWerewolf
 * request. It then hands the join answer to the opened callback and waits until an intent for
 * WerewolfUI appears. tearDown leaves the game, removes the link and resets the master user.
 */
package werewolf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import booter.OfficialStart;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import werewolf.event.WerewolfManager;

/**
 * Joining an invited werewolf room behind the started worker: the idle client lets the entry send
 * the join, and the server's join answer, handed to the CallbackInterface the worker opened, opens
 * the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WerewolfEntryWorkerTest {
    @After
    public void tearDown() {
        WerewolfManager.leaveGame();
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }

    @Test
    public void aJoinFromTheEntryOpensTheGameScreen() throws Exception {
        OfficialStart.run();
        TestDevice.prepare(WerewolfEntryUI.class);
        TestDevice.signIn(7400);
        RecordingServerLink link = RecordingServerLink.install();

        // The intent that start sends through the application is taken back from the application's
        // queue on the next line and used to build the entry.
        WerewolfEntryUI.start(RuntimeEnvironment.getApplication(), 77);
        Robolectric.buildActivity(WerewolfEntryUI.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The answer is fed only after the join request is recorded, so it never comes ahead of
        // the request.
        link.await("joinWerewolf");
        // The answer seats user 7400 in seat 1 of room 77, with _masterID 5 and _gameVersion 4.
        PpcpInterface.getOpenedCallback().OnRecvData(0, "onJoinWerewolf", "{\"_roomID\":77,\"_masterID\":5,"
                + "\"_gameVersion\":4,\"_list\":[{\"seat_num\":1,\"member_id\":7400,\"member_name\":\"me\",\"play_state\":0}]}");
        TestDevice.waitFor(WerewolfEntryWorkerTest::gameScreenOpened);
    }

    /**
     * Drains the application's started intents one at a time and returns true at the first one for
     * WerewolfUI. Intents read here are removed from the queue, so a later call sees only intents
     * started after it.
     */
    private static boolean gameScreenOpened() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent with no component is skipped, so the check never calls getClassName on
            // null.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(WerewolfUI.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
