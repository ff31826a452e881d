/*
 * Models one gift entry: a fixed id, title and timestamp, a gift id, rank, index, order and
 * selection fields, and a list of gift counts. Its natural order under Comparable is the gift's
 * price looked up in GiftCache.
 */
package gift.model;

import gift.manager.GiftCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftItem implements Serializable, Comparable {

    private int id;
    private String title;
    private long timestamp;

    private int giftId; // 礼物ID
    private String name;
    private int rank; // 排行
    private int cost;
    private int bonus;
    private boolean selected; // 选中状态

    private int index;
    private int order;

    private List<GiftCount> counts;

    /**
     * Only id, title and timestamp are set here; every other field keeps its default until a
     * setter runs, so giftId starts at 0.
     */
    public GiftItem(int id, String title, long timestamp) {
        this.id = id;
        this.title = title;
        this.timestamp = timestamp;
        this.counts = new ArrayList<>();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void addCount(int giftId, int count) {
        counts.add(new GiftCount(giftId, count));
    }

    public List<GiftCount> getCounts() {
        return counts;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Object another) {
        GiftItem ng1 = this;
        GiftItem ng2 = (GiftItem)another;
        return ng1.compareByPrice(ng2);
    }

    /**
     * Looks up each item's giftId, not its id, in GiftCache, and a missing profile becomes a
     * GiftProfile with price 0. The result is this price minus the other, e.g. 30 against 10
     * returns 20, so cheaper items sort first.
     */
    public int compareByPrice(GiftItem another){
        GiftProfile profile1 = GiftCache.getProp(this.giftId);
        GiftProfile profile2 = GiftCache.getProp(another.giftId);
        if(profile1 == null) profile1 = new GiftProfile(this.giftId);
        if(profile2 == null) profile2 = new GiftProfile(another.giftId);

        return (profile1.getPrice() - profile2.getPrice());
    }

    public int getRank() {
        // an unset rank counts as 1
        return rank == 0 ? 1 : rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
