/*
 * Immutable-looking record of a typed range, holding start and end positions plus visible and
 * locked flags; only the public type field can change after construction.
 */
package common.widget.inputbox;

public class InputRangeInfo {
    public int type;
    private int start, end;
    private boolean visible = true;
    private boolean locked = false;

    private InputRangeInfo() {
    }

    public InputRangeInfo(int type, int start, int end, boolean visible, boolean locked) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.visible = visible;
        this.locked = locked;
    }

    /**
     * Short form defaults to visible and unlocked.
     */
    public InputRangeInfo(int type, int start, int end) {
        this(type, start, end, true, false);
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }
}
