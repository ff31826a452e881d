/*
 * A base Dialog that guards show and dismiss. Both unwrap the dialog context to its base context
 * and, when that is an Activity, act only while it is neither finishing nor destroyed. Any
 * exception is logged through AppLogger instead of thrown. dismiss also hides the soft keyboard
 * first, so subclasses that call super get both guards.
 */
package common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.velmeria.lmkit.debug.AppLogger;

public class YWBaseDialog extends Dialog {

    /**
     * Fetched lazily in hideSoftKeyBoard and cleared in dismiss, so it is fetched again if the
     * dialog is reused.
     */
    private InputMethodManager mInputMethodManager;

    /************************************************************
     * <p/>
     * Constructor
     * <p/>
     ************************************************************/
    public YWBaseDialog(Context context) {
        super(context);
    }

    public YWBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected YWBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /************************************************************
     * <p/>
     * Overrides
     * <p/>
     ************************************************************/
    @Override
    public void show() {
        try {
            // A context that is not a ContextWrapper throws ClassCastException here; the catch
            // below logs it and the dialog is not shown.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context != null && context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".show() throw Exception: " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the manager is cleared, because hideSoftKeyBoard needs it
        // and the focused view of the window.
        hideSoftKeyBoard();
        mInputMethodManager = null;
        // With no window there is nothing to dismiss, so it returns before touching the context.
        if (getWindow() == null) {
            return;
        }
        try {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context != null && context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    super.dismiss();
                }
            } else {
                super.dismiss();
            }
        } catch (Exception e) {
            AppLogger.e(getClass().getSimpleName() + ".dismiss() throw Exception: " + e.getMessage());
        }
    }


    /************************************************************
     * <p/>
     * Functions
     * <p/>
     ************************************************************/
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
