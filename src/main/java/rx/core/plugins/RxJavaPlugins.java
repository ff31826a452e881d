/*
 * Static pass-through hooks. onSubscribe returns the observer and onSchedule returns the runnable,
 * unchanged.
 */
package rx.core.plugins;

import galsatra.Single;
import galsatra.SingleObserver;

/**
 * Hook points for subscriptions and scheduled tasks. With no hooks installed each call returns
 * its argument unchanged.
 */
public final class RxJavaPlugins {

    /**
     * Private, so this static holder is never instantiated.
     */
    private RxJavaPlugins() {
    }

    public static <T> SingleObserver<? super T> onSubscribe(Single<T> source, SingleObserver<? super T> observer) {
        return observer;
    }

    public static Runnable onSchedule(Runnable run) {
        // A null task fails here with a named message.
        if (run == null) {
            throw new NullPointerException("run is null");
        }
        return run;
    }
}
