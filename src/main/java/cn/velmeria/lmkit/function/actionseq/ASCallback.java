/*
 * Receives the single outcome of an ASAction: a result, or an error of any type.
 */
package cn.velmeria.lmkit.function.actionseq;

/**
 * 动作完成或出错的回调.
 */
public interface ASCallback<T> {

    void onComplete(T data);

    /**
     * 出错, 动作序列在此结束.
     */
    void onError(Object param);
}
