/*
 * Mutable bean with public fields and setters. level holds one of the state codes listed above,
 * and the setters assign without checking the code.
 */
package ornament.model2;

/**
 * How an ornament shows for the master: whether it is visible, its kind, and its level, the state
 * code that the ornament screens act on (7 hidden, 8 usable, 9 buy, 10 pending, 12 unlockable).
 */
public class OrnamentDetail {
    public boolean visible;
    public int kind;
    public int level;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
