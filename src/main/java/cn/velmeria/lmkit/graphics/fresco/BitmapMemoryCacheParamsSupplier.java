/*
 * Supplies Fresco's bitmap memory cache limits, sizing the total cache from the per-app memory
 * class reported by ActivityManager. Each get() call recomputes that size through getMaxCacheSize,
 * logs it, and combines it with the fixed entry and eviction-queue limits declared above.
 */
package cn.velmeria.lmkit.graphics.fresco;

import android.app.ActivityManager;

import cn.velmeria.lmkit.debug.AppLogger;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * 自定义图片内存缓存策略
 */
public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    /**
     * 缓存项的最大数量
     */
    private static final int MAX_CACHE_ENTRIES = 256;

    /**
     * 缓存项的最大大小 (int最大值)
     */
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

    /**
     * 在一次驱逐中最大的缓存项数量
     */
    private static final int MAX_CACHE_EVICTION_ENTRIES = 32;

    /**
     * 要逐出的缓存项的最大大小 (int最大值)
     */
    private static final int MAX_CACHE_EVICTION_SIZE = Integer.MAX_VALUE;

    /**
     * Future注定要驱逐的条目的最大数量
     */
    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;

    /**
     * Future注定要驱逐的条目中的最大字节数 (int最大值)
     */
    private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;

    /**
     * Queried on every get(), so the memory class is read anew each time the parameters are
     * supplied.
     */
    private final ActivityManager mActivityManager;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {

        final int maxCacheSize = getMaxCacheSize();

        AppLogger.e("Fresco", "maxCacheSize(MB) = " + (maxCacheSize / (1024 * 1024)));

        return new MemoryCacheParams(
                // 内存缓存总大小到int最大值
                maxCacheSize,
                // 内存缓存最大条目数
                MAX_CACHE_ENTRIES,
                // 逐出队列最大大小(int最大值)
                MAX_EVICTION_QUEUE_SIZE,
                // 逐出队列最大条目数
                MAX_EVICTION_QUEUE_ENTRIES,
                // 要逐出的缓存项总大小(int最大值)
                MAX_CACHE_EVICTION_SIZE);
    }

    private int getMaxCacheSize() {
        // getMemoryClass reports megabytes, so the value is converted to bytes to match the byte
        // thresholds below.
        final int maxMemory =
                Math.min(mActivityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);

        AppLogger.e("Fresco", "maxMemory(MB) = " + (maxMemory / (1024 * 1024)));

        // Tiers by memory class: under 32 MB gives 4 MB, under 64 MB gives 6 MB.
        if (maxMemory < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            // 可用内存的八分之一，最多 32MB
            final int cacheMemorySize = maxMemory / 8;
            // For a 192 MB memory class an eighth is 24 MB; from 256 MB upward the eighth reaches
            // 32 MB and the cap holds it there.
            return Math.min(cacheMemorySize, 32 * 1024 * 1024);
        }
    }

}
