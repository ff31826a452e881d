/*
 * Forwards user-card lookups to a single delegate installed at runtime through setDelegate. With
 * no delegate, synchronous lookups return null and the asynchronous lookup does nothing.
 */
package cn.velmeria.common.torvedor.base.manager;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

public class UserCardManager2 {

    private static IUserCardDelegate sDelegate;

    public static void setDelegate(IUserCardDelegate delegate) {
        sDelegate = delegate;
    }

    public static UserCard getUserCard(int userId) {
        if (sDelegate != null) {
            return sDelegate.getUserCard(userId);
        }
        return null;
    }

    /**
     * Without a delegate the callback is never invoked, so callers must not wait on it.
     */
    public static void getUserCard(int userId, Callback<UserCard> callback, boolean isServer, boolean isForceGetServer) {
        if (sDelegate != null) {
            sDelegate.getUserCard(userId, callback, isServer, isForceGetServer);
        }
    }

    public static String getUserName(int userId) {
        UserCard userCard = getUserCard(userId);
        // Returns an empty string, not null, when no card is found.
        return userCard != null ? userCard.getUserName() : "";
    }

    public interface IUserCardDelegate {
        UserCard getUserCard(int userId);

        void getUserCard(int userId, Callback<UserCard> callback, boolean isServer, boolean isForceGetServer);
    }
}
