/*
 * Counts holders of a value: acquire adds one and returns the value, release subtracts one.
 */
package common.model;

public class RefCounted<T> {

    private T value;
    private int refCount;
    private boolean releaseOnZero;

    public RefCounted(T value) {
        this.value = value;
        this.refCount = 0;
        this.releaseOnZero = false;
    }

    public RefCounted(T value, boolean releaseOnZero) {
        this(value);
        this.releaseOnZero = releaseOnZero;
    }

    public T getValue() {
        return value;
    }

    public T acquire() {
        ++refCount;
        return value;
    }

    public boolean release() {
        // With releaseOnZero, a count of 0 or less nulls the value and returns true; for example,
        // after one acquire the first release does so.
        if (--refCount <= 0 && releaseOnZero) {
            value = null;
            return true;
        }
        return false;
    }
}
