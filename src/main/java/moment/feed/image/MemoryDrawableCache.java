/*
 * Two-level in-memory drawable cache keyed by path. Strong entries live in an access-ordered map
 * capped at 30; evicted ones move to a static soft-reference map. A lookup that finds a live soft
 * entry moves it back into the strong map, and a cleared soft entry is dropped when it is looked
 * up.
 */
package moment.feed.image;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存管理器
 */

public class MemoryDrawableCache implements DrawableCache {

    /**
     * Static, so it is shared by every instance, while lruCache belongs to one instance.
     */
    private static final ConcurrentHashMap<String, SoftReference<Drawable>> softCache  = new ConcurrentHashMap<>(15);

    /**
     * The true flag orders entries by access, so the eldest is the least recently used; example:
     * adding a 31st entry moves that eldest entry into softCache and removes it here.
     */
    private HashMap<String, Drawable> lruCache = new LinkedHashMap<String, Drawable>(15, 0.75f, true){
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<String, Drawable> eldest) {
            if (size() > 30) {
                softCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                return true;
            }else {
                return false;
            }
        }
    };

    @Override
    public Drawable getDrawable(String file) {
        Drawable mBitmap;
        synchronized (lruCache) {
            mBitmap = lruCache.get(file);
            if (mBitmap != null) {
                lruCache.remove(file);
                lruCache.put(file, mBitmap);
                return mBitmap;
            }
        }
        // Read outside the lock; softCache is a ConcurrentHashMap.
        SoftReference<Drawable> bitmapRef = softCache.get(file);
        if (bitmapRef != null) {
            mBitmap = bitmapRef.get();
            if (mBitmap != null) {
                // Moves a surviving soft entry back into the strong map. This put is inside
                // the lock.
                synchronized (lruCache) {
                    lruCache.put(file, mBitmap);
                }
                softCache.remove(file);
                return mBitmap;
            } else {
                softCache.remove(file);
            }
        }
        return null;
    }

    @Override
    public void putDrawable(String file, Drawable ref) {
        // A null drawable is ignored, so it never replaces a cached entry.
        if (ref != null) {
            synchronized (lruCache) {
                lruCache.put(file, ref);
            }
        }
    }
}
