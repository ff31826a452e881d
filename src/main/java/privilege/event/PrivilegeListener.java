package privilege.event;

import java.util.List;

import privilege.bubble.PrivilegeItem;

/**
 * Callbacks for privilege results; result 0 is treated as success by the handler.
 */
public interface PrivilegeListener {
    void onPrivilegesSynced(int result, int cur_priv, List<PrivilegeItem> privs);

    void onPrivilegeRemoved(int result, int cur_priv);

    void onPrivilegeGranted(int result, int priv, int target_talk);

    void onPrivilegeStatusChanged(int result, int priv);
}
