/*
 * Checks that the preview surface, given a 1280 by 720 video and an exact 1080 by 1920 space,
 * measures itself to cover that space at the video's ratio.
 */
package moment.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recording preview surface covers its space at the video's aspect ratio. */
@RunWith(RobolectricTestRunner.class)
public class MomentVideoRecordFullSurfaceViewTest {
    @Test
    public void aWideVideoWidensTheSurfaceToCoverATallSpace() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MomentVideoRecordFullSurfaceView view = new MomentVideoRecordFullSurfaceView(page);
        view.setVideoSize(1280, 720);

        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));

        // Height fills 1920 and width scales by 1280/720: 1920 × 1280 / 720 = 3413.33, kept as
        // 3413, wider than 1080, so the tall space is covered.
        assertEquals(3413, view.getMeasuredWidth());
        assertEquals(1920, view.getMeasuredHeight());
    }
}
