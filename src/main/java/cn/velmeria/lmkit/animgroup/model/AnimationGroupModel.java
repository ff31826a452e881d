/*
 * Holds the group-level settings from an animation tag and the step models in document order.
 * AnimGroupXmlParser fills it, and XmlAnimModel carries it.
 */
package cn.velmeria.lmkit.animgroup.model;

import java.io.Serializable;
import java.util.List;

public class AnimationGroupModel implements Serializable{
    //循环播放的次数，默认为0
    private int mRepeatCount = 0;
    //重复模式，默认为1
    private int mRepeatModel = 1;
    //动画集合
    private List<BaseAnimModel> mAnimModelList;
    //临时循环计数
    private int mRepeatTempCount = 0;

    /**
     * The parser has already taken one off a count of 1 or more: repeatCount="3" becomes 2, while
     * 0 or a missing value stays 0.
     */
    public int getRepeatCount() {
        return mRepeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    /**
     * Set to 1 for restart or a missing repeatMode, and 2 for reverse.
     */
    public int getRepeatModel() {
        return mRepeatModel;
    }

    public void setRepeatModel(int repeatModel) {
        mRepeatModel = repeatModel;
    }

    public List<BaseAnimModel> getAnimModelList() {
        return mAnimModelList;
    }

    public void setAnimModelList(List<BaseAnimModel> animModelList) {
        mAnimModelList = animModelList;
    }

    /**
     * The parser sets this equal to the repeat count. It is left out of toString.
     */
    public int getRepeatTempCount() {
        return mRepeatTempCount;
    }

    public void setRepeatTempCount(int repeatTempCount) {
        mRepeatTempCount = repeatTempCount;
    }

    @Override
    public String toString() {
        return "AnimationGroupModel{" +
                "mRepeatCount=" + mRepeatCount +
                ", mRepeatModel=" + mRepeatModel +
                ", mAnimModelList=" + mAnimModelList +
                '}';
    }
}
