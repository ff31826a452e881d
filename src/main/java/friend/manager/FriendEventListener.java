package friend.manager;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;

import friend.model.FriendApply;
import friend.model.FriendGroupInfo;
import friend.model.FriendUpdateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for friend-related results; code 0 is taken as success by FriendEventHandler.
 */
public interface FriendEventListener {

    void onUpdateUserState(int code, UserState userState);

    void onSendGreetingMessage(int code, List<Integer> idList);

    void onSetSpecialList(int code, List<Integer> specialList);

    void onSpecialFriendChanged(int code, int friendId, int operateType);

    /**
     * FriendEventHandler reads msg as a user name and type as a chat time in seconds, 0 meaning
     * now.
     */
    void onSendFriendMessage(int code, int friendId, String msg, int type);

    void onAddFriend(int code, int userId, long applyTime, int applyState, String applyMsg);

    void onDeleteFriend(int code, int userId);

    void onUpdateFriend(int code, Friend friend);

    void onAddBlacklist(int code, int friendId, long applyTime);

    void onDeleteBlacklist(int code, int userId);

    void onGetBlacklist(int code, List<Friend> blacklist);

    void onGetFriendList(int code, List<Friend> friendList);

    void onUpdateUserRelation(int code, int userId, ArrayList<UserRelationFriend> specialFriendList);

    void onGetFriendApplyList(int code, List<FriendApply> friendApplyList);

    void onDealFriendApply(int code, int friendId, boolean isApply);

    void onGetFriendPropertyCache(int code, List<FriendGroupInfo> propertyList);

    void onFriendChanged(int code, Friend friend);

    void onFriendApplyChange(int code, List<FriendApply> friendApplyList);

    void onGetUserStates(int code, List<UserState> userStateList);

    void onGetFriendSettings(int code, List<FriendUpdateInfo> updateInfoList);

    /**
     * Has no code parameter; the implementation always merges the list.
     */
    void onUpdateFriendSettings(List<FriendUpdateInfo> updateInfoList);

    /**
     * The implementation ends a transaction keyed by the friend's user id, so friend must be
     * non-null even on failure.
     */
    void onQueryUserRelation(final int code, final Friend friend);

}
