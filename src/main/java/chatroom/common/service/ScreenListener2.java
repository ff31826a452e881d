/*
 * Callbacks for the screen turning on, turning off, and being unlocked.
 */
package chatroom.common.service;

public interface ScreenListener2 {
    /**
     * 屏幕点亮
     */
    void onScreenOn();

    /**
     * 屏幕熄屏
     */
    void onScreenOff();

    /**
     * 屏幕解锁
     */
    void onUserPresent();

}
