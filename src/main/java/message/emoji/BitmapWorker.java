/*
 * Bitmap loader keyed by strings whose caches are set by the constructor flag. With true, it keeps
 * a memory cache plus a disk cache whose files carry the "_s" suffix. With false, it keeps only
 * the disk cache. Loading runs on the executor of AvatarThreadPool. loadBitmap delegates to
 * decodeBitmap, which is protected and returns null in this class.
 */
package message.emoji;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageWorker;
import cn.velmeria.lmkit.graphics.cache.ImageCache;

import common.thread.AvatarThreadPool;

import java.util.concurrent.Executor;

public class BitmapWorker extends ImageWorker<String> {

    private static final String TAG = "e";
    private boolean cacheToMemory;

    @Override
    protected Bitmap loadBitmap(String key) {
        return decodeBitmap(key);
    }

    public BitmapWorker(boolean cacheToMemory) {
        this.cacheToMemory = cacheToMemory;
        // The flag is assigned before init() so that any init hook reached from it reads the
        // chosen mode.
        init();
    }

    @Override
    protected ImageCache<String> initCache() {
        ImageCache<String> cache;
        // The same flag also becomes DiskBitmapCache's thumbnail switch, so memory-backed workers
        // store files as name + "_s".
        if (cacheToMemory) {
            ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
            params.diskCacheEnabled = true;
            params.memCacheEnabled = true;
            params.memCacheSize = 1024;
            cache = new ImageCache<>(params, new MemBitmapCache(), new DiskBitmapCache(cacheToMemory));
        } else {
            ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
            params.diskCacheEnabled = true;
            // A null memory cache means this worker keeps bitmaps only on disk.
            cache = new ImageCache<>(params, null, new DiskBitmapCache(cacheToMemory));
        }
        return cache;
    }

    @Override
    protected Resources initResources() {
        return AppUtils.getContext().getResources();
    }

    @Override
    protected Executor initExecutor() {
        // Decoding shares the avatar thread pool rather than having its own.
        Executor executor = Dispatcher.getThreadPool(AvatarThreadPool.class).getExecutor();
        return executor;
    }

    protected Bitmap decodeBitmap(String key) {
        Bitmap bitmap = null;
        return bitmap;
    }
}
