/*
 * Declares the callbacks for gift server responses; GiftResponseHandler implements it by updating
 * GiftManager caches and sending app messages, and it treats a result of 0 as success wherever a
 * result int is passed.
 */
package gift.manager;

import gift.model.GiftBonus;
import gift.model.GiftBucket;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;

import java.util.List;

public interface GiftResponseListener {

    void onGiftNotifyID(GiftItem item, GiftConstants.GiftSource source);

    void onTutorGiveRookieGift(GiftItem item, GiftConstants.GiftSource source);

    void onGiveGift(int result, int receiverId, int productId, int cost, int fromFlag);

    /**
     * gifts is the full received list for userId; the handler replaces the cached list with it on
     * success.
     */
    void onQueryUserGift(int result, int userId, List<GiftCount> gifts);

    void onQueryUserGiftWeekRank(int result, int userId, List<GiftBonus> bonusList);

    void onGetUserGiftRank(int result, List<GiftBucket> rankList);

    void onGetUserGiftRankDetail(int result, GiftBucket giftRanking);

    void onExchangeGift(int result, int propId, int count);

    /**
     * Carries the sent list for userId, which is cached through GiftManager.putSentGifts on
     * success.
     */
    void onGetRoomGiftInfo(int result, int userId, List<GiftCount> gifts);

    void onSpreadGift(int result, int type, int userId);

    void onGetGrabGiftInfo(int result, GrabGiftEntity spreadGiftEntity);

    void onGrabGift(int result, GrabGiftEntity spreadGiftEntity);
}
