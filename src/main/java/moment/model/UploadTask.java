/*
 * Serializable upload job that ties an AttachInfo to a local path, with a progress value and retry
 * limits; the fields are plain and enforce no relation between retry count and maximum.
 */
package moment.model;

import java.io.Serializable;

public class UploadTask implements Serializable {
    private static final long serialVersionUID = 0x1;
    private AttachInfo mAttach;
    private String mPath;
    private int mProgress;
    /**
     * Defaults to 10; the retry count starts at 0 and is not compared with this value anywhere in
     * this class.
     */
    private int mMaxRetry = 10;
    private int mRetryCount;

    public AttachInfo getAttach() {
        return mAttach;
    }

    public void setAttach(AttachInfo attach) {
        this.mAttach = attach;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getMaxRetry() {
        return mMaxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.mMaxRetry = maxRetry;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int count) {
        this.mRetryCount = count;
    }
}
