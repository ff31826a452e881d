/*
 * Feeds privacy answers into the server link as raw JSON and checks two results: the message
 * posted to the settings screen's id and the master's flags in SettingsStore. A HandlerThread
 * stands in for the screen's looper, and a blocking queue hands its messages over to the test
 * thread.
 */
package api.cpp.response.booter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import setting.store.SettingsStore;

/**
 * A server answer as the server link hands it on (RemoteServiceProxyPpcpListener, after
 * initResponses as the worker runs it) reaches its parser in api.cpp.response and ends in the state
 * and the message that the privacy settings screen (setting.PrivacySettingUI) reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerRoutingTest {
    @Test
    public void thePrivacyAnswerSetsTheFlagsAndTellsTheSettingsScreen() throws Exception {
        // Fills the name-to-parser table that onRecvData looks each answer up in.
        RemoteServiceProxyPpcpListener.initResponses();
        HandlerThread screen = new HandlerThread("screen");
        screen.start();
        BlockingQueue<Message> heard = new LinkedBlockingQueue<>();
        // Each message is copied, since the looper recycles the original once the handler returns.
        Handler handler = new Handler(screen.getLooper(), msg -> heard.add(Message.obtain(msg)));
        MessageProxy.register(40000020, handler);
        int master = MasterManager.getMasterId();

        RemoteServiceProxyPpcpListener link = new RemoteServiceProxyPpcpListener();
        // Privacy 5 is binary 101, so flags 0 and 2 are set and flag 1 is clear, as the assertions
        // below check.
        assertTrue(link.onRecvData(0, "onQueryPrivacy", "{\"_privacy\":5,\"_peerID\":" + master + "}"));
        // Waits up to 10 s because the handler runs on its own thread. A message that never
        // arrives leaves msg null, and the next line then fails.
        Message msg = heard.poll(10, TimeUnit.SECONDS);
        assertEquals(0, msg.arg1);
        assertEquals(5, msg.arg2);
        assertTrue(SettingsStore.isFlagSet(0));
        assertFalse(SettingsStore.isFlagSet(1));
        assertTrue(SettingsStore.isFlagSet(2));

        // Another user's privacy is told to the screen but does not change the master's flags.
        assertTrue(link.onRecvData(0, "onQueryPrivacy", "{\"_privacy\":2,\"_peerID\":" + (master + 1) + "}"));
        // The screen still hears arg2 of 2, while flag 0, set by the first answer, stays set.
        msg = heard.poll(10, TimeUnit.SECONDS);
        assertEquals(2, msg.arg2);
        assertTrue(SettingsStore.isFlagSet(0));

        // An answer name with no parser is not handled, so onRecvData returns false.
        assertFalse(link.onRecvData(0, "onNoSuchAnswer", "{}"));
        MessageProxy.unregister(40000020, handler);
        screen.quit();
    }
}
