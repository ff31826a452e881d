/*
 * Serializable id and name pair for a user, whose identity is the id alone.
 */
package moment.model;

import java.io.Serializable;

public class UserBrief implements Serializable {
    private static final long serialVersionUID = 0x1;

    private int userId;
    /**
     * Empty by default; the two-argument constructor can still set it to null.
     */
    private String userName = "";

    public UserBrief() {

    }

    public UserBrief(int userId) {
        this.userId = userId;
    }

    public UserBrief(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by user id only.
        if (o instanceof UserBrief) {
            UserBrief brief = (UserBrief) o;
            return this.userId == brief.getUserId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the raw id, matching equals, so briefs with the same id collide and
        // deduplicate in hash sets whatever their names.
        return userId;
    }

    @Override
    public String toString() {
        return "{userId:" + userId + ", userName:" + userName + "}";
    }
}
