/*
 * Mutable holder for one user's honor figures (wealth, online minutes, charm, super account,
 * contribution and gender), keyed by user id. Each figure has a plain getter and setter. The copy
 * constructor clones the figures, and a separate dirty flag marks whether the object has changed.
 */
package cn.velmeria.common.torvedor.base.model;

public class UserHonor {

    /**
     * 用户id
     */
    private int mUserId;

    private long mWealth;

    /**
     * 在线时长
     */
    private int mOnlineMinutes;

    /**
     * 魅力值
     */
    private int mCharm;

    /**
     * 超级账号
     */
    private int mSuperAccount;

    private int mContribute;

    /**
     * Starts true, so a new instance counts as dirty until setDirty(false) is called, and so does
     * one made by the copy constructor.
     */
    private boolean mIsDirty = true;

    /**
     * 用户性别
     */
    private int mGender;

    public UserHonor() {

    }

    /**
     * 拷贝构造
     */
    public UserHonor(UserHonor userHonor) {
        // Copies every figure field except the dirty flag, which keeps its initial true; a null
        // argument throws NullPointerException on the first getter.
        this.mUserId = userHonor.getUserId();
        this.mWealth = userHonor.getWealth();
        this.mOnlineMinutes = userHonor.getOnlineMinutes();
        this.mCharm = userHonor.getCharm();
        this.mSuperAccount = userHonor.getSuperAccount();
        this.mContribute = userHonor.getContribute();
        this.mGender = userHonor.getGender();
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public long getWealth() {
        return mWealth;
    }

    public void setWealth(long wealth) {
        this.mWealth = wealth;
    }

    public int getOnlineMinutes() {
        return mOnlineMinutes;
    }

    public void setOnlineMinutes(int onlineMinutes) {
        this.mOnlineMinutes = onlineMinutes;
    }

    public int getSuperAccount() {
        return mSuperAccount;
    }

    public void setSuperAccount(int superAccount) {
        this.mSuperAccount = superAccount;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void setDirty(boolean dirty) {
        this.mIsDirty = dirty;
    }

    public int getCharm() {
        return mCharm;
    }

    public void setCharm(int charm) {
        this.mCharm = charm;
    }

    public int getContribute() {
        return mContribute;
    }

    public void setContribute(int contribute) {
        this.mContribute = contribute;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }
}
