/*
 * Serializable holder of an animation's file name and duration, with plain accessors and a
 * toString for logging.
 */
package chatroom.magic.entity;

import java.io.Serializable;

public class MagicAnimInfo implements Serializable {

    private String mFileName;
    private int mDuration;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {
        return "MagicAnimInfo{" +
                "mFileName='" + mFileName + '\'' +
                ", mDuration=" + mDuration +
                '}';
    }
}
