/*
 * Immutable category whose colour string is parsed again on every getColor call. getId and
 * getCategoryId both return the id.
 */
package common.model2;

import android.graphics.Color;

/**
 * 群分类: id, name and the colour of its label ("#rrggbb").
 */
public class GroupCategory {
    private String id;
    private String name;
    private String bgColor;

    public GroupCategory(String id, String name, String bgColor) {
        this.id = id;
        this.name = name;
        this.bgColor = bgColor;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for an unknown string, for example
        // "ff0000" without the leading #.
        return Color.parseColor(bgColor);
    }
}
