package chatroom.ownerswitch.callback;

/**
 * Callback interface for room switching events.
 */
public interface RoomEventCallback {

    /**
     * Called with a room action code, which is forwarded as a message.
     *
     * @param roomAction the action code
     */
    void onRoomActionSent(int roomAction);

    /**
     * Called when entering a room after a switch.
     *
     * @param result 0 on success
     * @param status 1 when the switch into the room is to be completed
     */
    void onRoomEntered(int result, int status);

    /**
     * Called when an owner switch response is received.
     *
     * @param result         result code: 0=success, 24/27=rejected
     * @param inviteInterval seconds that must pass before another invite may be sent
     * @param reserved1      not used
     * @param reserved2      not used
     */
    void onOwnerSwitchResult(int result, int inviteInterval, int reserved1, int reserved2);

    /**
     * Called when a room change response is received with a new room ID.
     *
     * @param result    operation result (1=accept, other=reject)
     * @param newRoomId the new room ID
     */
    void onRoomChanged(int result, int newRoomId);
}
