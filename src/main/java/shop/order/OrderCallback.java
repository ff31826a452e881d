/*
 * A single-method listener that is handed an OrderItem once an order is available.
 */
package shop.order;

public interface OrderCallback {

    void onOrder(OrderItem orderItem);
}
