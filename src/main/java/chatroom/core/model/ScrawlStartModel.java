/*
 * Serializable start-up data for a scrawl session: user id, server host and port, channel id, a
 * start status, and the seats' initial colours as ScrawlColorModel entries.
 */
package chatroom.core.model;

import java.io.Serializable;
import java.util.List;

public class ScrawlStartModel implements Serializable{

    /** 用户ID */
    private int userId;
    /** 服务器IP地址 */
    private String tdsIp;
    /** 服务器端口 */
    private int tdsPort;
    /** 通道ID */
    private String channelId;
    /** 组件启动状态 */
    private int reason;
    /** 坐席初始颜色 */
    private List<ScrawlColorModel> initColorList;

    public ScrawlStartModel() {
    }

    /**
     * reason is not set here and stays 0 until setReason; userId is stored but has no getter in
     * this class.
     */
    public ScrawlStartModel(int userId, String tdsIP, int tdsPort, String channelID, List<ScrawlColorModel> initColorList) {
        this.userId = userId;
        this.tdsIp = tdsIP;
        this.tdsPort = tdsPort;
        this.channelId = channelID;
        this.initColorList = initColorList;
    }

    public String getTdsIp() {
        return tdsIp;
    }

    public int getTdsPort() {
        return tdsPort;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /**
     * Returns the list passed to the constructor itself, not a copy; null after the no-argument
     * constructor.
     */
    public List<ScrawlColorModel> getInitColorList() {
        return initColorList;
    }

    @Override
    public String toString() {
        return "ScrawlStartModel{" +
                "mUserId=" + userId +
                ", mTdsIP='" + tdsIp + '\'' +
                ", mTdsPort=" + tdsPort +
                ", mChannelID='" + channelId + '\'' +
                ", mReason=" + reason +
                ", mInitColorList=" + initColorList +
                '}';
    }
}
