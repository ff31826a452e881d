/*
 * Profile card of one user: name, gender, birthday, area, signature, avatar and voice states,
 * login and refresh times, room, call and network state, plus a list of relations. The copy
 * constructor copies call, network and relation data itself and then calls setBaseProperty for the
 * profile fields. setBaseProperty alone refreshes the profile of an existing card without touching
 * call, network or relation data. The relation list is owned by the card and only its contents
 * ever change, and isOnline is derived from the network type.
 */
package cn.velmeria.common.torvedor.base.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCard {

    private int mUserId;
    private String mUserName = "";
    private int mGenderType;
    private int mBirthday;
    private String mArea = "";
    private String mSignature = "";
    private String mLabelSign;
    private int mRegisterDT;
    private int mLastLoginDT;
    private int mAvatarState;
    private int mVoiceIntroState;
    private int mToken;
    private String mBgUrl;
    private int mInRoomId; // 用户所在房间的id
    private int mCardType; // 用户类型，分为普通用户和特殊账号(系统通知)
    private int mGameState; // 用户游戏状态
    private int mQueryResult = 0;


    private int mChatOpenState; // 发起单聊是否开启了允许被搜索和被申请开关
    private int mCallState; // 音视频呼叫状态
    private int mCalleeCount; // 该用户向其他用户发起呼叫的总数
    private int mCalleeAnswerCount; // 该用户向其他用户发起呼叫后被接听的总数

    private int mNetworkType; // 当前用户的网络连接类型

    /**
     * Never replaced: the setter and copy constructor refill this same list, and
     * getUserRelationList hands out the live list, so changes made through it change the card.
     */
    private ArrayList<UserRelationFriend> mUserRelationList = new ArrayList<>();
    private long mLastRefreshDT; // 最后一次刷新用户信息

    public int getRegisterDT() {
        return mRegisterDT;
    }

    public void setRegisterDT(int mRegisterDT) {
        this.mRegisterDT = mRegisterDT;
    }

    public UserCard() {
    }

    public UserCard(int uid) {
        this();
        mUserId = uid;
    }

    /**
     * A null original gives an empty card. A field is copied only if it is listed here or in
     * setBaseProperty, so any new field must be added to one of the two.
     */
    public UserCard(UserCard original) {
        this();

        if (original == null) return;

        mCardType = original.mCardType;
        mChatOpenState = original.mChatOpenState;
        mCallState = original.mCallState;
        mCalleeCount = original.mCalleeCount;
        mCalleeAnswerCount = original.mCalleeAnswerCount;
        mNetworkType = original.mNetworkType;
        // addAll copies references, so both cards share the same UserRelationFriend objects while
        // holding separate lists.
        mUserRelationList.clear();
        mUserRelationList.addAll(original.mUserRelationList);
        setBaseProperty(original);
    }

    /**
     * Unlike the copy constructor, this method does not check for null, so original must not be
     * null.
     */
    public void setBaseProperty(UserCard original) {
        mUserId = original.mUserId;
        mUserName = original.mUserName;
        mGenderType = original.mGenderType;
        mArea = original.mArea;
        mBirthday = original.mBirthday;
        mSignature = original.mSignature;
        mAvatarState = original.mAvatarState;
        mVoiceIntroState = original.mVoiceIntroState;
        mToken = original.mToken;
        mLastLoginDT = original.mLastLoginDT;
        mLabelSign = original.mLabelSign;
        mLastRefreshDT = original.mLastRefreshDT;
        mBgUrl = original.getBgUrl();
        mQueryResult = original.getQueryResult();
    }

    public boolean isOnline() {
        // Any positive network type counts as online; 0, the default, means offline.
        return mNetworkType > 0;
    }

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

    public int getGenderType() {
        return mGenderType;
    }

    public void setGenderType(int genderType) {
        mGenderType = genderType;
    }

    public int getBirthday() {
        return mBirthday;
    }

    public void setBirthday(int birthday) {
        mBirthday = birthday;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        mArea = area;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public int getAvatarState() {
        return mAvatarState;
    }

    public void setAvatarState(int avatarState) {
        mAvatarState = avatarState;
    }

    public int getVoiceIntroState() {
        return mVoiceIntroState;
    }

    public void setVoiceIntroState(int voiceIntroState) {
        mVoiceIntroState = voiceIntroState;
    }

    public int getToken() {
        return mToken;
    }

    public void setToken(int token) {
        mToken = token;
    }

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(int cardType) {
        mCardType = cardType;
    }

    public int getLastLoginDT() {
        return mLastLoginDT;
    }

    public void setLastLoginDT(int lastLoginDT) {
        mLastLoginDT = lastLoginDT;
    }

    public int getChatOpenState() {
        return mChatOpenState;
    }

    public void setChatOpenState(int chatOpenState) {
        this.mChatOpenState = chatOpenState;
    }

    public int getCallState() {
        return mCallState;
    }

    public void setCallState(int callState) {
        this.mCallState = callState;
    }

    public int getCalleeCount() {
        return mCalleeCount;
    }

    public void setCalleeCount(int calleeCount) {
        this.mCalleeCount = calleeCount;
    }

    public int getCalleeAnswerCount() {
        return mCalleeAnswerCount;
    }

    public void setCalleeAnswerCount(int calleeAnswerCount) {
        this.mCalleeAnswerCount = calleeAnswerCount;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        this.mNetworkType = networkType;
    }

    public int getInRoomId() {
        return mInRoomId;
    }

    public void setInRoomId(int inRoomId) {
        this.mInRoomId = inRoomId;
    }

    public String getLabelSign() {
        return mLabelSign;
    }

    public void setLabelSign(String labelSign) {
        this.mLabelSign = labelSign;
    }

    public long getLastRefreshDT() {
        return mLastRefreshDT;
    }

    public void setLastRefreshDT(long mLastRefreshDT) {
        this.mLastRefreshDT = mLastRefreshDT;
    }

    public ArrayList<UserRelationFriend> getUserRelationList() {
        return mUserRelationList;
    }

    /**
     * Copies the given elements into the owned list, so later changes to the caller's list do not
     * affect the card; the argument must not be null.
     */
    public void setUserRelationList(ArrayList<UserRelationFriend> userRelationList) {
        mUserRelationList.clear();
        mUserRelationList.addAll(userRelationList);
    }

    /**
     * Static, so it can serialize any relation without a card; the keys are relationId,
     * relationType and relationRemark.
     */
    public static JSONObject userRelationToJsonObj(UserRelationFriend userRelationFriend) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("relationId", userRelationFriend.getRelationId());
            jsonObject.put("relationType", userRelationFriend.getRelationType());
            jsonObject.put("relationRemark", userRelationFriend.getRelationRemark());
        } catch (JSONException e) {
            // A JSONException is printed, not thrown, and the object is returned with whatever
            // keys were added before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    public void setBgUrl(String mBgUrl) {
        this.mBgUrl = mBgUrl;
    }

    public int getQueryResult() {
        return mQueryResult;
    }

    public void setQueryResult(int mQueryResult) {
        this.mQueryResult = mQueryResult;
    }

    public int getGameState() {
        return mGameState;
    }

    public void setGameState(int gameState) {
        this.mGameState = gameState;
    }

    @Override
    public String toString() {
        return "UserCard{" +
                "mUserId=" + mUserId +
                ", mUserName='" + mUserName + '\'' +
                ", mGenderType=" + mGenderType +
                ", mBirthday=" + mBirthday +
                ", mArea='" + mArea + '\'' +
                ", mSignature='" + mSignature + '\'' +
                ", mAvatarState=" + mAvatarState +
                ", mVoiceIntroState=" + mVoiceIntroState +
                ", mToken=" + mToken +
                ", mCardType=" + mCardType +
                ", mLastLoginDT=" + mLastLoginDT +
                ", mLabelSign='" + mLabelSign + '\'' +
                ", mBgUrl='" + mBgUrl + '\'' +
                ", mUserRelationList=" + mUserRelationList +
                ", mLastRefreshDT=" + mLastRefreshDT +
                ", mInRoomId=" + mInRoomId +
                ", mChatOpenState=" + mChatOpenState +
                ", mCallState=" + mCallState +
                ", mCalleeCount=" + mCalleeCount +
                ", mCalleeAnswerCount=" + mCalleeAnswerCount +
                ", mNetworkType=" + mNetworkType +
                '}';
    }

    /**
     * 0 ：查询成功， 1 ：查询失败， 2 ：登录信息不完整（服务端才不进行数据查询操作）
     */
    public static class Type {
        /**
         * IMPERFECT is 2, per the doc above; a card whose query result was never set reads as
         * NORMAL, since mQueryResult starts at 0.
         */
        public static final int NORMAL = 0;
        public static final int IMPERFECT = 2;
    }
}
