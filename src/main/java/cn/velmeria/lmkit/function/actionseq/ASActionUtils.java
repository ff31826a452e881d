/*
 * Builds action sequences: one overload returns a single action unchanged, and the other folds a
 * list into one chained action with ASAction.then.
 */
package cn.velmeria.lmkit.function.actionseq;

import java.util.List;

/**
 * 构造动作序列.
 */
public class ASActionUtils {

    public static <P, R> ASAction<P, R> asSeq(ASAction<P, R> action) {
        return action;
    }

    /**
     * @return 依次执行列表中各动作的序列, 列表为空时立即完成
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ASAction<Object, Object> asSeq(List<? extends ASAction> actions) {
        // The seed action completes with its own parameter unchanged, so an empty list completes
        // right away with the start parameter, which is null when start is used.
        ASAction<Object, Object> seq = new ASAction<Object, Object>() {
            @Override
            public void run(ASCallback<Object> callback, Object param) {
                callback.onComplete(param);
            }
        };
        for (ASAction action : actions) {
            // Folds left to right, so list order is execution order. The raw cast means type
            // mismatches between steps are not checked at compile time.
            seq = seq.then((ASAction<Object, Object>) action);
        }
        return seq;
    }
}
