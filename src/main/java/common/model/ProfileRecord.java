package common.model;

/**
 * A crash report: who, which build and device, the crash and the memory, all as text; all start
 * null.
 */
public class ProfileRecord {
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;
    private String value7;
    private String value8;
    private String value9;
    private String value10;
    private String value11;
    private String value12;
    private String value13;
    private String value14;
    private String value15;
    private String value16;

    public String getUserAccount() {
        return value1;
    }

    public void setUserAccount(String value1) {
        this.value1 = value1;
    }

    /**
     * The user id has a setter but no getter: the report sends it with the base parameters.
     */
    public void setUserId(String value2) {
        this.value2 = value2;
    }

    public String getServerIp() {
        return value3;
    }

    public void setServerIp(String value3) {
        this.value3 = value3;
    }

    public String getTaskId() {
        return value4;
    }

    public void setReportId(String value4) {
        this.value4 = value4;
    }

    public String getAppVersionCode() {
        return value5;
    }

    public void setVersionName(String value5) {
        this.value5 = value5;
    }

    public String getOperateVersion() {
        return value6;
    }

    public void setOsVersion(String value6) {
        this.value6 = value6;
    }

    public String getPhoneProduct() {
        return value7;
    }

    public void setProduct(String value7) {
        this.value7 = value7;
    }

    public String getPhoneModel() {
        return value8;
    }

    public void setModel(String value8) {
        this.value8 = value8;
    }

    public String getReportDate() {
        return value9;
    }

    public void setCrashTime(String value9) {
        this.value9 = value9;
    }

    public String getStackTrace() {
        return value10;
    }

    public void setCrashInfo(String value10) {
        this.value10 = value10;
    }

    public String getSetupPath() {
        return value11;
    }

    public void setAppFilePath(String value11) {
        this.value11 = value11;
    }

    public String getPackageName() {
        return value12;
    }

    public void setPackageName(String value12) {
        this.value12 = value12;
    }

    public String getTotalMemSize() {
        return value13;
    }

    public void setTotalMemory(String value13) {
        this.value13 = value13;
    }

    public String getAvailableMemSize() {
        return value14;
    }

    public void setAvailableMemory(String value14) {
        this.value14 = value14;
    }

    public String getAppStartDate() {
        return value15;
    }

    public void setLaunchTime(String value15) {
        this.value15 = value15;
    }

    public String getEventLog() {
        return value16;
    }

    public void setFeatures(String value16) {
        this.value16 = value16;
    }

}
