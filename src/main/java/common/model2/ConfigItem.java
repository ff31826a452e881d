/*
 * Immutable pair set in the constructor. getWealthLevel and getLevelNumber return the wealth
 * level, and getRecordNum, getCount and getValue all return the record count.
 */
package common.model2;

/**
 * A permission row: the wealth level it needs and the number of records it allows.
 */
public class ConfigItem {
    private int wealthLevel;
    private int recordNum;

    public ConfigItem(int wealthLevel, int recordNum) {
        this.wealthLevel = wealthLevel;
        this.recordNum = recordNum;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getLevelNumber() {
        return wealthLevel;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public int getCount() {
        return recordNum;
    }

    public int getValue() {
        return recordNum;
    }
}
