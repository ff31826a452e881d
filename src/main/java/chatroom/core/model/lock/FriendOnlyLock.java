/*
 * Seat lock reporting LockType.ALL_FRIENDS (code 6) with the only-friend drawable. canUse ignores
 * the passed card and asks FriendManager2.isNormalFriend about the owner id of the room returned
 * by ChatRoomManager.getRoomInfo().
 */
package chatroom.core.model.lock;

import chatroom.core.manager.ChatRoomManager;
import friend.manager.FriendManager2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class FriendOnlyLock extends SeatLock {
    @Override
    public LockType getLockType() {
        return LockType.ALL_FRIENDS;
    }

    @Override
    public boolean canUse(UserCard userCard) {
        return FriendManager2.isNormalFriend(ChatRoomManager.getRoomInfo().getOwnerId());
    }

    @Override
    public int getIconResId() {
        return R.drawable.seat_lock_only_friend;
    }
}
