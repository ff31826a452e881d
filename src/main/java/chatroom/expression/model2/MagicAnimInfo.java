/*
 * Serializable bean that pairs an animation file name with an integer duration, using plain
 * getters and setters. toString prints both fields and quotes the file name.
 */
package chatroom.expression.model2;

import java.io.Serializable;

/**
 * 魔法表情信息
 *
 */
public class MagicAnimInfo implements Serializable {
    private String fileName;
    private int duration;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "MagicAnimInfo{" +
                "mFileName='" + fileName + '\'' +
                ", mDuration=" + duration +
                '}';
    }
}
