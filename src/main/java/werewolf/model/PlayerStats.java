/*
 * Per-player statistics keyed by one id that also serves as the user id. The counters are plain
 * setters and getters with no cross-checks, and the class derives two values. getDisplayName
 * resolves a name through the user card helpers and falls back to a stored label. getWinRate
 * formats hits over total as a whole percentage string.
 */
package werewolf.model;

import common.util.UserCardManager;
import common.ui.UserViewHelper;

public class PlayerStats {
    private int playerId;
    private String label;
    private int wins;
    private int votes;
    private int hits;
    private int total;
    private int penalty;
    private int bonus;
    private int streak;
    private int rank;

    public PlayerStats(int userId) {
        playerId = userId;
        votes = 0;
    }

    public int getPlayerId() {
        return playerId;
    }

    /** The player is a user: message data reads the same id as the user id. */
    public int getUserId() {
        return playerId;
    }

    public void setPlayerId(int userId) {
        this.playerId = userId;
    }

    public String getDisplayName() {
        // Requests the user card for this id with a null second argument and passes it to the view
        // helper. If the helper returns an empty string, the label is used; label stays null until
        // setLabel is called.
        String displayName = UserViewHelper.getDisplayName(getPlayerId(), UserCardManager.requestCard(getPlayerId(), null));
        return displayName.isEmpty() ? label : displayName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void addWins(int step) {
        this.wins += step;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int argc) {
        votes = argc;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int argc) {
        hits = argc;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getWinRate() {
        // A zero total would make the float division yield Infinity or NaN, so it returns "0%"
        // early; zero hits also short-circuits to the same text.
        if (total == 0 || hits == 0)
            return "0%";
        // The float ratio is scaled to percent and then truncated by the int cast. For example,
        // hits 3 and total 8 give 0.375, then 37.5, then 37, printed as "37%"; %% emits the
        // literal percent sign.
        return String.format("%d%%", (int) (1f * hits / total * 1f * 100f));
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
