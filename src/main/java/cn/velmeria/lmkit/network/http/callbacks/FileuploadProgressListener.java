package cn.velmeria.lmkit.network.http.callbacks;

/**
 * 文件上传进度监听
 */
public interface FileuploadProgressListener {

    /**
     * 文件上传进度监听
     */
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
