/*
 * Mutable in-memory record of the signed-in account. It holds the user id, account type and
 * credentials, session id, two server address and port pairs, location, coin and point balances,
 * VIP state and phone-binding flags. Account, auth key, session id and address strings start as
 * empty strings, so a fresh Master can be read before anything is loaded. isNormal needs only a
 * positive user id, while isValid also needs a non-empty auth key. toString hides the auth key and
 * session id.
 */
package cn.velmeria.common.torvedor.base.model;

import android.text.TextUtils;

public class Master {

    private int mUserId;
    private int mAccountType;
    /**
     * These four strings start empty, while mLocation, mGeoHash and mBindPhone start null, so only
     * these four can be read without a null check.
     */
    private String mAccount = "";
    private String mAuthKey = "";
    private String mSessionId = "";
    private long mPesIP;
    /**
     * Each IP and port pair, plain and real, is set independently; nothing here keeps them in
     * step.
     */
    private int mPesPort;
    private String mPesAddr = "";
    private long mRealPesIP;
    private int mRealPesPort;
    private String mLocation;

    private boolean mNeedBindMobile;
    private boolean mNeedBindMobileOpen;
    /**
     * This is the only flag that defaults to true: a fresh Master reports its name as legal until
     * told otherwise.
     */
    private boolean mNameIsLegal = true;

    private double mLatitude;
    private double mLongitude;
    private String mGeoHash;

    private String mBindPhone; // 用户的绑定手机号

    private long mGoldCoinCount;
    private long mBindCoin;
    private long mExpireCoin;
    private long mGoldBeanCount;
    private int mPointsCount;

    private int mCash; //用户兑换了多少元
    private int mVipState = 0;

    public int getVipState() {
        return mVipState;
    }

    public void setVipState(int mVipState) {
        this.mVipState = mVipState;
    }

    public boolean isVip() {
        // Any positive state counts as VIP, e.g. 1 or 2; 0 (the default) and negative values do
        // not.
        return mVipState > 0;
    }

    public boolean isNormal() {
        // Uses the same rule as MasterManager.isNormal: a fresh Master with id 0 is not normal.
        return mUserId > 0;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public void setAccountType(int accountType) {
        mAccountType = accountType;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public void setAuthKey(String authKey) {
        mAuthKey = authKey;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public long getPesIP() {
        return mPesIP;
    }

    public void setPesIP(long pesIP) {
        mPesIP = pesIP;
    }

    public int getPesPort() {
        return mPesPort;
    }

    public void setPesPort(int pesPort) {
        mPesPort = pesPort;
    }

    public String getPesAddr() {
        return mPesAddr;
    }

    public void setPesAddr(String pesAddr) {
        mPesAddr = pesAddr;
    }

    public long getRealPesIP() {
        return mRealPesIP;
    }

    public void setRealPesIP(long realPesIP) {
        mRealPesIP = realPesIP;
    }

    public int getRealPesPort() {
        return mRealPesPort;
    }

    public void setRealPesPort(int realPesPort) {
        mRealPesPort = realPesPort;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getGeoHash() {
        return mGeoHash;
    }

    public void setGeoHash(String geoHash) {
        mGeoHash = geoHash;
    }

    public void setGoldCoinCount(long goldCoinCount) {
        mGoldCoinCount = goldCoinCount;
    }

    public void setBindCoinCount(long bindCoin) {
        mBindCoin = bindCoin;
    }

    public long getExpireCoinCoinCount() {
        return mExpireCoin;
    }

    public void setExpireCoinCount(long expireCoin) {
        mExpireCoin = expireCoin;
    }

    public long getTotalCoinCount() {
        // Adds gold and bound coins only and leaves expiring coins out, e.g. gold 100, bound 20
        // and expiring 5 give 120.
        return mGoldCoinCount + mBindCoin;
    }

    public long getGoldCoinCount() {
        return mGoldCoinCount;
    }

    public long getGoldBeanCount() {
        return mGoldBeanCount;
    }

    public void setGoldBeanCount(long count){
        mGoldBeanCount =count;
    }

    public int getPointsCount() {
        return mPointsCount;
    }

    public void setPointsCount(int pointsCount) {
        mPointsCount = pointsCount;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(String mBindPhone) {
        this.mBindPhone = mBindPhone;
    }

    public void setNeedBindMobile(boolean mNeedBindMobile) {
        this.mNeedBindMobile = mNeedBindMobile;
    }

    public void setNeedBindMobileOpen(boolean mNeedBindMobileOpen) {
        this.mNeedBindMobileOpen = mNeedBindMobileOpen;
    }

    public boolean getNeedBindMobileOpen() {
        return mNeedBindMobileOpen;
    }

    public boolean isNameIsLegal() {
        return mNameIsLegal;
    }

    public void setNameIsLegal(boolean nameIsLegal) {
        this.mNameIsLegal = nameIsLegal;
    }

    public int getCash() {
        return mCash;
    }

    public void setCash(int mCashCanWithdrawal) {
        this.mCash = mCashCanWithdrawal;
    }

    public boolean isValid() {
        // Stricter than isNormal: id 5 with a null or empty auth key is still invalid, since
        // TextUtils.isEmpty treats null as empty.
        return mUserId > 0 && !TextUtils.isEmpty(mAuthKey);
    }

    @Override
    public String toString() {
        // Masks the auth key and session id: each shows *** when set and nothing when empty, so
        // logs reveal only whether a credential exists.
        return "Master{" +
                "mUserId=" + mUserId +
                ", mAccountType=" + mAccountType +
                ", mAccount='" + mAccount + '\'' +
                ", mAuthKey='" + (TextUtils.isEmpty(mAuthKey) ? "" : "***") + '\'' +
                ", mSessionId='" + (TextUtils.isEmpty(mSessionId) ? "" : "***") + '\'' +
                ", mPesIP=" + mPesIP +
                ", mPesPort=" + mPesPort +
                ", mPesAddr='" + mPesAddr + '\'' +
                ", mRealPesIP=" + mRealPesIP +
                ", mRealPesPort=" + mRealPesPort +
                ", mLocation='" + mLocation + '\'' +
                ", mBindPhone='" + mBindPhone + '\'' +
                ", mVipState=" + mVipState +
                '}';
    }

    /**
     * GUEST is 0, the default of an unset int, so a fresh Master's mAccountType reads as GUEST if
     * that field holds these codes.
     */
    public static final class Type {
        public static final int GUEST = 0;
        public static final int WECHAT = 1;
        public static final int QQ = 2;
        public static final int WEIBO = 3;
        public static final int PHONENUMBER = 4;
        public static final int TORVEDOR = 5;
        public static final int HUAWEI = 7;
    }
}
