/*
 * One entry of a tracking history, made of a source id, a type telling what the source is, and a
 * time. FriendTrackAdapter treats type 0 as a room id and type 1 as a user id, and reads time as
 * epoch milliseconds.
 */
package friend.model;

public class TrackInfo {
    int id;
    int srcId;
    /**
     * Package-private, so FriendNotice in this package can read and write it directly.
     */
    int type;
    long time;

    String info;



    public void setId(int id) {
        this.id = id;
    }

    public int getSrcId() {
        return srcId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    @Override
    public String toString() {
        return "TrackInfo{" +
                "mId=" + id +
                ", mSrcId=" + srcId +
                ", mType=" + type +
                ", mTime=" + time +
                ", mInfo='" + info + '\'' +
                '}';
    }
}
