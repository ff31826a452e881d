package chatroom.accompanyroom.model;

/**
 * 陪伴房里加入陪伴的用户: the user and the level of the accompany he took, which picks the magic
 * finger icon shown in the entry bulletin.
 */
public class AccompanyUser {
    private int userId;
    private String name;
    private int level;

    public AccompanyUser(int userId, String name, int level) {
        this.userId = userId;
        this.name = name;
        this.level = level;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
