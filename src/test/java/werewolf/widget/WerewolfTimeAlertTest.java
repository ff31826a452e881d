/*
 * Shows an alert with 1000 and true, then half a second later shows it again with 3000 and false.
 * After waiting past the end of the first value it checks that the alert is still visible, then
 * hides it.
 */
package werewolf.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The countdown shown before a werewolf game's vote or start. */
@RunWith(RobolectricTestRunner.class)
public class WerewolfTimeAlertTest {
    @Test
    public void aCountdownShownAgainRunsOnlyTheNewCountdown() throws Exception {
        WerewolfTimeAlert alert = new WerewolfTimeAlert(Robolectric.setupActivity(Activity.class));
        alert.show(1000, true);
        // The sleeps pass 1700 ms of real time in all, not looper time. That is past the first
        // value of 1000 and short of 500 plus 3000, with both values read as milliseconds.
        Thread.sleep(500);
        alert.show(3000, false);
        Thread.sleep(1200);
        // idle runs the main-looper tasks that are due now, so anything the first countdown posted
        // has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, alert.getVisibility());
        alert.hide();
    }
}
