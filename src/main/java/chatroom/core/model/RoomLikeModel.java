/*
 * Holds one paged result of a room's like list: the id of the last user returned, whether paging
 * is finished, and the members. copyFrom merges a later page into an existing model.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

public class RoomLikeModel {
    /** 此次返回列表中最后一位用户的id */
    private int mLastUserID = 0;
    /** 是否是最后一次 */
    private boolean mIsFinish = true;
    /** 点赞列表 */
    private List<MemberInfo> mLikeList;

    /**
     * The defaults describe an empty, finished list with last user id 0.
     */
    public RoomLikeModel() {
        mLikeList = new ArrayList<>();
    }

    public RoomLikeModel(int lastUserID, boolean isFinish, List<MemberInfo> likeList) {
        mLastUserID = lastUserID;
        mIsFinish = isFinish;
        mLikeList = likeList;
    }

    /**
     * Overwrites the cursor and the finish flag but appends the members, so repeated calls
     * accumulate pages; pages of 20 and 15 give 35 entries.
     */
    public void copyFrom(RoomLikeModel roomLikeModel) {
        mLastUserID = roomLikeModel.getLastUserID();
        mIsFinish = roomLikeModel.isFinish();
        mLikeList.addAll(roomLikeModel.getLikeList());
    }

    public int getLastUserID() {
        return mLastUserID;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public List<MemberInfo> getLikeList() {
        return mLikeList;
    }

    @Override
    public String toString() {
        return "RoomLikeModel{" +
                "mLastUserID=" + mLastUserID +
                ", mIsFinish=" + mIsFinish +
                ", mLikeList=" + mLikeList +
                '}';
    }
}
