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

    void notifyCount(int pCount);

    void notifyPair(int pCountA, int pCountB);

    void notifyTriple(int pCountA, int pCountB, int pCountC);

    void notifyQuad(int pCountA, int pCountB, int pCountC, int pCountD);

    void notifyQuint(int pCountA, int pCountB, int pCountC, int pCountD, int pCountE);

    void notifySextet(int pCountA, int pCountB, int pCountC, int pCountD, int pCountE, int pCountF);

    /**
     * Same five counts as notifyQuint plus the friend list they describe.
     */
    void notifyFriendList(int pCountA, int pCountB, int pCountC, int pCountD, int pCountE,
                          List<FriendPeerInfo> pFriendLists);

    /**
     * Four counts with one page of friends.
     */
    void notifyFriendPage(int pCountA, int pCountB, int pCountC, int pCountD, List<FriendPeerInfo> pFriendLists);

    void notifyText(int pCountA, int pCountB, String pSemantic);

    void notifyTextCount(int pCountA, int pCountB, String pSemantic, int pState);

    void notifyUserCard(int pState, UserCard pMessage);

    void notifyUserHonor(int pDelete, UserHonor pModel);

    void notifyFriend(int pState, FavoriteInfo pUserId);

    void notifyName(int pIndex, String pReason);

    /**
     * Two lists of praise entries share one index.
     */
    void notifyLists(int pIndex, List<PraiseInfo> pProfiles, List<PraiseInfo> pTemp);

    void notifyProfile(int pState, ProfileMetrics pMessage);

    void notifyVisitor(int pVisitorCount, PraiseCount pMessage);

    /**
     * The updateTriple variants have the same shape; only the method name tells callers apart.
     */
    void updateTriple(int pCountA, int pCountB, int pCountC);

    void updateVisitor(int pState, PraiseCount pCount);

    void updateTripleC(int pCountA, int pCountB, int pCountC);

    void updateTripleD(int pCountA, int pCountB, int pCountC);

    void updateTripleE(int pCountA, int pCountB, int pCountC);
}
