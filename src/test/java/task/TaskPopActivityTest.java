package task;

import static org.junit.Assert.assertFalse;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A closed task pop no longer takes the coin sound message. */
@RunWith(RobolectricTestRunner.class)
public class TaskPopActivityTest {
    @Test
    public void aDestroyedPopStopsTakingTheCoinMessage() {
        Robolectric.buildActivity(TaskPopActivity.class).setup().destroy();

        assertFalse(MessageProxy.sendEmptyMessage(40140043));
    }
}
