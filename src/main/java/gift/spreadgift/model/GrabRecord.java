/*
 * Describes one user's grab: who grabbed, when, and the gift items received, with a state and a
 * type kept alongside. setGifts stores its own copy of the list, while all three list getters
 * return that same stored list.
 */
package gift.spreadgift.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GrabRecord implements Serializable {
    private static final long serialVersionUID = -3230093792864399440L;
    /**
     * 抢花花的用户ID.
     */
    private int userId;

    /**
     * 花花抢送时间.
     */
    private long grabTime;
    /**
     * 花花赠送状态.
     */
    private int state;
    /**
     * 花花赠送类型.
     */
    private int type;
    /**
     * 赠送花花数组.
     */
    private ArrayList<GiftItem> gifts;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getGrabTime() {
        return grabTime;
    }

    /**
     * GiftListAdapter reads this value as seconds.
     */
    public void setGrabTime(long grabTime) {
        this.grabTime = grabTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<GiftItem> getGifts() {
        return gifts;
    }

    /** The room screens read the grabbed gifts as the grab's records. */
    public ArrayList<GiftItem> getRecords() {
        return getGifts();
    }

    /**
     * Returns the same stored list as getGifts and getRecords, not a copy, so changes made through
     * it alter the record.
     */
    public ArrayList<GiftItem> getRecordList() {
        return getGifts();
    }

    public void setGifts(ArrayList<? extends GiftItem> gifts) {
        // The copy keeps later changes to the caller's list out of the record. A null argument
        // leaves the list null, and the wildcard accepts a list of any GiftItem subtype.
        this.gifts = gifts == null ? null : new ArrayList<>(gifts);
    }

    @Override
    public String toString() {
        // Only the user ID and grab time are printed.
        StringBuilder sb = new StringBuilder();
        sb.append("mUserid = ").append(String.valueOf(userId));
        sb.append(",mGrabDT = ").append(String.valueOf(grabTime));
        return sb.toString();
    }
}
