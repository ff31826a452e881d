/*
 * Mutable holder that an asynchronous request fills in and passes to its callback: a success flag,
 * typed data, an untyped extra value, and open and complete flags. The no-argument constructor
 * leaves success, open and complete false and data and extra null, while the other constructor
 * sets only success.
 */
package api.request;

public class ApiResult2<T> {
    private boolean success;
    private T data;
    private Object extra;
    private boolean open;
    private boolean complete;

    public ApiResult2() {
    }

    public ApiResult2(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

}
