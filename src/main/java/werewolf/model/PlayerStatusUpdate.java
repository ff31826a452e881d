/*
 * Carries a seat number and its new speaking state as a pair that never changes, read back through
 * the two getters.
 */
package werewolf.model;

/**
 * A werewolf player's new speaking state.
 */
public class PlayerStatusUpdate {
    private int seat;
    private int speakState;

    public PlayerStatusUpdate(int seat, int speakState) {
        this.seat = seat;
        this.speakState = speakState;
    }

    public int getSeat() {
        return seat;
    }

    public int getSpeakState() {
        return speakState;
    }
}
