package common.audio.player.control;

/**
 * Consulted before every play request.
 */
public interface PlayGuard {
    /**
     * Called when start playing.
     *
     * @return Returns true if playing is blocked.
     */
    boolean canPlay();
}
