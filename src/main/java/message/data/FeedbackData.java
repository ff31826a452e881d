/*
 * Holds a feedback report as plain fields: client build and channel, device details, SIM codes,
 * runtime network and location, and the names of attached files. Callers fill it through the
 * setters and read it back through the getters. No method here parses, checks or sends anything.
 * It implements Serializable, so Java serialization writes the fields as they stand, and toString
 * builds a one-line description for logs.
 */
package message.data;

import java.io.Serializable;

/**
 * Message data - feedback.
 */
public class FeedbackData implements Serializable {

    /**
     * Build number of the client that made the report; as an int it reads 0 on an instance nobody
     * has filled.
     */
    private int clientBuild;
    private int channelId;
    /**
     * Model and OS version are free text from the caller; a null is stored as is and only shows up
     * as null in toString.
     */
    private String deviceModel;
    private String deviceOsVersion;
    /**
     * Memory size is a long, so values past the int range fit; the unit is whatever the caller
     * stores, since nothing here converts it.
     */
    private long deviceMemSize;
    private String deviceResolution;
    private String deviceMac;
    private String deviceKeychain;

    /**
     * SIM fields are kept as strings rather than numbers, so a value such as "01" keeps its
     * leading zero.
     */
    private String simMcc;
    private String simMnc;

    // Runtime data
    private String runtimeNetworkType;
    /**
     * Location is a single string; its format is up to the writer, as nothing here splits or
     * checks it.
     */
    private String runtimeLocation;

    // Attach data
    private String attachPropsFilename;
    /**
     * Attachment fields hold file names only; nothing in this class opens or reads the files they
     * name.
     */
    private String attachMeminfoFilename;
    private String attachPkgMeminfoFilename;
    private String attachProcstatFilename;
    private String attachOtherFilename;

    public int getClientBuild() {
        return clientBuild;
    }

    public void setClientBuild(int clientBuild) {
        this.clientBuild = clientBuild;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public long getDeviceMemSize() {
        return deviceMemSize;
    }

    public void setDeviceMemSize(long deviceMemSize) {
        this.deviceMemSize = deviceMemSize;
    }

    public String getDeviceResolution() {
        return deviceResolution;
    }

    public void setDeviceResolution(String deviceResolution) {
        this.deviceResolution = deviceResolution;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceKeychain() {
        return deviceKeychain;
    }

    public void setDeviceKeychain(String deviceKeychain) {
        this.deviceKeychain = deviceKeychain;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public String getRuntimeNetworkType() {
        return runtimeNetworkType;
    }

    public void setRuntimeNetworkType(String runtimeNetworkType) {
        this.runtimeNetworkType = runtimeNetworkType;
    }

    public String getRuntimeLocation() {
        return runtimeLocation;
    }

    public void setRuntimeLocation(String runtimeLocation) {
        this.runtimeLocation = runtimeLocation;
    }

    public String getAttachPropsFilename() {
        return attachPropsFilename;
    }

    public void setAttachPropsFilename(String attachPropsFilename) {
        this.attachPropsFilename = attachPropsFilename;
    }

    public String getAttachMeminfoFilename() {
        return attachMeminfoFilename;
    }

    public void setAttachMeminfoFilename(String attachMeminfoFilename) {
        this.attachMeminfoFilename = attachMeminfoFilename;
    }

    public String getAttachPkgMeminfoFilename() {
        return attachPkgMeminfoFilename;
    }

    public void setAttachPkgMeminfoFilename(String attachPkgMeminfoFilename) {
        this.attachPkgMeminfoFilename = attachPkgMeminfoFilename;
    }

    public String getAttachProcstatFilename() {
        return attachProcstatFilename;
    }

    public void setAttachProcstatFilename(String attachProcstatFilename) {
        this.attachProcstatFilename = attachProcstatFilename;
    }

    public String getAttachOtherFilename() {
        return attachOtherFilename;
    }

    public void setAttachOtherFilename(String attachOtherFilename) {
        this.attachOtherFilename = attachOtherFilename;
    }

    @Override
    public String toString() {
        // Joins the fields by string concatenation, so null strings print as null and numbers
        // print in decimal; the labels carry an m prefix, so log searches must use those labels,
        // not the field names.
        return "MsgFeedBackData{" + "mClientBuild=" + clientBuild + ", mChannelId=" + channelId + ", mDeviceModel='" + deviceModel + '\'' +
                ", mDeviceOsVersion='" + deviceOsVersion + '\'' + ", mDeviceMemSize=" + deviceMemSize + ", mDeviceResolution='" +
                deviceResolution + '\'' + ", mDeivceMac='" + deviceMac + '\'' +
                ", mDeviceKeychain='" + deviceKeychain + "" + simMcc + "" + simMnc + '\'' +
                ", mRuntimeNetworkType='" + runtimeNetworkType + '\'' + ", mRuntimeLocation='" + runtimeLocation + '\'' + ", mAttachPropsFilename='" + attachPropsFilename +
                '\'' + ", mAttachMeminfoFilename='" + attachMeminfoFilename + '\'' + ", mAttachPkgMeminfoFilename='" + attachPkgMeminfoFilename + '\'' +
                ", mAttachProcstatFilename='" + attachProcstatFilename + '\'' + '}';
    }
}
