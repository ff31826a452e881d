/*
 * Describes one user's video state change: the user, whether the video is open, a sequence number,
 * and a handled flag that the dispatcher reads as the display decision. The user and open setters
 * return this for chaining, and sequence has a setter but no getter.
 */
package chatroom.video.info;

/**
 * 音视频用户权限改变信息类
 */

public class VideoStateChangeInfo {
    private int userId;
    private boolean open;
    private int sequence;
    private boolean handled;

    public int getUserId() {
        return userId;
    }

    public VideoStateChangeInfo setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public boolean isOpen() {
        return open;
    }

    public VideoStateChangeInfo setOpen(boolean open) {
        this.open = open;
        return this;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * A video that the server does not display (isDisplay 0) is paused.
     */
    public boolean isPaused() {
        // Returns the inverse of handled, so a change marked handled never reports as paused.
        return !handled;
    }

    @Override
    public String toString() {
        return "VideoStateChangeInfo{" +
                "mUserId=" + userId +
                ", mIsOpen=" + open +
                '}';
    }
}
