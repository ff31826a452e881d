/*
 * Holds the good, user, quantity and recharge flag for a purchase; it is set once in the
 * constructor and has no getters.
 */
package shop.order;

public class PurchaseParams {

    private int goodId;
    private int userId;
    private int quantity;
    private boolean isRecharge;

    public PurchaseParams(int goodId, int userId, int quantity, boolean isRecharge) {
        this.goodId = goodId;
        this.userId = userId;
        this.quantity = quantity;
        this.isRecharge = isRecharge;
    }
}
