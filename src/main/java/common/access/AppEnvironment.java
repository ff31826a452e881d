/*
 * Static environment checks: whether the package name contains one of two fixed substrings,
 * whether the app runs on an emulator while ApiUrls.mode is 3, and whether a channel-80001 build
 * is past a 14-day window.
 */
package common.access;

import android.content.Context;
import android.os.StrictMode;

import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import common.ApiUrls;

import java.util.Date;

public class AppEnvironment {
    /**
     * Uses contains rather than equals, so package names that extend either substring also count.
     */
    public static boolean isOfficialPackage(Context context) {
        String packageName = context.getPackageName();
        return packageName.contains("com.example.app") || packageName.contains("com.example.corp");
    }

    public static boolean isEmulatorEnvironment() {
        return PhoneHelper.isEmulator() && ApiUrls.mode == 3;
    }

    public static boolean isTrialExpired(Context context) {
        if (ChannelInfo.getChannelId() == 80001) {
            // This lifts network restrictions for the calling thread, and the policy stays in
            // place after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            String endTime = ChannelInfo.getBuildTime();
            Date date = DateUtil.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
            // expires 14 days after the given time
            if (System.currentTimeMillis() - date.getTime() > 14 * 24 * 3600 * 1000) {
                // The limit 14*24*3600*1000 is 1,209,600,000 ms, which still fits in an int, so
                // the product does not overflow before it is compared with the long difference.
                return true;
            }
        }
        return false;
    }
}
