/*
 * Serializable entry for one user tied to a moment, with name, moment id and commit time; the name
 * and moment id can be set but are read only through toString.
 */
package moment.model;

import java.io.Serializable;

public class MomentUserInfo implements Serializable {
    private static final long serialVersionUID = 0x1;

    private int mUserId;
    private String mUserName;
    private String mMomentId;
    private long mCommitDT;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setMomentId(String momentId) {
        mMomentId = momentId;
    }

    public long getCommitTime() {
        return mCommitDT;
    }

    public void setCommitTime(long commitDT) {
        mCommitDT = commitDT;
    }

    @Override
    public String toString() {
        // Prints all four fields; a null name or id shows as "null".
        return "mUserId = " + mUserId + ", mUserName = " + mUserName + ", mMomentId = " + mMomentId + ", mCommitDT = " + mCommitDT;
    }
}
