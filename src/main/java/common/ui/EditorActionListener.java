/*
 * A TripleHandler typed with TextView, Integer and KeyEvent, the editor-action argument types.
 */
package common.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public interface EditorActionListener extends TripleHandler<TextView, Integer, KeyEvent> {
}
