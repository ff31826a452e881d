/*
 * A single method, dispose, with no argument or result.
 */
package rx.core.disposables;

/**
 * A resource or task that can be cancelled.
 */
public interface Disposable {
    void dispose();
}
