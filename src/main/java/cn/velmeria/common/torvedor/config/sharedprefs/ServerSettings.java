/*
 * Static access point to one SettingsObject store named server_settings. Each getter and setter
 * passes straight through with the same key and default, so every caller shares the same backing
 * preferences.
 */
package cn.velmeria.common.torvedor.config.sharedprefs;

import cn.velmeria.common.torvedor.utils.AppUtils;

public class ServerSettings {

    private static final String FILE_NAME = "server_settings";
    /**
     * Built once, when the class is first used, from AppUtils.getContext(); this static reference
     * also keeps the object, and so its registered change listener, reachable.
     */
    private static SettingsObject mSettings = new SettingsObject(AppUtils.getContext(), FILE_NAME);

    public static int getInt(String key, int defVal) {
        return mSettings.getInt(key, defVal);
    }

    public static long getLong(String key, long defVal) {
        return mSettings.getLong(key, defVal);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return mSettings.getBoolean(key, defVal);
    }

    public static String getString(String key, String defVal) {
        return mSettings.getString(key, defVal);
    }

    public static void setInt(String key, int val) {
        mSettings.setInt(key, val);
    }

    public static void setLong(String key, long val) {
        mSettings.setLong(key, val);
    }

    public static void setBoolean(String key, boolean val) {
        mSettings.setBoolean(key, val);
    }

    public static void setString(String key, String val) {
        mSettings.setString(key, val);
    }
}
