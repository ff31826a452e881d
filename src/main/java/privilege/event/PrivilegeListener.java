/*
 * Callbacks for the four message-bubble privilege operations: list, set, buy and info, each
 * reporting a result code.
 */
package privilege.event;

import java.util.List;

import privilege.bubble.PrivilegeItem;

public interface PrivilegeListener {
    void onGetMsgBubbleList(int result, int cur_priv, List<PrivilegeItem> privs);

    void onSetMsgBubble(int result, int cur_priv);

    void onBuyMsgBubble(int result, int priv, int target_talk);

    void onGetMsgBubbleInfo(int result, int priv);
}
