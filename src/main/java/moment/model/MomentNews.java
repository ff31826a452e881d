/*
 * Serializable record of one moment notification: the acting user, author, type, content, and the
 * ids of the content, the moment and the uplink content, plus a commit time and a state. Unlike
 * the other moment models it declares no serialVersionUID, so the JVM derives one from the class's
 * shape, and any change to its members changes it.
 */
package moment.model;

import java.io.Serializable;

public class MomentNews implements Serializable {
    private int mUserId;
    private String mUserName;
    private int mAuthorId;
    /**
     * Type and state both start at 1 rather than 0.
     */
    private int mType = 1;
    private String mContent;
    private String mContentId;
    private String mMomentId;
    private String mUplinkContentId;
    private long mCommitDT;
    private int mState = 1;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        mAuthorId = authorId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public String getMomentId() {
        return mMomentId;
    }

    public void setMomentId(String momentId) {
        mMomentId = momentId;
    }

    public String getUplinkContentId() {
        return mUplinkContentId;
    }

    public void setUplinkContentId(String uplinkContentId) {
        mUplinkContentId = uplinkContentId;
    }

    public long getCommitTime() {
        return mCommitDT;
    }

    public void setCommitTime(long commitDT) {
        mCommitDT = commitDT;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public String toString() {
        // Includes every field; null values print as "null".
        return "MomentNews{" +
                "mUserId=" + mUserId +
                ", mUserName='" + mUserName + '\'' +
                ", mAuthorId=" + mAuthorId +
                ", mType=" + mType +
                ", mContent='" + mContent + '\'' +
                ", mContentId='" + mContentId + '\'' +
                ", mMomentId='" + mMomentId + '\'' +
                ", mUplinkContentId='" + mUplinkContentId + '\'' +
                ", mCommitDT=" + mCommitDT +
                ", mState=" + mState +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MomentNews) {
            MomentNews news = (MomentNews) obj;
            // Matches on user id, content id, moment id and type; user name, content, uplink id,
            // time and state are ignored. This object's content id and moment id must be non-null,
            // or equals throws NullPointerException; a null id on the other side simply gives
            // false.
            return (mUserId == news.getUserId())
                    && mContentId.equals(news.getContentId())
                    && mMomentId.equals(news.getMomentId())
                    && getType() == news.getType();
        }
        return false;
    }
}
