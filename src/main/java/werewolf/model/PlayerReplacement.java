package werewolf.model;

/**
 * A werewolf player whose role was revealed or changed.
 */
public class PlayerReplacement {
    private int userId;
    private int roleType;
    private int camp;

    public PlayerReplacement(int userId, int roleType) {
        this.userId = userId;
        this.roleType = roleType;
    }

    public int getCamp() {
        return camp;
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
