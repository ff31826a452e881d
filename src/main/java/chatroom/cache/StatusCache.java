/*
 * Keeps a static map of item selections keyed by id; update and updateChecked copy counts from a
 * key-to-count list, and updateChecked also marks which single item is selected.
 */
package chatroom.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.cache.model.ItemSelection;

public class StatusCache {
    private static SparseArray<ItemSelection> statuses = new SparseArray<>();

    public static void clear() {
        statuses.clear();
    }

    public static void reset() {
        statuses.clear();
    }

    public static void update(boolean clear, SparseIntArray originList) {
        if (clear) {
            statuses.clear();
        }

        for (int i = 0; i < originList.size(); i++) {
            int value = originList.valueAt(i);
            int key = originList.keyAt(i);

            // An existing entry is updated in place, so its selected flag survives an update; with
            // clear false, keys missing from the list stay as they were.
            ItemSelection item = statuses.get(key);
            if (item == null) {
                item = new ItemSelection();
            }
            item.setId(key);
            item.setCount(value);
            statuses.put(key, item);
        }
    }

    public static void updateChecked(int type, int check, SparseIntArray originList) {
        // Only type 0 changes anything. For check 7 and the list {5:2, 7:1}, item 5 gets count 2
        // and is deselected, item 7 gets count 1 and is selected; entries outside the list keep
        // their flag.
        if (type == 0) {
            for (int i = 0; i < originList.size(); i++) {
                int value = originList.valueAt(i);
                int key = originList.keyAt(i);

                ItemSelection item = statuses.get(key);
                if (item == null) {
                    item = new ItemSelection();
                }
                item.setId(key);
                item.setCount(value);
                if (check == item.getId()) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                statuses.put(key, item);
            }
        }
    }

    public static void remove(int index) {
        statuses.remove(index);
    }

    public static ItemSelection get(int index) {
        ItemSelection status = statuses.get(index);
        return status;
    }
}
