/*
 * On joining a room, resets moment record playback through MomentPlayRecordHelper, then releases
 * the shared video player held by PlayerManager.
 */
package moment.manager;

import moment.video.PlayerManager;

/**
 * What the moments do when the user enters a chat room: moment recordings and videos stop, so
 * they do not play over the room.
 */
public class MomentManager {

    public static void onJoinRoom() {
        MomentPlayRecordHelper.resetPlayback();
        PlayerManager.getInstance().releasePlayer();
    }
}
