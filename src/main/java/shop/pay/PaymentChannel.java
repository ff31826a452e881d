/*
 * The common entry point of every payment channel: start a payment for an item from an activity.
 */
package shop.pay;

import common.ui.BaseActivity;

import shop.order.OrderItem;

public interface PaymentChannel {

    void pay(BaseActivity activity, OrderItem orderItem);
}
