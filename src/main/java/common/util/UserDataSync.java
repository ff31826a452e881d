/*
 * Each static method passes its arguments straight to the same-named method of UserCardManager and
 * returns its result unchanged. Any caching, null results or callback timing therefore come from
 * UserCardManager.
 */
package common.util;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

/**
 * The name some screens use for the card look-ups of UserCardManager.
 */
public class UserDataSync {

    public static UserCard getMasterCard() {
        return UserCardManager.getMasterCard();
    }

    public static UserCard requestCard(int userId, Callback<UserCard> callback) {
        return UserCardManager.requestCard(userId, callback);
    }

    public static String getUserName(int userId) {
        return UserCardManager.getUserName(userId);
    }
}
