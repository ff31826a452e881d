/*
 * A single-method interface, so a lambda can receive the picked group ids.
 */
package group;

import java.util.List;

/**
 * Receives the ids of the groups picked in a group selector.
 */
public interface GroupIdCallback {
    void onIdsReceived(List<Integer> ids);
}
