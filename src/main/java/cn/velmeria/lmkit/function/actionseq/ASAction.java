/*
 * An asynchronous step that takes a parameter and reports through an ASCallback. then composes two
 * steps into a new action without changing either one, and start runs an action with a null
 * parameter.
 */
package cn.velmeria.lmkit.function.actionseq;

/**
 * 一个异步动作: 接收参数 P, 完成时以结果 R 回调. 可用 {@link #then(ASAction)} 串成序列,
 * 前一个动作的结果作为后一个动作的参数, 任一动作出错则整个序列以该错误结束.
 */
public abstract class ASAction<P, R> {

    public abstract void run(ASCallback<R> callback, P param);

    /**
     * @return 先执行本动作, 完成后再执行 next 的动作
     */
    public <N> ASAction<P, N> then(final ASAction<? super R, N> next) {
        final ASAction<P, R> first = this;
        // Each call to run on the composed action runs first again, so the composed action can be
        // reused. Nothing here changes threads: next runs on whichever thread first calls
        // onComplete.
        return new ASAction<P, N>() {
            @Override
            public void run(final ASCallback<N> callback, P param) {
                first.run(new ASCallback<R>() {
                    @Override
                    public void onComplete(R data) {
                        // next gets the caller's callback directly, so its result or error becomes
                        // the outcome of the whole chain.
                        next.run(callback, data);
                    }

                    @Override
                    public void onError(Object error) {
                        // On error, next is skipped and the error passes straight through.
                        callback.onError(error);
                    }
                }, param);
            }
        };
    }

    /**
     * 以 null 参数开始执行.
     */
    public void start(ASCallback<R> callback) {
        run(callback, null);
    }
}
