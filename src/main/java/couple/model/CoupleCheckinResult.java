/*
 * Holds five check-in values fixed at construction, of which status, days and timestamp have
 * getters.
 */
package couple.model;

/**
 * The result of a couple check-in.
 */
public class CoupleCheckinResult {
    private int status;
    private int days;
    private long friendliness;
    private int msgType;
    private long timestamp;

    /**
     * Parameter order is status, days, friendliness, msgType, timestamp; an int passed for a long
     * widens silently, so a swap still compiles.
     */
    public CoupleCheckinResult(int status, int days, long friendliness, int msgType, long timestamp) {
        this.status = status;
        this.days = days;
        this.friendliness = friendliness;
        this.msgType = msgType;
        this.timestamp = timestamp;
    }

    public int getDays() {
        return days;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
