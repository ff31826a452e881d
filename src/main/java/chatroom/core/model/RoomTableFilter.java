/*
 * Serializable filter for a room table: a room type id and name plus a list of label ids.
 */
package chatroom.core.model;

import java.io.Serializable;
import java.util.List;

public class RoomTableFilter implements Serializable {
    /** 房间类型ID */
    private int mRoomTypeId;
    /** 房间类型名称 */
    private String mRoomTypeName;
    /** 房间标签 */
    private List<Integer> mLabels;

    /**
     * Keeps the label list reference as given, so the caller's later changes show in getLabels; a
     * null list stays null.
     */
    public RoomTableFilter(int roomTypeId, String roomTypeName, List<Integer> labels) {
        mRoomTypeId = roomTypeId;
        mRoomTypeName = roomTypeName;
        mLabels = labels;
    }

    public List<Integer> getLabels() {
        return mLabels;
    }

    @Override
    public String toString() {
        return "RoomTableFilter{" +
                "mRoomTypeId=" + mRoomTypeId +
                ", mRoomTypeName='" + mRoomTypeName + '\'' +
                ", mLabels=" + mLabels +
                '}';
    }
}
