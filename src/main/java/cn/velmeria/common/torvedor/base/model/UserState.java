/*
 * Mutable snapshot of one user's status as int codes (online state, network type and chat-open
 * state), keyed by user id. The only constructor sets all four together, and each can then change
 * on its own.
 */
package cn.velmeria.common.torvedor.base.model;

public class UserState {
    private int mUserId;
    private int mOnlineState;
    private int mNetworkType;
    private int mChatOpenState;

    public UserState(int userId, int onlineState, int networkType, int chatOpenState) {
        mUserId = userId;
        mOnlineState = onlineState;
        mNetworkType = networkType;
        mChatOpenState = chatOpenState;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getOnlineState() {
        return mOnlineState;
    }

    public void setOnlineState(int onlineState) {
        mOnlineState = onlineState;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    public int getChatOpenState() {
        return mChatOpenState;
    }

    public void setChatOpenState(int chatOpenState) {
        mChatOpenState = chatOpenState;
    }

    @Override
    public String toString() {
        // Prints all four fields under their field names, e.g. UserState{mUserId=7,
        // mOnlineState=1, mNetworkType=2, mChatOpenState=0}.
        return "UserState{" +
                "mUserId=" + mUserId +
                ", mOnlineState=" + mOnlineState +
                ", mNetworkType=" + mNetworkType +
                ", mChatOpenState=" + mChatOpenState +
                '}';
    }
}
