/*
 * Receives a file path with one integer code as progress.
 */
package message.manager;

public interface ProgressListener {
    void onProgress(String filePath, int code);
}
