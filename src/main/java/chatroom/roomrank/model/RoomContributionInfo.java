/*
 * Holds one entry of a room's contribution or like ranking: its rank position, user, room and
 * ranked value. It also carries a mutable selected flag that the contribution rank adapter toggles
 * in edit mode.
 */
package chatroom.roomrank.model;

public class RoomContributionInfo {

    private int mOrderId;
    private int mUserId;
    private int mRoomId;
    private int mRankValue;
    private int sortIndex;
    private String remark;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected; // 是否选中

    public RoomContributionInfo(int orderId, int userId, int roomId, int rankValue) {
        mOrderId = orderId;
        mUserId = userId;
        mRoomId = roomId;
        mRankValue = rankValue;
    }

    /**
     * Works like the four-argument constructor but also keeps a remark.
     */
    public RoomContributionInfo(int orderId, int userId, int roomId, int rankValue, String remark) {
        mOrderId = orderId;
        mUserId = userId;
        mRoomId = roomId;
        mRankValue = rankValue;
        this.remark = remark;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getRankValue() {
        return mRankValue;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Lists only the ids and the value; sortIndex, remark and selected are left out.
     */
    @Override
    public String toString() {
        return "RoomContributionInfo{" +
                "mOrderId=" + mOrderId +
                ", mUserId=" + mUserId +
                ", mRoomId=" + mRoomId +
                ", mRankValue=" + mRankValue +
                '}';
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
