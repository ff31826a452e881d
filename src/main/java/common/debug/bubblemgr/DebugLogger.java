/*
 * Gathers diagnostic snapshots and writes them as text files under the logs path chosen by the
 * debug flag. Each method formats a timestamp header, builds the body in a StringBuilder and
 * passes it to AppLogger.writeLogToFile with a file name and a flag. Device, runtime, settings and
 * alarm logs pass false, and network logs pass true. Network pinging runs on the log thread,
 * guarded by a static flag so that one pass runs at a time. maskSecret separately hides a matched
 * value inside a string.
 */
package common.debug.bubblemgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.IpUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.access.ChannelInfo;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.util.StoragePaths;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugLogger {

    /**
     * Pinged one at a time, in this order, on each network pass; each result becomes its own note
     * in network.log.
     */
    private static final String[] pingHosts = new String[]{
            "entry.service.example",
            "ppws.service.example",
            "ppwsfs.service.example",
            "pay.service.example",
            "moment.service.example",
            "momentfs.service.example",
            "momentupd.service.example",
            "upd.service.example",
            "ip-location.service.example",
            "rvupd.service.example",
            "rvdl.service.example",
            "www.service.example",
            "www.baidu.com",
    };

    /**
     * Set when a pass is queued and cleared when that pass finishes, so calls made in between
     * return without queuing another pass.
     */
    private static boolean pingRunning = false;

    /**
     * 系统相关
     */
    public static void logDeviceInfo() {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        int dpi = ChannelInfo.getDpi();
        float density = ChannelInfo.getDensity();
        int width = ChannelInfo.getScreenWidth();
        int height = ChannelInfo.getScreenHeight();
        // Both storage figures describe internal memory only, formatted into readable units.
        String totalStorage = StorageUtil.getFriendlySize(StorageUtil.getTotalInternalMemorySize());
        String availStorage = StorageUtil.getFriendlySize(StorageUtil.getAvailableInternalMemorySize());

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("DateTime: ").append(datetime);
        builder.append("\n").append("OS Version: ").append(osVersion);
        builder.append("\n").append("Model: ").append(model);
        builder.append("\n").append("DPI: ").append(dpi);
        builder.append("\n").append("Density: ").append(density);
        builder.append("\n").append("Resolution: ").append(width).append(" x ").append(height);
        builder.append("\n").append("TotalStorage: ").append(totalStorage);
        builder.append("\n").append("AvailableStorage: ").append(availStorage);

        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "device.log",
                false,
                builder.toString());
    }

    public static void logRuntimeMemory() {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        StringBuilder memBuilder = new StringBuilder();
        memBuilder.append("\n").append("DateTime: ").append(datetime);
        memBuilder.append("\n").append("============ Memory Detail =================");
        memBuilder.append("\n").append("Java Heap Max: ")
                .append(StorageUtil.getFriendlySize(Runtime.getRuntime().maxMemory()));
        // Used heap is the allocated Java heap minus its free part; for example, a 64 MB total
        // with 20 MB free logs 44 MB.
        memBuilder.append("\n").append("Current used: ")
                .append(StorageUtil.getFriendlySize(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        memBuilder.append("\n").append("Total Memory: ").append(StorageUtil.getFriendlySize(Runtime.getRuntime().totalMemory()));
        memBuilder.append("\n").append("Free Memory: ").append(StorageUtil.getFriendlySize(Runtime.getRuntime().freeMemory()));
        memBuilder.append("\n").append("NativeHeapFreeSize: ").append(StorageUtil.getFriendlySize(Debug.getNativeHeapFreeSize()));
        memBuilder.append("\n").append("NativeHeapAllocatedSize: ").append(StorageUtil.getFriendlySize(Debug.getNativeHeapAllocatedSize()));
        memBuilder.append("\n").append("NativeHeapSize: ").append(StorageUtil.getFriendlySize(Debug.getNativeHeapSize()));

        // Process-level figures need a system service from a live Activity. When none is current
        // they are left out, and only the heap figures are logged.
        Activity activity = AppUtils.getCurrentActivity();
        if (activity != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(mi);
            int pid = android.os.Process.myPid();

            Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(new int[]{pid});
            // Only one pid was requested, so the result holds one entry.
            Debug.MemoryInfo myMemInfo = memoryInfos[0];
            // getTotalPss and the dirty totals are in kilobytes, so multiplying by 1024 gives
            // bytes for getFriendlySize; for example, 51200 kB becomes 52428800 bytes.
            memBuilder.append("\n").append("Process Total Pss(PSS): ").append(StorageUtil.getFriendlySize(myMemInfo.getTotalPss() * 1024));
            memBuilder.append("\n").append("Process Total Shared Dirty(RSS): ").append(StorageUtil.getFriendlySize(myMemInfo.getTotalSharedDirty() * 1024));
            memBuilder.append("\n").append("Process Total Private Dirty(USS): ").append(StorageUtil.getFriendlySize(myMemInfo.getTotalPrivateDirty() * 1024));
        }
        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "runtime.log",
                false,
                memBuilder.toString());
    }

    /**
     * 网络相关
     */
    public static void startNetworkPing() {
        // Returns at once if a pass is already queued or running.
        if (pingRunning) return;
        pingRunning = true;
        // The pings run on the log thread, so this method returns before any result is written.
        Dispatcher.runOnLogThread(() -> runNetworkPing());
    }

    private static void runNetworkPing() {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");

        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("DateTime: ").append(datetime);
        builder.append("\n").append("NetworkType: ");
        builder.append("\n").append("DNS: ");
        builder.append("\n").append("IP: ");
        builder.append("\n\n").append(" ============== Web Ping ================= ");

        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "network.log",
                true,
                builder.toString());

        for (String host : pingHosts) {
            // Pings run one after another, and each result is a separate timestamped note, so one
            // pass over the 13 hosts adds 13 notes after the header.
            logNetworkNote("\nping " + host + " result: " + IpUtil.ping(host));
        }

        // Cleared only after every host has been pinged, which allows the next pass to start.
        pingRunning = false;
    }

    /**
     * 记录网络日志
     */
    public static void logNetworkNote(String note) {
        // Adds a timestamped note to network.log; the ping pass uses it for each host result.
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        StringBuilder note_builder = new StringBuilder();
        note_builder.append("\n").append("DateTime: ").append(datetime);
        note_builder.append("\n").append(note);

        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "network.log",
                true,
                note_builder.toString());
    }

    /**
     * 记录用户偏好设置
     */
    @SuppressLint("DefaultLocale")
    public static void logUserSettings() {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        // The dumped settings text is appended directly after the timestamp, with no separator.
        String raw = UserSettings.dumpAll();
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("DateTime: ").append(datetime).append(raw);
        // The file name carries the master ID, so each ID gets its own file; for example, master
        // ID 1001 writes /1001_user_settings.log.
        String settingFileName = "/" + MasterManager.getMasterId() + "_user_settings.log";

        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                settingFileName,
                false,
                builder.toString());
    }

    /**
     * 记录 App 偏好设置
     */
    public static void logAppSettings() {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        String raw = AppSettings.dumpAll();
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("DateTime: ").append(datetime).append(raw);
        // Unlike the user settings log, app settings always go to one fixed file name.
        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "/app_settings.log",
                false,
                builder.toString());
    }

    /**
     * 预警信息记录
     */
    public static void logAlarm(String message) {
        String datetime = DateUtil.formatDateStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("DateTime: ").append(datetime);
        builder.append("\n").append(message);

        AppLogger.writeLogToFile(
                StoragePaths.getLogsPath(DebugConfig.isEnabled()),
                "alarm.log",
                false,
                builder.toString());
    }

    /**
     * Replaces every match of the pattern with the text before the match's first colon, followed
     * by :"***", which keeps the key and hides the value. Example: origin {"token":"abc"} with
     * pattern "token":"[^"]*" first matches "token":"abc". The part before its colon is "token",
     * so the result is {"token":"***"}. The mask comes from the first match only, so every match
     * is replaced with that same key.
     */
    public static String maskSecret(String origin, String matcher) {
        if (origin == null) return origin;
        // Null and strings of two characters or fewer are returned as they are, without compiling
        // the pattern.
        if (origin.length() <= 2) return origin;
        Pattern compile = Pattern.compile(matcher);
        Matcher m = compile.matcher(origin);
        // The label lets an empty match leave the if block and fall through to returning the
        // original.
        m:
        if (m.find()) {
            String group = m.group(0);
            if (TextUtils.isEmpty(group)) break m;
            // If the match has no colon, split returns the whole match, so the output becomes the
            // match followed by :"***".
            String mask = group.split(":")[0];
            return origin.replaceAll(matcher, mask + ":\"***\"");
        }
        return origin;
    }
}
