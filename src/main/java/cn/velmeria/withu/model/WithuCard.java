/*
 * Mutable record of the figures for one accompany pairing: when and where the two users met,
 * accompany duration, room, message and follow counts, call duration, a frequency value, the last
 * interaction time and the current time. Every figure is a plain int. Only the accompany ID is set
 * at construction; the others are filled in one by one through setters.
 */
package cn.velmeria.withu.model;

public class WithuCard {
    /**
     * The accompany ID is the only field the constructor requires. It identifies which pairing the
     * other figures describe.
     */
    private int mAccompanyID;
    /** 认识时间 */
    private int mMeetDT;
    /** 认识地点 */
    private int mMeetAddr;
    /** 伴随时长 */
    private int mAccompanyDur;
    private int mDefeatNum;
    /** 房间数 */
    private int mRoomTimes;
    /** 留言数 */
    private int mSmsTimes;
    /** 被关注数 */
    private int mBeFocusedTimes;
    /** 语音时长 */
    private int mCallDur;
    private int mFrequencyValue;
    /** 最近互动 */
    private int mLastInteractDT;
    /** 当前时间 */
    private int mCurDT;
    public int getFrequencyValue() {
        return mFrequencyValue;
    }

    public void setFrequencyValue(int frequencyValue) {
        mFrequencyValue = frequencyValue;
    }

    public int getLastInteractDT() {
        return mLastInteractDT;
    }

    public void setLastInteractDT(int lastInteractDT) {
        mLastInteractDT = lastInteractDT;
    }

    public int getDefeatNum() {
        return mDefeatNum;
    }

    public void setDefeatNum(int defeatNum) {
        mDefeatNum = defeatNum;
    }

    public int getCurDT() {
        return mCurDT;
    }

    public void setCurDT(int curDT) {
        mCurDT = curDT;
    }

    /**
     * Every other field keeps Java's default of 0 until its setter runs. A value of 0 therefore
     * cannot be told apart from a figure that was never supplied.
     */
    public WithuCard(int accompanyID) {
        mAccompanyID = accompanyID;
    }

    public int getAccompanyID() {
        return mAccompanyID;
    }

    public void setAccompanyID(int accompanyID) {
        mAccompanyID = accompanyID;
    }

    public int getMeetDT() {
        return mMeetDT;
    }

    public void setMeetDT(int meetDT) {
        mMeetDT = meetDT;
    }

    public int getMeetAddr() {
        return mMeetAddr;
    }

    public void setMeetAddr(int meetAddr) {
        mMeetAddr = meetAddr;
    }

    public int getAccompanyDur() {
        return mAccompanyDur;
    }

    public void setAccompanyDur(int accompanyDur) {
        mAccompanyDur = accompanyDur;
    }

    public int getRoomTimes() {
        return mRoomTimes;
    }

    public void setRoomTimes(int roomTimes) {
        mRoomTimes = roomTimes;
    }

    public int getSmsTimes() {
        return mSmsTimes;
    }

    public void setSmsTimes(int smsTimes) {
        mSmsTimes = smsTimes;
    }

    public int getBeFocusedTimes() {
        return mBeFocusedTimes;
    }

    public void setBeFocusedTimes(int beFocusedTimes) {
        mBeFocusedTimes = beFocusedTimes;
    }

    public int getCallDur() {
        return mCallDur;
    }

    public void setCallDur(int callDur) {
        mCallDur = callDur;
    }
}
