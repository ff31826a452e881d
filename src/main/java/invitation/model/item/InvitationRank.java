/*
 * Rank record for a user, built from JSON by fromJson.
 */
package invitation.model.item;

import org.json.JSONObject;

public class InvitationRank {

    private int userId;
    private int orderId;
    private int rankValue;
    private int points;

    /**
     * Reads user_id, order_id and rank_value. optInt gives 0 for a missing or non-numeric key, so
     * absent fields become 0 instead of throwing. points is not read from JSON and stays 0 unless
     * setPoints is called.
     */
    public static InvitationRank fromJson(JSONObject json) {
        int userId = json.optInt("user_id");
        int orderId = json.optInt("order_id");
        int rankValue = json.optInt("rank_value");
        InvitationRank rank = new InvitationRank();
        rank.setUserId(userId);
        rank.setOrderId(orderId);
        rank.setRankValue(rankValue);
        return rank;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getRankValue() {
        return rankValue;
    }

    public void setRankValue(int rankValue) {
        this.rankValue = rankValue;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
