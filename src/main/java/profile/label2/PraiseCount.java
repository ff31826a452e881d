/*
 * Holds a peer's praise figures as a plain bean written through setters; the peer id is read back
 * as the user id and the praised time as the praise time.
 */
package profile.label2;

/**
 * Praise figures of a user card: who (the peer), how often they praised and were praised, whether
 * they may praise now, and when the last praise was given.
 */
public class PraiseCount {

    private int peerId;
    private int praiseCount;
    private int bePraisedCount;
    private int canPraise;
    private int praisedTime;

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    /**
     * Returns the id stored by setPeerId.
     */
    public int getUserId() {
        return peerId;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setBePraisedCount(int bePraisedCount) {
        this.bePraisedCount = bePraisedCount;
    }

    public void setCanPraise(int canPraise) {
        this.canPraise = canPraise;
    }

    public void setPraisedTime(int praisedTime) {
        this.praisedTime = praisedTime;
    }

    public int getPraiseTime() {
        return praisedTime;
    }
}
