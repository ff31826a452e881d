/*
 * Builds the parameter map that the invitation screens pass along; the main screen uses it as a
 * default when its intent carries none.
 */
package invitation.share;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.HashMap;

public class ShareParams {

    public static HashMap<String, Object> buildParams(int type, int entry, int channel, int actionType, String sharedTo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("share_type", type);
        params.put("share_entry", entry);
        params.put("share_channel", channel);
        params.put("action_type", actionType);
        params.put("", sharedTo);
        params.put("", MasterManager.getMasterId());
        // The first four arguments are stored under named keys, and pos_id is always 0.
        params.put("pos_id", 0);
        return params;
    }
}
