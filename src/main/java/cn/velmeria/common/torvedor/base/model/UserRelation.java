/*
 * Holds one relation record between users as three int codes (user id, relation type and a yes/no
 * flag), each -1 until it is set.
 */
package cn.velmeria.common.torvedor.base.model;

public class UserRelation {
    private int mUserId = -1;
    private int mType = -1;
    private int mIsTrue = -1;

    public UserRelation() {
    }

    public UserRelation(int mUserId, int mType, int mIsTrue) {
        this.mUserId = mUserId;
        this.mType = mType;
        this.mIsTrue = mIsTrue;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getIsTrue() {
        return mIsTrue;
    }

    public void setIsTrue(int mIsTrue) {
        this.mIsTrue = mIsTrue;
    }


    /**
     * Type codes for mType; only BLANK_LIST is defined.
     */
    public static class Type {
        public static final int BLANK_LIST = 1; //黑名单
    }

    /**
     * Values for mIsTrue: YES is 1 and NO is 0, while -1 remains the unset default.
     */
    public static class BLANK_LIST_RESULT {
        public static final int NO = 0;
        public static final int YES = 1;
    }

}
