/*
 * Holds the gift counts for one praise-reward round: gift id, total count, count per send, a
 * congratulation message, the giving user's id, the rewarded user's id and an on/off flag.
 * Defaults are 1 per send, an empty message and closed.
 */
package chatroom.core.model;

/**
 * 热捧有奖的礼物数量业务对象
 */
public class PraiseGiftCntModel {
    /** 礼物ID */
    private int giftId;
    /** 礼物数量 */
    private int giftCount;
    /** 送出一次礼物数量 */
    private int onceGiftCount = 1;
    /** 恭喜语 */
    private String message = "";
    /** 热捧送礼者ID */
    private int praiseGiveGiftUserId;
    /** 热捧有奖者ID */
    private int praiseUserId;
    /** 是否开启 */
    private boolean isOpen = false;

    public PraiseGiftCntModel() {
    }

    /**
     * Sets the five numbers only; the message stays empty and the flag stays false until their
     * setters run.
     */
    public PraiseGiftCntModel(int giftId, int giftCount, int onceGiftCount, int praiseGiveGiftUserId, int praiseUserId) {
        this.giftId = giftId;
        this.giftCount = giftCount;
        this.onceGiftCount = onceGiftCount;
        this.praiseGiveGiftUserId = praiseGiveGiftUserId;
        this.praiseUserId = praiseUserId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getOnceGiftCount() {
        return onceGiftCount;
    }

    /**
     * No check is made, so 0 or negative values are stored as given.
     */
    public void setOnceGiftCount(int onceGiftCount) {
        this.onceGiftCount = onceGiftCount;
    }

    public int getPraiseGiveGiftUserId() {
        return praiseGiveGiftUserId;
    }

    public void setPraiseGiveGiftUserId(int praiseGiveGiftUserId) {
        this.praiseGiveGiftUserId = praiseGiveGiftUserId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Returns this object so that opening or closing can be chained with other calls.
     */
    public PraiseGiftCntModel setOpen(boolean isOpen) {
        this.isOpen = isOpen;
        return this;
    }

    public int getPraiseUserId() {
        return praiseUserId;
    }

    public void setPraiseUserId(int praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Prints the five numbers and the flag; the message is left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PraiseGiftCntModel{");
        sb.append("mGiftId=").append(giftId);
        sb.append(", mGiftCount=").append(giftCount);
        sb.append(", mOnceGiftCount=").append(onceGiftCount);
        sb.append(", mPraiseGiveGiftUserID=").append(praiseGiveGiftUserId);
        sb.append(", mPraiseUserID=").append(praiseUserId);
        sb.append(", mIsOpen=").append(isOpen);
        sb.append('}');
        return sb.toString();
    }
}
