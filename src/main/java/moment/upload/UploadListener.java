/*
 * Per-task reports of progress, success with a result, or failure.
 */
package moment.upload;

/**
 * 上传任务的执行情况监听器
 */
public interface UploadListener {

    void onProgress(String transaction, int progress);

    <T> void onResult(String transaction, T result);

    void onFailed(String transaction);

}
