/*
 * A blocking queue whose add, when the queue is full, discards the oldest element to keep the
 * newest instead of throwing.
 */
package cn.velmeria.lmkit.model;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

public class LimitMessageQueue<T> extends LinkedBlockingQueue<T> {
    public LimitMessageQueue() {
        super();
    }

    public LimitMessageQueue(int max) {
        super(max);
    }

    public LimitMessageQueue(Collection<? extends T> c) {
        super(c);
    }

    @Override
    public boolean add(T t) {
        // When full, poll removes the head to make room. The second offer returns false if another
        // thread takes that slot first.
        if (!offer(t)) {
            poll();
            return offer(t);
        }
        return true;
    }
}
