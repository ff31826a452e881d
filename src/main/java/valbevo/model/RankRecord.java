/*
 * Holds one ranking entry (order id, user id, rank value and an int flag), built either through
 * setters or from a JSON object via fromJson.
 */
package valbevo.model;

import org.json.JSONObject;

public class RankRecord {

    private int orderId;
    private int userId;
    private int rankValue;
    private int flag;

    /**
     * Reads "order_id", "user_id" and "rank_value" with optInt, so a missing or non-numeric key
     * yields 0 rather than an exception. The flag is not read and stays 0.
     */
    public static RankRecord fromJson(JSONObject jsonObject) {
        int orderId = jsonObject.optInt("order_id");
        int userId = jsonObject.optInt("user_id");
        int rankValue = jsonObject.optInt("rank_value");
        return new RankRecord(orderId, userId, rankValue);
    }

    public RankRecord() {}

    /**
     * Leaves flag at its default of 0.
     */
    public RankRecord(int orderId, int userId, int rankValue) {
        this.orderId = orderId;
        this.userId = userId;
        this.rankValue = rankValue;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRankValue() {
        return rankValue;
    }

    public void setRankValue(int rankValue) {
        this.rankValue = rankValue;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
