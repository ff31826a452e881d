/*
 * Stores one mutable int for subclasses, which must still supply the StatusHolder methods;
 * setValue accepts any int.
 */
package werewolf.counter;

import werewolf.game.StatusHolder;

public abstract class CounterBase implements StatusHolder {
    private int value;

    public CounterBase(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
