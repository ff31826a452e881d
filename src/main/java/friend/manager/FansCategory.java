/*
 * Loads the master user's follower list: reset empties the list and zeroes the total, then
 * requests from 0; sync requests again, passing the current total.
 */
package friend.manager;

import api.cpp.request.UserRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 处理粉丝
 */
public class FansCategory extends FriendCategory {
    @Override
    public void reset() {
        getFriends().clear();
        setTotal(0);
        UserRequest.getFollowerList(0, MasterManager.getMasterId());
    }

    @Override
    public void sync() {
        UserRequest.getFollowerList(getTotal(), MasterManager.getMasterId());
    }
}
