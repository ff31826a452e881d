/*
 * Callbacks a share sender uses to report a result, a failure or a cancellation.
 */
package share;

public interface ShareListener {
    void onShareResult(int shareType, int errCode, Object response);


    void onShareFailed();

    void onShareCancelled();
}
