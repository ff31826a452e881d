/*
 * Shows a dialog with a title, a message and up to four buttons, whose texts, click listeners and
 * cancelability come from a Builder. The Builder only stores values. create makes the dialog and
 * attaches the builder, and show copies the stored values into the views just before displaying. A
 * static flag shared by every instance lets only one be shown at a time: show takes the flag, and
 * dismiss and cancel give it back.
 */
package common.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import torvedor.base.R;

public class UpdateNoticeDialog extends YWBaseDialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button closeButton;
    private Button pauseButton;
    private Builder builder;
    /**
     * Static, so it is shared by all instances in the process.
     */
    private static boolean canShow = true;//防止多dialog同时显示

    public UpdateNoticeDialog(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        setContentView(layoutId);
        bindViews();
    }

    /**
     * Touching outside never closes the dialog. A button id missing from the layout leaves its
     * field null, so show checks each view before use.
     */
    private void bindViews() {
        setCanceledOnTouchOutside(false);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        positiveButton = findViewById(cn.jiubanapp.android.R.id.positiveButton);
        negativeButton = findViewById(cn.jiubanapp.android.R.id.negativeButton);
        closeButton = findViewById(cn.jiubanapp.android.R.id.closeButton);
        pauseButton = findViewById(cn.jiubanapp.android.R.id.pauseButton);
    }

    @Override
    public void show() {
        // A null builder field leaves whatever text or listener the layout already has. Without a
        // builder, cancelability stays at the dialog default.
        if (builder != null) {
            if (titleView != null && builder.title != null) {
                titleView.setText(builder.title);
            }
            if (messageView != null && builder.message != null) {
                messageView.setText(builder.message);
            }
            if (positiveButton != null && builder.positiveText != null) {
                positiveButton.setText(builder.positiveText);
            }
            if (negativeButton != null && builder.negativeText != null) {
                negativeButton.setText(builder.negativeText);
            }
            if (positiveButton != null && builder.positiveListener != null) {
                positiveButton.setOnClickListener(builder.positiveListener);
            }
            if (negativeButton != null && builder.negativeListener != null) {
                negativeButton.setOnClickListener(builder.negativeListener);
            }
            if (pauseButton != null && builder.pauseText != null) {
                pauseButton.setText(builder.pauseText);
            }
            if (pauseButton != null && builder.pauseListener != null) {
                pauseButton.setOnClickListener(builder.pauseListener);
            }
            if (closeButton != null && builder.closeText != null) {
                closeButton.setText(builder.closeText);
            }
            if (closeButton != null && builder.closeListener != null) {
                closeButton.setOnClickListener(builder.closeListener);
            }
            // A builder whose setCancelable was never called yields false, so the back key cannot
            // close the dialog.
            setCancelable(builder.cancelable);
        }
        // If another instance holds the flag, this one is dismissed instead of shown, and that
        // dismiss sets the flag back to true.
        if (canShow) {
            canShow = false;
            super.show();
        } else {
            dismiss();
        }
    }

    @Override
    public void cancel() {
        canShow = true;
        super.cancel();
    }

    /**
     * Frees the flag even when there is no window and the real dismiss is skipped.
     */
    @Override
    public void dismiss() {
        canShow = true;
        if (getWindow() != null) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Each setter stores values and returns the builder for chaining. No view is touched until
     * show.
     */
    public static class Builder {
        private Context context;
        private int themeResId;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private String closeText;
        private String pauseText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener pauseListener;
        private boolean cancelable;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTheme(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCloseButton(String text, View.OnClickListener listener) {
            this.closeText = text;
            this.closeListener = listener;
            return this;
        }

        public Builder setPauseButton(String text, View.OnClickListener listener) {
            this.pauseText = text;
            this.pauseListener = listener;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        /**
         * Passes the stored context and theme id, together with the argument, to the dialog
         * constructor, then attaches this builder.
         */
        public UpdateNoticeDialog create(int torvedor_custom_dialog) {
            UpdateNoticeDialog dialog = new UpdateNoticeDialog(context, themeResId,
                    torvedor_custom_dialog);
            dialog.setBuilder(this);
            return dialog;
        }

    }
}
