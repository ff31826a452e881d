/*
 * Serializable value holding one attachment of a moment: owner, moment id, index, type, name,
 * size, commit time, assist text and an upload state. Equality and hashing use only user id,
 * moment id, attachment type and name. Two records that differ only in index, size, time, state or
 * assist text are therefore equal and collide in hash sets.
 */
package moment.model;

import java.io.Serializable;

public class AttachInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mUserId;
    private String mMomentId;
    private int mAttachIDX;
    private int mAttachType;
    private String mAttachName;
    private float mAttachSize;
    private long mCommitDT;
    /**
     * Empty by default, so getAssistText returns non-null unless a caller sets it to null.
     */
    private String mAsstst = "";
    /**
     * Starts at -2 until setUploadState assigns a value.
     */
    private int mUploadState = -2;

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setMomentId(String momentId) {
        mMomentId = momentId;
    }

    public String getMomentId() {
        return mMomentId;
    }

    public void setAttachIdx(int attachIdx) {
        mAttachIDX = attachIdx;
    }

    public int getAttachIdx() {
        return mAttachIDX;
    }

    public void setAttachType(int type) {
        mAttachType = type;
    }

    public int getAttachType() {
        return mAttachType;
    }

    public void setAttachName(String attachName) {
        mAttachName = attachName;
    }

    public String getAttachName() {
        return mAttachName;
    }

    public void setAttachSize(float size) {
        mAttachSize = size;
    }

    public float getAttachSize() {
        return mAttachSize;
    }

    public void setCommitTime(long commitDT) {
        mCommitDT = commitDT;
    }

    public long getCommitTime() {
        return mCommitDT;
    }

    public void setUploadState(int uploadState) {
        mUploadState = uploadState;
    }

    public int getUploadState() {
        return mUploadState;
    }

    public void setAssistText(String assistText) {
        mAsstst = assistText;
    }

    public String getAssistText() {
        return mAsstst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachInfo that = (AttachInfo) o;

        if (mUserId != that.mUserId) return false;
        if (mAttachType != that.mAttachType) return false;
        // Null-safe comparison: two null moment ids count as equal.
        if (mMomentId != null ? !mMomentId.equals(that.mMomentId) : that.mMomentId != null)
            return false;
        return !(mAttachName != null ? !mAttachName.equals(that.mAttachName) : that.mAttachName != null);

    }

    @Override
    public int hashCode() {
        // Seeds with user id plus 7, then folds in the same fields that equals compares, using the
        // 31 multiplier. For example, user 1, a null moment id, type 2 and a null name give
        // ((8*31+0)*31+2)*31+0 = 238390.
        int result = mUserId + 7;
        result = 31 * result + (mMomentId != null ? mMomentId.hashCode() : 0);
        result = 31 * result + mAttachType;
        result = 31 * result + (mAttachName != null ? mAttachName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, including the ones equals ignores.
        final StringBuffer sb = new StringBuffer("AttachInfo{");
        sb.append("mUserId=").append(mUserId);
        sb.append(", mMomentId='").append(mMomentId).append('\'');
        sb.append(", mAttachIDX=").append(mAttachIDX);
        sb.append(", mAttachType=").append(mAttachType);
        sb.append(", mAttachName='").append(mAttachName).append('\'');
        sb.append(", mAttachSize=").append(mAttachSize);
        sb.append(", mCommitDT=").append(mCommitDT);
        sb.append(", mAsstst='").append(mAsstst).append('\'');
        sb.append(", mUploadState=").append(mUploadState);
        sb.append('}');
        return sb.toString();
    }
}
