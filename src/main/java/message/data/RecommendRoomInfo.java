/*
 * Holds the room id, gender, room type and rank of a recommended room. equals treats two instances
 * as the same room when id and type match, and it ignores gender and rank. toString prints id,
 * gender and type for logs.
 */
package message.data;

/**
 * 推荐房间要回复的数据
 *
 */

public class RecommendRoomInfo {

    private int    roomId;  // 房间id
    private int    gender;  // 房间性别
    private int    roomType;  // 房间类型
    private int    recommendRank;

    public RecommendRoomInfo(){

    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setGender(int mGender) {
        this.gender = mGender;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getRecommendRank() {
        return recommendRank;
    }

    public void setRecommendRank(int recommendRank) {
        this.recommendRank = recommendRank;
    }

    @Override
    public String toString() {
        StringBuffer infoBuffer = new StringBuffer();
        infoBuffer.append("RecommendRoomInfo {")
                  .append("")
                  .append(roomId)
                  .append(",mGender:")
                  .append(gender)
                  .append(",mRoomType")
                  .append(roomType)
                  .append("}");
        return infoBuffer.toString();
    }

    @Override
    public boolean equals(Object o) {
        // For any object that is not a RecommendRoomInfo, this falls through to Object.equals,
        // which compares identity and so returns false.
        if (o instanceof RecommendRoomInfo){
            RecommendRoomInfo roomInfo = (RecommendRoomInfo) o;
            // Example: room 12 of type 1 and room 12 of type 2 differ, while two instances of room
            // 12, type 1 with different genders or ranks are equal.
            if (roomInfo != null && roomInfo.getRoomId() == roomId && roomInfo.getRoomType() == roomType){
                return true;
            }
            return false;
        }
        return super.equals(o);
    }
}
