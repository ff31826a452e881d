/*
 * Groups callbacks by key so that one request can serve every caller waiting on the same result.
 * add opens a list and records its start time, and later adds for the same key append to that
 * list. contains treats a key as pending only while its start time is younger than the timeout.
 * remove hands back the queued callbacks and clears both maps, so the next add starts over. All
 * three methods synchronize on the instance, so the time map and the callback map always change
 * together.
 */
package cn.velmeria.lmkit.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 key 暂存等待同一结果的回调, 使同一请求只发一次. 超过有效期的等待视为已失效.
 */
public class CallbackCache<K, V> {

    /**
     * 结果回调.
     */
    public interface Callback<V> {
        void onCallback(boolean success, V result);
    }

    private final long mTimeoutMs;
    private final Map<K, Long> mTimes = new HashMap<>();
    private final Map<K, List<Callback<V>>> mCallbacks = new HashMap<>();

    /**
     * @param timeoutMs 等待的有效期 (毫秒)
     */
    public CallbackCache(long timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    /**
     * @return 是否有该 key 仍在有效期内的等待
     */
    public synchronized boolean contains(K key) {
        Long time = mTimes.get(key);
        return time != null && System.currentTimeMillis() - time < mTimeoutMs;
    }

    public synchronized void add(K key, Callback<V> callback) {
        List<Callback<V>> list = mCallbacks.get(key);
        // A missing or expired entry gets a new empty list and a fresh start time, and any
        // callbacks still queued under the expired entry are dropped from the map. Example: with a
        // timeout of 5000, an add at t=0 and another at t=6000 leave only the second caller's
        // list.
        if (list == null || !contains(key)) {
            list = new ArrayList<>();
            mCallbacks.put(key, list);
            mTimes.put(key, System.currentTimeMillis());
        }
        // A null callback still opens or refreshes the wait, so a caller can mark a key as pending
        // without queuing anything.
        if (callback != null) {
            list.add(callback);
        }
    }

    /**
     * @return 该 key 的全部回调, 没有时为 null
     */
    public synchronized List<Callback<V>> remove(K key) {
        mTimes.remove(key);
        return mCallbacks.remove(key);
    }
}
