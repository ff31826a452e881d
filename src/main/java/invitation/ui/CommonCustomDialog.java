/*
 * Configures the window in the constructor, before any content is set. requestWindowFeature has to
 * run before setContentView, so callers set their content afterwards.
 */
package invitation.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A dialog with no title and a transparent window, so the content view set by the caller (an
 * invitation or a share panel) is all that shows.
 */
public class CommonCustomDialog extends Dialog {

    public CommonCustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Skipped when the dialog has no window.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
