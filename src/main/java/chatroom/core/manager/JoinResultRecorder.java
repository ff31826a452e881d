/*
 * Writes one room-log line per join answer through ChatRoomManager.logRoom, in the form
 * "joinResult roomId:…, result:…, roomType:…", and keeps no state.
 */
package chatroom.core.manager;

/**
 * Records the outcome of every room join answered by the server in the room log, so a failed
 * join can be traced by room, result code and room type.
 */
class JoinResultRecorder {

    static void recordJoinResult(int roomId, int result, int roomType) {
        ChatRoomManager.logRoom("joinResult roomId:" + roomId + ", result:" + result + ", roomType:" + roomType);
    }
}
