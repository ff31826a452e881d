/*
 * Serves as the base for message list entries. Subclasses supply title, content and type, and may
 * override getTime. The base keeps a count, a read flag and a sortTime copied from a LoadResult,
 * and a weakly held listener. compareWith puts items with the read flag set ahead of others. Among
 * those, items with a positive count lead, ordered by getTime, and the rest follow by sortTime.
 * Unflagged items are ordered by getTime alone, newest first.
 */
package message.list;

import java.lang.ref.WeakReference;

public abstract class MessageListItem implements Comparable {
    public interface Listener {
        void onChanged(MessageListItem item);
    }

    private int priority;
    private long time;
    private int count;
    private boolean read;
    private long sortTime;

    private WeakReference<Listener> owner;

    protected MessageListItem(int count) {
        this.count = count;
    }

    public int getPriority() {
        return priority;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public long getSortTime() {
        return sortTime;
    }

    public boolean isRead() {
        return read;
    }

    public void bindInfo(LoadResult result) {
        if (result != null) {
            read = result.isFlag();
            sortTime = result.getTime();
        }
    }


    public void setListener(Listener l) {
        // Replaces the WeakReference only when none exists or it points to a different listener.
        // Because it is held weakly, the listener may be collected, after which notifyChanged does
        // nothing.
        if (this.owner == null || this.owner.get() != l) {
            this.owner = new WeakReference<>(l);
        }
    }

    void notifyChanged() {
        if (owner != null && owner.get() != null) {
            owner.get().onChanged(this);
        }
    }

    public abstract CharSequence getTitle();

    public abstract CharSequence getContent();

    public abstract int getType();

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((MessageListItem) o);
    }

    /**
     * A negative result puts this item first. Example: both items are flagged, this one has count
     * 2 and time 100, and the other has count 0, so the result is -1. When neither has a count,
     * the larger sortTime goes first.
     */
    public int compareWith(MessageListItem item) {
        if (item.isRead() && isRead()) {
            if (getCount() > 0 && item.getCount() > 0) {
                return Long.compare(item.getTime(), getTime());
            }
            if (item.getCount() > 0) {
                return 1;
            }
            if (getCount() > 0) {
                return -1;
            }
            return Long.compare(item.getSortTime(), getSortTime());
        }
        if (item.isRead()) {
            return 1;
        }
        if (isRead()) {
            return -1;
        }
        return Long.compare(item.getTime(), getTime());
    }
}
