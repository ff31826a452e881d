/*
 * Drives the call screen with the worker running. joinTheEngine puts a recording delegate in front
 * of the engine, which answers call-active queries with true and forwards everything else to
 * AppBootstrap.request. Each test fires an engine callback, builds the screen from the intent it
 * started, waits for the state text, clicks the first child of a button row and expects a
 * callHangUp request. After each test the call state is reset and the delegate rejoined with no
 * active call, so later tests see the engine as idle.
 */
package call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import booter.AppBootstrap;
import booter.OfficialStart;

import call.callcontrol.CallListener;
import call.callcontrol.CallManager;

import cn.jiubanapp.android.R;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ixtetor.callconvert.CallbackListener;
import com.obdefen.manger.CallUnit;
import com.obdefen.manger.PpcpInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import login.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call screen behind the started worker (it closes when no call is active): an outgoing call
 * is hung up with its hang-up button, an incoming one refused with its refuse button.
 */
@RunWith(RobolectricTestRunner.class)
public class CallUIWorkerTest {
    /**
     * Copy-on-write, because the delegate can be called from other threads while the test thread
     * reads the list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The call engine as AppBootstrap.initJni joins it, with a call going on. */
    private void joinTheEngine(boolean callActive) {
        CallMgrInterfaceConvert.getInstance().setCallDelegate(new PpcpInterface() {
            @Override
            public String Request(String method, String data) {
                requests.add(data);
                // A true reply to isCallActive keeps the screen open long enough for the click.
                // Every other request reaches the real worker.
                return callActive && data.contains("\"isCallActive\"") ? "true" : AppBootstrap.request(method, data);
            }
        }, new CallListener());
    }

    @Before
    public void startWorker() throws InterruptedException {
        OfficialStart.run();
    }

    @After
    public void tearDown() {
        CallManager.resetToIdle();
        joinTheEngine(false);
    }

    /** The call screen that the engine's event opened, once it has set up its views for the call. */
    private CallUI openedCallScreen(int stateText) throws InterruptedException {
        // Takes the intent from the application, because the engine callback opened the screen and
        // no activity did.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallUI ui = Robolectric.buildActivity(CallUI.class, started).setup().get();
        TextView state = ui.findViewById(R.id.call_ui_call_state);
        // setup returns before the screen has filled in its views for the call, so this waits
        // until the state text equals the expected string.
        TestDevice.waitFor(() -> ui.getString(stateText).equals(state.getText().toString()));
        return ui;
    }

    @Test
    public void anOutgoingCallIsHungUpFromItsScreen() throws Exception {
        joinTheEngine(true);
        new CallbackListener().onCallOut("{\"calltype\":0,\"multicall\":0}");
        CallUI ui = openedCallScreen(R.string.call_state_calling);

        ((ViewGroup) ui.findViewById(R.id.call_ui_hangup_layout)).getChildAt(0).performClick();
        assertTrue(requests.toString(), requests.contains("{\"function\":\"callHangUp\"}"));
    }

    @Test
    public void anIncomingCallIsRefusedFromItsScreen() throws Exception {
        joinTheEngine(true);
        CallUnit caller = new CallUnit();
        caller.setUserID(55);
        // The caller is announced before onCallIn, since an incoming call with no announced caller
        // is hung up and gets no screen.
        new CallbackListener().onNewCallUnit("{\"memberlist\":[" + caller.toJson() + "]}");
        new CallbackListener().onCallIn("{}");
        CallUI ui = openedCallScreen(R.string.call_new_call);

        ((ViewGroup) ui.findViewById(R.id.call_ui_answer_three_keys_layout)).getChildAt(0).performClick();
        // Refusing sends the same callHangUp request as hanging up.
        assertTrue(requests.toString(), requests.contains("{\"function\":\"callHangUp\"}"));
    }
}
