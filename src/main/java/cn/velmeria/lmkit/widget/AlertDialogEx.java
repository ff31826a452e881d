/*
 * Builds alert dialogs on the custom dialog base. The builder colors the title with the theme
 * color whenever an item list is set. It also holds a canceled-on-touch-outside flag and applies
 * it only when create() builds the dialog.
 */
package cn.velmeria.lmkit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.widget.customdialog.CustomAlertDialog;

/**
 * 扩展的AlertDialog
 */
public class AlertDialogEx extends CustomAlertDialog {

    protected AlertDialogEx(Context context) {
        super(context);
    }

    protected AlertDialogEx(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CustomAlertDialog.Builder {

        /**
         * Defaults to false, so outside touches do not cancel these dialogs unless
         * setCanceledOnTouchOutside(true) is called before create().
         */
        private boolean mCanceledOnTouchOutside = false;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        public CustomAlertDialog.Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        @Override
        public CustomAlertDialog.Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            // The title color is set before delegating, so both item-list overloads give the title
            // the theme color.
            super.setTitleColor(getContext().getResources().getColor(R.color.v5_theme_color));
            return super.setItems(itemsId, listener);
        }

        @Override
        public CustomAlertDialog.Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            super.setTitleColor(getContext().getResources().getColor(R.color.v5_theme_color));
            return super.setItems(items, listener);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dlg = super.create();
            // The flag is applied after the parent builds the dialog, so later builder calls do
            // not change dialogs already created.
            dlg.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dlg;
        }

    }

}
