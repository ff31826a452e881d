/*
 * Immutable value fixed in the constructor: userId is the picker, otherUserId the user picked and
 * pickedSlot the slot. No equals is defined, so two identical picks compare by identity.
 */
package call.matchgame.model;

/**
 * A masked-ball pick: who picked whom, and the slot.
 */
public class MaskedBallChoice {
    private int userId;
    private int otherUserId;
    private int pickedSlot;

    public MaskedBallChoice(int userId, int otherUserId, int pickedSlot) {
        this.userId = userId;
        this.otherUserId = otherUserId;
        this.pickedSlot = pickedSlot;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public int getPickedSlot() {
        return pickedSlot;
    }

    public int getUserId() {
        return userId;
    }
}
