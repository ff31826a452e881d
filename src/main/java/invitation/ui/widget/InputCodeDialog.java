/*
 * Builds its layout in code during onCreate: a vertical column holding a title, an input field and
 * an OK text that acts as the button, all with 16dp padding. Clicking OK passes the trimmed input
 * to the listener, if one is set, and then dismisses the dialog either way.
 */
package invitation.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

/**
 * Asks for an invitation code; the listener gets the text as typed (it checks for empty codes
 * itself) and the dialog closes.
 */
public class InputCodeDialog extends TorvedorDialogBase {

    public interface OnCodeSubmitListener {
        void onCodeSubmit(String code);
    }

    private OnCodeSubmitListener listener;

    public InputCodeDialog(Context context) {
        super(context);
    }

    /**
     * Can be set before or after the dialog shows, since the click reads the field only when it
     * happens.
     */
    public void setListener(OnCodeSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, e.g. 32px at a density of 2.0; the cast drops any fraction.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        title.setText(R.string.invitation_input_code);
        root.addView(title);
        final EditText input = new EditText(getContext());
        input.setHint(R.string.invitation_input_hint);
        root.addView(input);
        TextView submit = new TextView(getContext());
        submit.setText(R.string.common_ok);
        submit.setPadding(0, padding, 0, 0);
        submit.setOnClickListener(v -> {
            if (listener != null) {
                // An empty or all-space entry arrives as an empty string.
                listener.onCodeSubmit(input.getText().toString().trim());
            }
            dismiss();
        });
        root.addView(submit);
        setContentView(root);
    }
}
