/*
 * Serializable bean for one room background: id, name, URL, update time, type id and name, and a
 * list of MagicInfo items. Accessors store and return fields unchanged, and toString prints all
 * seven on one line.
 */
package chatroom.core.model;

import java.io.Serializable;
import java.util.List;

public class RoomBgInfo implements Serializable {
    private int roomBgId;
    private String backgroundName;
    private String backgroundUrl;
    private String updateTime;
    private int bgTypeId;
    private String bgTypeName;
    /**
     * The setter keeps the caller's list reference and the getter returns that same list, so edits
     * made through either one show up here.
     */
    private List<MagicInfo> magicInfoList;

    public int getRoomBgId() {
        return roomBgId;
    }

    public void setRoomBgId(int roomBgId) {
        this.roomBgId = roomBgId;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }


    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBgTypeId() {
        return bgTypeId;
    }

    public void setBgTypeId(int bgTypeId) {
        this.bgTypeId = bgTypeId;
    }

    public String getBgTypeName() {
        return bgTypeName;
    }

    public void setBgTypeName(String bgTypeName) {
        this.bgTypeName = bgTypeName;
    }

    public List<MagicInfo> getMagicInfoList() {
        return magicInfoList;
    }

    public void setMagicInfoList(List<MagicInfo> magicInfoList) {
        this.magicInfoList = magicInfoList;
    }

    @Override
    public String toString() {
        // Labels use an m prefix the fields lack; the list prints via List.toString, and a null
        // list prints as null.
        return "RoomBgInfo{" +
                "mRoomBgId=" + roomBgId +
                ", mBackgroundName='" + backgroundName + '\'' +
                ", mBackgroundUrl='" + backgroundUrl + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mBgTypeId=" + bgTypeId +
                ", mBgTypeName='" + bgTypeName + '\'' +
                ", mMagicInfoList=" + magicInfoList +
                '}';
    }
}
