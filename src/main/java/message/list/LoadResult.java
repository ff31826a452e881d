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
}
