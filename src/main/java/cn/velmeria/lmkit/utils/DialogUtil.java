/*
 * Static helpers that build and show Android dialogs: a date picker, a full-screen guide layout,
 * prompt and two-button alerts, number pickers and a single-choice list. Most of them go through
 * AlertDialogEx.Builder, often over the light context wrapper from ViewCompat. A static map from
 * string keys to weak references lets a caller register a dialog with dialogWillShow and later ask
 * isDialogShowing whether it is still on screen. An entry leaves the map when dialogDetached is
 * called for its key, or when a lookup finds that the dialog has already been collected.
 */
package cn.velmeria.lmkit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.DatePickerDialogEx;
import cn.velmeria.lmkit.widget.NumberPickerDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DialogUtil {

    /**
     * Weak references keep the registry from holding dialogs, and the contexts they carry, alive;
     * each key holds at most one dialog.
     */
    private static HashMap<String, WeakReference<Dialog>> sDialogs = new HashMap<String, WeakReference<Dialog>>();


    /**
     * Registering under a key that is already used replaces the earlier dialog, so only the latest
     * one is tracked.
     */
    public static void dialogWillShow(String key, Dialog dialog) {
        WeakReference<Dialog> dialogRef = new WeakReference<Dialog>(dialog);
        sDialogs.put(key, dialogRef);
    }

    public static boolean isDialogShowing(String key) {
        WeakReference<Dialog> ref = sDialogs.get(key);
        if (ref != null) {
            if (ref.get() != null) {
                // Reports the dialog's real visibility, so a dialog that was dismissed but not yet
                // collected gives false while its entry stays in the map.
                return ref.get().isShowing();
            }
            // The dialog was garbage-collected, so the stale entry is pruned and the call falls
            // through to false.
            sDialogs.remove(key);
        }

        return false;
    }

    public static void dialogDetached(String key) {
        sDialogs.remove(key);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnDatePickListener {
        /**
         * @param year  full year
         * @param month 1-12
         * @param day   1-31
         */
        void onPicked(int year, int month, int day);
    }

    /**
     * birthday must hold at least three values {year, month 1-12, day}; the month is converted to
     * and from the platform's 0-based form.
     */
    public static void showDatePicker(Context ctx, CharSequence title, int[] birthday, boolean allowOverToday, final OnDatePickListener listener) {
        ContextThemeWrapper cw = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light);

        // DatePickerDialog takes a 0-based month, so {1990, 5, 20} opens at 20 May 1990 with month
        // index 4.
        DatePickerDialogEx datePickerDialog = new DatePickerDialogEx(cw,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        if (listener != null) {
                            // Adds 1 back so the listener receives 1-12; picking December gives
                            // index 11, which is reported as 12.
                            listener.onPicked(year, monthOfYear + 1, dayOfMonth);
                        }
                    }
                }, birthday[0], birthday[1] - 1, birthday[2]);

        // The earliest selectable date is fixed here and does not depend on the caller's
        // arguments.
        datePickerDialog.setMinDate(1920, 1, 1);
        datePickerDialog.allowOverToday(allowOverToday);
        datePickerDialog.setTitle(title);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }

    public static void showGuideDialog(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context);
        // Applies the no-title style to the dialog's own theme before its content view is set.
        dialog.getContext().getTheme().applyStyle(android.R.style.Theme_NoTitleBar, true);

        LayoutInflater  inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layoutId, null);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any press on the inflated layout dismisses the guide and consumes the event;
                // other touch actions are passed on.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        // The transparent window background means only the inflated layout itself is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    public static void showPromptDialog(Context ctx, String title, String msg, String btnText) {

        // ctx is cast to Activity before the running check, so it must be an Activity; prompts for
        // a finished activity are silently dropped.
        if (ctx == null || !ActivityHelper.isActivityRunning((Activity) ctx)) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ViewCompat.getLightContextThemeWrapper(ctx));

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btnText, null);

        builder.create().show();
    }


    /**
     * Unlike showPromptDialog, this only checks for null and sets neither a title nor a button.
     */
    public static void showPromptDialogWithIKnown(Context ctx, String msg) {
        if (ctx == null) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ViewCompat.getLightContextThemeWrapper(ctx));
        builder.setMessage(msg);

        builder.create().show();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static void showNumberPickerDialog(Context ctx, int value, int minValue, int maxValue, NumberPickerDialog.OnNumberSetListener onNumberSetListener) {
        // value is passed as the initial number, and the range is applied afterwards.
        NumberPickerDialog dialog = new NumberPickerDialog(ViewCompat.getLightContextThemeWrapper(ctx), value);

        dialog.setRange(minValue, maxValue);
        dialog.setOnNumberSetListener(onNumberSetListener);

        dialog.show();
    }


    public static void showSpecialNumberPickerDialog(Context ctx, int value, int minValue, int maxValue, int specialMin,
                                                     int specialMax, boolean firstRange,
                                                     NumberPickerDialog.OnNumberSetListener onNumberSetListener) {
        NumberPickerDialog dialog = new NumberPickerDialog(ViewCompat.getLightContextThemeWrapper(ctx), value);
        // setSpecialRange takes the place of the plain setRange call used in
        // showNumberPickerDialog.
        dialog.setSpecialRange(minValue, maxValue, specialMin, specialMax, firstRange);

        dialog.setOnNumberSetListener(onNumberSetListener);

        dialog.show();
    }

    public static AlertDialog showCustomDialog(Context ctx, View v,
                                               CharSequence title,
                                               CharSequence positiveBtn, CharSequence negativeBtn,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener) {

        // Returns null without showing anything when ctx or the view is missing, so callers must
        // null-check the result.
        if (ctx == null) {
            return null;
        }

        if (v == null) {
            return null;
        }

        // Uses ctx directly rather than the light wrapper, so the dialog's theme follows the
        // caller's context.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ctx);
        builder.setTitle(title);
        builder.setView(v);
        builder.setPositiveButton(positiveBtn, positiveListener);
        builder.setNegativeButton(negativeBtn, negativeListener);
        builder.setCanceledOnTouchOutside(false);

        // builder.show() both creates and displays the dialog, and returns it so the caller can
        // dismiss it later.
        return builder.show();
    }

    public static void showCustomTextDialog(Context ctx,
                                            CharSequence title, CharSequence message,
                                            CharSequence positiveBtn, CharSequence negativeBtn,
                                            DialogInterface.OnClickListener positiveListener,
                                            DialogInterface.OnClickListener negativeListener) {

        if (ctx == null) {
            return;
        }

        // Same setup as showCustomDialog, but with a text message instead of a view and no dialog
        // returned.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtn, positiveListener);
        builder.setNegativeButton(negativeBtn, negativeListener);
        builder.setCanceledOnTouchOutside(false);

        builder.create().show();
    }


    public static AlertDialog showShareTextDialog(Context ctx,
                                                  CharSequence title, CharSequence message,
                                                  CharSequence positiveBtn, CharSequence negativeBtn,
                                                  DialogInterface.OnClickListener positiveListener,
                                                  DialogInterface.OnClickListener negativeListener) {

        if (ctx == null) {
            return null;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtn, positiveListener);
        builder.setNegativeButton(negativeBtn, negativeListener);
        builder.setCanceledOnTouchOutside(false);

        // Creates first and then shows, keeping the reference so the caller can dismiss the
        // dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showSelectDialog(Context ctx, String title, String items[], int checkedItem, DialogInterface.OnClickListener onClickListener, String btnText) {
        if (ctx == null) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(ViewCompat.getLightContextThemeWrapper(ctx));
        builder.setTitle(title);
        // checkedItem is the index that starts selected, and each tap passes the tapped item's
        // index to onClickListener.
        builder.setSingleChoiceItems(items, checkedItem, onClickListener);
        // The only button is the negative one, and it has no listener attached.
        builder.setNegativeButton(btnText, null);
        builder.create().show();
    }

}
