/*
 * A listener called with a single success or failure flag when an operation ends.
 */
package shop.order;

public interface ResultCallback {
    void onResult(boolean success);
}
