/*
 * Adds the encoder settings for starting a capture to the shared video description: bitrate, codec
 * type, frame rate, resolution type and a hardware-encode flag. Each is stored as a plain int with
 * no range check. The width and height accessors read the bitrate and frame-rate fields rather
 * than separate dimension fields.
 */
package chatroom.video.info;

/**
 * 开启音视频信息类
 */

public class VideoCaptureInfo extends VideoBaseInfo {
    private int bitrate;
    private int codecType;
    private int fps;
    private int resolutionType;
    /**
     * Stored as an int rather than a boolean, and printed by toString under the name
     * mIsHardEncode.
     */
    private int hardEncode;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getResolutionType() {
        return resolutionType;
    }

    public void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    public int getHardEncode() {
        return hardEncode;
    }

    public void setHardEncode(int hardEncode) {
        this.hardEncode = hardEncode;
    }

    /**
     * A capture request's width and height slots carry the bitrate and the frame rate (as in the
     * video settings preview: 800 and 15), so these read those two fields.
     */
    public int getWidth() {
        return bitrate;
    }

    /**
     * Mirrors getWidth, so setFps also changes what callers read as the height.
     */
    public int getHeight() {
        return fps;
    }

    @Override
    public String toString() {
        return "VideoCaptureInfoNew{" +
                "mBitrate=" + bitrate +
                ", mCodecType=" + codecType +
                ", mFps=" + fps +
                ", mResolutionType=" + resolutionType +
                ", mIsHardEncode=" + hardEncode +
                "}";
    }
}
