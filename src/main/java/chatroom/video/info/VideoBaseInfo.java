/*
 * Holds the server address, port, SSRC, room and user shared by the capture and display video
 * descriptions, so that both can be passed around as HasUserId and serialized. The room id has a
 * setter but is read only by toString.
 */
package chatroom.video.info;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 音视频信息类基类
 */

public abstract class VideoBaseInfo implements HasUserId, Serializable {
    private int roomId;
    private int userId;
    private String pvsIp;
    private int videoPort;
    private int videoSsrc;

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPvsIp() {
        return pvsIp;
    }

    public void setPvsIp(String pvsIp) {
        this.pvsIp = pvsIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    public int getVideoSsrc() {
        return videoSsrc;
    }

    public void setVideoSsrc(int videoSsrc) {
        this.videoSsrc = videoSsrc;
    }

    /**
     * A zero port, or a null or empty address, makes the description unusable. For example,
     * address set with port 0 returns false, and port 5000 with an empty address also returns
     * false.
     */
    public boolean isValid() {
        return videoPort != 0 && !TextUtils.isEmpty(pvsIp);
    }

    @Override
    public String toString() {
        return "BaseVideoInfo{" +
                "mRoomId=" + roomId +
                ", mUserId=" + userId +
                ", mPvsIp='" + pvsIp + '\'' +
                ", mVideoPort=" + videoPort +
                ", mVideoSsrc=" + videoSsrc +
                '}';
    }
}
