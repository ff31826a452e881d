/*
 * Answers whether a switch must first leave the current room by passing straight through to
 * ChatRoomManager.isCurrentInRoom; it holds no state.
 */
package chatroom.core.manager;

/**
 * 换房: before the user follows someone into another room, the room he is in has to be left.
 */
public class RoomSwitchHelper {

    /**
     * True while the user is in a valid room, so that room must be exited before the switch.
     */
    public static boolean shouldExitCurrentRoom() {
        return ChatRoomManager.isCurrentInRoom();
    }
}
