/*
 * Pairs a user id with a role type, both fixed at construction. getCamp and getRoleType both
 * return the same role type field.
 */
package werewolf.model;

/**
 * A werewolf player whose role was revealed or changed.
 */
public class PlayerReplacement {
    private int userId;
    private int roleType;

    public PlayerReplacement(int userId, int roleType) {
        this.userId = userId;
        this.roleType = roleType;
    }

    /** The camp the seer sees: the role type, 1 being a werewolf. */
    public int getCamp() {
        return roleType;
    }

    public int getRoleType() {
        return roleType;
    }

    public int getSeat() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }
}
