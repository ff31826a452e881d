/*
 * Marks a player still in the game: it is always active, and its status is simply the counter
 * value it was built with.
 */
package werewolf.counter;

/**
 * The state mark of a player still in the game: active, with the counter value as its status.
 * A player who leaves the game gets a PhaseCounter instead, which is never active.
 */
public class PlayerSign extends CounterBase {

    public PlayerSign(int value) {
        super(value);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getStatus() {
        return getValue();
    }
}
