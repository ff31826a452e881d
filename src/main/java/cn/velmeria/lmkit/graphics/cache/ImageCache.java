/*
 * Joins an optional memory cache and an optional disk cache behind one lookup and add API. The
 * params decide at construction which tier is kept and what size the memory tier gets. Reads go to
 * one tier at a time, and add writes to both.
 */
package cn.velmeria.lmkit.graphics.cache;

import android.graphics.Bitmap;

/**
 * 两级图片缓存: 内存 (可无) 和磁盘.
 */
public class ImageCache<T> {

    /**
     * 缓存参数. memCacheSize 以 KB 计.
     */
    public static class ImageCacheParams {
        public boolean memCacheEnabled;
        public boolean diskCacheEnabled;
        public int memCacheSize;
    }

    private final ImageCacheParams params;
    private final MemLruCache<T> memCache;
    private final AbstractDiskCache<T> diskCache;

    public ImageCache(ImageCacheParams params, MemLruCache<T> memCache, AbstractDiskCache<T> diskCache) {
        this.params = params;
        // A disabled tier is dropped at once, so every later call sees null and skips it even if a
        // cache object was passed in.
        this.memCache = params.memCacheEnabled ? memCache : null;
        this.diskCache = params.diskCacheEnabled ? diskCache : null;
        if (this.memCache != null && params.memCacheSize > 0) {
            // The KB figure becomes bytes, so a size of 8192 gives 8388608. A size of 0 or less
            // leaves the memory cache at its own default.
            this.memCache.init(params.memCacheSize * 1024);
        }
    }

    public MemLruCache<T> getMemCache() {
        return memCache;
    }

    public AbstractDiskCache<T> getDiskCache() {
        return diskCache;
    }

    public Bitmap getFromMemory(T key) {
        return memCache == null ? null : memCache.get(key);
    }

    public Bitmap getFromDisk(T key) {
        return diskCache == null ? null : diskCache.get(key);
    }

    /**
     * 放入内存缓存; 磁盘中还没有时也写入磁盘.
     */
    public void add(T key, Bitmap bitmap) {
        if (memCache != null) {
            memCache.add(key, bitmap);
        }
        // The disk is written only when the key is missing there, so an existing disk entry is
        // never replaced.
        if (diskCache != null && !diskCache.contains(key)) {
            diskCache.add(key, bitmap);
        }
    }
}
