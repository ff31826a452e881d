package ornament;

import static org.junit.Assert.assertTrue;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ornament animation preview, which the ornament dialog hands its ornament before starting. */
@RunWith(RobolectricTestRunner.class)
public class MyAVGUiTest {
    @Test
    public void aPreviewStartedWithoutItsOrnamentClosesInsteadOfCrashing() {
        TestDevice.prepare(MyAVGUi.class);
        MyAVGUi.setOrnament(null);

        MyAVGUi page = Robolectric.buildActivity(MyAVGUi.class).setup().get();

        assertTrue(page.isFinishing());
    }
}
