/*
 * Stores values in a fixed array under the object lock; the returned sequence number identifies an
 * entry, and seq2idx maps it back to its slot.
 */
package cn.velmeria.common.support.transmgr;

/**
 * 固定容量的会话池. 每次加入分配一个递增的序列号, 序列号对容量取模即为槽位;
 * 槽位被占用时顺延到下一个序列号, 池满时加入失败.
 */
public class SessionPool<T> {

    private final Object[] slots;
    private int nextSeq;

    public SessionPool(int capacity) {
        slots = new Object[Math.max(capacity, 1)];
    }

    /**
     * @return 分配的序列号, 池满时为 -1
     */
    public synchronized int add(T value) {
        for (int i = 0; i < slots.length; i++) {
            int seq = nextSeq;
            // The sequence restarts at 0 after Integer.MAX_VALUE, so it never goes negative and
            // seq % length stays a valid index.
            nextSeq = nextSeq == Integer.MAX_VALUE ? 0 : nextSeq + 1;
            // With capacity 4 and nextSeq 5, slot 1 is tried first, then 2, 3 and 0; if all four
            // are taken, add returns -1.
            int idx = seq2idx(seq);
            if (slots[idx] == null) {
                slots[idx] = value;
                return seq;
            }
        }
        return -1;
    }

    public int seq2idx(int seq) {
        return seq % slots.length;
    }

    @SuppressWarnings("unchecked")
    public synchronized T valueAtIdx(int idx) {
        return idx < 0 || idx >= slots.length ? null : (T) slots[idx];
    }

    /**
     * 槽位中仍是 expected 时清空它.
     *
     * @return 是否清空
     */
    public synchronized boolean removeByIdx(int idx, T expected) {
        // Compares by reference, so a slot already reused by a newer value is left alone.
        if (idx < 0 || idx >= slots.length || slots[idx] != expected) {
            return false;
        }
        slots[idx] = null;
        return true;
    }
}
