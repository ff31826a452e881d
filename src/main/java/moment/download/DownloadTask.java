/*
 * Mutable record of one download. The URL is fixed at construction, and the destination path, file
 * name, total size (-1 when unknown) and bytes written so far are all updated in place by the
 * manager as chunks arrive.
 */
package moment.download;

public class DownloadTask {

    private String url;

    private long downloadedBytes;

    private long totalBytes;

    private String localPath;

    private String fileName;

    /**
     * DownloadManager never sets this field; it stays 0 unless a caller uses setTimestamp.
     */
    private long timestamp;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
