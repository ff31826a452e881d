/*
 * Keeps a pair of totals for each request type, {count, traffic}, in a static SparseArray; add and
 * getValues share the class lock.
 */
package cn.velmeria.common.support.perf;

import android.util.SparseArray;

/**
 * 按请求类型统计 http 请求次数与流量.
 */
public class HttpCounter {

    private static final SparseArray<long[]> sCounters = new SparseArray<>();

    /**
     * 记录一次请求, 流量按响应文本长度计.
     *
     * @param opType   请求类型
     * @param response 响应内容, 可为 null
     */
    public static void increase(int opType, Object response) {
        // Traffic here is the character length of the response's text form, not encoded bytes. A
        // null response counts as one request with zero traffic.
        add(opType, response == null ? 0 : String.valueOf(response).length());
    }

    /**
     * 记录一次文件传输.
     *
     * @param bytes 文件字节数
     */
    public static void increaseFile(int opType, long bytes) {
        add(opType, bytes);
    }

    private static synchronized void add(int opType, long bytes) {
        long[] counter = sCounters.get(opType);
        if (counter == null) {
            counter = new long[2];
            sCounters.put(opType, counter);
        }
        counter[0]++;
        counter[1] += bytes;
    }

    /**
     * @return {请求次数, 字节数}
     */
    public static synchronized long[] getValues(int opType) {
        long[] counter = sCounters.get(opType);
        // Returns a copy so callers cannot alter the totals; a type never seen gives {0, 0}.
        return counter == null ? new long[2] : counter.clone();
    }
}
