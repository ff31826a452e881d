/*
 * A mutable pair of an int value and a boolean flag; both are set by the constructor and can be
 * changed independently.
 */
package werewolf.model;

public class ToggleState {
    private int value;
    private boolean flag;

    public ToggleState(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
