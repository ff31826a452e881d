/*
 * Read-only proxy entry: a carrier string, two addresses held as long values and a port index, all
 * fixed by the public constructor because there are no setters.
 */
package cn.velmeria.common.torvedor.config.configtable;

public class Proxy {

    private String mCarrier;
    private Long mIp;
    private Long mProxyIp;
    private int mPortIndex;

    private Proxy() {}

    public Proxy(String carrier, long ip, long proxyIp, int portIndex) {
        mCarrier = carrier;
        mIp = ip;
        mProxyIp = proxyIp;
        mPortIndex = portIndex;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public long getIp() {
        return mIp;
    }

    public long getProxyIp() {
        return mProxyIp;
    }

    public int getPortIndex() {
        return mPortIndex;
    }
}
