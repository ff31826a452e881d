/*
 * Immutable pair of ints, set once in the constructor and read through the two getters.
 */
package common.model;

/**
 * An int key and its int value.
 */
public class KeyValueModel {
    private int key;
    private int value;

    public KeyValueModel(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
