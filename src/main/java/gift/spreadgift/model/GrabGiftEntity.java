package gift.spreadgift.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 红包实体类.
 *
 */

public class GrabGiftEntity implements Serializable {
    /**
     * 扩展串行化.
     */
    private static final long serialVersionUID = 7653153662851066858L;

    /**
     * 抢到的礼物实体集.
     */
    private ArrayList<GrabRecord> gifts;

    /**
     * 获取抢礼物记录.
     *
     * @return gifts
     */
    public ArrayList<GrabRecord> getGifts() {
        // May be null when no records have been set; callers must check.
        return gifts;
    }

    /**
     * 设置抢礼物记录.
     *
     * @param gifts
     *            抢礼物记录
     *
     */
    public void setGifts(ArrayList<GrabRecord> gifts) {
        this.gifts = gifts;
    }

    /**
     * 发送个人的用户ID.
     */
    private int spreadUserId;
    /**
     * 发送个人的用户name.
     */
    private String spreadUserName;
    /**
     * 礼物id.
     */
    private int giftId;
    /**
     * 礼物发送数目.
     */
    private int giftNum;
    /**
     * 发送者的附言.
     */
    private String postscript;
    /**
     * 发送个礼物包含人数.
     */
    private int personNum;
    /**
     * 已经抢到多少人.
     */
    private int grabPersonNum;
    /**
     * 礼物总数.
     */
    private int giftTotalNum;
    /**
     * 已抢礼物数量.
     */
    private int grabGiftNum;
    /**
     * 当前状态.
     */
    private int curState;
    /**
     * 礼物时间.
     */
    private int duration;
    /**
     * 开始时间.
     */
    private long startTime;
    /**
     * 抢到的总数.
     */
    private int totalGrabbed;
    /**
     * 最优玩家的用户ID.
     */
    private int remainGift;

    /**
     * Holds no comment of its own; it is read back through getRemainPerson.
     */
    private int remainPerson;
    /**
     * 标志位.
     */
    private int flag;
    /**
     * 领取礼物实体对象.
     */
    private GrabRecord grabRecord;

    /**
     * 获取领取实体对象.
     * @return GrabRecord
     */
    public GrabRecord getGrabRecord() {
        // May be null when no grab record has been set.
        return grabRecord;
    }

    /**
     * 获取标志位.
     * @return flag
     */
    public int getFlag() {
        return flag;
    }

    /**
     * 获取发送者id.
     *
     * @return spreadUserId
     */
    public int getSpreadUserId() {
        return spreadUserId;
    }

    /**
     * 获取发送者name.
     *
     * @return spreadUserName
     */
    public String getSpreadUserName() {
        return spreadUserName;
    }

    /**
     * 获取礼物ID.
     *
     * @return giftId
     */
    public int getGiftId() {
        return giftId;
    }

    /**
     * 获取发送者的postscript.
     *
     * @return postscript
     */
    public String getPostscript() {
        return postscript;
    }

    /**
     * 获取人数.
     *
     * @return personNum
     */
    public int getPersonNum() {
        return personNum;
    }

    /**
     * 已经抢到了多少人数.
     *
     * @return grabPersonNum
     */
    public int getGrabPersonNum() {
        return grabPersonNum;
    }

    /**
     * 礼物总数.
     *
     * @return giftTotalNum
     */
    public int getGiftTotalNum() {
        return giftTotalNum;
    }

    /**
     * 已抢礼物数量.
     *
     * @return grabGiftNum
     */
    public int getGrabGiftNum() {
        return grabGiftNum;
    }

    /**
     * 返回当前的状态.
     *
     * @return curState
     */
    public int getCurState() {
        return curState;
    }

    /**
     * 礼物的时间.
     *
     * @return duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 返回开始时间.
     *
     * @return startTime
     */
    public long getStartTime() {
        return startTime;
    }
    /**
     * 抢到的总数.
     * @return 数量
     */
    public int getTotalGrabbed() {
        return totalGrabbed;
    }

    /**
     * 最优玩家的用户ID.
     * @return remainGift
     */
    public int getRemainGift() {
        // GiftListAdapter compares this value with a grab record's user id to mark the best
        // player, so it holds a user id despite its name.
        return remainGift;
    }

    /**
     * @return remainPerson
     */
    public int getRemainPerson() {
        return remainPerson;
    }

    /**
     * 设置发送者id.
     * @param spreadUserId 传入值
     */
    public void setSpreadUserId(int spreadUserId) {
        this.spreadUserId = spreadUserId;
    }

    /**
     * 设置发送者name.
     * @param mSpreadUserName 传入值
     */
    public void setSpreadUserName(String mSpreadUserName) {
        this.spreadUserName = mSpreadUserName;
    }

    /**
     * 设置开始时间.
     * @param mStartDT 传入值
     */
    public void setStartTime(long mStartDT) {
        this.startTime = mStartDT;
    }

    /**
     * 设置附言.
     * @param postscript 传入值
     */
    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }


    /**
     * 设置礼物的id.
     * @param giftId 传入值
     */
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * 设置人数.
     * @param personNum personNum
     */
    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    /**
     * 抢到的人数.
     * @param grabPersonNum grabPersonNum
     */
    public void setGrabPersonNum(int grabPersonNum) {
        this.grabPersonNum = grabPersonNum;
    }

    /**
     * 设置礼物总数.
     * @param giftTotalNum 总的礼物数
     */
    public void setGiftTotalNum(int giftTotalNum) {
        this.giftTotalNum = giftTotalNum;
    }

    /**
     * 设置已抢礼物数量.
     * @param grabGiftNum 抢到的花花的数目
     */
    public void setGrabGiftNum(int grabGiftNum) {
        this.grabGiftNum = grabGiftNum;
    }

    /**
     * 当前的状态.
     * @param curState 当前的状态
     */
    public void setCurState(int curState) {
        this.curState = curState;
    }

    /**
     * 持续多久.
     * @param duration duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 设置抢到的总数.
     * @param totalGrabbed totalGrabbed
     */
    public void setTotalGrabbed(int totalGrabbed) {
        this.totalGrabbed = totalGrabbed;
    }

    /**
     * 设置最优玩家的用户ID.
     * @param remainGift remainGift
     */
    public void setRemainGift(int remainGift) {
        this.remainGift = remainGift;
    }
    /**
     * @param remainPerson remainPerson
     */
    public void setRemainPerson(int remainPerson) {
        this.remainPerson = remainPerson;
    }

    /**
     * 设置标志位.
     * @param flag flag
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 设置礼物领取对象.
     * @param grabRecord grabRecord
     */
    public void setGrabRecord(GrabRecord grabRecord) {
        this.grabRecord = grabRecord;
    }


    /**
     * giftNum is printed here but has no setter in this class, so it stays at its default of 0
     * unless filled by other means.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GrabGiftEntity{");
        sb.append("mSpreadUserID=").append(spreadUserId);
        sb.append(", mGiftID=").append(giftId);
        sb.append(", mGiftNum=").append(giftNum);
        sb.append(", mPostscript=").append(postscript);
        sb.append(", mPersonNum=").append(personNum);
        sb.append(", mGrabPersonNum=").append(grabPersonNum);
        sb.append(", mGiftTotalNum=").append(giftTotalNum);
        sb.append(", mGrabGiftNum=").append(grabGiftNum);
        sb.append(", mCurState=").append(curState);
        sb.append(", mDuration=").append(duration);
        sb.append('}');
        return sb.toString();
    }

}
