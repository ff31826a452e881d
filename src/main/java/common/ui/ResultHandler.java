/*
 * Single-method callback that receives one value of type T.
 */
package common.ui;

interface ResultHandler<T> {

    void handle(T value);
}
