package common;

import java.util.HashMap;
import java.util.Map;

public class HostConfig {
    private final String scheme;
    private final String domainSuffix;
    /**
     * Keys are the default host names from the constructor and values are their replacements;
     * since every default name differs, each setter affects only its own service.
     */
    private final Map<String, String> hostOverrides;
    /**
     * Not final, unlike the other hosts, but nothing here reassigns it; setEntryHost writes an
     * override instead.
     */
    private String entryHost;
    private final String mtsHost;
    private final String wwwHost;
    private final String logHost;
    private final String cdnHost;
    private final String rvdlHost;
    private final String rvupdHost;
    private final String ppwsfsHost;
    private final String ppwsHost;
    private final String clientHost;
    private final String rsHost;
    private final String amxHost;
    private final String payHost;
    private final String updHost;
    private final String momentHost;
    private final String momentdlHost;
    private final String momentfsHost;
    private final String urlHost;
    private final String ipLocationHost;
    private final String wsHost;
    private final String activityHost;

    /**
     * Every host field is assigned in both branches, as the final fields require, so a new host
     * must be added to both.
     */
    public HostConfig(int mode) {
        scheme = "http://";
        domainSuffix = ".service.example";
        hostOverrides = new HashMap<>();

        // Any mode other than 2, including the 3 that ApiUrls uses, takes the default branch.
        switch (mode) {
            case 2:
                entryHost = "test-entry.service.example";
                mtsHost = "test-mts.service.example";
                wwwHost = "test-www.service.example";
                logHost = "test-log.service.example";
                cdnHost = "test-cdn.service.example";
                rvdlHost = "test-rvdl.service.example";
                rvupdHost = "test-rvupd.service.example";
                ppwsfsHost = "test-ppwsfs.service.example";
                ppwsHost = "test-ppws.service.example";
                clientHost = "test-client.service.example";
                rsHost = "test-rs.service.example";
                amxHost = "test-amx.service.example";
                payHost = "test-pay.service.example";
                updHost = "test-upd.service.example";
                momentHost = "test-moment.service.example";
                momentdlHost = "test-momentdl.service.example";
                momentfsHost = "test-momentfs.service.example";
                urlHost = "test-url.service.example";
                ipLocationHost = "test-ip-location.service.example";
                wsHost = "test-ws.service.example";
                activityHost = "test-activity.service.example";
                break;
            default:
                entryHost = "entry.service.example";
                mtsHost = "mts.service.example";
                wwwHost = "www.service.example";
                logHost = "log.service.example";
                cdnHost = "cdn.service.example";
                rvdlHost = "rvdl.service.example";
                rvupdHost = "rvupd.service.example";
                ppwsfsHost = "ppwsfs.service.example";
                ppwsHost = "ppws.service.example";
                clientHost = "client.service.example";
                rsHost = "rs.service.example";
                amxHost = "amx.service.example";
                payHost = "pay.service.example";
                updHost = "upd.service.example";
                momentHost = "moment.service.example";
                momentdlHost = "momentdl.service.example";
                momentfsHost = "momentfs.service.example";
                urlHost = "url.service.example";
                ipLocationHost = "ip-location.service.example";
                wsHost = "ws.service.example";
                activityHost = "activity.service.example";
                break;
        }
    }

    public String getEntryHost() {
        return resolveHost(this.entryHost);
    }

    public void setEntryHost(String host) {
        this.hostOverrides.put(this.entryHost, host);
    }

    public String getMtsHost() {
        return resolveHost(this.mtsHost);
    }

    public void setMtsHost(String host) {
        this.hostOverrides.put(this.mtsHost, host);
    }

    public String getWwwHost() {
        return resolveHost(this.wwwHost);
    }

    public void setWwwHost(String host) {
        this.hostOverrides.put(this.wwwHost, host);
    }

    public String getLogHost() {
        return resolveHost(this.logHost);
    }

