/*
 * Receives the result of a decoded-image fetch for a url: success with the bitmap, cancellation,
 * or failure with its cause.
 */
package cn.velmeria.lmkit.graphics.fresco;

/**
 * 图片预取结果回调.
 */
public interface FrescoBitmapCallback {

    /**
     * @param bitmap 解码得到的位图
     */
    void onSuccess(String url, Object bitmap);

    void onCancel(String url);

    void onFailure(String url, Throwable cause);
}
