/*
 * Describes one news-feed entry about a user: id and name, a feed type, a join type, a related
 * user's id and name, an optional manager id, the user's MemberWealthInfo and an extra int.
 * userName has no setter, so it can be given only through a constructor; the numeric fields,
 * related name and wealth info have setters.
 */
package chatroom.core.model;

/**
 * <p>新闻动态 业务对象
 * <p>
 */
public class NewsFeed {

    /** 用户ID */
    private int userId;
    /** 用户昵称 */
    private CharSequence userName;
    /** 房间管理者名称 */
    private CharSequence managerName;
    /** 动态消息类型 */
    private int type;
    private int joinType;
    /** 关联着ID */
    private int relatedUserId;
    private String relatedUserName;
    /** 用户的魅力、财富等信息 */
    private MemberWealthInfo memberWealthInfo;
    /** 房间管理者ID */
    private int managerId;

    private int extra;

    /**
     * Leaves userName null and all ids and types at 0.
     */
    public NewsFeed() {
    }

    /**
     * Leaves managerId at 0; the four-argument form or setManagerId sets it.
     */
    public NewsFeed(int userId, CharSequence userName, int type) {
        this.userId = userId;
        this.userName = userName;
        this.type = type;
    }

    /**
     * The manager id comes third and the type last, so the two int arguments after the name must
     * be given in that order: NewsFeed(5, name, 8, 2) stores manager 8 and type 2.
     */
    public NewsFeed(int userId, CharSequence userName, int managerId, int type) {
        this.userId = userId;
        this.userName = userName;
        this.type = type;
        this.managerId = managerId;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getRelatedUserId() {
        return relatedUserId;
    }

    public void setRelatedUserId(int relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

    public String getRelatedUserName() {
        return relatedUserName;
    }

    public void setRelatedUserName(String relatedUserName) {
        this.relatedUserName = relatedUserName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public CharSequence getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public MemberWealthInfo getMemberWealthInfo() {
        return memberWealthInfo;
    }

    public void setMemberWealthInfo(MemberWealthInfo memberWealthInfo) {
        this.memberWealthInfo = memberWealthInfo;
    }

    /**
     * extra is stored and returned as given and is left out of toString.
     */
    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NewsFeed{");
        sb.append("mUserId=").append(userId);
        sb.append(", mUserName=").append(userName);
        sb.append(", mManagerName=").append(managerName);
        sb.append(", mType=").append(type);
        sb.append(", mJoinType=").append(joinType);
        sb.append(", mRelatedUserId=").append(relatedUserId);
        sb.append(", mRelatedUserName='").append(relatedUserName).append('\'');
        sb.append(", mMemberWealthInfo=").append(memberWealthInfo);
        sb.append(", mManagerId=").append(managerId);
        sb.append('}');
        return sb.toString();
    }
}
