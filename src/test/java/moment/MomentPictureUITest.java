/*
 * Starts the moment picture viewer with an empty attachment, an empty moment and the master id as
 * extras. It then sends a back key down and checks that the key is consumed and the activity
 * finishes.
 */
package moment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import login.TestDevice;

import moment.model.AttachInfo;
import moment.model.MomentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen picture viewer of a moment. */
@RunWith(RobolectricTestRunner.class)
public class MomentPictureUITest {
    /** Started with no exit listener, as a plain start gives, back still closes the viewer. */
    @Test
    public void backClosesTheViewerStartedWithoutAnExitListener() {
        TestDevice.prepare(MomentPictureUI.class);
        MomentInfo moment = new MomentInfo();
        // No exit listener is put in the intent, as with a plain start of the viewer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentPictureUI.class)
                .putExtra("attach_info", new AttachInfo())
                .putExtra("moment_info", moment)
                .putExtra("master_id", MasterManager.getMasterId());
        MomentPictureUI ui = Robolectric.buildActivity(MomentPictureUI.class, intent).setup().get();

        // onKeyDown must return true, meaning the back key was handled, and must leave the
        // activity finishing.
        assertTrue(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ui.isFinishing());
    }
}
