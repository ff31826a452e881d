/*
 * Callback through which an edit session reports its outcome: cancelled, failed with a message, or
 * finished with the edited bitmaps.
 */
package com.torvedor.imageeditelib.core.callback;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 编辑结果回调.
 */
public interface EditCallback {

    void onCancel();

    void onError(String message);

    /**
     * 不写文件时, 编辑后的位图.
     */
    void onBitmaps(List<Bitmap> bitmaps);

    /**
     * 已写入各图片的存储路径.
     */
    void onSaved(List<Bitmap> bitmaps);
}
