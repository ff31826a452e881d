/*
 * Callback contract for friend events: each method receives one server result or push with the
 * affected users, lists or records. All but onFriendLastUpdNotify take a result code first, which
 * FriendEventHandler treats as success when 0. That handler implements the contract by updating
 * caches and storage and posting UI messages.
 */
package friend.manager;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;

import friend.model.FriendApply;
import friend.model.FriendGroupInfo;
import friend.model.FriendUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public interface FriendEventListener {

    void onGetFriendOnlineState(int code, UserState userState);

    void onSetTutor(int code, List<Integer> idList);

    void onGetLoginNotifyList(int code, List<Integer> specialList);

    /**
     * In the handler, operateType 0 removes the friend from the login-notify list and 1 adds it.
     */
    void onSetLoginNotify(int code, int friendId, int operateType);

    /**
     * The handler uses the third argument as the user name and the fourth as the chat time in
     * seconds, with 0 meaning none given.
     */
    void onNotifyFriendLogin(int code, int friendId, String msg, int type);

    void onAddFriend(int code, int userId, long applyTime, int applyState, String applyMsg);

    void onDelFriend(int code, int userId);

    void onUpdFriend(int code, Friend friend);

    void onAddBlackList(int code, int friendId, long applyTime);

    void onDelBlackList(int code, int userId);

    void onGetBlackList(int code, List<Friend> blacklist);

    void onGetFriendList(int code, List<Friend> friendList);

    void onQuerySpecialFriendsList(int code, int userId, List<UserRelationFriend> specialFriendList);

    void onGetFriendApplyList(int code, List<FriendApply> friendApplyList);

    void onDealFriendApply(int code, int friendId, boolean isApply);

    void onGetFriendPropertyCache(int code, List<FriendGroupInfo> propertyList);

    void onFriendChg(int code, Friend friend);

    void onFriendApplyChg(int code, List<FriendApply> friendApplyList);

    void onFriendOnline(int code, List<UserState> userStateList);

    void onGetFriendLastUpdCache(int code, List<FriendUpdateInfo> updateInfoList);

    void onFriendLastUpdNotify(List<FriendUpdateInfo> updateInfoList);

    void onQueryUserRelation(final int code, final Friend friend);

}
