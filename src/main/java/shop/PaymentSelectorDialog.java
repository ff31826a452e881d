/*
 * Holds only the nested listener interface; the outer class has no fields or methods.
 */
package shop;

/**
 * The payment selector of the coin shop. The shop opens no selector today (each build pays through
 * one channel); what remains is the listener through which a chosen payment type reaches the shop:
 * 1 WeChat, 2 Alipay, 3 Huawei.
 */
public class PaymentSelectorDialog {

    public interface PaymentSelectListener {
        /**
         * Receives the payment type code.
         */
        void onPaymentTypeChosen(int type);
    }
}
