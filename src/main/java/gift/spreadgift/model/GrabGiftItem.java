package gift.spreadgift.model;

/**
 * A gift that a user grabbed from a spread gift.
 */
public class GrabGiftItem {
    private int giftId;
    private int giftNum;

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }
}
