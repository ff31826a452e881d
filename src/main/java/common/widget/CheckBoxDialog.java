/*
 * Shows a modal confirmation dialog with an optional title and message, a check box and two text
 * buttons, and reports the check box state to the caller when a button is tapped. Callers fill a
 * Builder with texts, listeners and cancel flags, and create() builds the dialog: the constructor
 * inflates the layout and looks up the views, then apply() copies the Builder's values onto them.
 * The dialog keeps the Builder so that onClick can find the tapped button's listener, pass it
 * checkBox.isChecked(), and then dismiss itself.
 */
package common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class CheckBoxDialog extends YWBaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Set by apply(); until then onClick finds no listeners and only dismisses the dialog.
     */
    private Builder builder;

    /**
     * Both buttons are wired to this dialog's onClick before any Builder is applied, so a tap
     * still dismisses a dialog that apply() was never called on.
     */
    public CheckBoxDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.dialog_check_box);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        positiveButton = (TextView) findViewById(R.id.dialog_positive);
        negativeButton = (TextView) findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Empty or null title and message hide their views so no blank space remains. Empty check box
     * and button texts are skipped, leaving the layout's own text. The cancel flags are always
     * applied, so a Builder that never set them makes the dialog non-cancelable, since boolean
     * fields start false.
     */
    public void apply(CheckBoxDialog.Builder builder) {
        this.builder = builder;
        if (!TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(builder.checkBoxText)) {
            checkBox.setText(builder.checkBoxText);
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            positiveButton.setText(builder.positiveText);
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            negativeButton.setText(builder.negativeText);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == positiveButton.getId() && builder != null && builder.positiveListener != null) {
            builder.positiveListener.onClick(this, checkBox.isChecked());
        } else if (v.getId() == negativeButton.getId() && builder != null && builder.negativeListener != null) {
            builder.negativeListener.onClick(this, checkBox.isChecked());
        }
        dismiss();
    }

    /**
     * Each setter returns the Builder for chaining. Texts and cancel flags are copied once in
     * apply(), but listeners are read from the stored Builder at click time.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence checkBoxText;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnDialogClickListener positiveListener;
        private OnDialogClickListener negativeListener;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCheckBoxText(CharSequence checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnDialogClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public CheckBoxDialog create() {
            CheckBoxDialog dialog = new CheckBoxDialog(context);
            dialog.apply(this);
            return dialog;
        }
    }

    /**
     * Receives the dialog and whether the check box was ticked at the moment the button was
     * tapped.
     */
    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, boolean isCheck);
    }
}
