/*
 * Stores system-wide settings as static get/set pairs in one "system_settings" store whose name,
 * unlike the red-dot store, carries no user ID.
 */
package common.prefs;

import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;

public class SystemSettings {
	/**
	 * Created once at class load and shared by every accessor.
	 */
	private static SettingsObject settings = new SettingsObject(AppUtils.getContext(), "system_settings");

	public static SettingsObject getSettings() {
		return settings;
	}

	public static void setLastGkIp(String ip) {
		getSettings().setString("last_gk_ip", ip);
	}

	public static String getLastGkIp() {
		// Returns an empty string when no IP has been stored.
		return getSettings().getString("last_gk_ip", "");
	}

	public static boolean isAlarmTestHoldOk() {
		return getSettings().getBoolean("alarm_test_hold_ok", false);
	}

    public static void setLocalAudioMode(int localAudioMode) {
        getSettings().setInt("local_audio_mode",localAudioMode);
    }

    public static int getLocalAudioMode() {
        return getSettings().getInt("local_audio_mode", 0);
    }

	public static void setAlarmTestHoldOk(boolean value) {
		getSettings().setBoolean("alarm_test_hold_ok", value);
	}

	public static int getAlarmTestType() {
		return getSettings().getInt("alarm_test_type", 0);
	}

	public static void setAlarmTestType(int testType) {
		getSettings().setInt("alarm_test_type", testType);
	}

	public static boolean isEnableHttps() {
		// HTTPS counts as on when the key is absent; only an explicitly stored false turns it off.
		return getSettings().getBoolean("enable_https", true);
	}

	public static void setEnableHttps(boolean enableHttps) {
		getSettings().setBoolean("enable_https", enableHttps);
	}

}
