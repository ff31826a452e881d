/*
 * Holds decoded bitmaps in an android.util.LruCache whose capacity is counted in bytes. When a put
 * goes over the limit, the least recently used entries are evicted. Every method is synchronized,
 * so worker threads and the main thread can share one instance.
 */
package cn.velmeria.lmkit.graphics.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的位图 LRU 缓存, 容量按位图字节数计.
 */
public class MemLruCache<T> {

    private static final int DEFAULT_MAX_SIZE = 4 * 1024 * 1024;

    private LruCache<T, Bitmap> cache = create(DEFAULT_MAX_SIZE);

    private static <T> LruCache<T, Bitmap> create(int maxSize) {
        // LruCache rejects a max size of 0 or below, so the limit is raised to at least 1.
        return new LruCache<T, Bitmap>(Math.max(maxSize, 1)) {
            @Override
            protected int sizeOf(T key, Bitmap value) {
                // Each entry counts its pixel bytes, so a 100x100 ARGB_8888 bitmap uses 40000 of
                // the limit.
                return value.getByteCount();
            }
        };
    }

    /**
     * @param maxSize 容量 (字节)
     */
    public synchronized void init(int maxSize) {
        // Builds a new LruCache, so everything cached before the call is dropped.
        cache = create(maxSize);
    }

    public synchronized void add(T key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public synchronized Bitmap get(T key) {
        return key == null ? null : cache.get(key);
    }

    public synchronized void remove(T key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public synchronized void clear() {
        cache.evictAll();
    }
}
