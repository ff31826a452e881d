/*
 * Events an upload task reports: start, progress, raw response, success and failure.
 */
package message.manager.upload;

public interface TaskCallback {

    void onStart();

    void onResponse(String responseText);

    void onProgress(long sent, long total);

    void onSuccess();

    void onFailure();

}
