/*
 * Immutable value for one charm level, set once by its constructor. Several getters are aliases:
 * getLevel and getLevelNumber return the level, getStartTime and getStartValue return start, and
 * getEndTime and getEndValue return end.
 */
package common.model2;

/**
 * A charm level: its number, titles and icon names, and the range of charm values, start
 * included and end not.
 */
public class CharmLevel {
    private int level;
    private String maleTitle;
    private String femaleTitle;
    private String maleIcon;
    private String femaleIcon;
    /**
     * With the half-open range, start 100 and end 200 cover the values 100 to 199, and 200 falls
     * outside.
     */
    private int start;
    private int end;

    public CharmLevel(int level, String maleTitle, String femaleTitle, String maleIcon, String femaleIcon, int start, int end) {
        this.level = level;
        this.maleTitle = maleTitle;
        this.femaleTitle = femaleTitle;
        this.maleIcon = maleIcon;
        this.femaleIcon = femaleIcon;
        this.start = start;
        this.end = end;
    }

    public int getLevel() {
        return level;
    }

    public int getLevelNumber() {
        return level;
    }

    public String getMaleTitle() {
        return maleTitle;
    }

    public String getFemaleTitle() {
        return femaleTitle;
    }

    public String getMaleIcon() {
        return maleIcon;
    }

    public String getFemaleIcon() {
        return femaleIcon;
    }

    public int getStartTime() {
        return start;
    }

    public int getStartValue() {
        return start;
    }

    public int getEndTime() {
        return end;
    }

    public int getEndValue() {
        return end;
    }
}
