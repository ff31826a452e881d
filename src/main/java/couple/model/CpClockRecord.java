/*
 * Carries one day's check-in state for a couple. It is built from JSON by fromJson and read by
 * PunchDay.buildSchemeMap, which uses the date string and the two check-in flags to choose a
 * calendar scheme type; only clockTime, cpClock and selfClock have getters.
 */
package couple.model;

import org.json.JSONObject;

public class CpClockRecord {
    /**
     * 打卡日期
     */
    private String clockTime;
    /**
     * 另一半是否打卡
     */
    private boolean cpClock;
    /**
     * 伴侣关系ID
     */
    private long cpId;
    /**
     * 对方用户ID
     */
    private int peerId;
    /**
     * 当前用户是否打卡
     */
    private boolean selfClock;
    /**
     * 当前用户ID
     */
    private int userId;

    /**
     * Missing keys fall back to the opt defaults: false for the flags, 0 for the IDs and an empty
     * string for the date, which buildSchemeMap would then fail on with NumberFormatException.
     */
    public static CpClockRecord fromJson(JSONObject json) {
        CpClockRecord record = new CpClockRecord();
        record.setClockTime(json.optString("clockDT"));
        record.setCpClock(json.optBoolean("cpClock"));
        record.setCpId(json.optLong("cpId"));
        record.setPeerId(json.optInt("peerId"));
        record.setSelfClock(json.optBoolean("selfClock"));
        record.setUserId(json.optInt("userId"));
        return record;
    }

    /**
     * Expected as year, month and day separated by hyphens, because buildSchemeMap splits it on
     * "-" and parses the three parts as integers.
     */
    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public boolean isCpClock() {
        return cpClock;
    }

    public void setCpClock(boolean cpClock) {
        this.cpClock = cpClock;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public boolean isSelfClock() {
        return selfClock;
    }

    public void setSelfClock(boolean selfClock) {
        this.selfClock = selfClock;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
