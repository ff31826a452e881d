/*
 * Holds one gift ID with its count, as listed in a grab record and shown in one icon and count
 * slot of the grab list.
 */
package gift.spreadgift.model;

/**
 * 礼物类型.
 *
 */
public class GiftItem {

    /**
     * 礼物id.
     */
    private int giftId;
    /**
     * 礼物数量.
     */
    private int giftNum;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    @Override
    public String toString() {
        // The output begins with a leading comma.
        StringBuilder sb = new StringBuilder();
        sb.append(",mGiftID = ").append(String.valueOf(giftId));
        sb.append(",mGiftNum = ").append(String.valueOf(giftNum));
        return sb.toString();
    }
}
