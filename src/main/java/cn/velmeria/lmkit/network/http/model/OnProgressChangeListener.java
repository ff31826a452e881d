package cn.velmeria.lmkit.network.http.model;

/**
 * 传输进度回调.
 */
public interface OnProgressChangeListener {

    /**
     * @param current 已传输的字节数
     * @param total   总字节数, 未知时为 -1
     */
    void onProgressChanged(long current, long total);
}
