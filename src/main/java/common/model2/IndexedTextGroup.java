/*
 * Collects non-empty texts keyed by an integer index in a SparseArray, under an id and a name.
 */
package common.model2;

import android.text.TextUtils;
import android.util.SparseArray;

public class IndexedTextGroup {
    private final SparseArray<String> texts = new SparseArray<>();
    private int    id;
    private String name;

    public IndexedTextGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void putText(int index, String text) {
        // Null or empty text is dropped, so an index given such text keeps whatever it held
        // before.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Writes lock on the array itself, the same object getTexts hands out.
        synchronized (texts) {
            // A repeated index replaces the earlier text.
            texts.put(index, text);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SparseArray<String> getTexts() {
        return texts;
    }
}
