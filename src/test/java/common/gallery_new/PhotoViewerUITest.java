/*
 * Opens PhotoViewerUI with an intent that has no extras and expects the activity to be finishing
 * once setup returns.
 */
package common.gallery_new;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The large picture viewer of a gallery folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerUITest {

    @Test
    public void openingTheViewerWithoutAFolderOrImageIndexClosesIt() {
        TestDevice.prepare(PhotoViewerUI.class);
        // No folder or image index extras are put on the intent, which is the case under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerUI.class);

        PhotoViewerUI ui = Robolectric.buildActivity(PhotoViewerUI.class, intent).setup().get();

        assertTrue(ui.isFinishing());
    }
}
