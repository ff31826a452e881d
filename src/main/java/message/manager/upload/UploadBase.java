/*
 * Adapts AttachmentUploadTask to subclasses that drive their own flow. startUpload hands control
 * to checkAndUpload, and the subclass then calls the protected hooks in the order its flow needs.
 * The start hook fires the task's notifyStart, success and failure map to notifySuccess and
 * notifyFailure, and a finished file URL goes straight to the callback.
 */
package message.manager.upload;

/**
 * Base for uploads that run their own upload steps instead of the single file post: starting one
 * runs checkAndUpload, and the subclass reports start, success, failure and the finished file
 * through the hooks below, which reach the task callback.
 */
public abstract class UploadBase extends AttachmentUploadTask {

    /**
     * Checks the file and starts the upload when it can go.
     */
    public abstract void checkAndUpload();

    @Override
    public void startUpload() {
        checkAndUpload();
    }

    /**
     * notifyStart fires before the onUploadStarted hook receives the file path.
     */
    protected void beforeUpload() {
        notifyStart();
        onUploadStarted(getFilePath());
    }

    /**
     * Empty by default. Override it to react to the start with the file path.
     */
    protected void onUploadStarted(String filePath) {
    }

    protected void onUploadSuccess() {
        notifySuccess();
    }

    protected void onUploadFailed() {
        notifyFailure();
    }

    /**
     * Routes the URL through onResponse, so with the override below it reaches the callback
     * unchanged.
     */
    protected void onFileFinished(String fileUrl) {
        onResponse(fileUrl);
    }

    /**
     * The subclass has already reported the outcome, so the response is only handed on, not
     * parsed as a file post reply.
     */
    @Override
    protected void onResponse(String response) {
        // With no callback set, the response is dropped.
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
