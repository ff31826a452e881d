/*
 * Periodically logs Java heap usage while both DebugConfig and the memory-monitor setting are
 * enabled. start creates one shared static Timer that calls logMemory immediately and then every
 * 5000 ms. stop cancels that Timer and clears the field, so a later start can create a new one.
 * logMemory checks both flags again on every tick, writes used/total/max heap sizes to the debug
 * log and posts the same text as message 40000005.
 */
package common.debug;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.prefs.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryMonitor {
    private static Timer timer;

    public static void start() {
        // The null check on timer makes repeated start calls no-ops while a Timer is already
        // running.
        if (DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor() && timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    logMemory();
                }
            }, 0, 5000);
        }
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void logMemory() {
        if (DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor()) {
            long maxMemory = Runtime.getRuntime().maxMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            // Used heap is the heap the runtime has reserved minus the part still free within it;
            // e.g. total 64 MB with 20 MB free gives 44 MB used.
            long allocatedMemory = totalMemory - Runtime.getRuntime().freeMemory();
            String memoryInfo = StorageUtil.getFriendlySize(allocatedMemory) + "/" + StorageUtil.getFriendlySize
                    (totalMemory) + "/" + StorageUtil.getFriendlySize(maxMemory);
            AppLogger.d(memoryInfo);
            MessageProxy.sendMessage(40000005, memoryInfo);
        }
    }
}
