/*
 * Carries the prepay reply the server returns for a WeChat payment. WeixinPayment reads the prepay
 * id and the signature from it, then stores toOrder's result as an unfinished order.
 */
package shop.order;

public class OrderDraft {

    private String orderId;
    private String payerId;
    private int tradeStatus;
    private String goodsName;//prepayId
    private String remark;//发给微信服务器的 Sign

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The parameter is the signature. WeixinPayment later puts it after "Sign=" in the request's
     * package value.
     */
    public void setRemark(String sign) {
        this.remark = sign;
    }

    /**
     * Copies the id, payer, goods name (the prepay id) and status into a fresh OrderRequest, with
     * paymentType fixed to weixinpay. The remark, amount and the other fields stay at null or 0,
     * so the signature never reaches the stored order.
     */
    public OrderRequest toOrder() {
        OrderRequest order = new OrderRequest();
        order.setOrderId(orderId);
        order.setPayerId(payerId);
        order.setPaymentType("weixinpay");
        order.setGoodsName(goodsName);
        order.setTradeStatus(tradeStatus);
        return order;
    }
}
