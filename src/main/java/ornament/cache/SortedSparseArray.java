/*
 * Keeps a SparseArray whose values can be read back in an order set by a comparator over the int
 * keys. Each new key from put is also stored in a side list, and the list is marked unsorted.
 * values() sorts that list only when it has changed since the last sort, then collects the value
 * of each listed key. put, get, values and clear lock on the instance, so the list and the array
 * change together.
 */
package ornament.cache;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按键排序取值的SparseArray
 */

public class SortedSparseArray<E> extends SparseArray<E> {
    private boolean sorted;

    /**
     * Raw type, used only to sort the Integer key list; when null, values() returns values in the
     * order the keys were first put.
     */
    private Comparator comparator;

    private ArrayList<Integer> keys;

    public SortedSparseArray(Comparator<Integer> comparator) {
        super();

        sorted = false;
        this.keys = new ArrayList<>();
        this.comparator = comparator;
    }

    @Override
    public void put(int key, E value) {
        synchronized (this) {
            super.put(key, value);
            // An existing key stays listed once, so values() returns its value once.
            if (!keys.contains(key)) {
                keys.add(key);
            }
            sorted = false;
        }
    }

    @Override
    public E get(int key) {
        synchronized (this) {
            return super.get(key);
        }
    }

    public List<E> values() {
        synchronized (this) {
            // Sorting runs only once per change. With a null comparator, putting 5 and then 2
            // yields the value for 5 first, then the value for 2.
            if (!sorted && comparator != null) {
                Collections.sort(keys, comparator);
                sorted = true;
            }
            ArrayList<E> newValues = new ArrayList<E>();
            if (keys != null) {
                for (int key : keys) {
                    // Keys whose stored value is null are skipped, so the result can be shorter
                    // than the key list.
                    if (super.get(key) != null) {
                        newValues.add(super.get(key));
                    }
                }
            }
            return newValues;
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Both are cleared together so that values() finds no keys left over from before the
            // clear.
            keys.clear();
            super.clear();
        }
    }

    @Override
    public SparseArray<E> clone() {
        return super.clone();
    }
}
