/*
 * Both checks read the same user setting on each call, so turning message reminders off also turns
 * off gift notices.
 */
package common.notify;

import common.prefs.UserSettings;

/**
 * Whether the app may post notifications, read from the user's message-remind setting; gift
 * notices follow the same switch.
 */
public class NotifySettings {

    public static boolean isNotifyEnabled() {
        return UserSettings.isMsgRemind();
    }

    public static boolean isGiftNotifyEnabled() {
        return isNotifyEnabled();
    }
}
