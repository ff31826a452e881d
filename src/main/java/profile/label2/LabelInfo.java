/*
 * Label model used by the label editor: a label name within a category identified by a numeric
 * string tag. The background colour is not stored but looked up from LabelManager by category tag
 * on each call. Two labels are equal when their names match and their parsed category ids match.
 */
package profile.label2;

import android.text.TextUtils;

import profile.helper.LabelManager;

public class LabelInfo {
    private String categoryTag;//分类标签
    private String labelTag;
    private String labelTitle;

    private String labelName;
    private int bgColor;

    private boolean selected = false;

    public LabelInfo() {
        categoryTag = "";
        labelTag = "";
        labelTitle = "";
        labelName = "";
        bgColor = -1;
    }

    /**
     * Only the category and the name are copied, the name taken from the tag's label tag; labelTag
     * and labelTitle stay null.
     */
    public LabelInfo(LabelTag label) {
        categoryTag = label.getCategoryTag();
        labelName = label.getLabelTag();
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    public int getCategoryId() {
        // A null or non-numeric category tag makes Integer.valueOf throw, and the method then
        // returns 0, so all such labels share category id 0.
        try {
            return Integer.valueOf(categoryTag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public String getLabelTag() {
        // An empty or null tag is replaced by "0" in the field itself, so later reads also see
        // "0".
        if (TextUtils.isEmpty(labelTag)) {
            labelTag = "0";
        }
        return labelTag;
    }

    public void setLabelTag(String labelTag) {
        this.labelTag = labelTag;
    }

    public void setLabelTitle(String labelTitle) {
        this.labelTitle = labelTitle;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getBgColor() {
        return LabelManager.getLabelColor(categoryTag);
    }

    public int getSelected() {
        return selected ? 1 : 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof LabelInfo) {
            LabelInfo label = (LabelInfo) o;
            if (label.getLabelName().equals(labelName) && label.getCategoryId() == getCategoryId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "LabelInfo{" +
                "mCategoryTag='" + categoryTag + '\'' +
                ", mLabelTag='" + labelTag + '\'' +
                ", mLabelTitle='" + labelTitle + '\'' +
                ", mLabelName='" + labelName + '\'' +
                ", mLabelBgColor=" + bgColor +
                '}';
    }
}
