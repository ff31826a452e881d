/*
 * Sorts the given list in place. The comparator takes its arguments in reverse order to get a
 * descending order by last login, and ties keep their order because Collections.sort is stable.
 */
package friend.sort;

import java.util.Collections;
import java.util.List;

import cn.velmeria.common.torvedor.base.model.Friend;

/**
 * Orderings of friend lists.
 */
public class FriendSorter {

    /**
     * Most recently logged-in friends first.
     */
    public static void sortByLastLogin(List<Friend> friends) {
        Collections.sort(friends, (a, b) -> Integer.compare(b.getLastLoginDT(), a.getLastLoginDT()));
    }
}
