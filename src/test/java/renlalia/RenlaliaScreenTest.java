/*
 * Starts the nearby-people activity under Robolectric and checks its pager and the display-type
 * preference. The dispatcher, image loading and transaction manager are set up before the activity
 * is built. The display type is seeded to 1 beforehand, so the right button has a known starting
 * value and one click is expected to turn it into 2.
 */
package renlalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import common.prefs.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** People nearby: the screen opens on the nearby tab, and its right button switches list and grid. */
@RunWith(RobolectricTestRunner.class)
public class RenlaliaScreenTest {
    @Test
    public void opensOnTheNearbyTabAndTheRightButtonSwitchesListAndGrid() {
        Context app = RuntimeEnvironment.getApplication();
        // Each of these is set up before the activity is built. SoLoader.setInTestMode goes before
        // Fresco.initialize so that Fresco does not try to load native libraries on the JVM.
        Dispatcher.init(Looper.getMainLooper().getThread());
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        UserSettings.setRenlaliaDisplayType(1);
        RenlaliaUI screen = Robolectric.buildActivity(RenlaliaUI.class, new Intent(app, RenlaliaUI.class)).setup().get();
        // Runs the work that setup queued on the main looper, so the pager and its adapter are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = screen.findViewById(R.id.renlalia_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Three pages with index 1 current means the screen opens on the middle tab, not the
        // first.
        assertEquals(1, pages.getCurrentItem());
        screen.findViewById(R.id.right_icon_btn).performClick();
        assertEquals(2, UserSettings.getRenlaliaDisplayType());
    }
}
