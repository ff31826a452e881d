/*
 * Each method makes one static call and adds no logic; results and failures come straight from the
 * class it calls.
 */
package setting.manager;

/**
 * The settings calls made after login and by calls and rooms; the work is done by
 * setting.store.SettingsStore.
 */
public class SettingsStore {

    /**
     * After login: the location is reported once for the logged-in user.
     */
    public static void init() {
        setting.store.SettingsStore.uploadLocationIfNeed();
    }

    /**
     * Whether now lies in the quiet period from start to end (clock times).
     */
    public static boolean isInPeriod(String startTime, String endTime) {
        // Calls the same method as setting.util.SettingsStore.isInPeriod, so both give the same
        // answer for the same times.
        return setting.store.SettingsStore.isInTimeRange(startTime, endTime);
    }

    /**
     * Sets one privacy bit and sends the new flags to the server.
     */
    public static void updateSetting(int bit, boolean value) {
        setting.store.SettingsStore.setFlag(bit, value);
    }
}
