/*
 * The order row kept by the unfinished-order table. It is built either from the full constructor
 * or field by field, as OrderDraft.toOrder does. Times are plain strings and the status is an int
 * whose codes are set elsewhere.
 */
package shop.order;

public class OrderRequest {

    private String orderId;
    private String payerId;
    private String paymentType;
    /**
     * Set only by the full constructor; the no-argument path leaves it 0, and getAmount then
     * returns 0.
     */
    private double amount;
    private String goodsName;
    private int tradeStatus;
    /**
     * Kept as text, so any format or parsing is up to the writer and the reader of the row.
     */
    private String payTime;
    private int quantity;
    private String buyerName;
    private String orderTime;
    private String remark;
    private String extra;

    /**
     * Leaves every field at null or 0; callers must set what they need afterwards.
     */
    public OrderRequest () {}

    /**
     * Does not take extra, so extra stays null unless setExtra is called afterwards.
     */
    public OrderRequest(String orderId, String payerId, String paymentType, double amount, String goodsName,
                        int tradeStatus, String payTime, int quantity, String buyerName,
                        String orderTime, String remark) {
        this.orderId = orderId;
        this.payerId = payerId;
        this.paymentType = paymentType;
        this.amount = amount;
        this.goodsName = goodsName;
        this.tradeStatus = tradeStatus;
        this.payTime = payTime;
        this.quantity = quantity;
        this.buyerName = buyerName;
        this.orderTime = orderTime;
        this.remark = remark;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public double getAmount() {
        return amount;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    /**
     * extra is the only field with no constructor parameter, so this setter is the only way to
     * fill it.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // Prints only the id and the payment type, with no separator after the paymentType label.
        // For example, id A1 and weixinpay print as "orderId::A1 paymentTypeweixinpay".
        return "orderId::" + orderId + " paymentType" + paymentType;
    }

}
