/*
 * Holds two ints set once by the constructor; only getters are exposed, so the pair cannot be
 * changed after construction.
 */
package werewolf.model;

public class IntPair {
    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
