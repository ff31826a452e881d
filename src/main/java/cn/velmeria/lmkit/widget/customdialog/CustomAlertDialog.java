/*
 * Adds a title color to the standard AlertDialog builder. The builder records the plain title text
 * and the color, and only create wraps the text in a color span and sets it as the title. The
 * dialog class itself adds only constructors.
 */
package cn.velmeria.lmkit.widget.customdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 应用的 AlertDialog, Builder 可设置标题颜色.
 */
public class CustomAlertDialog extends AlertDialog {

    protected CustomAlertDialog(Context context) {
        super(context);
    }

    protected CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends AlertDialog.Builder {

        private CharSequence mTitle;
        /**
         * Null means no color was set, so the title is used as given.
         */
        private Integer mTitleColor;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            // Resolves the resource here so that the CharSequence overload records the text in
            // mTitle.
            return setTitle(getContext().getText(titleId));
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            // The text is stored so create can rebuild it with a span, whichever order setTitle
            // and setTitleColor were called in.
            mTitle = title;
            return super.setTitle(title);
        }

        /**
         * 设置标题文字颜色.
         */
        public Builder setTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            // These overrides only narrow the return type, so setTitleColor can still be chained
            // after setItems.
            super.setItems(itemsId, listener);
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            super.setItems(items, listener);
            return this;
        }

        @Override
        public AlertDialog create() {
            // Both values are needed. For example, setTitleColor without any title leaves the
            // dialog untitled.
            if (mTitleColor != null && mTitle != null) {
                SpannableString title = new SpannableString(mTitle);
                title.setSpan(new ForegroundColorSpan(mTitleColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Calls the superclass directly, so mTitle keeps the unstyled text for any later
                // create.
                super.setTitle(title);
            }
            return super.create();
        }
    }
}
