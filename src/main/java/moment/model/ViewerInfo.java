/*
 * Serializable record of one user's view, holding the user id, the raw date string and the view
 * time in milliseconds derived from it.
 */
package moment.model;

import cn.velmeria.lmkit.utils.DateUtil;

import java.io.Serializable;

public class ViewerInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    int userId; // 用户ID
    long viewTime;
    String dateTime;

    public ViewerInfo(int userId, String dateTime) {
        this.userId = userId;
        this.dateTime = dateTime;
        // The string is parsed once, here, with the pattern yyyy-MM-dd HH:mm:ss, and getViewTime
        // returns the stored result.
        viewTime = DateUtil.parseDate(dateTime, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public int getUserId() {
        return userId;
    }

    public long getViewTime() {
        return viewTime;
    }

    @Override
    public String toString() {
        return "ViewerInfo{" +
                "mUserId=" + userId +
                ", mViewDT=" + viewTime +
                '}';
    }
}
