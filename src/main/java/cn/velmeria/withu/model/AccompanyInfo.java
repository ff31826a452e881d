/*
 * Holds three integers for one user: the user ID, the accompany value and a defeat count. The
 * constructor sets all three together, and each can then be read or replaced on its own through
 * plain getters and setters. The class has no logic of its own.
 */
package cn.velmeria.withu.model;

public class AccompanyInfo {
    /** 用户ID */
    private int mUserId;
    /** 伴随值 */
    private int mAccompanyValue;
    private int mDefeatNum;

    public AccompanyInfo(int userId,int accompanyValue,int defeatNum) {
        mUserId = userId;
        mAccompanyValue = accompanyValue;
        mDefeatNum = defeatNum;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getAccompanyValue() {
        return mAccompanyValue;
    }

    public void setAccompanyValue(int mAccompanyValue) {
        this.mAccompanyValue = mAccompanyValue;
    }

    public int getDefeatNum() {
        return mDefeatNum;
    }

    public void setDefeatNum(int mDefeatNum) {
        this.mDefeatNum = mDefeatNum;
    }
}
