/*
 * Serializable pair of category tag and label tag strings; LabelInfo's constructor copies the
 * category and uses the label tag as the label name.
 */
package profile.label2;

import java.io.Serializable;

public class LabelTag implements Serializable {
    private String categoryTag;
    private String label_tag;

    public String getCategoryTag() {
        return categoryTag;
    }

    public void setCategoryTag(String category_tag) {
        this.categoryTag = category_tag;
    }

    public String getLabelTag() {
        return label_tag;
    }

    public void setLabelTag(String label_tag) {
        this.label_tag = label_tag;
    }
}
