/*
 * Builds device identifiers: the Android ID read from secure settings, and an MD5 digest over that
 * ID combined with other device values.
 */
package cn.velmeria.lmkit.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import cn.velmeria.lmkit.device.PhoneHelper;

/**
 * 设备唯一标识.
 */
public class UnidUtils {

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from settings becomes an empty string, so callers of this method and the
        // concatenation below get a string.
        return id == null ? "" : id;
    }

    /**
     * @return 由 IMEI, ANDROID_ID 和机型组合得到的 MD5
     */
    public static String getCombinedDeviceID(Context context) {
        // The parts are joined with no separator in the order IMEI, Android ID, serial, model;
        // changing the order changes the digest.
        return MD5Util.getMD5(PhoneHelper.getIMEI(context) + getAndroidID(context) + Build.SERIAL + Build.MODEL);
    }
}
