/*
 * Pairs a user id with a stream SSRC, and the setters return this so a channel can be built in one
 * chained expression. The SSRC here is a long, while VideoBaseInfo keeps it as an int.
 */
package chatroom.video.info;

/**
 * 音视频流信息类
 */

public class VideoChannelInfo {
    private int userId;
    private long ssrc;

    public int getUserId() {
        return userId;
    }

    public VideoChannelInfo setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public long getSsrc() {
        return ssrc;
    }

    public VideoChannelInfo setSsrc(long ssrc) {
        this.ssrc = ssrc;
        return this;
    }

    @Override
    public String toString() {
        return "VideoChannelInfo1{" +
                "mUserId=" + userId +
                ", mSsrc=" + ssrc +
                '}';
    }
}
