/*
 * Lets a page read and set one gesture flag on its host through a getter and setter pair.
 */
package chatroom.core.model;

/**
 * 房间页面的手势开关: while the user scrawls the room screen must not page away under the finger.
 */
public interface RoomActivityCallback {
    boolean isGestureEnabled();

    void setGestureEnabled(boolean enabled);
}
