/*
 * Loads a local image file as a Bitmap through one shared ImageFileWorker. The result callback
 * travels inside an ImageOptions, and no target view is passed, so only the callback receives the
 * bitmap.
 */
package cn.velmeria.lmkit.graphics.imagefile;

import android.graphics.Bitmap;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;

/**
 * 读取本地图片文件, 经 {@link ImageFileWorker} 缓存.
 */
public class ImageFileManager {

    private static ImageFileWorker sWorker;

    /**
     * Synchronized so that concurrent first calls create only one worker.
     */
    private static synchronized ImageFileWorker getWorker() {
        if (sWorker == null) {
            sWorker = new ImageFileWorker();
        }
        return sWorker;
    }

    /**
     * 异步取得文件的位图, 在主线程回调; 读取失败时结果为 null.
     */
    public static void getImageBitmap(String filePath, Callback<Bitmap> callback) {
        ImageOptions options = new ImageOptions.Builder()
                .isIgnoreImageView(true)
                .onLoadEndCallback(callback)
                .build();
        getWorker().loadImage(filePath, null, options);
    }
}
