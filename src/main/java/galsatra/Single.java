/*
 * Base for a source of one value. Subclasses implement subscribeActual, and every subscription
 * goes through subscribe, which checks the observer, applies the RxJavaPlugins.onSubscribe hook
 * and normalizes failures. blockingGet builds on subscribe with a BlockingSingleObserver and
 * returns the value it holds.
 */
package galsatra;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import rx.core.internal.observers.BlockingSingleObserver;
import rx.core.plugins.RxJavaPlugins;

public abstract class Single<T> {

    public final T blockingGet() {
        BlockingSingleObserver<T> blockingSingleObserver = new BlockingSingleObserver<T>();
        subscribe(blockingSingleObserver);
        return blockingSingleObserver.getValue();
    }

    protected abstract void subscribeActual(SingleObserver<? super T> observer);
    public final void subscribe(SingleObserver<? super T> subscriber) {
        ObjectHelper.requireNonNull(subscriber, "subscriber is null");

        // The hook may replace the observer, so the result is null-checked a second time.
        subscriber = RxJavaPlugins.onSubscribe(this, subscriber);

        ObjectHelper.requireNonNull(subscriber,
                "The RxJavaPlugins.onSubscribe hook returned a null SingleObserver. Please check the handler provided to RxJavaPlugins.setOnSingleSubscribe for invalid null returns. Further reading: https://github.com/ReactiveX/RxJava/wiki/Plugins");

        // A NullPointerException is rethrown unchanged. throwIfFatal rethrows fatal errors, and
        // any other throwable becomes the cause of a new NullPointerException, so a failure here
        // surfaces only as a NullPointerException or a fatal error.
        try {
            subscribeActual(subscriber);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }

}
