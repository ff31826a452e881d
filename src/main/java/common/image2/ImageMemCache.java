/*
 * Memory LRU layer of the image cache, keyed by ImagePath.
 */
package common.image2;

import cn.velmeria.lmkit.graphics.cache.MemLruCache;

public class ImageMemCache extends MemLruCache<ImagePath> {

}
