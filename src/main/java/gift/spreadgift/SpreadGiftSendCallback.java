/*
 * Receives the result code of a spread gift send as an int.
 */
package gift.spreadgift;

public interface SpreadGiftSendCallback {
    void onSendResult(int result);
}
