/*
 * One eagerly built instance is shared by all callers; the flag is volatile, so a change on one
 * thread is seen by the next read on any other.
 */
package common.audio;

/**
 * Holds whether the room's audio mix is on. ChatRoomHelper.toggleAudioMix switches it (through
 * AudioPlayerManager) and sends the room command; the function bars read it back.
 */
public class AudioMixManager {

    private static final AudioMixManager instance = new AudioMixManager();

    private volatile boolean enabled;

    public static AudioMixManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Synchronized so the read and flip form one step; two concurrent toggles cancel out instead
     * of one being lost.
     */
    public synchronized void toggle() {
        enabled = !enabled;
    }
}
