/*
 * Holds one row of the room ranking: position, room id, rank type and value, all fixed at
 * construction.
 */
package chatroom.roomrank.model;

public class RoomRankInfo {

    private int mOrderId;
    private int mRoomId;
    private int rankType;
    private int rankValue;

    /**
     * Arguments come in the order position, room id, rank type, value.
     */
    public RoomRankInfo(int mOrderId, int mRoomId, int rankType, int mRankValue) {
        this.mOrderId = mOrderId;
        this.mRoomId = mRoomId;
        this.rankType = rankType;
        this.rankValue = mRankValue;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public int getRankValue() {
        return rankValue;
    }

    /**
     * Prints rankType under the label mType.
     */
    @Override
    public String toString() {
        return "RoomRankInfo{" +
                "mOrderId=" + mOrderId +
                ", mRoomId=" + mRoomId +
                ", mType=" + rankType +
                ", mRankValue=" + rankValue +
                '}';
    }
}
