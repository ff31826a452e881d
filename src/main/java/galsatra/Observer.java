/*
 * Stream callbacks: subscription, items, then either completion or an error.
 */
package galsatra;

import rx.core.disposables.Disposable;

public interface Observer<T> {
    void onComplete();
    void onSubscribe(Disposable d);
    void onError(Throwable e);
    void onNext(T t);
}
