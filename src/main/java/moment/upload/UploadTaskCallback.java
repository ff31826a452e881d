/*
 * Signals from the latch waiter: every count reached, or waiting interrupted.
 */
package moment.upload;

/**
 * 所有上传任务完成或出现异常是的回调
 */
public interface UploadTaskCallback {

    void onReady();

    void onInterrupted();

}
