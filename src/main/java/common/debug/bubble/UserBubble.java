/*
 * Mutable record linking a user ID to a PrivilegeItem; BubbleStore keys its entries on the user ID
 * and saves both parts.
 */
package common.debug.bubble;

import privilege.bubble.PrivilegeItem;

public class UserBubble{

    private int              userId;
    private PrivilegeItem bubble;

    public int getUserId(){
        return userId;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    public PrivilegeItem getBubble(){
        return bubble;
    }

    public void setBubble(PrivilegeItem bubble){
        this.bubble = bubble;
    }
}
