package com.torvedor.imageeditelib.edit.callback;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图片编辑界面的结果回调.
 */
public interface EditCallback {

    void onSaved(List<Bitmap> bitmaps);

    void onBitmapsUpdated(List<Bitmap> bitmaps);

    void onPathReceived(String path);

    void onCanceled();
}
