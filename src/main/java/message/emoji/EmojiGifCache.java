/*
 * Keeps GIF drawables in an LRU cache through soft references, so the garbage collector can still
 * reclaim them under memory pressure.
 */
package message.emoji;

import android.support.v4.util.LruCache;

import common.widget.emoji.bean.EmojiInfo;

import java.lang.ref.SoftReference;

import pl.droidsonroids.gif.GifDrawable;

public class EmojiGifCache {

    private LruCache<String, SoftReference<GifDrawable>> cache;

    public EmojiGifCache(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    public void put(EmojiInfo info, GifDrawable drawable) {
        SoftReference<GifDrawable> softReference = new SoftReference<>(drawable);
        // Keys by info.toString(), so get must receive that same string.
        cache.put(info.toString(), softReference);
    }

    public GifDrawable get(String path) {
        GifDrawable gifDrawable = null;
        // A present entry still yields null once its reference is cleared.
        if (cache.get(path) != null) {
            gifDrawable = cache.get(path).get();
        }
        return gifDrawable;
    }
}
