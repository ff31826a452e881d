/*
 * Text-input dialog built through Builder: create() makes an InputDialog, copies the builder's
 * values in through setters that only store them, then calls setupViews, which applies them to the
 * views and wires the handlers. Setters called on the dialog after create() therefore change
 * nothing on screen. The OK and cancel buttons pass the trimmed input to their listener and then
 * dismiss; the keyboard Go action does the same with the positive listener.
 */
package common.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class InputDialog extends YWBaseDialog {
    private Context context;
    private EditText inputEdit;
    private TextView okButton;
    private TextView cancelButton;

    private String hint;
    private String titleHint;
    private OnInputListener positiveListener;
    private OnInputListener negativeListener;
    private String positiveText;
    private String negativeText;
    private int maxEms;

    private boolean canceledOnTouchOutside;
    /**
     * Inflates the layout and looks up the buttons and edit field at once, so these ids must exist
     * in dialog_input_text.
     */
    public InputDialog(Context context) {
        super(context, R.style.WerewolfDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_input_text);

        okButton = findViewById(R.id.text_search_room_ok);
        cancelButton = findViewById(R.id.text_search_room_cancle);
        inputEdit = findViewById(R.id.input_dialog_edt);
    }
    /**
     * Must run after all fields are set, since it reads them only once; create() calls it last.
     */
    private void setupViews() {
        inputEdit.setHint(hint);
        inputEdit.setMaxEms(maxEms);
        TextView title = findViewById(R.id.input_dialog_title);
        // The title is shown as hint text of the title view, visible while that view has no text
        // of its own.
        title.setHint(titleHint);
        setCancelable(true);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go triggers the positive path only while OK is enabled; with no positive
                // listener the dialog stays open, unlike with the OK button.
                if (actionId == EditorInfo.IME_ACTION_GO && okButton.isEnabled()) {
                    if (positiveListener != null) {
                        positiveListener.onClick(inputEdit.getText().toString().trim());
                        dismiss();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        okButton.setText(positiveText);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // Input is trimmed first, so "  abc " arrives as "abc" and blank input as an
                    // empty string.
                    positiveListener.onClick(inputEdit.getText().toString().trim());
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        cancelButton.setText(negativeText);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(inputEdit.getText().toString().trim());
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setPositiveListener(OnInputListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(OnInputListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitleHint(String titleHint) {
        this.titleHint = titleHint;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
    }

    /**
     * Defaults are cancelable true, no dismissal on outside touch and maxEms 0; labels and hints
     * left unset reach the views as null.
     */
    public static class Builder {
        private Context context;
        private OnInputListener positiveListener;
        private OnInputListener negativeListener;
        private String hint;
        private String title;
        private String positiveText;
        private String negativeText;
        private int maxEms;

        private boolean canceledOnTouchOutside;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, OnInputListener listener) {
            this.positiveListener = listener;
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text, OnInputListener listener) {
            this.negativeListener = listener;
            this.negativeText = text;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;;
            return this;
        }

        public Builder setMaxEms(int maxEms) {
            this.maxEms = maxEms;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public InputDialog create() {
            // Constructs and inflates first, then stores the fields, then calls setupViews, which
            // must stay last so it sees every value.
            InputDialog dialog = new InputDialog(context);
            dialog.setCancelable(cancelable);

            dialog.setTitleHint(title);
            dialog.setHint(hint);
            dialog.setTitleHint(title);
            dialog.setNegativeText(negativeText);
            dialog.setPositiveText(positiveText);
            dialog.setNegativeListener(negativeListener);
            dialog.setPositiveListener(positiveListener);
            dialog.setMaxEms(maxEms);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setupViews();

            return dialog;
        }
    }
    public interface OnInputListener {
        void onClick(String input);
    }
}
