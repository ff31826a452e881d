/*
 * Lazily creates one shared instance in a synchronized getInstance and tracks the current player.
 * Installing a different player first releases the old one.
 */
package moment.video;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder for the current video player, held weakly so the holder does not keep it
 * alive.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private WeakReference<YwVideoPlayer> playerRef;

    private PlayerManager() {
    }

    public synchronized static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }

        return instance;
    }

    public YwVideoPlayer getPlayer() {
        if (playerRef != null) {
            return playerRef.get();
        }

        return null;
    }

    /**
     * Passing the same player again does nothing. A different player, including null, causes the
     * current one to be released before the new weak reference is stored.
     */
    public void setPlayer(YwVideoPlayer player) {
        if (this.getPlayer() != player) {
            releasePlayer();
            playerRef = new WeakReference<>(player);
        }
    }

    public void releasePlayer() {
        YwVideoPlayer player = getPlayer();

        if (player != null) {
            player.release();
            playerRef = null;
        }
    }
}
