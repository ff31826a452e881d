/*
 * Callbacks for room-switch invitation events, each delivering integer result and status codes;
 * RoomSwitchHandler implements them.
 */
package chatroom.ownerswitch.callback;

/**
 * Callback interface for room switching events.
 */
public interface RoomEventCallback {
    void onSelfInviteChangeRoom(int result, int inviteInterval, int reserved1, int reserved2);

    void onMemberInviteChangeRoom(int roomAction);

    void onSelfDealChangeRoom(int result, int status);

    void onMemberInviteChangeRoomResult(int result, int newRoomId);
}
