/*
 * Checks that the resources the app reads come from the built package. The package name must
 * match, and app_name must give the same text through the app's R class and the library's R class,
 * equal to the expected literal.
 */
package booter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiubanapp.android.R;

/** The resource package that build/aar.sh makes with aapt is the one the app reads. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {
    @Test
    public void appStringsComeFromTheBuiltPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("cn.jiubanapp.android", context.getPackageName());
        assertEquals(context.getString(R.string.app_name),
                context.getResources().getString(torvedor.base.R.string.app_name));
        assertEquals("语音交友", context.getString(R.string.app_name));
    }
}
