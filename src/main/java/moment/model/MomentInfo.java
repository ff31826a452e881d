/*
 * Serializable model of one moment, with identity and author fields, text content, times, counters
 * and flags. It also owns sub-objects for attachments, comments, status, likes, forward, comment
 * count, location, share, reward and viewers. These sub-objects are created once in the
 * constructor and held in final fields, so callers update them in place (several offer copyFrom)
 * rather than replacing them. String getters turn null into empty strings, except getContent.
 * Equality is by user id and moment id only, and deepCopy clones the whole graph through Java
 * serialization. Tag ids travel as a comma-separated string through joinTagIds and parseTagIds.
 */
package moment.model;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MomentInfo implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 2L;

    private int mUserId;
    private String mUserName;
    private String mMomentId;
    private int mAuthorId;
    private String mAuthorName = "";
    private String mRootMomentId;
    private String mFormatDesc;
    /**
     * Starts at -3 until setState is called.
     */
    private int mState = -3;
    private int mType;
    private String mContent;
    private long mCommitDT;
    private long mLastUpdateDT;
    private int mPlayNum;
    private boolean mIsRecommend = false;
    private int mPowerType = 0;
    private boolean mIsPlaying = false;
    private boolean mIsPinTop = false;
    /**
     * Backs getSortIndex and setSortIndex; -1 until set.
     */
    private int mShareInfo2 = -1;
    private final AttachInfoList mAttachList;
    private final MomentListBase mComments;
    /**
     * Created lazily by getChildMoments; every other sub-object is final and built eagerly.
     */
    private List<MomentInfo> mChildMoments;
    private final StatusInfo mStatus;
    private final MomentLikeInfo mLike;
    private final ForwardInfo mForward;
    private final CommentCount mCommentCount;
    private final LocationInfo mLocation;
    private final ShareInfo mShare;
    private final MomentReward mReward;
    private final UserBriefList mViewers;
    private int mRelation;
    private boolean mIsLike = false;
    private boolean mIsHot = false;
    private String mExtra = "";
    /**
     * Null until setTagIds or a non-empty parseTagIds call assigns it, so getTagIds can return
     * null.
     */
    private List<Integer> tagIds;

    /**
     * Every final sub-object is built here, so its getter never returns null.
     */
    public MomentInfo() {
        mAttachList = new AttachInfoList();
        mComments = new MomentListBase();
        mStatus = new StatusInfo();
        mLike = new MomentLikeInfo();
        mForward = new ForwardInfo();
        mCommentCount = new CommentCount();
        mLocation = new LocationInfo();
        mShare = new ShareInfo();
        mReward = new MomentReward();
        mViewers = new UserBriefList();
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName == null ? "" : mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getMomentId() {
        // A null id reads as empty, so a moment with no id equals one with an empty id for the
        // same user.
        return mMomentId == null ? "" : mMomentId;
    }

    public void setMomentId(String momentId) {
        mMomentId = momentId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(int authorId) {
        mAuthorId = authorId;
    }

    public String getAuthorName() {
        return mAuthorName == null ? "" : mAuthorName;
    }

    public void setAuthorName(String authorName) {
        mAuthorName = authorName;
    }

    public String getRootMomentId() {
        return mRootMomentId == null ? "" : mRootMomentId;
    }

    public void setRootMomentId(String rootMomentId) {
        mRootMomentId = rootMomentId;
    }

    public String getFormatDesc() {
        return mFormatDesc == null ? "" : mFormatDesc;
    }

    public void setFormatDesc(String format) {
        mFormatDesc = format;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getContent() {
        // Unlike the other string getters, this returns null exactly as stored.
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getCommitTime() {
        return mCommitDT;
    }

    public void setCommitTime(long commitDT) {
        mCommitDT = commitDT;
    }

    public long getLastUpdateTime() {
        return mLastUpdateDT;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateDT = lastUpdateTime;
    }

    public int getPlayNum() {
        return mPlayNum;
    }

    public void setPlayNum(int playNum) {
        mPlayNum = playNum;
    }

    public boolean isRecommended() {
        return mIsRecommend;
    }

    public void setRecommended(int recommend) {
        // Only 1 counts as recommended; 0, 2 or -1 all give false.
        mIsRecommend = recommend == 1;
    }

    public int getPowerType() {
        return mPowerType;
    }

    public void setPowerType(int powerType) {
        mPowerType = powerType;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    public AttachInfoList getAttachList() {
        return mAttachList;
    }

    public MomentListBase getComments() {
        return mComments;
    }

    public StatusInfo getStatusInfo() {
        return mStatus;
    }

    public MomentLikeInfo getLikeInfo() {
        return mLike;
    }

    public ForwardInfo getForward() {
        return mForward;
    }

    public CommentCount getCommentCount() {
        return mCommentCount;
    }

    public LocationInfo getLocation() {
        return mLocation;
    }

    public ShareInfo getShareInfo() {
        return mShare;
    }

    public boolean isHot() {
        return mIsHot;
    }

    public boolean isPinned() {
        return mIsPinTop;
    }

    public void setPinned(boolean pinned) {
        mIsPinTop = pinned;
    }

    public List<MomentInfo> getChildMoments() {
        if (mChildMoments == null) {
            // Created on first call as a synchronized wrapper, so several threads can append to
            // it; iterating it still needs a lock on the list itself.
            mChildMoments = Collections.synchronizedList(new ArrayList<>());
        }
        return mChildMoments;
    }

    public MomentReward getReward() {
        return mReward;
    }

    public UserBriefList getUserBriefs() {
        return mViewers;
    }

    // Always 0 for the current user's own moments
    public int getRelation() {
        // The master id is read on each call, so the result follows whoever is the master at that
        // moment; the stored mRelation is left untouched.
        if (mUserId == MasterManager.getMasterId()) {
            return 0;
        }
        return mRelation;
    }

    public void setRelation(int relation) {
        mRelation = relation;
    }

    public boolean isLiked() {
        return mIsLike;
    }

    public void setLiked(int like) {
        // Only 1 means liked; any other value clears the flag.
        mIsLike = like == 1;
    }

    public void setHot(boolean hot) {
        this.mIsHot = hot;
    }


    public String getExtra() {
        return mExtra == null ? "" : mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public List<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public int getSortIndex() {
        return mShareInfo2;
    }

    public void setSortIndex(int sortIndex) {
        this.mShareInfo2 = sortIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MomentInfo))
            return false;
        MomentInfo that = (MomentInfo) o;
        // Only user id and moment id take part, so two copies of one moment with different content
        // or counts are equal.
        if (getUserId() != that.getUserId()) return false;
        return (getMomentId() != null ? getMomentId().equals(that.getMomentId()) : that.getMomentId() == null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; user 5 gives 31*5 = 155 plus the hash of the id.
        int result = getUserId();
        result = 31 * result + (getMomentId() != null ? getMomentId().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the scalar fields up to mIsPlaying; sub-objects, tags, relation, pin, hot and
        // extra are left out.
        return "MomentInfo{" +
                "mUserId=" + mUserId +
                ", mUserName='" + mUserName + '\'' +
                ", mMomentId='" + mMomentId + '\'' +
                ", mAuthorId=" + mAuthorId +
                ", mAuthorName='" + mAuthorName + '\'' +
                ", mRootMomentId='" + mRootMomentId + '\'' +
                ", mFormatDesc='" + mFormatDesc + '\'' +
                ", mState=" + mState +
                ", mType=" + mType +
                ", mContent='" + mContent + '\'' +
                ", mCommitDT=" + mCommitDT +
                ", mLastUpdateDT=" + mLastUpdateDT +
                ", mPlayNum=" + mPlayNum +
                ", mIsRecommend=" + mIsRecommend +
                ", mPowerType=" + mPowerType +
                ", mIsPlaying=" + mIsPlaying +
                '}';
    }

    public MomentInfo deepCopy() {
        MomentInfo copyInfo = null;
        // Round-trips the object through an in-memory serialization stream, so every sub-object
        // and child moment is copied too. Any failure, such as a member that cannot be serialized,
        // is printed and null is returned.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream cos = new ObjectOutputStream(bos);
            cos.writeObject(this);
            cos.flush();
            // The output stream is finished before its bytes are read back.
            cos.close();
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream cis = new ObjectInputStream(bis);
            copyInfo = (MomentInfo) cis.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyInfo;
    }

    public String joinTagIds() {
        // Null or empty tags give "". Otherwise the ids are joined with commas, e.g. [3, 7, 12]
        // gives "3,7,12" with no trailing comma.
        if (tagIds == null || tagIds.isEmpty()) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < tagIds.size(); i++) {
            str.append(tagIds.get(i));
            if (i < tagIds.size() - 1) {
                str.append(",");
            }
        }
        return str.toString();
    }

    public void parseTagIds(String str) {
        // Null or empty input leaves tagIds as it was; so does a string of only commas, which
        // split turns into an empty array.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String[] strs = str.split(",");
        if (strs.length <= 0) {
            return;
        }
        // Replaces any earlier list; "4,9" yields [4, 9]. A blank or non-numeric piece, as in
        // "4,,9", makes Integer.valueOf throw NumberFormatException, leaving tagIds partly filled.
        tagIds = new ArrayList<>();
        for (String temp : strs) {
            tagIds.add(Integer.valueOf(temp));
        }
    }
}
