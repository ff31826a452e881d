/*
 * Checks that a CircleHeaderItemView built from the application context shows the count given to
 * setRedDotCount as the text of its first child.
 */
package home.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header item of the circle page with its red count badge. */
@RunWith(RobolectricTestRunner.class)
public class CircleHeaderItemViewTest {
    @Test
    public void theItemShowsTheRedDotCountItIsGiven() {
        CircleHeaderItemView item = new CircleHeaderItemView(RuntimeEnvironment.getApplication());
        item.setRedDotCount(3);

        // Assumes child 0 is the TextView holding the count; with another child order the cast
        // would fail.
        assertEquals("3", ((TextView) item.getChildAt(0)).getText().toString());
    }
}
