/*
 * Keeps one process-wide list of gift items and an enabled flag in static fields. The add, remove
 * and clear calls each lock on the list itself.
 */
package home.support;

import gift.model.GiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>礼物持有</p>
 */

public class GiftHolder {
    private static List<GiftItem> gifts = new ArrayList<>();
    private static boolean enabled = false;

    public static void addGift(GiftItem item) {
        synchronized (gifts) {
            gifts.add(item);
        }
    }

    public static void removeGift(GiftItem item) {
        synchronized (gifts) {
            gifts.remove(item);
        }
    }

    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public static void removeGiftAt(int index) {
        synchronized (gifts) {
            gifts.remove(index);
        }
    }

    public static void clearGifts() {
        synchronized (gifts) {
            gifts.clear();
        }
    }

    /**
     * Returns the shared list itself rather than a copy, so later adds and removes show through
     * it.
     */
    public static List<GiftItem> getGifts() {
        return gifts;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
