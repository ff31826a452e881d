/*
 * Keeps static, process-wide sets of invited user ids shared by every caller, so invite state
 * persists across screens until reset. sentIds limits each id to one join-room invite, pendingIds
 * limits room invites until cleared, and allIds collects every id seen.
 */
package chatroom.invite.selection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteSelection {
    // 记录已经邀请过的用户
    private static Set<Integer> sentIds = new HashSet<>();
    // 记录所有被邀请的用户
    private static Set<Integer> allIds = new HashSet<>();
    // 存储待邀请用户
    private static Set<Integer> pendingIds = new HashSet<>();

    /**
     * sentIds.add is true only for unseen ids, so duplicates are dropped even within one array:
     * [5,5] with 5 unseen returns [5].
     */
    public static int[] filterNewIds(int[] inputIds) {
        List<Integer> ids = new ArrayList<>();
        for (int id : inputIds) {
            if (sentIds.add(id)) {
                ids.add(id);
            }
            allIds.add(id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Returns the ids not yet in sentIds and adds to userIds those not yet in pendingIds, so the
     * two results can differ.
     */
    public static int[] collectNewIds(int[] inputIds, Set<Integer> userIds) {
        List<Integer> ids = new ArrayList<>();
        for (int id : inputIds) {
            if (sentIds.add(id)) {
                ids.add(id);
            }
            if (pendingIds.add(id)) {
                userIds.add(id);
            }
            allIds.add(id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static Set<Integer> getAllIds() {
        // Returns the live set, not a copy.
        return allIds;
    }

    public static void clearPending() {
        pendingIds.clear();
    }

    public static void reset() {
        clearPending();
        sentIds.clear();
        allIds.clear();
    }

    /**
     * The same state is a no-op. Any change clears allIds, and entering state 4 also swaps in an
     * empty pending set; sentIds survives both.
     */
    public static void onStateChanged(int oldState, int newState) {
        if (oldState == newState) {
            return;
        }
        if (newState == 4) {
            pendingIds = new HashSet<>();
        }
        allIds.clear();
    }
}
