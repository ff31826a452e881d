/*
 * Receives the transcoder result: 0 or 5 on success, and -1 or any other code on error.
 */
package common.video;

public interface CompressListener {

    void onSuccess(int result);

    void onError(int result);
}
