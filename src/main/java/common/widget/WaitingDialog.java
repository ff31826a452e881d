/*
 * A waiting dialog whose message, cancelability and outside-touch cancellation come from a
 * Builder. build creates the dialog and stores the builder in it. show applies those settings on
 * every call, just before showing, so builder changes made after build still take effect at the
 * next show.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class WaitingDialog extends YWBaseDialog {

    private Builder builder;

    private TextView messageView;

    public WaitingDialog(Context context) {
        super(context, R.style.WaitingDialogStyle);

        setContentView(R.layout.custom_waiting_dialog);

        messageView = (TextView) findViewById(R.id.waiting_dialog_message);
    }

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void show() {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }

        // A dialog built directly with the constructor has no builder, so it keeps the default
        // Dialog settings and an unchanged message view.
        if (builder != null) {
            messageView.setText(builder.message);
            // A null or empty message hides the text view with GONE, so it takes no space instead
            // of leaving a blank line.
            if (TextUtils.isEmpty(builder.message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }

            // Both flags default to false in the Builder, so a dialog made by build cannot be
            // cancelled unless the setters were called.
            setCancelable(builder.cancelable);
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }

        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the message and both cancel flags; build passes this same Builder object to the
     * dialog, which reads it later in show.
     */
    public static class Builder {

        private Context context;

        private CharSequence message;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOutsideCancelable(boolean outside) {
            this.canceledOnTouchOutside = outside;
            return this;
        }

        public WaitingDialog build() {
            WaitingDialog dialog = new WaitingDialog(context);
            dialog.setBuilder(this);
            return dialog;
        }
    }

    public interface TimeoutListener {
        public void onTimeout();
    }
}
