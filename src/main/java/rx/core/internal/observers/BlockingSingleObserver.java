/*
 * Turns one asynchronous result into a blocking call. The observer is itself a CountDownLatch of
 * one: onSuccess or onError stores the outcome and counts down. getValue waits for that count,
 * then returns the value or throws the error.
 */
package rx.core.internal.observers;

import java.util.concurrent.CountDownLatch;

import galsatra.SingleObserver;
import rx.core.disposables.Disposable;

/**
 * Waits for the single value or error; getValue blocks until one arrives and rethrows an error.
 */
public final class BlockingSingleObserver<T> extends CountDownLatch implements SingleObserver<T> {

    private T value;
    private Throwable error;
    private Disposable upstream;

    public BlockingSingleObserver() {
        super(1);
    }

    @Override
    public void onSubscribe(Disposable d) {
        upstream = d;
    }

    @Override
    public void onSuccess(T value) {
        this.value = value;
        countDown();
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        countDown();
    }

    public T getValue() {
        // Once the count is 0, the value or error stored before countDown is visible to this
        // thread.
        if (getCount() != 0) {
            try {
                await();
            } catch (InterruptedException e) {
                // On interrupt, the upstream is disposed if onSubscribe supplied one, and the
                // interrupt is thrown as a RuntimeException.
                if (upstream != null) {
                    upstream.dispose();
                }
                throw new RuntimeException(e);
            }
        }
        if (error != null) {
            // An unchecked error is rethrown as it is; a checked one is wrapped.
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
        return value;
    }
}
