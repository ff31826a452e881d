/*
 * Opens ChatUserSettingUI for the given user id through its static start method and does nothing
 * else.
 */
package common.ui;

import android.content.Context;

import message.ChatUserSettingUI;

/**
 * Opens the settings for a friend from his profile: remark, chat background and blacklist.
 */
public class UserBanHelper {

    public static void openBanSettings(Context context, int userId) {
        ChatUserSettingUI.start(context, userId);
    }
}
