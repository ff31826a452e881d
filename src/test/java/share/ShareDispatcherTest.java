/*
 * Checks that the plain-text share target starts a chooser whose wrapped send intent carries the
 * combined text.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plain-text share target hands the text to the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareDispatcherTest {
    @Test
    public void sharedTextReachesTheChooser() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

        new ShareDispatcher.TextShareDispatcher(activity).shareText("Title", "hello ", "", "http://a.b/c");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Traced: "Title" wrapped in # gives "#Title#", then "hello " with its trailing space, the
        // empty third argument adds nothing, and the link comes last.
        assertEquals("#Title#hello http://a.b/c", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
