/*
 * Checks that a RedCompoundView built from the application context alone shows a count passed to
 * setCount as the text of a visible RedDotCountView child.
 */
package common.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The red badge that shows a dot or a count. */
@RunWith(RobolectricTestRunner.class)
public class RedCompoundViewTest {
    @Test
    public void aBadgeMadeInCodeShowsItsCount() {
        RedCompoundView badge = new RedCompoundView(RuntimeEnvironment.getApplication());
        badge.setCount(5);

        // Every child is scanned and the last visible RedDotCountView is kept; if none is visible,
        // shown stays null and the assertion compares "5" against null, so the test fails plainly
        // instead of throwing.
        TextView shown = null;
        for (int i = 0; i < badge.getChildCount(); i++) {
            View child = badge.getChildAt(i);
            if (child instanceof RedDotCountView && child.getVisibility() == View.VISIBLE) {
                shown = (TextView) child;
            }
        }
        assertEquals("5", shown == null ? null : shown.getText().toString());
    }
}
