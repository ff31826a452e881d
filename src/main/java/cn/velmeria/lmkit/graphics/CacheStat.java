/*
 * Read-only holder for image-cache statistics. Only getters appear here, and each counter is a
 * long that starts at 0.
 */
package cn.velmeria.lmkit.graphics;

/**
 * 图片缓存统计: 请求数, 一级 (内存) 与二级 (磁盘) 命中数, 容量 (KB), 键数与淘汰数.
 */
public class CacheStat {

    private long allRequests;
    private long cache1Hits;
    private long cache2Hits;
    /**
     * maxSize and usedSize share one unit, so usedSize divided by maxSize gives the fill ratio.
     */
    private long maxSize;
    private long usedSize;
    private long totalKeys;
    private long evictionCount;

    public long getAllRequests() {
        return allRequests;
    }

    public long getCache1Hits() {
        return cache1Hits;
    }

    public long getCache2Hits() {
        return cache2Hits;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public long getTotalKeys() {
        return totalKeys;
    }

    public long getEvictionCount() {
        return evictionCount;
    }
}
