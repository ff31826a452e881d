/*
 * Loads the followed-user list: reset empties the list and zeroes the total, then requests from 0;
 * sync requests again, passing the current total.
 */
package friend.manager;

import api.cpp.request.UserRequest;

/**
 * 这个类是来处理关注用户
 */
public class FocusCategory extends FriendCategory {
    @Override
    public void reset() {
        getFriends().clear();
        setTotal(0);
        UserRequest.getFocusList(0);
    }

    @Override
    public void sync() {
        UserRequest.getFocusList(getTotal());
    }
}
