/*
 * Holds one value range with total and used figures and a list of per-gift counts. The no-argument
 * form leaves the range at 0..0, and maxValue can only be set through the constructor.
 */
package gift.model;

import java.util.ArrayList;
import java.util.List;

public class GiftBucket {

    private int minValue;
    private int maxValue;
    private int total;
    private int used;
    private List<GiftCount> counts;

    public GiftBucket() {
        counts = new ArrayList<>();
    }

    public GiftBucket(int min, int max) {
        counts = new ArrayList<>();
        this.minValue = min;
        this.maxValue = max;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getUsed() {
        return used;
    }

    /**
     * Appends a new entry on every call, so the same gift id can appear more than once.
     */
    public void addCount(int giftId, int count) {
        counts.add(new GiftCount(giftId, count));
    }

    public List<GiftCount> getCounts() {
        return counts;
    }
}
