package cn.velmeria.common.torvedor.base.model;

/**
 * 异步请求回调.
 *
 * @param <T> 结果类型
 */
public interface Callback<T> {

    /**
     * 请求完成.
     *
     * @param requestId 请求 id
     * @param state     结果码, 0 为成功
     * @param result    结果
     */
    void onCallback(int requestId, int state, T result);

    /**
     * 请求超时.
     *
     * @param requestId 请求 id
     */
    default void onTimeout(int requestId) {
    }
}
