/*
 * Shows a fixed-layout alert whose logo, title, message, option checkbox and buttons are chosen
 * through AlertBuilder by resource id. build attaches the builder to a new dialog instance; when
 * the view is created, each part is shown only if its id is positive, so the -1 defaults leave it
 * untouched. Positive, negative and exit clicks all dismiss the dialog first and then pass the
 * clicked view and the checkbox's current state to the listener; the exit control reuses the
 * negative listener. onStart fixes the window at 280dp wide, centered, with a transparent
 * background and half dimming.
 */
package common.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class YWAlertDialog extends YWDialog
{
    private AlertBuilder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A dialog recreated by the system has no builder and nothing to show, so it is closed.
        if (builder == null)
        {
            dismissAllowingStateLoss();
        }

        // The alert layout is added through the parent's content hook, but the view returned to
        // the system is the parent's own view from super.onCreateView.
        View root = addContentView(R.layout.ui_yw_alert_dialog);

        if (root != null && builder != null)
        {
            // Resource ids are treated as set only when positive, so the -1 builder defaults leave
            // these parts in their layout state.
            if (builder.logoRes > 0)
            {
                root.findViewById(R.id.alert_dialog_logo).setVisibility(View.VISIBLE);
                ((ImageView) root.findViewById(R.id.alert_dialog_logo)).setImageResource(builder.logoRes);
            }

            if (builder.titleRes > 0)
            {
                root.findViewById(R.id.alert_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.alert_dialog_title)).setText(builder.titleRes);
            }

            if (builder.messageRes > 0)
            {
                root.findViewById(R.id.alert_dialog_message).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.alert_dialog_message)).setText(builder.messageRes);
                ((TextView) root.findViewById(R.id.alert_dialog_message)).setTextAlignment(builder.messageAlignment);
            }

            if (builder.optionRes > 0)
            {
                // Only this branch applies builder.optionChecked; without setOption the checkbox
                // keeps its layout default state, which the click handlers still read.
                root.findViewById(R.id.alert_dialog_option).setVisibility(View.VISIBLE);
                ((CheckBox) root.findViewById(R.id.alert_dialog_option)).setText(builder.optionRes);
                ((CheckBox) root.findViewById(R.id.alert_dialog_option)).setChecked(builder.optionChecked);
            }

            if (builder.positiveRes > 0)
            {
                root.findViewById(R.id.dialog_positive_button).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.dialog_positive_button)).setText(builder.positiveRes);
            }

            if (builder.negativeRes > 0)
            {
                root.findViewById(R.id.dialog_negative_button).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.dialog_negative_button)).setText(builder.negativeRes);
            }
            // The exit control's visibility follows the builder's outsideCancelable flag.
            setExitVisible(builder.outsideCancelable);

            // Listeners are wired even when a button stays hidden. root is captured so the click
            // handlers can read the checkbox state later.
            root.findViewById(R.id.dialog_positive_button).setOnClickListener((v) -> YWAlertDialog.this.onPositiveClick(root, v));
            root.findViewById(R.id.dialog_negative_button).setOnClickListener((v) -> YWAlertDialog.this.onNegativeClick(root, v));
            // The exit control is routed to onDismissClick, which reports to the negative
            // listener.
            super.setExitClickListener((v) -> YWAlertDialog.this.onDismissClick(root, v));
        }

        return view;
    }

    /**
     * Dismisses before calling the listener. The reported state is read from the checkbox at click
     * time, so a box the user toggled is reported as toggled, not as builder.optionChecked.
     */
    private void onPositiveClick(View root, View v)
    {
        dismissAllowingStateLoss();
        if (builder.positiveListener != null)
        {
            builder.positiveListener.onClick(v, ((CheckBox) root.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }

    private void onNegativeClick(View root, View v)
    {
        dismissAllowingStateLoss();
        if (builder.negativeListener != null)
        {
            builder.negativeListener.onClick(v, ((CheckBox) root.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }


    private void onDismissClick(View root, View v)
    {
        dismissAllowingStateLoss();
        if (builder.negativeListener != null)
        {
            builder.negativeListener.onClick(v, ((CheckBox) root.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }

    /**
     * Width is set to 280dp converted to pixels here, on every start, rather than in the layout.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewHelper.dp2px(getContext(),280);
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    public interface OptionClickListener
    {
        void onClick(View view, boolean optionChecked);
    }

    public static class AlertBuilder
    {
        private int     logoRes             = -1;
        private int     titleRes            = -1;
        private int     messageRes          = -1;
        private int     optionRes           = -1;
        private int     positiveRes         = -1;
        private int     negativeRes         = -1;
        /**
         * View text-alignment constant applied to the message only, with no setter in
         * AlertBuilder.
         */
        int             messageAlignment    = View.TEXT_ALIGNMENT_CENTER;
        /**
         * Passed to setExitVisible, so it decides whether the exit control is visible.
         */
        boolean         outsideCancelable   = true;
        private boolean optionChecked       = false;

        OptionClickListener positiveListener;
        OptionClickListener negativeListener;

        public AlertBuilder setLogo(int logoRes)
        {
            this.logoRes = logoRes;
            return this;
        }

        public AlertBuilder setTitle(int titleRes)
        {
            this.titleRes = titleRes;
            return this;
        }

        public AlertBuilder setMessage(int messageRes)
        {
            this.messageRes = messageRes;
            return this;
        }

        public AlertBuilder setOption(int optionRes)
        {
            this.optionRes = optionRes;
            return this;
        }

        public AlertBuilder setOptionChecked(boolean checked)
        {
            this.optionChecked = checked;
            return this;
        }

        public AlertBuilder setOutsideCancelable(boolean outsideCancelable)
        {
            this.outsideCancelable = outsideCancelable;
            return this;
        }

        public AlertBuilder setPositiveButton(int positiveRes, OptionClickListener listener)
        {
            this.positiveRes = positiveRes;
            this.positiveListener = listener;
            return this;
        }

        public AlertBuilder setNegativeButton(int negativeRes, OptionClickListener listener)
        {
            this.negativeRes = negativeRes;
            negativeListener = listener;
            return this;
        }

        /**
         * Same as build(cancelable); it returns the dialog, not the builder, so it has to be the
         * last call in a chain.
         */
        public YWAlertDialog setCancelable(boolean cancelable)
        {
            return build(cancelable);
        }

        public YWAlertDialog build(boolean cancelable)
        {
            YWAlertDialog dialog = new YWAlertDialog();
            // The builder is held by reference, so builder changes made after build but before the
            // view is created still show. It is not saved with the fragment state, which is why a
            // recreated instance has none.
            dialog.builder = this;
            dialog.setCancelable(cancelable);
            return dialog;
        }

    }

}
