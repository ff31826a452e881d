/*
 * The item a user is buying: name, description, price, order id, channel and trade number. It is
 * passed to a PaymentChannel and read for price, names and order id while the request is built.
 */
package shop.order;

import java.io.Serializable;

public class OrderItem implements Serializable {
    /**
     * Fixed so that serialized copies stay readable while the field set is unchanged; removing or
     * retyping a field breaks that.
     */
    private static final long serialVersionUID = 1L;
    private String productName;
    /**
     * A double in currency units. HuaweiPayment formats it to two decimals and WeixinPayment
     * stores it as the pending amount.
     */
    private double price;
    private int payChannel;
    private String productDesc;
    private String orderId;
    private String tradeNo;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
