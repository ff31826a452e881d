/*
 * Immutable snapshot: the constructor fixes the position and the like count, so a changed count
 * needs a new object. No equals is defined, so instances compare by identity.
 */
package call.matchgame.model;

/**
 * A seat's position on the match game board and its like count.
 */
public class MatchGameSeatState {
    private int seatX;
    private int seatY;
    private int likeCount;

    public MatchGameSeatState(int seatX, int seatY, int likeCount) {
        this.seatX = seatX;
        this.seatY = seatY;
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getSeatX() {
        return seatX;
    }

    public int getSeatY() {
        return seatY;
    }
}
