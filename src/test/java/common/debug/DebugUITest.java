/*
 * Opens DebugUI and checks its title, the size of its page list, and which fragment fills the page
 * container before and after a list click. A second test sets the master's proxy address and port
 * before opening the screen. It then picks the same page and expects the diagnostics button to
 * start NetworkDiagnosticsUI with that port.
 */
package common.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug screen (from the settings, login and splash screens) lists its pages and shows the one picked. */
@RunWith(RobolectricTestRunner.class)
public class DebugUITest {
    @After
    public void tearDown() {
        // The second test writes an address and port into the shared master, so the master is
        // reset after each test.
        MasterManager.resetMaster();
    }

    @Test
    public void showsTheOverviewFirstAndThePagePicked() {
        DebugUI ui = Robolectric.buildActivity(DebugUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Debug", ((TextView) ui.findViewById(R.id.common_header_text_title)).getText().toString());
        ListView pages = ui.findViewById(R.id.debug_page_list);
        // Four pages are listed, and before any click the container holds the overview fragment.
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(ui.getSupportFragmentManager().findFragmentById(R.id.debug_page_container) instanceof OverviewUI);

        // Position 2 is expected to put NetworkInfoUI in the container once the looper has run the
        // fragment change.
        shadowOf(pages).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ui.getSupportFragmentManager().findFragmentById(R.id.debug_page_container) instanceof NetworkInfoUI);
    }

    @Test
    public void theDiagnosticsTestTheProxyPortTheMasterReports() {
        MasterManager.getMaster().setPesAddr("127.0.0.1");
        // Both values are set before the activity is built, so the screen reads them when it is
        // created.
        MasterManager.getMaster().setPesPort(8600);
        DebugUI ui = Robolectric.buildActivity(DebugUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) ui.findViewById(R.id.debug_page_list)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        ui.findViewById(R.id.debug_network_diagnostics_button).performClick();
        Intent started = shadowOf(ui).getNextStartedActivity();
        assertEquals(NetworkDiagnosticsUI.class.getName(), started.getComponent().getClassName());
        // The default 0 is returned when the extra is missing, so 8600 proves the port was passed.
        assertEquals(8600, started.getIntExtra("proxy_port", 0));
    }
}
