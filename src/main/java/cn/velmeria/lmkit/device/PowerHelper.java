/*
 * Creates and acquires PowerManager wake locks and returns them to the caller, who owns each lock
 * until releaseWakeLock is called. Both acquire methods return null when the power service is
 * missing.
 */
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁.
 */
public class PowerHelper {

    /**
     * 保持 CPU 运行.
     */
    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // acquire is called without a timeout, so the CPU stays awake until this lock is released.
        lock.acquire();
        return lock;
    }

    /**
     * 点亮并保持屏幕.
     */
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock screenOn(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire, and SCREEN_BRIGHT
        // keeps it at full brightness while the lock is held.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, tag);
        lock.acquire();
        return lock;
    }

    /**
     * Does not turn the screen off directly. It only releases the lock from screenOn, so the
     * system can dim and sleep the screen as usual.
     */
    public static void screenOff(PowerManager.WakeLock lock) {
        releaseWakeLock(lock);
    }

    public static void releaseWakeLock(PowerManager.WakeLock lock) {
        // Checking isHeld makes a second release, or a release of null, do nothing.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
