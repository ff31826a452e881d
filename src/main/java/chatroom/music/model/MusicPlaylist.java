/*
 * Holds playlist entries twice, in an ordered list and in a map keyed by string id, and does every
 * change and lookup while holding the instance lock. removeById drops an entry from both
 * collections. indexOf scans the list in order for the first entry whose matchesUrl accepts the
 * given url and returns -1 when none does.
 */
package chatroom.music.model;

import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPlaylist {
    private List<MusicItem> items = new ArrayList<>();
    private Map<String, MusicItem> itemsById = new HashMap<>();

    public synchronized void clear() {
        items.clear();
        itemsById.clear();
    }

    public synchronized MusicItem findById(String id) {
        return itemsById.get(id);
    }

    public synchronized boolean removeById(String id) {
        MusicItem item = itemsById.get(id);
        if (item == null) {
            return false;
        }

        // The map entry is removed by the id used for lookup, so list and map stay in step.
        items.remove(item);
        itemsById.remove(id);
        return true;
    }

    public int indexOf(String url) {
        synchronized (this) {
            for (int i = 0; i < items.size(); i++) {
                MusicItem item = items.get(i);
                if (item.matchesUrl(url)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
