/*
 * Fixed at construction: two user ids and a total time in whole seconds as an int, passed in the
 * order user, partner, seconds.
 */
package couple.model;

/**
 * The time a couple spent together.
 */
public class CoupleDaysInfo {
    private int userId;
    private int partnerId;
    private int totalSeconds;

    public CoupleDaysInfo(int userId, int partnerId, int totalSeconds) {
        this.userId = userId;
        this.partnerId = partnerId;
        this.totalSeconds = totalSeconds;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public int getUserId() {
        return userId;
    }
}
