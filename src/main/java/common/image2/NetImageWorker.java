/*
 * Image worker that downloads bitmaps over HTTP and caches them in memory and on disk. It supplies
 * the base worker with its cache, the app's resources and a bounded thread pool, and loads each
 * ImagePath by fetching its web URL. Download errors give a null bitmap instead of an exception.
 */
package common.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageWorker;
import cn.velmeria.lmkit.graphics.cache.ImageCache;
import cn.velmeria.lmkit.network.http.Http;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetImageWorker extends ImageWorker {

    /**
     * Static, so all instances share one counter: thread names run #1, #2, and so on across every
     * pool.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetImageWorker (CachedThreadPool) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    protected Bitmap loadBitmap(Object key) {
        return downloadBitmap((ImagePath) key);
    }

    public NetImageWorker() {
        init();
    }

    @Override
    protected ImageCache<ImagePath> initCache() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
        params.diskCacheEnabled = true;
        params.memCacheEnabled = true;
        params.memCacheSize = 2048;
        return new ImageCache<>(params, new ImageMemCache(), new ImageDiskCache());
    }

    @Override
    protected Resources initResources() {
        return AppUtils.getContext().getResources();
    }

    @Override
    protected Executor initExecutor() {
        // Five fixed threads and a queue of 15; once both are full, DiscardOldestPolicy drops the
        // oldest queued load in favour of the new one. The 60-second keep-alive has no effect
        // because the core and maximum sizes are equal.
        return new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(15), threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 加载图片
     *
     * @param imagePath 图片路径
     * @return bitmap 图片
     */
    protected Bitmap downloadBitmap(ImagePath imagePath) {
        String url = imagePath.getWebPath();
        imagePath.toString();
        // A null or empty URL skips the network and returns null, the same as a failed download.
        if (!TextUtils.isEmpty(url)) {
            try {
                return Http.getBitmap(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
