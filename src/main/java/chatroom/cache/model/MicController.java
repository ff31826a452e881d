/*
 * Holds the values passed to its setters. isGainable reports the enabled flag alone, which starts
 * true, so a new instance counts as gainable until setEnabled(false) is called.
 */
package chatroom.cache.model;

/**
 * 房间红包(叨叨红包)的状态: the red packet the server announced (its id, result and hand count)
 * and whether it can be grabbed yet. The accompany countdown disables grabbing until it ends.
 */
public class MicController {
    private int deviceId;
    private int result;
    private int handCount;
    private int originResult;
    private boolean enabled = true;

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setHandCount(int handCount) {
        this.handCount = handCount;
    }

    public void setOriginResult(int originResult) {
        this.originResult = originResult;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Depends only on enabled; result, hand count and the ids play no part in the answer.
     */
    public boolean isGainable() {
        return enabled;
    }
}
