/*
 * Holds six ints for one role entry (seat, team, gold, count, level and rank), assigned only in
 * the constructor and exposed through getters.
 */
package werewolf.model;

/**
 * Read-only record.
 */
public class RoleRecord {
    private int seat;
    private int team;
    private int gold;
    private int count;
    private int level;
    private int rank;

    /**
     * Count comes before gold in the parameter list, although the fields declare gold first;
     * callers must follow this parameter order.
     */
    public RoleRecord(int seat, int team, int count, int gold, int level, int rank) {
        this.seat = seat;
        this.team = team;
        this.gold = gold;
        this.count = count;
        this.level = level;
        this.rank = rank;
    }

    public int getSeat() {
        return seat;
    }

    public int getTeam() {
        return team;
    }

    public int getGold() {
        return gold;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public int getLevel() {
        return level;
    }
}
