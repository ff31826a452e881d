/*
 * Hands out one shared instance per payment channel. Each is created on first request and reused,
 * so state kept on an instance, such as the WeChat API handle, lives for the rest of the process.
 */
package shop.pay;

public class PaymentChannels {

    private static PaymentChannel alipayChannel;
    private static PaymentChannel weixinChannel;
    private static PaymentChannel huaweiChannel;

    /**
     * Created on the first call and returned on every later one; the instance is never replaced.
     */
    public static PaymentChannel getAlipayChannel() {
        if (alipayChannel == null) {
            alipayChannel = new AlipayPayment();
        }
        return alipayChannel;
    }

    public static PaymentChannel getWeixinChannel() {
        if (weixinChannel == null) {
            weixinChannel = new WeixinPayment();
        }
        return weixinChannel;
    }

    public static PaymentChannel getHuaweiChannel() {
        if (huaweiChannel == null) {
            huaweiChannel = new HuaweiPayment();
        }
        return huaweiChannel;
    }
}
