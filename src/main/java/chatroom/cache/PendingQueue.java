/*
 * Keeps a static stack of id-and-name pairs: push inserts at the front, so peek and pop act on the
 * most recently pushed entry.
 */
package chatroom.cache;

import java.util.ArrayList;
import java.util.List;

import chatroom.cache.model.NamedId;

public class PendingQueue {
    private static List<NamedId> queue = new ArrayList<>();

    public static void clear() {
        queue.clear();
    }

    public static void clearAll() {
        queue.clear();
    }

    public static void push(int accountId, String name) {
        NamedId hostId = new NamedId(accountId, name);
        synchronized (queue) {
            queue.add(0, hostId);
        }
    }

    public static NamedId peek() {
        NamedId namedId = null;
        // An empty queue gives null here, and pop does nothing on an empty queue.
        if (queue.isEmpty() || queue.size() <= 0) {
        } else {
            namedId = queue.get(0);
        }
        return namedId;
    }

    public static void pop() {
        if (queue.isEmpty() || queue.size() <= 0) {
        } else {
            synchronized (queue) {
                queue.remove(0);
            }
        }
    }
}
