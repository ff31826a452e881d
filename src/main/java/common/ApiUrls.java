/*
 * Chooses the server environment once at class load and builds every service URL from it. The
 * static initializer picks mode 2 and the test entry address when a marker file exists under the
 * environment path, otherwise mode 3, and hands that mode to one shared HostConfig. Each URL
 * getter joins a host from that HostConfig, possibly overridden, with its own path. Every getter
 * passes its result through toHttp, so the persisted debug flag decides whether an https prefix
 * survives. A separately locked list of ServerEntry objects holds candidate servers, and
 * setEntryAddress points the shared HostConfig's entry host at one of them.
 */
package common;

import common.prefs.SystemSettings;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApiUrls {

    /**
     * Read once at class load from the stored setting; afterwards only setDebugMode changes it,
     * and toHttp reads it on every call.
     */
    private static boolean debugMode = SystemSettings.isEnableHttps();
    /**
     * Every accessor synchronizes on the list itself; removal matches by address, because
     * ServerEntry.equals compares addresses only.
     */
    private static final List<ServerEntry> entries = new ArrayList<>(5);
    public static final int mode;
    private static final HostConfig hostConfig;
    /**
     * Fixed at load to the address chosen by the marker check; setEntryAddress changes the
     * HostConfig override, not this field.
     */
    public static final String entryAddress;

    static {
        String address = "entry.service.example";
        // A "shubei" marker file switches to the test environment
        File markerFile = new File(StoragePaths.getEnvPath() + "/shubei");
        int selectedMode;
        // The marker must be a regular file, so a directory at that path leaves mode 3. The choice
        // holds for the life of the process because mode and hostConfig are final.
        if (markerFile.exists() && markerFile.isFile()) {
            address = "test-entry.service.example";
            selectedMode = 2;
        } else {
            selectedMode = 3;
        }
        mode = selectedMode;
        // Built after mode is assigned so HostConfig gets the final value: 2 selects the test host
        // set, any other value the default set.
        hostConfig = new HostConfig(mode);
        entryAddress = address;
    }

    public static void addEntry(ServerEntry serverEntry) {
        synchronized (entries) {
            entries.add(serverEntry);
        }
    }

    public static void removeEntry(ServerEntry serverEntry) {
        synchronized (entries) {
            entries.remove(serverEntry);
        }
    }

    public static List<ServerEntry> getEntries() {
        List<ServerEntry> list;
        synchronized (entries) {
            // Returns a copy taken under the lock, so callers can iterate it while other threads
            // add or remove entries without a ConcurrentModificationException.
            list = new ArrayList<>(entries);
        }
        return list;
    }

    /**
     * Makes entry the entry host of the server links.
     */
    public static void setEntryAddress(ServerEntry entry) {
        hostConfig.setEntryHost(entry.getAddress());
    }

    public static HostConfig getHostConfig() {
        return hostConfig;
    }

    public static boolean isTestMode() {
        // Any mode other than 3 counts as test; the initializer only ever sets 2 or 3.
        return mode != 3;
    }

    public static int getMode() {
        return mode;
    }

    public static String getCityName() {
        return mode != 2 ? "Beijing" : "Shubei";
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        ApiUrls.debugMode = debugMode;
        // Also written back to SystemSettings, so the next class load starts with the same value.
        SystemSettings.setEnableHttps(debugMode);
    }

    // Downgrades https URLs to http while https is disabled
    public static String toHttp(String url) {
        if (!debugMode && url.startsWith("https://")) {
            return url.replaceFirst("https://", "http://");
        }
        return url;
    }

    public static String getBlogFilePackUrl() {
        // Ends with "?" so callers append query parameters directly; getBlogFilePackUrlAlt builds
        // the same string.
        return toHttp(hostConfig.getPpwsfsHost() + "/blog_file_pack.php?");
    }

    public static String getBlogClientPackUrl() {
        return toHttp(hostConfig.getPpwsHost() + "/blog_client_pack.php");
    }

    /**
     * The shared service that takes report and statistics requests; ends with "?", callers
     * append "json=...".
     */
    public static String getCommonServerUrl() {
        return toHttp(hostConfig.getPpwsHost() + "/common_server.php?");
    }

    /**
     * Same value as getClientUrl: the client host with no trailing slash, unlike getClientBaseUrl.
     */
    public static String getApiClientUrl() {
        return getClientUrl();
    }

    public static String getReportServerUrl() {
        return toHttp(hostConfig.getPpwsHost());
    }

    /**
     * The file server that takes uploads (blog_file_pack.php).
     */
    public static String getUploadServerUrl() {
        return toHttp(hostConfig.getPpwsfsHost());
    }

    public static String getResourceUrl() {
        return toHttp(hostConfig.getRsHost());
    }

    public static String getPpwsBaseUrl() {
        return toHttp(hostConfig.getPpwsHost() + "/");
    }

    public static String getAvatarFilePackUrl() {
        return toHttp(hostConfig.getPpwsfsHost() + "/avatar_file_pack.php");
    }

    public static String getCdnBaseUrl() {
        return toHttp(hostConfig.getCdnHost() + "/");
    }

    public static String getAmxIndexUrl() {
        return toHttp(hostConfig.getAmxHost() + "/index.php");
    }

    public static String getWwwBaseUrl() {
        // getWwwBaseUrl, getWwwHomeUrl and getWwwRootUrl all return the same string.
        return toHttp(hostConfig.getWwwHost() + "/");
    }

    public static String getWwwHomeUrl() {
        return toHttp(hostConfig.getWwwHost() + "/");
    }

    public static String getWwwRootUrl() {
        return toHttp(hostConfig.getWwwHost() + "/");
    }

    public static String getClientBaseUrl() {
        return toHttp(hostConfig.getClientHost() + "/");
    }

    public static String getCdnRootUrl() {
        return toHttp(hostConfig.getCdnHost() + "/");
    }

    public static String getSandboxBuildUrl() {
        return mode != 2 ? "http://sandbox.vendor.example/app/client/android/build.xml"
                : "http://sandbox.vendor.example/app/client/android/build.xml";
    }

    public static String getAlipayNotifyUrl() {
        return toHttp(hostConfig.getPayHost() + "/pay/alipay/jiuban_notify_url.php");
    }

    public static String getActivityMouldUrl() {
        return toHttp(hostConfig.getWwwHost() + "/activity-mould/content.php");
    }

    public static String getMomentUrl() {
        return toHttp(hostConfig.getMomentHost());
    }

    public static String getUrlBaseUrl() {
        return toHttp(hostConfig.getUrlHost() + "/");
    }

    public static String getIpLocationUrl() {
        return toHttp(hostConfig.getIpLocationHost() + "/");
    }

    public static String getClientUrl() {
        return toHttp(hostConfig.getClientHost());
    }

    public static String getPayIndexUrl() {
        return toHttp(hostConfig.getPayHost() + "/index.php");
    }

    public static String getHuaweiNotifyUrl() {
        return toHttp(hostConfig.getPayHost() + "/pay/huawei/huawei_notify_url.php");
    }

    public static String getRvupdUrl() {
        return toHttp(hostConfig.getRvupdHost());
    }

    public static String getRvdlUrl() {
        return toHttp(hostConfig.getRvdlHost());
    }

    public static String getBlogFilePackUrlAlt() {
        return toHttp(hostConfig.getPpwsfsHost() + "/blog_file_pack.php?");
    }

    public static String getMomentDlUrl() {
        return toHttp(hostConfig.getMomentdlHost());
    }

    public static String getMomentFsUrl() {
        return toHttp(hostConfig.getMomentfsHost());
    }

    public static String getWsUrl() {
        return toHttp(hostConfig.getWsHost());
    }

    public static String getLogUrl() {
        return toHttp(hostConfig.getLogHost());
    }

    public static String getMtsUrl() {
        return toHttp(hostConfig.getMtsHost());
    }
}
