/*
 * Picks the device's push channel once, by probing system properties and build fields, and caches
 * it. It also supplies a lowercase channel name and a reflective system property reader.
 */
package com.torvedor.pushlib.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

import com.torvedor.pushlib.model.PushBrand;

/**
 * 按手机厂商系统选择推送通道: 小米 MIUI, 华为 EMUI, 魅族 Flyme, OPPO, vivo, 其余用友盟.
 */
public class BrandDetector {

    /**
     * Cached result; null until the first getBrand call.
     */
    private static PushBrand sBrand;

    public static PushBrand getBrand() {
        // Detection runs on the first call; later calls return the cached value.
        if (sBrand == null) {
            sBrand = detect();
        }
        return sBrand;
    }

    private static PushBrand detect() {
        // Checks run in priority order and the first match wins: the MIUI and EMUI properties come
        // before any manufacturer test, and Umeng is the fallback for everything else.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return PushBrand.MIUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return PushBrand.EMUI;
        }
        // Lowercased with Locale.US so the contains tests do not depend on the device's language
        // rules.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (manufacturer.contains("meizu") || Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme")) {
            return PushBrand.FLYME;
        }
        if (manufacturer.contains("oppo") || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            return PushBrand.OPPO;
        }
        if (manufacturer.contains("vivo") || !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            return PushBrand.VIVO;
        }
        return PushBrand.UMENG;
    }

    /**
     * @return 推送通道的名字, 用于上报
     */
    public static String getPlatformName(PushBrand brand) {
        // Lowercased enum name, so FLYME gives "flyme"; null gives an empty string.
        return brand == null ? "" : brand.name().toLowerCase(Locale.US);
    }

    /**
     * @return 系统属性值, 取不到时为 null
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure,
            // including a missing class or method, returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // Empty values become null, so callers can treat absent and blank properties alike.
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
