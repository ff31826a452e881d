/*
 * Callback for one file transfer: start, completion with a URL, error code, and local and remote
 * path queries.
 */
package message.manager;

public interface FileTransferCallback {
    void onStart(String filePath);

    void onComplete(String filePath, String url);

    void onError(String filePath, String url, int code);

    String getLocalPath(String filePath);

    String getRemotePath(String filePath);
}
