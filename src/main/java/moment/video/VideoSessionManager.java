/*
 * Eager singleton whose release() asks PlayerManager to release the player it currently holds.
 */
package moment.video;

/**
 * Ends the video session of the screen being left: the playing video is released.
 */
public class VideoSessionManager {

    private static final VideoSessionManager INSTANCE = new VideoSessionManager();

    public static VideoSessionManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        PlayerManager.getInstance().releasePlayer();
    }
}
