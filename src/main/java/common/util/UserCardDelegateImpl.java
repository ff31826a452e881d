/*
 * Forwards UserCardManager2's delegate calls to UserCardManager: the returning lookup calls
 * requestCard with a null callback, and the callback form passes its self and force flags through
 * unchanged.
 */
package common.util;

import cn.velmeria.common.torvedor.base.manager.UserCardManager2;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class UserCardDelegateImpl implements UserCardManager2.IUserCardDelegate{

    @Override
    public UserCard getUserCard(int userId) {
        return UserCardManager.requestCard(userId, null);
    }

    @Override
    public void getUserCard(int userId, Callback<UserCard> callback, boolean self, boolean force) {
        UserCardManager.requestCardWithOptions(userId,callback,self,force);
    }
}
