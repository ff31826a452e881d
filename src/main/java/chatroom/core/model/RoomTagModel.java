/*
 * Serializable room tag: tip text, type, colour string and name, with getters for all four and
 * setters for all but the tip.
 */
package chatroom.core.model;

import java.io.Serializable;

public class RoomTagModel implements Serializable{
    /** 标签 */
    private String tips = "";
    /** 标签类型 */
    private int tagType;
    /** 标签颜色 */
    private String tagColour;
    /** 标签名称 */
    private String tagName = "";

    /**
     * Leaves tips and tagName empty and tagType 0, but tagColour null, since it has no
     * initializer.
     */
    public RoomTagModel() {
    }

    /**
     * Assigns all four fields as given, including nulls, which replace the empty-string defaults.
     */
    public RoomTagModel(String tips, int tagType, String tagColour, String tagName) {
        this.tips = tips;
        this.tagType = tagType;
        this.tagColour = tagColour;
        this.tagName = tagName;
    }

    public String getTips() {
        return tips;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getTagColour() {
        return tagColour;
    }

    public void setTagColour(String tagColour) {
        this.tagColour = tagColour;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return "RoomTagModel{" +
                "tips='" + tips + '\'' +
                ", tagType=" + tagType +
                ", tagColour=" + tagColour +
                ", tagName='" + tagName + '\'' +
                '}';
    }
}
