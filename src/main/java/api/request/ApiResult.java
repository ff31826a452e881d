/*
 * Holds a payload with a success flag; the constructor sets only data, so success stays false
 * until setSuccess runs.
 */
package api.request;

public class ApiResult<T> {

    private T data;
    private boolean success;

    public ApiResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
