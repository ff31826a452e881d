/*
 * Mutable record of one magic action from a giver to a target, filled through setters and read by
 * the magic callbacks. mMagicDT, mMagicDuration and mCostCoin have setters but no getters, so
 * outside this class they surface only in toString.
 */
package chatroom.magic.entity;

public class UserMagicEntity {
    /**
     * Giver's id; the handler compares it with the master id to spot the current user's own uses.
     */
    private int mUserID;
    /**
     * Target's id, passed to ChatRoomManager as the key for put and remove.
     */
    private int mBeMagickedID;
    private String mGiveName;//礼物赠送人名字
    private String mReceiveName;// 礼物接收人名字
    /**
     * Passed on as the stored value and as the gift notice's magic type.
     */
    private int mMagicType;
    private int mMagicDT;
    private int mMagicDuration;
    /**
     * The handler removes the target's entry for 0, treats 1 as a send, and for 2 overwrites the
     * stored magic type.
     */
    private int mOpType; //1 send; 2 replace ; 0clear
    private int mCostCoin;//magic cost

    public int getUserId() {
        return mUserID;
    }

    public void setUserId(int userId) {
        mUserID = userId;
    }

    public int getBeMagickedId() {
        return mBeMagickedID;
    }

    public void setBeMagickedId(int beMagickedID) {
        mBeMagickedID = beMagickedID;
    }

    public int getMagicType() {
        return mMagicType;
    }

    public void setMagicType(int magicType) {
        mMagicType = magicType;
    }

    public void setMagicDt(int magicDT) {
        mMagicDT = magicDT;
    }

    public void setMagicDuration(int magicDuration) {
        mMagicDuration = magicDuration;
    }

    public int getOpType() {
        return mOpType;
    }

    public void setOpType(int opType) {
        mOpType = opType;
    }

    public void setCostCoin(int costCoin) {
        mCostCoin = costCoin;
    }


    public String getGiveName() {
        return mGiveName;
    }

    public void setGiveName(String giveName) {
        mGiveName = giveName;
    }

    public String getReceiveName() {
        return mReceiveName;
    }

    public void setReceiveName(String receiveName) {
        mReceiveName = receiveName;
    }

    @Override
    public String toString() {
        return "UserMagicEntity{" +
                "mUserID=" + mUserID +
                ", mBeMagickedID=" + mBeMagickedID +
                ", mGiveName='" + mGiveName + '\'' +
                ", mReceiveName='" + mReceiveName + '\'' +
                ", mMagicType=" + mMagicType +
                ", mMagicDT=" + mMagicDT +
                ", mMagicDuration=" + mMagicDuration +
                ", mOpType=" + mOpType +
                ", mCostCoin=" + mCostCoin +
                '}';
    }
}
