/*
 * Holds one page of a user's blacklist: the owner's user ID, a list of WithuInfo entries and a
 * cursor user ID. BlackListUI reads the cursor to decide whether more pages can be requested.
 */
package cn.velmeria.withu.model;

import java.util.List;

public class BlackListInfo implements Comparable<BlackListInfo> {
    private int userId;
    /**
     * BlackListUI uses this as the paging cursor. A non-zero value is sent back as the start point
     * of the next load-more request. Zero marks the list as ended.
     */
    private int latedtUserId;

    private List<WithuInfo> blackList;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLatedtUserId() {
        return latedtUserId;
    }

    public void setLatedtUserId(int latedtUserId) {
        this.latedtUserId = latedtUserId;
    }

    public List<WithuInfo> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<WithuInfo> blackList) {
        this.blackList = blackList;
    }

    @Override
    public String toString() {
        return "BlackListInfo{" +
                "userId=" + userId +
                ", latedtUserId=" + latedtUserId +
                ", blackList=" + blackList +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // A WithuInfo matches when its user ID equals this object's userId. Any other argument
        // falls back to Object identity.
        if (obj instanceof WithuInfo) {
            return this.userId == ((WithuInfo)obj).getUserId();
        }
        return super.equals(obj);
    }

    @Override
    public int compareTo(BlackListInfo another) {
        // Orders by userId ascending, so 5 compared with 9 gives -4. A null argument sorts before
        // every instance.
        return another == null ? 1 : userId - another.userId;
    }
}
