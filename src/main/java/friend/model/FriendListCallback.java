/*
 * Receives the loaded friends as one list when a friend load completes.
 */
package friend.model;

import cn.velmeria.common.torvedor.base.model.Friend;

import java.util.List;

public interface FriendListCallback{
	
	public void onFriendsLoaded(List<Friend> friends) ;
}
