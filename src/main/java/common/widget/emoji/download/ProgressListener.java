package common.widget.emoji.download;

/**
 * 下载进度监听
 */
public interface ProgressListener {

    /**
     * Called once before any progress.
     */
    void onStart();

    /**
     * 进度
     *
     * @param progress 进度百分比
     */
    void onProgress(int progress);

    /**
     * 下载完成
     */
    void onFinish();

}
