/*
 * Plain bean with a user id, a group id, a name and a remark; values are stored as given, without
 * checks.
 */
package friend.model;

public class FriendGroupInfo {
    /**
     * The numbers start at 0 and the strings at null until set.
     */
    private int userId;
    private int groupId;
    private String name;
    private String remark;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
