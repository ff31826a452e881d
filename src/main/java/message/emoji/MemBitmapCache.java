/*
 * Least-recently-used memory cache with string keys, used as BitmapWorker's memory layer.
 */
package message.emoji;

import cn.velmeria.lmkit.graphics.cache.MemLruCache;

public class MemBitmapCache extends MemLruCache<String>{
}
