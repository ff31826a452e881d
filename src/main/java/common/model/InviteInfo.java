/*
 * Holds one invitation as a user id, its text, a type and a state, with plain getters and setters.
 */
package common.model;

import java.io.Serializable;

public class InviteInfo implements Serializable {

    /**
     * The four type values are plain ints, not an enum, and setType accepts any int without
     * checking it against them.
     */
    public static class InviteType {
        public static int TYPE_FIRST = 1;
        public static int TYPE_SECOND = 2;
        public static int TYPE_THIRD = 3;
        public static int TYPE_FOURTH = 4;
    }

    private int userId;
    private String content;
    private int type;
    private int state;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // state is left out of this text.
        return "InviteInfo{" +
                "mUserId=" + userId +
                ", mContent='" + content + '\'' +
                ", mType=" + type +
                '}';
    }
}
