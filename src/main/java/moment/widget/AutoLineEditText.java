/*
 * EditText subclass that adds a settable maximum length, held as an int that starts at -1.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoLineEditText extends EditText {

    private int maxLength = -1;

    public AutoLineEditText(Context context) {
        super(context);
    }

    public AutoLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
