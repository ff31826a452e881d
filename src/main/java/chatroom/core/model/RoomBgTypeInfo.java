/*
 * Serializable holder for one room background category: its id, its name and the backgrounds it
 * contains.
 */
package chatroom.core.model;

import java.io.Serializable;
import java.util.List;

public class RoomBgTypeInfo implements Serializable {
    /** 类型ID */
    private int mTypeId;
    /** 类型名称 */
    private String mTypeName;
    /** 包含房间背景列表 */
    private List<RoomBgInfo> mBgInfos;

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    /**
     * Returns the stored list itself, not a copy, so the caller's changes show up here; null until
     * setBgInfos is called.
     */
    public List<RoomBgInfo> getBgInfos() {
        return mBgInfos;
    }

    public void setBgInfos(List<RoomBgInfo> bgInfos) {
        mBgInfos = bgInfos;
    }

    @Override
    public String toString() {
        return "RoomBgTypeInfo{" +
                "mTypeId=" + mTypeId +
                ", mTypeName='" + mTypeName + '\'' +
                ", mBgInfos=" + mBgInfos +
                '}';
    }
}
