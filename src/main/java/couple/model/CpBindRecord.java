/*
 * Holds one relationship-binding row parsed from a JSONObject by fromJson; only the user ID and
 * insert time can be read back, while cpId has a setter but no getter.
 */
package couple.model;

import org.json.JSONObject;

public class CpBindRecord {
    /**
     * 伴侣关系ID
     */
    private long cpId;
    /**
     * 用户ID
     */
    private int userId;
    /**
     * 新增记录时间
     */
    private String insertTime;

    /**
     * Uses the opt getters, so a missing key gives 0 for the numbers and an empty string for the
     * time, which is read from the "insertDT" key.
     */
    public static CpBindRecord fromJson(JSONObject json) {
        CpBindRecord record = new CpBindRecord();
        record.setCpId(json.optLong("cpId"));
        record.setUserId(json.optInt("userId"));
        record.setInsertTime(json.optString("insertDT"));
        return record;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }
}
