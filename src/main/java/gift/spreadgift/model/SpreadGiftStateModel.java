/*
 * Carries the state of one handout as shown in chat: sender ID and name, message, session ID,
 * state and type. Only the session ID and state have getters, and the other fields show only
 * through toString.
 */
package gift.spreadgift.model;

import java.io.Serializable;

/**
 * 红包聊天界面model.
 *
 */

public class SpreadGiftStateModel implements Serializable {

    /**
     * 发红包的人id.
     */
    private int spreadUserId;
    /**
     * 发红包的人name.
     */
    private String spreadUserName;
    /**
     * 红包附言.
     */
    private String script;
    /**
     * 红包会话ID.
     */
    private long giftSessionId;
    /**
     * 红包状态.
     */
    private int state;
    /**
     * 红包类型.
     */
    private int type;

    /**
     * Leaves every field at its default: numbers at zero and strings null.
     */
    public SpreadGiftStateModel() {
    }

    /**
     * 红包的信息.
     */
    public SpreadGiftStateModel(int spreadUserId, String spreadUserName, String script, long giftSessionId, int state) {
        // Type is not a parameter, so models built here keep it at 0.
        this.spreadUserId = spreadUserId;
        this.spreadUserName = spreadUserName;
        this.script = script;
        this.giftSessionId = giftSessionId;
        this.state = state;
    }

    public long getGiftSessionId() {
        return giftSessionId;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {

        // String fields are printed in single quotes, and a null one prints as null.
        final StringBuilder sb = new StringBuilder("SpreadGIftStateModel{");
        sb.append("mSpreadUserId=").append(spreadUserId);
        sb.append(", mSpreadUserName='").append(spreadUserName).append('\'');
        sb.append(", mScript='").append(script).append('\'');
        sb.append(", mGiftSessionId=").append(giftSessionId);
        sb.append(", mState=").append(state);
        sb.append(", mType=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
