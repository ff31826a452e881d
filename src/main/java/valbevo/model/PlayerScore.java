/*
 * Immutable score totals for one user; getScore and getSumPoint both return sumPoint.
 */
package valbevo.model;

/**
 * A player's draw-guess score totals.
 */
public class PlayerScore {
    private int userId;
    private int sumPoint;
    private int gameNum;
    private int drawPoint;
    private int guessPoint;

    /**
     * sumPoint is stored as passed and not computed from drawPoint and guessPoint, so nothing
     * keeps the three consistent.
     */
    public PlayerScore(int userId, int sumPoint, int gameNum, int drawPoint, int guessPoint) {
        this.userId = userId;
        this.sumPoint = sumPoint;
        this.gameNum = gameNum;
        this.drawPoint = drawPoint;
        this.guessPoint = guessPoint;
    }

    public int getDrawPoint() {
        return drawPoint;
    }

    public int getGameNum() {
        return gameNum;
    }

    public int getGuessPoint() {
        return guessPoint;
    }

    public int getScore() {
        return sumPoint;
    }

    public int getSumPoint() {
        return sumPoint;
    }
}
