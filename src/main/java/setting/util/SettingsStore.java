/*
 * A single static forwarder with no logic, giving the same answer as
 * setting.manager.SettingsStore.isInPeriod.
 */
package setting.util;

/**
 * The quiet period check used by notifications; the work is done by setting.store.SettingsStore.
 */
public class SettingsStore {

    public static boolean isInPeriod(String startTime, String endTime) {
        return setting.store.SettingsStore.isInTimeRange(startTime, endTime);
    }
}
