/*
 * Delivers one value of type T to the caller's code.
 */
package common.header;

public interface ValueCallback<T> {
    void call(T value);
}
