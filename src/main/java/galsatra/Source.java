/*
 * Implemented by Output; subscribe takes the observer that receives the result.
 */
package galsatra;

/**
 * Something that delivers values of T to a SingleObserver.
 */
public interface Source<T> {
    void subscribe(SingleObserver<? super T> observer);
}
