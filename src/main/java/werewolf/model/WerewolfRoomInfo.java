/*
 * Holds the room settings read from the server in public, mutable fields. The point and time
 * limits stay as the strings received.
 */
package werewolf.model;

/**
 * The werewolf room settings that the server returns; the 12-player flag comes as a count that is
 * non-zero when 12-player games are disabled.
 */
public class WerewolfRoomInfo {
    public boolean play12Disabled;
    public String pointLimit;
    public boolean pointLock;
    public String timeLimit;
    public boolean timeLock;

    public WerewolfRoomInfo(int play12Disabled, String pointLimit, boolean pointLock, String timeLimit, boolean timeLock) {
        // Any non-zero count, negative ones included, becomes true. Only 0 leaves 12-player games
        // enabled.
        this.play12Disabled = play12Disabled != 0;
        this.pointLimit = pointLimit;
        this.pointLock = pointLock;
        this.timeLimit = timeLimit;
        this.timeLock = timeLock;
    }
}
