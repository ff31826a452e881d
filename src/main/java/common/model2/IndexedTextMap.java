/*
 * Gathers non-empty texts by integer index in a SparseArray under an id, with no name getter.
 */
package common.model2;

import android.text.TextUtils;
import android.util.SparseArray;

public class IndexedTextMap {
    private final SparseArray<String> texts = new SparseArray<>();
    private int    id;
    private String name;

    public IndexedTextMap(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void putText(int index, String text) {
        // Null or empty text is ignored, leaving any earlier value at that index.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Locks on the array that getTexts returns; putting an existing index overwrites it.
        synchronized (texts) {
            texts.put(index, text);
        }
    }

    public int getId() {
        return id;
    }

    public SparseArray<String> getTexts() {
        return texts;
    }
}
