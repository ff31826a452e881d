/*
 * Tests the call control against a fake engine. The delegate set in joinTheEngine records every
 * request and answers from replies, keyed by the function name pulled out of the request JSON, or
 * else with an empty string. Tests fire engine callbacks through CallbackListener, then check the
 * requests sent, the screens started and the logs cached by CallLogHelper. This package has no
 * worker, so no call is active and the call screen closes as soon as it is created.
 */
package call.callcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import call.CallLogUI;
import call.CallUI;
import call.model.CallLog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ixtetor.callconvert.CallbackListener;
import com.obdefen.manger.CallUnit;
import com.obdefen.manger.PpcpInterface;

import database.DbConfig;
import database.FunctionDb;
import database.interaction.CallLogTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Voice calls: a call from a chat goes out through the call engine and the engine's answer opens
 * the call screen, which closes as no call is active in a package with no worker; an incoming
 * call opens it too; a finished call is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private final List<String> requests = new ArrayList<>();
    /** The engine's answers to its state queries, by function. */
    private final Map<String, String> replies = new HashMap<>();

    @Before
    public void joinTheEngine() {
        // Ties the Dispatcher to the main looper's thread, so work it posts runs when the test
        // idles that looper.
        Dispatcher.init(Looper.getMainLooper().getThread());
        // Fresco's native loader needs test mode, because the host has no native library folder.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The engine as booter.AppBootstrap.initJni joins it to the call control.
        CallMgrInterfaceConvert.getInstance().setCallDelegate(new PpcpInterface() {
            @Override
            public String Request(String method, String data) {
                requests.add(data);
                // For example, a request containing "function":"getCallDirection" yields the key
                // getCallDirection. A request with no function field keeps its whole text as the
                // key, finds no reply and gets an empty string.
                String reply = replies.get(data.replaceAll(".*\"function\":\"(\\w+)\".*", "$1"));
                return reply == null ? "" : reply;
            }
        }, new CallListener());
    }

    @Test
    public void anOutgoingCallReachesTheEngineAndItsAnswerOpensTheCallScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        CallLauncher.requestAudioThenCall(chat, 42, 7);
        // Runs the work the call request queued on the main thread, so the callOut request has
        // been sent before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject callOut = null;
        // Keeps the last callOut request. If none was sent, callOut stays null and the next line
        // throws.
        for (String request : requests) {
            if (request.contains("\"callOut\"")) {
                callOut = new JSONObject(request);
            }
        }
        assertEquals(0, callOut.getInt("calltype"));
        assertEquals(42, callOut.getJSONArray("memberlist").getJSONObject(0).getInt("userid"));

        // Stands in for the engine's answer to the outgoing call.
        new CallbackListener().onCallOut("{\"calltype\":0,\"multicall\":0}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallUI.class.getName(), started.getComponent().getClassName());
        // The outgoing call starts the screen with UIType 2, while the incoming case below expects
        // 3.
        assertEquals(2, started.getIntExtra("PPCallUI.UIType", 0));

        // create alone is enough, because the screen finishes itself there when no call is active.
        assertTrue(Robolectric.buildActivity(CallUI.class, started).create().get().isFinishing());
    }

    @Test
    public void anIncomingCallOpensTheCallScreenOnlyForAnAnnouncedCaller() {
        new CallbackListener().onCallIn("{}");
        // With no caller announced, the incoming call is hung up at once and no screen starts.
        assertEquals("{\"function\":\"callHangUp\"}", requests.get(requests.size() - 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        CallUnit caller = new CallUnit();
        caller.setUserID(55);
        // Announces caller 55, so the next onCallIn has a member to show.
        new CallbackListener().onNewCallUnit("{\"memberlist\":[" + caller.toJson() + "]}");
        new CallbackListener().onCallIn("{}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallUI.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("PPCallUI.UIType", 0));
        // Leaves the call control idle for the next test, because its state outlives this one.
        CallManager.resetToIdle();
    }

    @Test
    public void aFinishedCallIsLoggedAndListedInTheCallLog() {
        Context app = openCallLogStore();
        CallUnit peer = new CallUnit();
        peer.setUserID(42);
        // These are the engine answers the log writer reads: the member list, the direction, the
        // call time and a duration of 65.
        replies.put("getCallMemberHistoryList", "{\"memberlist\":[" + peer.toJson() + "]}");
        replies.put("getCallDirection", "2");
        replies.put("getCallDT", "1700000000");
        replies.put("getCallDuration", "65");

        new CallbackListener().onWriteCallLog("{}");
        // Idles the main looper so the log write posted there finishes before the cache is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, CallLogHelper.getCachedLogs().size());
        assertEquals(42, CallLogHelper.getCachedLogs().get(0).getLogType());
        assertEquals(65, CallLogHelper.getCachedLogs().get(0).getStatus());
        CallLogUI log = Robolectric.buildActivity(CallLogUI.class, new Intent(app, CallLogUI.class)).setup().get();
        assertEquals(1, ((ListView) log.findViewById(R.id.call_log_list)).getAdapter().getCount());
    }

    @Test
    public void twoMissedCallsInARowAreBothLoggedWhenTheirCardsDoNotAnswer() throws Exception {
        Context app = openCallLogStore();
        // Clears logs left by any earlier test, so the count starts at zero.
        CallLogHelper.clearCache();
        replies.put("getCallDirection", "1");
        replies.put("getCallDuration", "0");
        for (int userId = 61; userId <= 62; userId++) {
            CallUnit peer = new CallUnit();
            peer.setUserID(userId);
            replies.put("getCallMemberHistoryList", "{\"memberlist\":[" + peer.toJson() + "]}");
            // Gives each call a distinct time, 1700000000 plus the user id, so the two logs
            // differ.
            replies.put("getCallDT", String.valueOf(1700000000 + userId));
            new CallbackListener().onWriteCallLog("{}");
        }

        // Each log waits for its caller's card; with no answer it is saved when the 3 s wait ends.
        for (int i = 0; i < 60 && CallLogHelper.getCachedLogs().size() < 2; i++) {
            Thread.sleep(100);
        }
        List<CallLog> logs = CallLogHelper.getCachedLogs();
        // Cleared before the asserts, so a failing check leaves no logs behind for later tests.
        CallLogHelper.clearCache();
        assertEquals(2, logs.size());
        // The second call's log, user 62, comes first in the cache.
        assertEquals(62, logs.get(0).getLogType());
        assertEquals(61, logs.get(1).getLogType());
    }

    /** The transactions and the databases that a written call log goes through. */
    private static Context openCallLogStore() {
        // Sets up the transaction manager first and then the databases, including the common
        // database that holds CallLogTable.
        Context app = RuntimeEnvironment.getApplication();
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        DatabaseManager.init(new DbConfig(app));
        DatabaseManager.init(Arrays.<Database>asList(new DbCommon(app, 1000,
                Arrays.<DataTable>asList(new CallLogTable())), new FunctionDb(app, 1000)));
        return app;
    }
}
