/*
 * A counter with fixed StatusHolder answers: isActive always returns false and getStatus always
 * returns 0.
 */
package werewolf.counter;

public class PhaseCounter extends CounterBase {

    public PhaseCounter(int value) {
        super(value);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
