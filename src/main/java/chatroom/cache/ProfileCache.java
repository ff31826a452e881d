/*
 * Holds a static map of seat entries keyed by each seat's row, filled by replaceAll or put and
 * read back by row.
 */
package chatroom.cache;

import android.util.SparseArray;

import chatroom.core.model.SeatPosition;

import java.util.List;

public class ProfileCache {
    private static SparseArray<SeatPosition> profiles = new SparseArray<>();

    public static void clear() {
        profiles.clear();
    }

    /**
     * With clear false the list merges into the map; a seat whose row is already present replaces
     * the old one, and null seats are skipped.
     */
    public static void replaceAll(boolean clear, List<SeatPosition> list) {
        if (clear) {
            profiles.clear();
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        for (SeatPosition seat : list) {
            put(seat);
        }
    }

    public static void put(SeatPosition seat) {
        if (seat != null) {
            profiles.put(seat.getSeatRow(), seat);
        }
    }

    public static void remove(int index) {
        profiles.remove(index);
    }

    public static SeatPosition get(int index) {
        return profiles.get(index);
    }
}
