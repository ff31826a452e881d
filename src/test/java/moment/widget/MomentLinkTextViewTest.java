/*
 * Checks the moment text view on a bare activity. A null text must read back as empty, and a long
 * press must report itself handled when the long-click listener returns true.
 */
package moment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The moment text view: its text, and a long press that a moment's copy dialog consumes. */
@RunWith(RobolectricTestRunner.class)
public class MomentLinkTextViewTest {
    @Test
    public void nullTextShowsEmpty() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MomentLinkTextView view = new MomentLinkTextView(page);

        // Null is passed on purpose; getText must still return a non-null value whose string is
        // empty.
        view.setText(null);

        assertEquals("", view.getText().toString());
    }

    @Test
    public void aLongPressTheListenerConsumesIsConsumed() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MomentLinkTextView view = new MomentLinkTextView(page);
        // The view is put into the activity's layout before the long press is performed.
        page.setContentView(view);
        view.setOnLongClickListener(v -> true);

        // performLongClick returns what the listener returned, so true means no other long-press
        // handling in the view overrode it.
        assertTrue(view.performLongClick());
    }
}
