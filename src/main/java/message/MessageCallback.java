/*
 * Declares a single callback with no arguments and no result, which implementers run when
 * notified.
 */
package message;

public interface MessageCallback {

    void  onCallback();
}
