/*
 * Holds one intimacy-value entry between the current user and a peer, parsed from JSON; the value
 * and both user IDs can be read back, while cpId and insertTime can only be set.
 */
package couple.model;

import org.json.JSONObject;

public class CpValueRecord {
    /**
     * 伴侣关系ID
     */
    private long cpId;
    /**
     * 对方用户ID
     */
    private int peerId;
    /**
     * 当前用户ID
     */
    private int userId;
    /**
     * 这一次记录的亲密度
     */
    private int cpValue;
    /**
     * 新增时间
     */
    private int insertTime;

    /**
     * Here "insertDT" is read as an int through optInt, so a non-numeric value there yields 0; any
     * other missing key also defaults to 0.
     */
    public static CpValueRecord fromJson(JSONObject json) {
        CpValueRecord record = new CpValueRecord();
        record.setCpId(json.optLong("cpId"));
        record.setCpValue(json.optInt("cpValue"));
        record.setInsertTime(json.optInt("insertDT"));
        record.setPeerId(json.optInt("peerId"));
        record.setUserId(json.optInt("userId"));
        return record;
    }

    public void setCpValue(int cpValue) {
        this.cpValue = cpValue;
    }

    public int getCpValue() {
        return cpValue;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
