/*
 * Mutable serializable bean for one impression option, filled through setters. It carries two
 * separate flags, selected and checked, each read and written on its own, and both start false.
 */
package common.model2;

import java.io.Serializable;

/**
 * Description : 单项匹配印象
 */

public class ImpressionsModel implements Serializable {

    //选项ID
    private int id;

    //是否选中
    private boolean selected;

    //印象名称
    private String name;

    //优先级
    private int priority;

    //显示阈值
    private int displayThreshold;

    //印象颜色
    private String color;

    // 是否被选择
    private boolean checked =false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads only the selected flag; setSelected and setChecked never touch each other's field.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Color has a setter but no getter, so the stored value is read back only inside toString.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Stays 0 until set; nothing in this class compares anything against it.
     */
    public int getDisplayThreshold() {
        return displayThreshold;
    }

    public void setDisplayThreshold(int displayThreshold) {
        this.displayThreshold = displayThreshold;
    }

    /**
     * Labels in this text differ from the field names, e.g. mImpressionsName for name and
     * mImpressionsColor for color, and the class is labelled SingleMatchImpressionsModel, so
     * search logs by these labels.
     */
    @Override
    public String toString() {
        return "SingleMatchImpressionsModel{" +
                "mId=" + id +
                ", mSelected=" + selected +
                ", mImpressionsName='" + name + '\'' +
                ", mPriority=" + priority +
                ", mImpressionsColor='" + color + '\'' +
                ", mIsChecked='" + checked + '\'' +
                ", mDisplayThreshold='" + displayThreshold + '\'' +
                '}';
    }
}
