package api.request;

/**
 * Receives the result of a request once it finishes, whether it succeeded or failed.
 */
public interface CompletionCallback<T> {

    /**
     * 完成回调
     * @param result 回调数据
     */
    void onCompleted(ApiResult2<T> result);
}
