/*
 * Crash-report fields are written through setters named after the fields and read through getters
 * that often carry other names, so the pairing must be read from the bodies, not the names. For
 * example, the string given to setReportId comes back from getTaskId, and the text given to
 * setCrashInfo comes back from getStackTrace.
 */
package common.model;

/**
 * A crash report: who, which build and device, the crash and the memory, all as text; all start
 * null.
 */
public class ProfileRecord {
    private String userAccount;
    private String userId;
    private String serverIp;
    private String reportId;
    private String versionName;
    private String osVersion;
    private String product;
    private String model;
    private String crashTime;
    private String crashInfo;
    private String appFilePath;
    private String packageName;
    private String totalMemory;
    private String availableMemory;
    private String launchTime;
    private String features;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * The user id has a setter but no getter: the report sends it with the base parameters.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getTaskId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * Returns whatever setVersionName stored, as text; no numeric code is kept.
     */
    public String getAppVersionCode() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Returns the osVersion text set by setOsVersion.
     */
    public String getOperateVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Returns product, set through setProduct.
     */
    public String getPhoneProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Returns model, set through setModel.
     */
    public String getPhoneModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns crashTime as the caller formatted it; nothing here parses or checks the text.
     */
    public String getReportDate() {
        return crashTime;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public String getStackTrace() {
        return crashInfo;
    }

    public void setCrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }

    /**
     * Returns appFilePath from setAppFilePath.
     */
    public String getSetupPath() {
        return appFilePath;
    }

    public void setAppFilePath(String appFilePath) {
        this.appFilePath = appFilePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Memory sizes are kept as text, so any unit or formatting is whatever the caller passed to
     * setTotalMemory.
     */
    public String getTotalMemSize() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    /**
     * Returns availableMemory from setAvailableMemory, text like the total.
     */
    public String getAvailableMemSize() {
        return availableMemory;
    }

    public void setAvailableMemory(String availableMemory) {
        this.availableMemory = availableMemory;
    }

    /**
     * Returns launchTime from setLaunchTime.
     */
    public String getAppStartDate() {
        return launchTime;
    }

    public void setLaunchTime(String launchTime) {
        this.launchTime = launchTime;
    }

    /**
     * Returns features from setFeatures.
     */
    public String getEventLog() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

}
