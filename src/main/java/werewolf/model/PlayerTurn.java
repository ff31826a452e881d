/*
 * Pairs a seat with the action type allowed on its turn. getValue returns the same action type as
 * getActionType.
 */
package werewolf.model;

/**
 * A werewolf player's turn and the action it may take.
 */
public class PlayerTurn {
    private int seat;
    private int actionType;

    public PlayerTurn(int seat, int actionType) {
        this.seat = seat;
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public int getSeat() {
        return seat;
    }

    public int getValue() {
        return actionType;
    }
}
