/*
 * Callback that takes three typed values and returns a boolean outcome.
 */
package common.ui;

/**
 * 返回三个结果的Handler
 */
interface TripleHandler<T1, T2, T3> {

    boolean handle(T1 first, T2 second, T3 third);
}
