/*
 * Keeps two process-wide lists of praise entries in static fields, selected by templeType 1 or 2.
 * setItems fills them in bulk, and single new entries are added at the front.
 */
package profile.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import profile.label2.PraiseInfo;

public class PraiseListCache {
    private static List<PraiseInfo> firstItems = new ArrayList<>();
    private static List<PraiseInfo> secondItems = new ArrayList<>();

    public static boolean hasItems() {
        // True only when both lists hold at least one entry.
        if (firstItems.size() == 0 || secondItems.size() == 0) {
            return false;
        }
        return true;
    }

    public static void setItems(List<PraiseInfo> firstPraiseList, List<PraiseInfo> secondPraiseList) {
        firstItems.clear();
        secondItems.clear();
        // The previous contents are cleared first, so each call replaces both lists rather than
        // merging.
        firstItems.addAll(firstPraiseList);
        secondItems.addAll(secondPraiseList);
    }

    public static List<PraiseInfo> getItems(int templeType) {
        if (templeType == 1) {
            return firstItems;
        } else if (templeType == 2) {
            return secondItems;
        }
        // Any templeType other than 1 or 2 yields null.
        return null;
    }

    public static void addPraise(PraiseInfo praiseInfo) {
        // Only a list that is already loaded takes new entries. At 100 entries the last one is
        // dropped before inserting, so the list never grows past 100.
        if (firstItems.size() > 0) {
            if (firstItems.size() == 100) {
                firstItems.remove(99);
            }
            firstItems.add(0, praiseInfo);
        }

        Log.e("addPraiseList", "11111111");
    }

    public static void addToSecondary(PraiseInfo praiseInfo) {
        if (secondItems.size() > 0) {
            if (secondItems.size() == 100) {
                secondItems.remove(99);
            }
            secondItems.add(0, praiseInfo);
        }
    }

    public static void clearAll() {
        firstItems.clear();
        secondItems.clear();
    }
}
