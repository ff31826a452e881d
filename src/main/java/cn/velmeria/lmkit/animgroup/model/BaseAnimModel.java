/*
 * Shared timing and repeat settings for one animation step. The alpha, scale, rotate and translate
 * models extend it, and AnimGroupXmlParser sets all six fields from the step's attributes.
 */
package cn.velmeria.lmkit.animgroup.model;

import java.io.Serializable;

public class BaseAnimModel implements Serializable{

    // 播放时间
    protected long mDuration;
    // 动画的填充模式
    protected int mFillMode = 1;
    // 动画重复执行的次数
    protected int mRepeatCount = 0;
    // 动画重复执行的模式
    protected int mRepeatMode;
    // 效果执行的函数
    protected int mEasingFunction;
    // 延迟执行的时间
    protected long mStartOffset;

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Parser codes are 1 for forwards or a missing fillMode, 2 for backwards, and -1 for any other
     * text.
     */
    public int getFillMode() {
        return mFillMode;
    }

    public void setFillMode(int fillMode) {
        mFillMode = fillMode;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    /**
     * Parser codes are 1 for restart or missing and 2 for reverse. An object built without the
     * parser keeps the field default of 0.
     */
    public int getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    /**
     * Parser codes are 1 for easeIn, 2 for easeOut, 3 for easeInOut, and 0 for default or for
     * missing or unknown names.
     */
    public int getEasingFunction() {
        return mEasingFunction;
    }

    public void setEasingFunction(int easingFunction) {
        mEasingFunction = easingFunction;
    }

    /**
     * Read from the beginTime attribute, and 0 when that is missing or not a whole number.
     */
    public long getStartOffset() {
        return mStartOffset;
    }

    public void setStartOffset(long startOffset) {
        mStartOffset = startOffset;
    }

    @Override
    public String toString() {
        return "BaseAnimModel{" +
                "mDuration=" + mDuration +
                ", mFillMode=" + mFillMode +
                ", mRepeatCount=" + mRepeatCount +
                ", mRepeatMode=" + mRepeatMode +
                ", mEasingFunction=" + mEasingFunction +
                ", mStartOffset=" + mStartOffset +
                '}';
    }
}
