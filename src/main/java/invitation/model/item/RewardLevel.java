/*
 * Immutable wrapper around a level number that is set once in the constructor.
 */
package invitation.model.item;

public class RewardLevel {

    private int level;

    public RewardLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
