/*
 * Pairs with Source.subscribe; the Disposable from onSubscribe lets the receiver cancel before the
 * result arrives.
 */
package galsatra;

import rx.core.disposables.Disposable;

/**
 * Receives a Disposable for cancelling, then exactly one value or one error.
 */
public interface SingleObserver<T> {
    void onSubscribe(Disposable d);

    void onSuccess(T value);

    void onError(Throwable e);
}
