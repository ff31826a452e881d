/*
 * Keeps a multimap from each key to a Vector of values, and every method holds the one private
 * lockObject monitor, so reads and writes on the HashMap never interleave. put appends to the
 * key's list, creating the list on first use and keeping duplicates; get hands back a copy, while
 * remove(K) hands back the stored list itself.
 */
package cn.velmeria.lmkit.utils;

import java.util.HashMap;
import java.util.Vector;

public class OMMapSync<K, V> {

    private Object lockObject = new Object();

    HashMap<K, Vector<V>> map = new HashMap<K, Vector<V>>();

    public OMMapSync() {
    }

    public void clear() {
        synchronized (lockObject) {
            this.map.clear();
        }
    }

    public boolean containsKey(K k) {
        synchronized (lockObject) {
            return this.map.containsKey(k);
        }
    }

    public int size() {
        synchronized (lockObject) {
            return map.size();
        }
    }

    public void put(K k, V v) {
        synchronized (lockObject) {
            Vector<V> vector = map.get(k);
            if (vector == null) {
                vector = new Vector<V>();
                map.put(k, vector);
            }
            vector.add(v);
        }
    }

    /**
     * Copying under the lock means a later put cannot change the Vector the caller holds; an
     * absent key gives null.
     */
    public Vector<V> get(K k) {
        synchronized (lockObject) {
            Vector<V> vector = map.get(k);
            if (vector != null) {
                vector = new Vector<V>(vector);
            }
            return vector;
        }
    }

    public Vector<V> remove(K k) {
        synchronized (lockObject) {
            return map.remove(k);
        }
    }

    /**
     * Drops the first element equal to v and returns how many remain, so 0 means the key is now
     * gone or was never present; the key is removed as soon as its list empties.
     */
    public int remove(K k, V v) {
        int index = 0;
        synchronized (lockObject) {
            Vector<V> vector = map.get(k);
            if (vector != null) {
                vector.remove(v);
                index = vector.size();
                if (vector.size() == 0) {
                    map.remove(k);
                }
            }
        }
        return index;
    }

}
