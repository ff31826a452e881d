package call.singlematch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Random match: the screen opens on its start page, where the user picks whom to be matched with. */
@RunWith(RobolectricTestRunner.class)
public class SingleMatchScreenTest {
    @After
    public void tearDown() {
        MasterManager.resetMaster();
    }

    @Test
    public void theStartPageSetsWhomToMatch() throws Exception {
        TestDevice.prepare(SingleMatchNewUI.class);
        TestDevice.signIn(1001);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SingleMatchNewUI.start(home, 1);
        SingleMatchNewUI ui = Robolectric.buildActivity(SingleMatchNewUI.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ui.findViewById(R.id.llt_single_match_boy).performClick();
        assertEquals(1, SingleMatchManager.getTargetGender());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tv_single_match_boy).getVisibility());
        ui.findViewById(R.id.llt_single_match_girl).performClick();
        assertEquals(2, SingleMatchManager.getTargetGender());
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.tv_single_match_boy).getVisibility());
    }
}
