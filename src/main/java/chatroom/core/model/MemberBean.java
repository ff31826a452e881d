/*
 * Base member record holding a user id and seat index with plain accessors; MemberInfo extends it,
 * and its copy constructor copies both values through these setters.
 */
package chatroom.core.model;

/**
 * <p>房间成员
 * <p>
 */
public class MemberBean {

    /** 用户ID */
    private int userId;
    /** 用户位置 */
    private int userSeat;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserSeat() {
        return userSeat;
    }

    public void setUserSeat(int userSeat) {
        this.userSeat = userSeat;
    }

    @Override
    public String toString() {
        return "MemberBean{" +
                "mUserId=" + userId +
                ", mUserSeat=" + userSeat +
                '}';
    }
}
