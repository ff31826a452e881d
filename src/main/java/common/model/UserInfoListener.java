/*
 * Receives card and honor together; WeakUserInfoCallback passes them unchecked, either possibly
 * null.
 */
package common.model;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;

public interface UserInfoListener extends UserIdProvider {
    void onUserInfoLoaded(UserCard userCard, UserHonor userHonor);
}
