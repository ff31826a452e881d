/*
 * Describes one available app version: code and name, download url, package size, checksum,
 * upgrade type, force flag and change log, filled through setters or the four-value constructor.
 */
package common.model;

public class VersionInfo {

    private int versionCode;
    private String feature;
    private String url;
    private int upgradeType;
    private long apkSize;
    private String md5;
    private int forceFlag;
    private String changeLog;
    private String versionName;

    @Override
    public String toString() {
        // Prints only versionCode, feature, apkSize and md5, the same four the constructor takes;
        // url, upgradeType, forceFlag, changeLog and versionName are left out.
        return "VersionCode::" + versionCode + "----"
                + "VersionFeatrue::" + feature + "------"
                + "VersionApkSize::" + apkSize + "-----"
                + "VersionMD5::" + md5;
    }

    /**
     * Leaves numbers at 0 and strings null.
     */
    public VersionInfo() {

    }

    public VersionInfo(int versionCode, String feature, long apkSize, String md5) {
        this.versionCode = versionCode;
        this.feature = feature;
        this.apkSize = apkSize;
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * versionName has a setter but no getter here.
     */
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * The build number of the published package; the enterprise channel reads it as forceFlag.
     */
    public void setBuild(Integer build) {
        // forceFlag is an int, so a null build fails with a NullPointerException when unboxed;
        // setBuild and setForceFlag write the same field, and the later call wins.
        this.forceFlag = build;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setForceFlag(int forceFlag) {
        this.forceFlag = forceFlag;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getMd5() {
        return md5;
    }

    public int getForceFlag() {
        return forceFlag;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
