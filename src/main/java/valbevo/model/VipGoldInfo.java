/*
 * Tracks one player in a guessing round: identity, seat, points, answer and an int play state. The
 * play state is read only through isDrawing, isAnswering and isFinished, and reset clears the
 * round data while keeping who and where the player is. Two instances are equal when their member
 * ids match.
 */
package valbevo.model;

public class VipGoldInfo {
    private int memberId;           // id
    private int seatNum;            // 位置
    private int point;
    private int allPoint;
    private int answerState = 0;    // 答案状态
    private int playState;          // 猜题状态

    /**
     * Only stored and returned through getIndex and setIndex.
     */
    private int index;
    private String memberName = ""; // 玩家名字
    private String answerContent;   // 作答

    public VipGoldInfo() {

    }

    /**
     * Leaves answerState at 0, memberName at "" and answerContent null until they are set.
     */
    public VipGoldInfo(int memberId, int seatNum, int playState) {
        this.memberId = memberId;
        this.seatNum = seatNum;
        this.playState = playState;
    }

    public int getAnswerState() {
        return answerState;
    }

    public void setAnswerState(int answerState) {
        this.answerState = answerState;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public int getAllPoint() {
        return allPoint;
    }

    public void setAllPoint(int allPoint) {
        this.allPoint = allPoint;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setSeatNum(int seatNum) {
        this.seatNum = seatNum;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Play state 1 means drawing, 2 or 3 answering and 4 finished; 0, which reset sets, matches
     * none of the three checks.
     */
    public boolean isDrawing() {
        return playState == 1;
    }

    public boolean isFinished() {
        return playState == 4;
    }

    public boolean isAnswering() {  //  是否正在答题的状态
        return playState == 3 || playState == 2;
    }

    /**
     * Clears the per-round values but keeps memberId, seatNum, memberName and index. answerContent
     * becomes "" rather than null.
     */
    public void reset() {
        point = 0;
        allPoint = 0;
        answerContent = "";
        answerState = 0;
        playState = 0;
    }

    /**
     * Matches on memberId alone, so two objects with different names or seats still compare equal.
     * For any other type, including null, the Object identity check returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VipGoldInfo) {
            return memberId == ((VipGoldInfo) obj).memberId;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "VipGoldInfo ==> {memberId:" + memberId + ", memberName:" + memberName + ", seatNum:" + seatNum +
                ", playState:" + playState + ", point:" + point + ", allPoint:" + allPoint +", mAnswerContent:" +
                answerContent + ", answerState:" + answerState + "}";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
