/*
 * Plain data holder for one animation frame: an image name or path and a display time, with a
 * toString for logging.
 */
package cn.velmeria.lmkit.animgroup.model;

/**
 * One frame from an "image" tag: the image file and how long it is shown.
 */
public class ImageModel {
    // 图片名或路径
    private String mImgName;
    // 帧时长 (毫秒)
    private int mDuration;

    public String getImgName() {
        return mImgName;
    }

    public void setImgName(String imgName) {
        mImgName = imgName;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Prints both fields, so a frame with no image name shows mImgName='null'.
     */
    @Override
    public String toString() {
        return "ImageModel{" +
                "mImgName='" + mImgName + '\'' +
                ", mDuration=" + mDuration + "}";
    }
}
