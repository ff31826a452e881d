/*
 * Callback contract for one-shot work: completion, a single success value, or an error.
 */
package galsatra;

public interface CompletionObserver<T> {
    void onComplete();

    void onSuccess(T value);

    void onError(Throwable error);
}
