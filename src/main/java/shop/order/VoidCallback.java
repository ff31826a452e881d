/*
 * A listener with no arguments, called when an operation finishes.
 */
package shop.order;

public interface VoidCallback {
    void onDone();
}
