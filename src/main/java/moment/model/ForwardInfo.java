/*
 * Serializable forward details of a moment: a type, a count, a text and the forwarded moment
 * itself, which is null until set.
 */
package moment.model;

import java.io.Serializable;

public class ForwardInfo implements Serializable {
    private static final long serialVersionUID = 0x1;
    private int mForwardType;
    private int mForwardCount = 0;
    private String mForwardText = "";
    private MomentInfo mForwardedMoment;

    public int getForwardType() {
        return mForwardType;
    }

    public void setForwardType(int forwardType) {
        mForwardType = forwardType;
    }

    public int getForwardCount() {
        return mForwardCount;
    }

    public void setForwardCount(int forwardCount) {
        mForwardCount = forwardCount;
    }

    public String getForwardText() {
        // A null text, stored through setForwardText, is reported as an empty string; the field
        // also starts out empty.
        return mForwardText == null ? "" : mForwardText;
    }

    public void setForwardText(String forwardText) {
        mForwardText = forwardText;
    }

    public MomentInfo getForwardedMoment() {
        return mForwardedMoment;
    }

    public void setForwardedMoment(MomentInfo mForwardedMoment) {
        this.mForwardedMoment = mForwardedMoment;
    }
}
