/*
 * Collects gift id and count pairs under one group id, which is the packId given to the
 * constructor; addCount appends without merging duplicates.
 */
package gift.model;

import java.util.ArrayList;
import java.util.List;

public class GiftGroup {

    private int groupId;
    private List<GiftCount> counts = null;

    public GiftGroup(int packId) {
        this.groupId = packId;
        counts = new ArrayList<>();
    }

    public int getGroupId() {
        return groupId;
    }

    public List<GiftCount> getCounts() {
        return counts;
    }

    public void addCount(int giftId, int count) {
        counts.add(new GiftCount(giftId, count));
    }
}
