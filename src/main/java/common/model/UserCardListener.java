/*
 * WeakUserInfoCallback delivers only cards whose user id equals getUserID.
 */
package common.model;

import cn.velmeria.common.torvedor.base.model.UserCard;

public interface UserCardListener extends UserIdProvider {
    void onGetUserCard(UserCard userCard);
}
