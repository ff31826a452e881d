package message.list;

/**
 * Plain result holder. Count starts at 0; state and time default to 0 and flag to false.
 */
public class LoadResult {

    private int state;
    private boolean flag;
    private long time;
    private int count = 0;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // The pinned-session table names the same fields: the state is the user (or row type), the
    // flag tells that it is placed on top, the time is when, and the count is the top message type.
    public int getUserId() {
        return state;
    }

    public void setUserId(int userId) {
        this.state = userId;
    }

    public boolean isPlacedTop() {
        return flag;
    }

    public void setPlacedTop(boolean placedTop) {
        this.flag = placedTop;
    }

    public long getPlacedTopDt() {
        return time;
    }

    public void setPlacedTopDt(long placedTopDt) {
        this.time = placedTopDt;
    }

    public int getTopMsgType() {
        return count;
    }

    public void setTopMsgType(int topMsgType) {
        this.count = topMsgType;
    }
}
