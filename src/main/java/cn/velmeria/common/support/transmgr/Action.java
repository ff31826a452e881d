/*
 * Single-method callback that receives one result of type T.
 */
package cn.velmeria.common.support.transmgr;

/**
 * 带一个参数的回调.
 */
public interface Action<T> {

    void run(T result);
}
