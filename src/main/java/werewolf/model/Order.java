/*
 * Holds one order as five ints. fromJson reads every key with optInt, so a missing or non-numeric
 * key gives 0 instead of throwing. It passes four values to the constructor and applies type
 * afterwards, because the constructor always resets type to 0.
 */
package werewolf.model;

import org.json.JSONObject;

public class Order {
    private int orderId;

    private int userId;

    private int type;

    private int rankValue;

    private int star;

    public static Order fromJson(JSONObject obj) {
        int order_id = obj.optInt("order_id");
        int user_id = obj.optInt("user_id");
        int rank_value = obj.optInt("rank_value");
        int type = obj.optInt("type");
        int star = obj.optInt("star");
        // The constructor takes rankValue before star, which is not the field declaration order;
        // keep this argument order if either changes.
        Order order = new Order(order_id,
                user_id,
                rank_value,
                star);
        order.setType(type);
        return order;
    }

    public Order(int orderId, int userId, int rankValue, int star) {
        this.orderId = orderId;
        this.userId = userId;
        // Type always starts at 0; setType is the only way to change it, which is why fromJson
        // calls it after construction.
        this.type = 0;
        this.rankValue = rankValue;
        this.star = star;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRankValue() {
        return rankValue;
    }

    public int getStar() {
        return star;
    }
}
