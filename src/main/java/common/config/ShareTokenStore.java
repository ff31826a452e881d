/*
 * Writes the share platform's tokens, the open id and both expiry times into the app settings, one
 * key per value. Each setter writes one key on its own, so they need no particular call order.
 * Nothing here reads the values back.
 */
package common.config;

import common.prefs.AppSettings;

/**
 * Keeps the share platform's sign-in tokens (the plain token, and the open token with its open
 * id), each with its absolute expiry time in milliseconds, in the app settings.
 */
public class ShareTokenStore {

    public static void setToken(String token) {
        AppSettings.getSettings().setString("share_token", token);
    }

    public static void setTokenExpireTime(long time) {
        AppSettings.getSettings().setLong("share_token_expire_time", time);
    }

    public static void setOpenToken(String token) {
        AppSettings.getSettings().setString("share_open_token", token);
    }

    public static void setOpenId(String openId) {
        AppSettings.getSettings().setString("share_open_id", openId);
    }

    /**
     * The open token's expiry has its own key, so it is set apart from the plain token's expiry.
     */
    public static void setOpenTokenExpireTime(long time) {
        AppSettings.getSettings().setLong("share_open_token_expire_time", time);
    }
}
