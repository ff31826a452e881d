/*
 * Counts, per host and port, the requests that completed and those that threw IOException, and
 * keeps a small queue of failure snapshots ordered by count. intercept updates the counters after
 * each call. isNetworkErr reads the highest snapshot, compares it with that host's success count
 * and clears that host's counters, and resetStart wipes all state. The counters and queue are
 * static, so every client using this interceptor shares them, and updates, checks and resets all
 * hold the NetworkStat class lock.
 */
package cn.velmeria.lmkit.network.http;

import android.util.SparseArray;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络统计拦截器，按host:port统计请求的成功与失败次数
 */
public class NetworkStat implements Interceptor {
    /**
     * Number of snapshots the queue keeps after each trim.
     */
    private static final int MAX_HEAP_CAPACITY = 5; //最大请求统计量

    /**
     * SparseArray is not thread-safe and the interceptor runs on many OkHttp threads at once,
     * so access to the arrays is guarded by the NetworkStat class lock.
     */
    private final static SparseArray<AtomicInteger> sSuccessCounter;
    private final static SparseArray<AtomicInteger> sFailedCounter;
    private final static PriorityBlockingQueue<RequestResultCounter> sMaxHeapOfFailedRequest;

    static {
        sSuccessCounter = new SparseArray<>();
        sFailedCounter = new SparseArray<>();
        sMaxHeapOfFailedRequest = new PriorityBlockingQueue<>(MAX_HEAP_CAPACITY, new Comparator<RequestResultCounter>() {
            @Override
            public int compare(RequestResultCounter now, RequestResultCounter next) {
                // Reversed comparison puts the higher count first, so peek returns the snapshot
                // with the most failures.
                return next.getRequestCount() - now.getRequestCount();
            }
        });
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final HttpUrl url = request.url();
        try {
            // Any response, including an HTTP error status, counts as success; only an IOException
            // from the chain counts as failure, and it is rethrown unchanged.
            Response response = chain.proceed(request);
            increaseSuccess(getKey(url));
            return response;
        } catch (IOException e) {
            increaseFailed(getKey(url));
            throw e;
        }
    }

    private void increaseSuccess(int key) {
        synchronized (NetworkStat.class) {
            AtomicInteger successCounter = sSuccessCounter.get(key);
            if (successCounter == null) {
                successCounter = new AtomicInteger(0);
                sSuccessCounter.put(key, successCounter);
            }
            successCounter.incrementAndGet();
        }
    }

    private void increaseFailed(int key) {
        synchronized (NetworkStat.class) {
            increaseFailedLocked(key);
        }
    }

    private void increaseFailedLocked(int key) {
        AtomicInteger failedCounter = sFailedCounter.get(key);
        if (failedCounter == null) {
            failedCounter = new AtomicInteger(0);
            sFailedCounter.put(key, failedCounter);
        }

        // The count after this failure, recorded in the new snapshot.
        final int requestCount = failedCounter.incrementAndGet();

        // A new snapshot entry is added on every failure, so several entries for the same host
        // can coexist with older counts.
        sMaxHeapOfFailedRequest.add(new RequestResultCounter(key, requestCount));
        // An add raises the size to at most six, and one removal brings it back to five.
        if (sMaxHeapOfFailedRequest.size() > MAX_HEAP_CAPACITY) {    //超过堆最大容量，移除多出的元素
            Object[] array = sMaxHeapOfFailedRequest.toArray();
            // Removes whatever sits at index 5 of the snapshot array, whose order follows the
            // queue's internal layout.
            if (array.length > MAX_HEAP_CAPACITY && array[MAX_HEAP_CAPACITY] != null) {
                sMaxHeapOfFailedRequest.remove(array[MAX_HEAP_CAPACITY]);
            }
        }
    }

    /**
     * 获取Map所使用的key（host:port）的hash值
     */
    private int getKey(HttpUrl url) {
        // Key is the hash of "host:port"; for example host api.test on port 443 hashes the string
        // "api.test:443".
        return String.format("%s:%s", url.host(), url.port()).hashCode();
    }

    /**
     * 重置
     */
    public static synchronized void resetStart() {
        sSuccessCounter.clear();
        sFailedCounter.clear();
        sMaxHeapOfFailedRequest.clear();
    }

    /**
     * 是否网络异常
     */
    public static synchronized boolean isNetworkErr() {
        RequestResultCounter topCounter;
        while ((topCounter = sMaxHeapOfFailedRequest.peek()) != null) {
            final int failedCount = topCounter.getRequestCount();
            final int key = topCounter.getKey();
            // The head holds the highest count, so if it has 15 or fewer failures every entry
            // does, and nothing is changed.
            if (failedCount <= 15) {    //失败少于规定次数，认为不是网络异常
                return false;
            }
            // Example: a head with 20 failures and 5 successes clears that host and returns true;
            // with 30 successes it clears the host and moves on to the next entry.
            final int successCount = sSuccessCounter.get(key) != null ? sSuccessCounter.get(key).get() : 0;
            sSuccessCounter.remove(key);
            sFailedCounter.remove(key);
            // remove() uses equals on key and count, so this drops an entry matching the one
            // peeked.
            sMaxHeapOfFailedRequest.remove(topCounter);
            if (failedCount > successCount) {
                return true;
            } else if (sMaxHeapOfFailedRequest.size() <= 0) {
                return false;
            }
        }
        return false;
    }


    /**
     * Immutable snapshot of one host's failure count at the time it was recorded.
     */
    private final class RequestResultCounter {
        private final int key;
        private final int requestCount;

        public RequestResultCounter(int key, int requestCount) {
            this.key = key;
            this.requestCount = requestCount;
        }

        public int getKey() {
            return key;
        }

        public int getRequestCount() {
            return requestCount;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses key and count, so heap removal targets an entry for that host with
            // that count; hash uses key only.
            if (o instanceof RequestResultCounter) {
                return ((RequestResultCounter) o).key == this.key
                        && ((RequestResultCounter) o).requestCount == this.requestCount;
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Hashes on key only, which stays consistent with equals because equal snapshots
            // always share a key.
            return key;
        }
    }
}
