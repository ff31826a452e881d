/*
 * Loads images asynchronously for a key of any type T, trying the in-memory cache, then the disk
 * cache, then the subclass's loadBitmap, and shows the result on a RecyclingImageView. A memory
 * hit is shown and reported at once on the calling thread. Otherwise a task runs on the executor,
 * or on a new thread when none is set, and the result is posted back to the main looper.
 * Subclasses supply the cache, resources and executor, and init() must run before loadImage.
 * Completion is reported through the optional ImageOptions listeners in both paths.
 */
package cn.velmeria.lmkit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.cache.ImageCache;

/**
 * 异步加载图片: 依次查内存缓存, 磁盘缓存, 最后由子类 {@link #loadBitmap} 取得, 结果放入缓存并显示到 View.
 * View 的 tag 记录它当前要显示的 key, 加载完成时 tag 已变则不再设置.
 */
public abstract class ImageWorker<T> {

    /**
     * Bound to the main looper so that view updates and end callbacks from background tasks always
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache<T> cache;
    private Resources resources;
    private Executor executor;

    protected abstract ImageCache<T> initCache();

    protected abstract Resources initResources();

    protected abstract Executor initExecutor();

    /**
     * 在工作线程中取得图片, 取不到时返回 null.
     */
    protected abstract Bitmap loadBitmap(T key);

    /**
     * Until this runs, cache and executor are null, so loadImage skips every cache step and starts
     * a new thread for each load.
     */
    protected void init() {
        cache = initCache();
        resources = initResources();
        executor = initExecutor();
    }

    public ImageCache<T> getCache() {
        return cache;
    }

    /**
     * @param view    显示图片的 View, 只要结果时可为 null
     * @param options 占位图与回调, 可为 null
     */
    public void loadImage(final T key, final RecyclingImageView view, final ImageOptions options) {
        // With bindView false the view is never tagged or changed and only the end callbacks fire,
        // so a null view or an ignoreImageView option just fetches the bitmap.
        final boolean bindView = view != null && (options == null || !options.isIgnoreImageView());
        // A memory hit needs no thread, so the view gets the image and the callbacks fire before
        // loadImage returns.
        Bitmap memory = cache == null ? null : cache.getFromMemory(key);
        if (memory != null) {
            if (bindView) {
                view.setTag(key);
                view.setImageBitmap(memory);
            }
            notifyEnd(options, memory);
            return;
        }
        if (bindView) {
            // The key is tagged before the task starts so the posted result can check whether the
            // view was rebound to another key in the meantime.
            view.setTag(key);
            // A loading resource id of 0 means none, so the view keeps whatever it showed before.
            if (options != null && options.getImageResOnLoading() != 0) {
                view.setImageResource(options.getImageResOnLoading());
            }
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so disk reads and loadBitmap never block the main
                // thread.
                Bitmap bitmap = cache == null ? null : cache.getFromDisk(key);
                if (bitmap == null) {
                    bitmap = loadBitmap(key);
                }
                if (bitmap != null && cache != null) {
                    // add puts the bitmap in memory and writes it to disk only when the disk cache
                    // lacks the key, so a disk hit is promoted to memory without being rewritten.
                    cache.add(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a later loadImage retagged the view, this stale result is not shown,
                        // but notifyEnd below still reports it.
                        if (bindView && key.equals(view.getTag())) {
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else if (options != null && options.getImageResOnFail() != 0) {
                                view.setImageResource(options.getImageResOnFail());
                            }
                        }
                        notifyEnd(options, result);
                    }
                });
            }
        };
        if (executor != null) {
            executor.execute(task);
        } else {
            // Each call without an executor gets its own thread, so nothing limits how many loads
            // run at once.
            new Thread(task, "ImageWorker").start();
        }
    }

    private void notifyEnd(ImageOptions options, Bitmap bitmap) {
        if (options == null) {
            return;
        }
        // The status is 0 with the bitmap's size when a bitmap was found, and -1 with 0 x 0 when
        // it was not.
        if (options.onLoadEnd() != null) {
            options.onLoadEnd().onLoadEnd(bitmap != null ? 0 : -1,
                    bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
        }
        Callback<Bitmap> callback = options.getOnLoadEndCallback();
        if (callback != null) {
            // The first argument is always 0, and the second is 0 or -1 as in onLoadEnd.
            callback.onCallback(0, bitmap != null ? 0 : -1, bitmap);
        }
    }

    public Resources getResources() {
        return resources;
    }
}
