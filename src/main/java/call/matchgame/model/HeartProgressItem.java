/*
 * Mutable holder filled through setters; getCoolDown returns the value given to setTimeLeft, and
 * the user id says whose progress this is.
 */
package call.matchgame.model;

/**
 * One member's heart progress in a match game call.
 */
public class HeartProgressItem {
    private int progress;
    private int timeLeft;
    private int userId;

    public int getCoolDown() {
        return timeLeft;
    }

    public int getUserId() {
        return userId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
