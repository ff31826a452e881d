/*
 * Callback contract for the outcome of using magic and for pushes listing targets under magic.
 */
package chatroom.magic.callback;

import chatroom.magic.entity.UserMagicEntity;

import java.util.List;

public interface MagicResponseListener {
    void onUseMagic(int result, UserMagicEntity entity);

    void onMemberMagicked(int result, List<UserMagicEntity> giftUserList, boolean isFullData);
}
