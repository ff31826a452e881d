/*
 * Answers whether the profile screens mark the voice intro entry, by negating one flag read from
 * the user settings on each call.
 */
package common.config;

import common.prefs.UserSettings;

/**
 * Small checks on the local settings for the profile screens.
 */
public class ConfigHelper {

    /**
     * The voice intro entry carries a red point until the user has recorded an intro once.
     */
    public static boolean shouldShowVoiceIntroRedPoint() {
        return !UserSettings.isFirstVoiceIntroShown();
    }
}
