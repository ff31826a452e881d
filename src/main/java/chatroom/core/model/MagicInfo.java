/*
 * Describes one magic item: id, type, cost, description, duration text, background resource,
 * update time and a weight. It is Serializable and Comparable, and its natural order puts higher
 * weights first, so sorting a list of MagicInfo lists the heaviest first. Weight can only be set;
 * it is read by compareWeightTo and toString.
 */
package chatroom.core.model;

import java.io.Serializable;

public class MagicInfo implements Serializable,Comparable {

    private int magicId;
    /**
     * 魔法的类型
     */
    private int magicType;
    /**
     * 魔法的花费
     */
    private int magicCost;
    /**
     * 魔法的描述 可以用作魔法的标签
     */
    private String magicDescription;
    /**
     * 魔法的持续时长
     */
    private String magicDuration;
    /**
     * 魔法的背景资源Id
     */
    private int magicBackground;
    /**
     * 更新时间
     */
    private String updateTime;
    /**
     * 魔法的权重  用于控制魔法资源的显示顺序  权重高的排在前面
     */
    private int weight;


    /**
     * Casts the argument to MagicInfo, so comparing with another type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWeightTo((MagicInfo) o);
    }

    public int getMagicId() {
        return magicId;
    }

    public void setMagicId(int magicId) {
        this.magicId = magicId;
    }

    public int getMagicCost() {
        return magicCost;
    }

    public void setMagicCost(int magicCost) {
        this.magicCost = magicCost;
    }

    public String getMagicDescription() {
        return magicDescription;
    }

    public void setMagicDescription(String magicDescription) {
        this.magicDescription = magicDescription;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    //type
    public int getMagicType() {
        return magicType;
    }

    public void setMagicType(int magicType) {
        this.magicType = magicType;
    }

    //weight
    public void setWeight(int weight) {
        this.weight = weight;
    }


    /**
     * Subtracts this weight from the other's, giving descending order. Example: this weight 5,
     * other weight 2 gives 2 - 5 = -3, so this item comes first; equal weights give 0.
     */
    public int compareWeightTo(MagicInfo another) {
        return another.weight - weight;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MagicInfo{");
        sb.append("mMagicId=").append(magicId);
        sb.append(", mMagicType=").append(magicType);
        sb.append(", mMagicCost=").append(magicCost);
        sb.append(", mMagicDescription='").append(magicDescription).append('\'');
        sb.append(", mMagicDuration='").append(magicDuration).append('\'');
        sb.append(", mMagicBackground=").append(magicBackground);
        sb.append(", mUpdateTime='").append(updateTime).append('\'');
        sb.append(", mWeight=").append(weight);
        sb.append('}');
        return sb.toString();
    }

    public static class MagicConstants {

        public static int DEFAULT_NONE = 0;

        public static int DEFAULT_TYPE = 1;
    }
}
