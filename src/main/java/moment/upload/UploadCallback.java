/*
 * Receives a batch's overall percent, each attachment result, and completion or error.
 */
package moment.upload;

/**
 * 上传动态的过程回调
 */
public interface UploadCallback {

    void onProgress(String transaction, int progress);

    <T> void onResult(String attachName, T result);

    void onAllDone();

    void onError();

}
