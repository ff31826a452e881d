/*
 * Hooks for one file upload: start, progress, success with URL, finish and failure;
 * VoiceUploadThread calls them.
 */
package message.manager;

public interface UploadListener {
    void onStart(String filePath);

    void onProgress(String filePath, int code);

    void onSuccess(String filePath, int code, String url);

    void onFinish(String filePath, int code, boolean isSuccess);

    void onFailure(String filePath);
}
