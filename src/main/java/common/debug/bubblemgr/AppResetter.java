/*
 * Debug helpers that wipe app data and then end processes. resetAndKill runs the steps in order:
 * it stops the mmap log printer, clears application data, schedules both kills on a Timer 1500 ms
 * later, and then posts message 40000013. clearAppData and killAfterDelay split those same steps
 * so they can be used separately.
 */
package common.debug.bubblemgr;

import android.content.Context;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DataCleanManager;

import common.util.StoragePaths;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 调试用 重置 App
 */
public class AppResetter {
    /**
     * 重置App并在1500ms后强制杀死指定进程和当前进程
     *
     * @param context android context
     * @param pid     需要一并结束的进程 ID
     */
    public static void resetAndKill(Context context, final int pid) {
        // 关闭掉 mmap 写入已经缓存的所有日志
        AppLogger.shutdownMMapPrinter();
        // 极限清除
        DataCleanManager.cleanApplicationData(context);
        // 延时 1500ms 结束进程
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The given pid is killed first and this process second; killing this process
                // first would end the timer thread before the other kill ran.
                android.os.Process.killProcess(pid);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1500);
        // Posted immediately, while the timer is still waiting to fire.
        MessageProxy.sendEmptyMessage(40000013);
    }

    /**
     * 清除 App 的自定义缓存目录
     */
    public static void clearCustomCache() {
        // Clears only the external files directory; app data and processes are left alone.
        DataCleanManager.cleanCustomCache(StoragePaths.getExternalFilesPath());
    }

    /**
     * 清除App数据
     *
     * @param context android context
     */
    public static void clearAppData(Context context) {
        AppLogger.shutdownMMapPrinter();
        // 极限清除
        DataCleanManager.cleanApplicationData(context);
    }

    /**
     * 延时 1500ms 结束指定进程和当前进程
     */
    public static void killAfterDelay(Context context, final int pid) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.killProcess(pid);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1500);
        MessageProxy.sendEmptyMessage(40000013);
    }
}
