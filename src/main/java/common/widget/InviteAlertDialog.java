/*
 * Invitation alert dialog: Builder inflates a layout, labels the buttons it was given and hides
 * the rest, fills in the message, shows or hides an extra invite_boom_room view by its flag, and
 * sets the layout as the dialog's content. show() does nothing when the context is a finishing
 * Activity and catches any exception from showing, printing it instead.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class InviteAlertDialog extends YWBaseDialog{
    public InviteAlertDialog(Context context,int theme) {
        super(context, theme);
    }
    public InviteAlertDialog(Context context) {
        super(context);
    }
    /**
     * Activity对象在activity中且已经销毁时不弹出dialog
     */
    @Override
    public void show() {
        // A finishing Activity is no longer a usable host for a new window, so the dialog is not
        // shown.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        // A failed show is printed and swallowed, so callers get no exception and the dialog
        // simply stays hidden.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private View contentView;
        /**
         * Fixed at construction; true shows the invite_boom_room view and false hides it.
         */
        private boolean showBoomRoom;

        public Builder(Context context, boolean showBoomRoom) {
            this.context = context;
            this.showBoomRoom = showBoomRoom;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public InviteAlertDialog create() {
            final InviteAlertDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always built with the DialogVideoChoose theme, whatever context is given.
            dialog = new InviteAlertDialog(context,R.style.DialogVideoChoose);
            View layout = inflater.inflate(R.layout.common_invite_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A button appears only when its label is set; a null label hides it with GONE.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // Without a listener the button is still shown, but clicks on it are not handled
                // here.
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is not dismissed here, so the listener has to close it
                            // itself when needed.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // The message takes precedence when both are present; contentView replaces the content
            // area only when no message is set.
            if (message != null) {
                ((TextView) layout.findViewById(torvedor.base.R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }

            if(showBoomRoom){
                layout.findViewById(R.id.invite_boom_room).setVisibility(View.VISIBLE);
            }else {
                layout.findViewById(R.id.invite_boom_room).setVisibility(View.GONE);
            }
            // Setting the layout as content last makes it the dialog's content view in place of
            // anything set before.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
