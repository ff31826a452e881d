/*
 * Pairs a gift id with a count and offers two orderings that rank gifts by the price and charm
 * found in GiftCache.
 */
package gift.model;

import gift.manager.GiftCache;

import java.io.Serializable;
import java.util.Comparator;

public class GiftCount implements Serializable {

    private int giftId;
    private int count;

    /**
     * Highest price first, ties broken by higher charm. A gift missing from GiftCache is compared
     * as a fresh GiftInfo with price and charm 0, so it sorts after any gift with a positive
     * price. E.g. prices 50 and 100 give 100 - 50 = 50, placing the 100 gift first.
     */
    public static Comparator<GiftCount> BY_RANK_DESC = new Comparator<GiftCount>() {
        @Override
        public int compare(GiftCount a1, GiftCount a2) {
            GiftInfo gift1 = GiftCache.getGift(a1.giftId);
            GiftInfo gift2 = GiftCache.getGift(a2.giftId);
            if(gift1 == null) gift1 = new GiftInfo(a1.giftId);
            if(gift2 == null) gift2 = new GiftInfo(a2.giftId);
            if (gift2.getPrice() == gift1.getPrice()) {
                return gift2.getCharm() - gift1.getCharm();
            }
            return gift2.getPrice() - gift1.getPrice();
        }
    };
    /**
     * Mirror of BY_RANK_DESC: cheapest first, then lower charm, with missing gifts at price 0
     * sorting ahead of priced ones.
     */
    public static Comparator<GiftCount> BY_RANK_ASC = new Comparator<GiftCount>() {
        @Override
        public int compare(GiftCount a1, GiftCount a2) {
            GiftInfo gift1 = GiftCache.getGift(a1.giftId);
            GiftInfo gift2 = GiftCache.getGift(a2.giftId);
            if(gift1 == null) gift1 = new GiftInfo(a1.giftId);
            if(gift2 == null) gift2 = new GiftInfo(a2.giftId);
            if (gift1.getPrice() == gift2.getPrice()) {
                return gift1.getCharm() - gift2.getCharm();
            }
            return gift1.getPrice() - gift2.getPrice();
        }
    };

    public GiftCount(int id, int count) {
        this.giftId = id;
        this.count = count;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
