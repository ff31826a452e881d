/*
 * Sets StrictMode's thread policy for the calling thread and its VM policy for the process,
 * detecting everything and only logging each violation.
 */
package common.devtools;

import android.app.Application;
import android.os.StrictMode;

/**
 * Developer aids for debug builds: StrictMode logs slow work on the main thread and leaked
 * resources.
 */
public class DevTools {

    public static void install(Application application) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
