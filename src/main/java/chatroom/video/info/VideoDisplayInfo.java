/*
 * Adds to the shared video description what is needed to pull remote video: a hardware-decode flag
 * and the list of channels, each mapping a user to a stream SSRC.
 */
package chatroom.video.info;

import java.util.List;

/**
 * 拉取音视频信息类
 */

public class VideoDisplayInfo extends VideoBaseInfo {
    private int hardDecode;
    private List<VideoChannelInfo> displayUserInfos;

    public void setDisplayUserInfos(List<VideoChannelInfo> displayUserInfos) {
        this.displayUserInfos = displayUserInfos;
    }

    public List<VideoChannelInfo> getDisplayUserInfos() {
        return displayUserInfos;
    }

    /**
     * Scans linearly and returns the first channel whose user id matches, or null when none match
     * or the list is empty. The list must have been set first, because isEmpty is called on it
     * directly.
     */
    public VideoChannelInfo getDisplayUserInfo(int userId) {
        if (!displayUserInfos.isEmpty()) {
            for (VideoChannelInfo videoDisplayUserInfo : displayUserInfos) {
                if (videoDisplayUserInfo.getUserId() == userId) {
                    return videoDisplayUserInfo;
                }
            }
        }
        return null;
    }

    public int getHardDecode() {
        return hardDecode;
    }

    public void setHardDecode(int hardDecode) {
        this.hardDecode = hardDecode;
    }

    @Override
    public String toString() {
        return "VideoDisplayInfoNew{" +
                "mIsHardDecode=" + hardDecode +
                ", mDisplayUserInfos=" + displayUserInfos +
                '}';
    }
}
