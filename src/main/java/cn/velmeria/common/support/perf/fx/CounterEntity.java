/*
 * Gives every SmartCounter operation except reset and getValues a default that throws
 * UnsupportedOperationException naming the concrete class and the method. A subclass overrides
 * only the operations it supports.
 */
package cn.velmeria.common.support.perf.fx;

/**
 * 计数器基类: 子类不支持的操作抛出 UnsupportedOperationException.
 */
public abstract class CounterEntity implements SmartCounter {

    @Override
    public void increase() {
        // For example, a subclass Foo that does not override this throws with the message
        // "Foo.increase".
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".increase");
    }

    @Override
    public void increaseBy(long delta) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".increaseBy");
    }

    @Override
    public void increaseRatio(boolean isHit) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".increaseRatio");
    }

    @Override
    public Stopwatch begin() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + ".begin");
    }
}
