/*
 * Receives upload progress as bytes or as a percent, and is hidden once the upload responds.
 */
package message.manager.upload;

public interface UploadProgressListener {

    void updateProgress(long progress, long total);

    void updatePercent(int percent);

    void hide();

}
