/*
 * Lets a presenter register the message codes it wants and drive the room UI for a share
 * countdown.
 */
package chatroom.framework;

/**
 * 描述：来自框架层的回调接口
 */


public interface RoomFrameworkCallback {

    void setMessageCodes(int... codes);

    void showCountdown(String text);

    void hideCountdown();

    void onUserStopped(int userId);

    void onShareStarted();

    void onShareEnded();
}
