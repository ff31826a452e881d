package common.util;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;

import friend.model.FavoriteInfo;
import friend.model.FriendPeerInfo;

import profile.label2.PraiseCount;
import profile.label2.PraiseInfo;
import profile.label2.ProfileMetrics;

import java.util.List;

/**
 * Callback contract for user-info results; every method only carries plain counts, states or model
 * objects, so the meaning of each argument comes from whoever fires it.
 */
public interface UserInfoListener {

    void onChatSetting(int result);

    void onSetProperty(int result, int token);

    void onQueryMatchingDegree(int result, int peerId, int matchingDegree);

    void onQueryUserAccountState(int result, int userId, int regTime, int lastLoginTime);

    void onChatSettingEx(int result, int echatOpen, int echatCharge, int echatExpire, int echatDuration);

    void onQueryUserChatSetting(int result, int userId, int callOpenState, int callState, int inRoomId, int isGaming);

    /**
     * The user id and counts of one page of followers, with the page itself.
     */
    void onGetFollowerList(int result, int masterId, int count, int totalPage, int currPage,
                          List<FriendPeerInfo> fans);

    /**
     * The counts of one page of followed users, with the page itself.
     */
    void onGetFocusList(int result, int totalNum, int totalPage, int currPage, List<FriendPeerInfo> friends);

    void onQueryUserLabel(int result, int userId, String sign);

    void onQueryAccountInfo(int result, int userId, String bindPhone, int accountType);

    void onQueryUserCard(int result, UserCard userCard);

    void onQueryUserHonorInfo(int result, UserHonor userHonor);

    void onQueryFocusInfo(int result, FavoriteInfo info);

    void onSetUserLabel(int result, String sign);

    /**
     * Two lists of praise entries with one result.
     */
    void onQueryCardPraiseList(int result, List<PraiseInfo> visited, List<PraiseInfo> praise);

    void onQueryAccompanyApproachID(int result, ProfileMetrics profile);

    void onQueryCardPraiseCnt(int result, PraiseCount counter);

    /**
     * The three-int callbacks here have the same shape; only the method name tells callers apart.
     */
    void onQueryAccompanyDuration(int result, int userId, int accompanyDuration);

    void onCardPraise(int result, PraiseCount counter);

    void onOperationFocus(int result, int friendId, int operateType);

    void onOperationFocusRemind(int result, int userId, int remind);

    void onOperationFollower(int result, int optType, int userId);
}
