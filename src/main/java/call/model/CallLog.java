/*
 * Records one call log entry and orders entries by rank, lowest first. The copy constructor copies
 * all eight fields through their getters.
 */
package call.model;

public class CallLog implements Comparable {

    @Override
    public int compareTo(Object another) {
        // The raw Comparable type means any non-CallLog argument throws ClassCastException here,
        // and null fails with NullPointerException inside compareRank.
        CallLog tmpItem = (CallLog) another;
        return compareRank(tmpItem);
    }

    public CallLog() {

    }

    public CallLog(CallLog log) {
        // A null source leaves the defaults: rank, direction, status, time and read state 0, flag
        // 1, and a null number.
        if (log == null)
            return;

        logType = log.getLogType();
        number = log.getNumber();
        direction = log.getDirection();
        rank = log.getRank();
        status = log.getStatus();
        flag = log.getFlag();
        timeMillis = log.getTimeMillis();
        readState = log.getReadState();
    }

    private int logType; // Log类型

    private String number; // 拨打的用户名

    private int direction = 0; // 方向

    private int rank = 0; // 排序优先级

    private int status = 0; // 接听状态

    private int flag = 1; // 数据标志

    private long timeMillis = 0; // 本条记录的时间

    private int readState = 0; // 已读状态

    /**
     * Prints six of the eight fields; the time and read state are left out.
     */
    @Override
    public String toString() {
        return "CallLog = [" + logType + ", " + number + ", " + direction + ", " + rank + ", " + status + ", " + flag
                + "]";
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String userID) {
        this.number = userID;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public int getFlag() {
        return flag;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Comparing instead of subtracting keeps the sign right even for ranks far apart, where a
     * difference could overflow. For example, rank 3 against rank 5 gives -1.
     */
    public int compareRank(CallLog item) {
        int tmp1 = this.rank;
        int tmp2 = item.rank;
        if (tmp1 > tmp2) {
            return 1;
        } else if (tmp1 < tmp2) {
            return -1;
        } else {
            return 0;
        }
    }

}
