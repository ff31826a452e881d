/*
 * An empty static method marked for the Gingerbread API level.
 */
package common.debug;

import android.annotation.TargetApi;
import android.os.Build;

public class CompatNoop {
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void noOp() {
    }
}
