/*
 * Serializable record of one contact, identified by user id alone. equals and hashCode look only
 * at mUserId, so two Friend objects with the same id match in sets and maps whatever their names
 * or types. The copy constructor and copyCommonData copy the same subset of fields, the first into
 * a new object and the second over an existing one. The sort-key setters ignore null, and the
 * update setters return the object so calls can be chained.
 */
package cn.velmeria.common.torvedor.base.model;

import java.io.Serializable;

public class Friend implements Serializable {

    /**
     * Kept fixed so that Friend objects serialized earlier still deserialize; changing it makes
     * them unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    private String mUserName = "";
    private int mUserId;
    private String mNewUserName;
    private int mFriendType;
    private long mAddFriendTime;
    private int mUpdateType;
    private String mUpdateValue;
    private int mRelationType;
    private int mLastLoginDT;
    private String mRelationRemark;
    private int mUserType; // 1.黑名单用户 2. 陌生人 3.好友 4.青颜好友

    private String mSortKey; // 用户昵称的拼音排序
    private String mXingSortKey; // 青颜好友的拼音排序

    private int isXingFriend; // 是否是青颜好友
    private int isXingFriendNew; // 是否是新增的青颜好友

    private long mLastUpdateUserCardDT;

    public Friend() {
    }

    public Friend(int uid) {
        this();
        mUserId = uid;
    }

    /**
     * A null original gives an empty Friend. User type, both sort keys, the two friend flags, and
     * the last-login and card-update times are not copied and keep their defaults.
     */
    public Friend(Friend original) {
        this();

        if (original == null) return;

        mUserId = original.mUserId;
        mUserName = original.mUserName;
        mNewUserName = original.mUserName;
        mFriendType = original.mFriendType;
        mAddFriendTime = original.mAddFriendTime;
        mUpdateType = original.mUpdateType;
        mUpdateValue = original.mUpdateValue;
        mRelationType = original.mRelationType;
        mRelationRemark = original.mRelationRemark;
    }

    /**
     * A null original is a no-op; fields outside the copied set keep this object's own values.
     */
    public void copyCommonData(Friend original) {
        if (original == null) return;

        mUserId = original.mUserId;
        mUserName = original.mUserName;
        mNewUserName = original.mUserName;
        mFriendType = original.mFriendType;
        mAddFriendTime = original.mAddFriendTime;
        mUpdateType = original.mUpdateType;
        mUpdateValue = original.mUpdateValue;
        mRelationType = original.mRelationType;
        mRelationRemark = original.mRelationRemark;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getFriendType() {
        return mFriendType;
    }

    public void setFriendType(int friendType) {
        mFriendType = friendType;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        mUserType = userType;
    }

    public long getAddFriendTime() {
        return mAddFriendTime;
    }

    public void setAddFriendTime(long addFriendTime) {
        mAddFriendTime = addFriendTime;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String sortKey) {
        // A null key is ignored, so setSortKey(null) leaves the previous key in place and the key
        // cannot be reset to null through this setter.
        if (sortKey != null) {
            mSortKey = sortKey;
        }
    }

    public String getNewUserName() {
        return mNewUserName;
    }

    public void setNewUserName(String newUserName) {
        mNewUserName = newUserName;
    }

    public int getIsXingFriend() {
        return isXingFriend;
    }

    public void setIsXingFriend(int isXingFriend) {
        this.isXingFriend = isXingFriend;
    }

    public int getIsXingFriendNew() {
        return isXingFriendNew;
    }

    public void setIsXingFriendNew(int isXingFriendNew) {
        this.isXingFriendNew = isXingFriendNew;
    }

    public String getXingSortKey() {
        return mXingSortKey;
    }

    public void setXingSortKey(String xingSortKey) {
        // Follows the same null rule as setSortKey.
        if (xingSortKey != null) {
            mXingSortKey = xingSortKey;
        }
    }

    public int getRelationType() {
        return mRelationType;
    }

    public void setRelationType(int relationType) {
        mRelationType = relationType;
    }

    public String getRelationRemark() {
        return mRelationRemark;
    }

    public void setRelationRemark(String relationRemark) {
        mRelationRemark = relationRemark;
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * Friend(uid).setUpdateType(t).setUpdateValue(v).
     */
    public Friend setUpdateType(int updateType) {
        mUpdateType = updateType;
        return this;
    }

    public String getUpdateValue() {
        return mUpdateValue;
    }

    public Friend setUpdateValue(String updateValue) {
        mUpdateValue = updateValue;
        return this;
    }

    public int getLastLoginDT() {
        return mLastLoginDT;
    }

    public void setLastLoginDT(int lastLoginDT) {
        mLastLoginDT = lastLoginDT;
    }

    public long getLastUpdateUserCardDT() {
        return mLastUpdateUserCardDT;
    }

    public void setLastUpdateUserCardDT(long lastUpdateUserCardDT) {
        mLastUpdateUserCardDT = lastUpdateUserCardDT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // For a non-Friend, Object.equals compares identity, which already failed above, so the
        // result is false; a null argument also lands here and gives false.
        if (!(obj instanceof Friend)) return super.equals(obj);

        return ((Friend) obj).getUserId() == mUserId;
    }

    @Override
    public int hashCode() {
        // Uses the id directly, which is consistent with equals: equal ids give equal hashes.
        return mUserId;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "mUserId=" + mUserId +
                ", mUserName='" + mUserName + '\'' +
                ", mFriendType=" + mFriendType +
                ", mAddFriendTime=" + mAddFriendTime +
                ", mNewUserName='" + mNewUserName + '\'' +
                ", mSortKey='" + mSortKey + '\'' +
                ", isXingFriend=" + isXingFriend +
                ", isXingFriendNew=" + isXingFriendNew +
                ", mRelationType=" + mRelationType +
                ", mRelationRemark='" + mRelationRemark + '\'' +
                ", mXingSortKey='" + mXingSortKey + '\'' +
                ", mLastUpdateUserCardDT=" + mLastUpdateUserCardDT +
                ", mUpdateType=" + mUpdateType +
                ", mUpdateValue='" + mUpdateValue + '\'' +
                '}';
    }

    /**
     * The numbering differs from UserType: BLACKLIST is 2 here but 1 there, so the two sets must
     * not be mixed.
     */
    public static class Type {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int BLACKLIST = 2;
    }

    /**
     * These are the same codes as noted on mUserType.
     */
    public static class UserType {
        public static final int BLACKLIST = 1;
        public static final int STRANGER = 2;
        public static final int FRIEND = 3;
        public static final int XING_FRIEND = 4;
    }
}
