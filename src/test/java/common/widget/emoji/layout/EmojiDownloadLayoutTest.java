/*
 * Checks the download panel of an emoji set that is not installed yet. A click on its download
 * button hides the button at once, and once the info request fails the button shows again with the
 * progress bar gone.
 */
package common.widget.emoji.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import cn.jiubanapp.android.R;

import common.widget.emoji.bean.EmojiTypeBean;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The panel of an emoji set that is not installed yet. */
@RunWith(RobolectricTestRunner.class)
public class EmojiDownloadLayoutTest {
    @Test
    public void aFailedInfoRequestBringsTheDownloadButtonBack() throws InterruptedException {
        TestDevice.prepare(Activity.class);
        EmojiTypeBean set = new EmojiTypeBean(9101, "bears");
        // The set is marked selected before the panel is built from it.
        set.setSelected(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiDownloadLayout panel = new EmojiDownloadLayout(activity, set);
        activity.setContentView(panel);
        View button = panel.findViewById(R.id.download_btn);
        View progress = panel.findViewById(R.id.progressBar);

        // The info request goes to the web-service host, which no one answers here.
        button.performClick();
        // The button is hidden by the click itself, before any answer to the request could arrive.
        assertEquals(View.GONE, button.getVisibility());
        // Polls until the failure path makes the button visible again; this only happens if the
        // request fails.
        TestDevice.waitFor(() -> button.getVisibility() == View.VISIBLE);
        // After the failure the progress bar must be gone as well, not merely the button back.
        assertEquals(View.GONE, progress.getVisibility());
    }
}
