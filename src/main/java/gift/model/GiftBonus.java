/*
 * A row whose values are set once through the constructor; callers read the user id, gift id and
 * time through getters.
 */
package gift.model;

/**
 * One row of the weekly gift rank.
 */
public class GiftBonus {
    private int userId;
    private String userName;
    private int giftId;
    private int time;

    public GiftBonus(int userId, String userName, int giftId, int time) {
        this.userId = userId;
        this.userName = userName;
        this.giftId = giftId;
        this.time = time;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }
}
