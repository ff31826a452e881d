package gift.manager;

import gift.model.GiftBonus;
import gift.model.GiftBucket;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;

import java.util.List;

/**
 * Callbacks for gift-related server responses. The handler treats a result of 0 as success for
 * every call that carries one.
 */
public interface GiftResponseListener {

    void onGiftSent(GiftItem item, GiftConstants.GiftSource fromFlag);

    void onGiftSkipped(GiftItem item, GiftConstants.GiftSource fromFlag);

    void onGiveGift(int result, int masterId, int audioId, int IceAmount, int fromFlag);

    void onReceivedGifts(int result, int masterId, List<GiftCount> list);

    void onGiftBonus(int result, int masterId, List<GiftBonus> bonusList);

    void onGiftList(int result, List<GiftBucket> rankList);

    void onGiftItem(int result, GiftBucket giftRanking);

    void onGiftCount(int result, int propId, int count);

    void onSentGifts(int result, int masterId, List<GiftCount> list);

    void onGiftNotify(int result, int masterId, int propId);

    void onSpreadGift(int result, GrabGiftEntity spreadGiftEntity);

    void onGrabGift(int result, GrabGiftEntity spreadGiftEntity);
}