    public void setLogHost(String host) {
        this.hostOverrides.put(this.logHost, host);
    }

    public String getCdnHost() {
        return resolveHost(this.cdnHost);
    }

    public void setCdnHost(String host) {
        this.hostOverrides.put(this.cdnHost, host);
    }

    public String getRvdlHost() {
        return resolveHost(this.rvdlHost);
    }

    public void setRvdlHost(String host) {
        this.hostOverrides.put(this.rvdlHost, host);
    }

    public String getRvupdHost() {
        return resolveHost(this.rvupdHost);
    }

    public void setRvupdHost(String host) {
        this.hostOverrides.put(this.rvupdHost, host);
    }

    public String getPpwsfsHost() {
        return resolveHost(this.ppwsfsHost);
    }

    public void setPpwsfsHost(String host) {
        this.hostOverrides.put(this.ppwsfsHost, host);
    }

    public String getPpwsHost() {
        return resolveHost(this.ppwsHost);
    }

    public void setPpwsHost(String host) {
        this.hostOverrides.put(this.ppwsHost, host);
    }

    public String getClientHost() {
        return resolveHost(this.clientHost);
    }

    public void setClientHost(String host) {
        this.hostOverrides.put(this.clientHost, host);
    }

    public String getRsHost() {
        return resolveHost(this.rsHost);
    }

    public void setRsHost(String host) {
        this.hostOverrides.put(this.rsHost, host);
    }

    public String getAmxHost() {
        return resolveHost(this.amxHost);
    }

    public void setAmxHost(String host) {
        this.hostOverrides.put(this.amxHost, host);
    }

    public String getPayHost() {
        return resolveHost(this.payHost);
    }

    public void setPayHost(String host) {
        this.hostOverrides.put(this.payHost, host);
    }

    public void setUpdHost(String host) {
        this.hostOverrides.put(this.updHost, host);
    }

    public String getMomentHost() {
        return resolveHost(this.momentHost);
    }

    public void setMomentHost(String host) {
        this.hostOverrides.put(this.momentHost, host);
    }

    public String getMomentdlHost() {
        return resolveHost(this.momentdlHost);
    }

    public void setMomentdlHost(String host) {
        this.hostOverrides.put(this.momentdlHost, host);
    }

    public String getMomentfsHost() {
        return resolveHost(this.momentfsHost);
    }

    public void setMomentfsHost(String host) {
        this.hostOverrides.put(this.momentfsHost, host);
    }

    public String getUrlHost() {
        return resolveHost(this.urlHost);
    }

    public void addHostMapping(String host) {
        this.hostOverrides.put(host, host);
    }

    public String getIpLocationHost() {
        return resolveHost(this.ipLocationHost);
    }

    public void setIpLocationHost(String host) {
        this.hostOverrides.put(this.ipLocationHost, host);
    }

    public String getWsHost() {
        return resolveHost(this.wsHost);
    }

    public void setWsHost(String host) {
        this.hostOverrides.put(this.wsHost, host);
    }

    public void setActivityHost(String host) {
        this.hostOverrides.put(this.activityHost, host);
    }

    /**
     * Points the entry host at address.
     */
    public void setAddress(String address) {
        setEntryHost(address);
    }

    /**
     * The IP address of the entry host (the overridden one when set), "" when it can't be
     * resolved.
     */
    public String lookup() {
        // Unlike resolveHost, this uses the bare host name with no scheme, since
        // InetAddress.getByName expects a host name or literal IP.
        String override = this.hostOverrides.get(this.entryHost);
        try {
            // getByName may block on a DNS query; UnknownHostException is an IOException, so an
            // unresolvable name yields the empty string.
            return java.net.InetAddress.getByName(override != null ? override : this.entryHost).getHostAddress();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    // Uses the overridden host when one is set, otherwise the default host
    private String resolveHost(String host) {
        String override = this.hostOverrides.get(host);
        return "http://".concat(override != null ? override : host);
    }
}
