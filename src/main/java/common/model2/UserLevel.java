/*
 * Describes a user level by number, name, icon name, a float value range and a type. The
 * no-argument constructor gives a level-0 placeholder, and the icon helpers build file names from
 * the icon.
 */
package common.model2;

public class UserLevel {
    private int    level;
    private String name;
    private String icon;
    private float  minValue;
    private float  maxValue;
    private int    type;

    /**
     * Level 0 with a fixed name and icon; range and type stay at 0.
     */
    public UserLevel() {
        level = 0;
        name = "暂无等级";
        icon = "icon_online_level_0";
    }

    public UserLevel(int level, String name, String icon, float minValue, float maxValue, int type) {
        this.level = level;
        this.name = name;
        this.icon = icon;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * The online hours that reaching this level needs: the start of its range.
     */
    public float getRequiredHours() {
        // Returns the lower bound of the range, the same value as getMinValue.
        return getMinValue();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        // A null icon reads as an empty string.
        return icon != null ? icon : "";
    }

    /**
     * 专用于文件名命名
     */
    public String getIconName(int imageWidth) {
        // Same pattern as MediaResource.getNewKey, e.g. the default icon with width 96 gives
        // "icon_online_level_0_96_new"; a null icon gives an empty string.
        return icon != null ? icon + "_" + imageWidth + "_new" : "";
    }
}
