/*
 * Builds a RollRoomLayout that is never attached to a window and feeds it a dragging state
 * followed by an idle state. There is no assertion: the test passes if both callbacks return
 * without throwing.
 */
package chatroom.core.widget;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The looping room pager takes the user's drag and settles again.
 */
@RunWith(RobolectricTestRunner.class)
public class RollRoomLayoutTest {
    @Test
    public void thePagerIsDraggedAndSettles() {
        TestDevice.prepare(Activity.class);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RollRoomLayout layout = new RollRoomLayout(page);

        // The order matters: dragging first, then idle, as in a real drag that ends.
        layout.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        layout.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }
}
