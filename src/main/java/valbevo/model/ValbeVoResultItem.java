/*
 * An immutable user id, place and score set in the constructor. No range is enforced, so rank 0 or
 * a negative score is stored as it is.
 */
package valbevo.model;

/**
 * One player's place and score change at the end of a draw-guess game.
 */
public class ValbeVoResultItem {
    private int userId;
    private int rank;
    private int score;

    public ValbeVoResultItem(int userId, int rank, int score) {
        this.userId = userId;
        this.rank = rank;
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getUserId() {
        return userId;
    }
}
