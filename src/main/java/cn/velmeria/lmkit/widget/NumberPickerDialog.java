/*
 * Shows a NumberPicker in an AlertDialog whose positive button reports the chosen integer. The
 * picker holds only indices 0..n-1 with string labels, and the values list maps each index back to
 * its integer. setRange or setSpecialRange must be called to give the picker choices; while the
 * list is empty, OK reports nothing. The initial value is preselected when it appears in the list.
 */
package cn.velmeria.lmkit.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个整数的对话框.
 */
public class NumberPickerDialog extends AlertDialog {

    public interface OnNumberSetListener {
        void onNumberSet(int number);
    }

    private final NumberPicker picker;
    /**
     * Compared against each new list to choose the starting index; when the value is absent, index
     * 0 is selected.
     */
    private final int initValue;
    private List<Integer> values = new ArrayList<>();
    private OnNumberSetListener listener;

    public NumberPickerDialog(Context context, int value) {
        super(context);
        initValue = value;
        picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values are
        // chosen by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null && !values.isEmpty()) {
                    // picker.getValue() is an index into values, not the number itself.
                    listener.onNumberSet(values.get(picker.getValue()));
                }
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setOnNumberSetListener(OnNumberSetListener listener) {
        this.listener = listener;
    }

    public void setRange(int minValue, int maxValue) {
        List<Integer> list = new ArrayList<>();
        // Both ends are inclusive; if minValue is greater than maxValue the list is empty.
        for (int i = minValue; i <= maxValue; i++) {
            list.add(i);
        }
        setValues(list);
    }

    /**
     * 可选值为普通范围加上特殊范围.
     *
     * @param firstRange 为 true 时特殊范围排在普通范围之前
     */
    public void setSpecialRange(int minValue, int maxValue, int specialMin, int specialMax, boolean firstRange) {
        List<Integer> normal = new ArrayList<>();
        for (int i = minValue; i <= maxValue; i++) {
            normal.add(i);
        }
        List<Integer> special = new ArrayList<>();
        for (int i = specialMin; i <= specialMax; i++) {
            special.add(i);
        }
        List<Integer> list = new ArrayList<>();
        // For example, normal 1-3, special 10-11 and firstRange true give the order 10, 11, 1, 2,
        // 3.
        list.addAll(firstRange ? special : normal);
        list.addAll(firstRange ? normal : special);
        setValues(list);
    }

    private void setValues(List<Integer> list) {
        values = list;
        String[] names = new String[list.size()];
        int selected = 0;
        for (int i = 0; i < list.size(); i++) {
            names[i] = String.valueOf(list.get(i));
            // The Integer is unboxed for this comparison; if a value appears in both ranges, the
            // last match wins.
            if (list.get(i) == initValue) {
                selected = i;
            }
        }
        // Labels are cleared first so the picker never holds an old label array that does not
        // match the new bounds while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still leaves a 0..0 range with no labels, so the picker shows a plain 0.
        picker.setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) {
            picker.setDisplayedValues(names);
        }
        picker.setValue(selected);
    }
}
