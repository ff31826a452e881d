/*
 * Passes one string result back to the caller.
 */
package message.manager;

public interface ResultCallback {
    void onResult(String data);
}
