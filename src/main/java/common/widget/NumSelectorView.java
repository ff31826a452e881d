/*
 * Keeps a number that the add and reduce buttons change by a step, clamped to a minimum and a
 * maximum. Bounds, step and starting value come from attributes or setters, and every change goes
 * through refreshCount, which shows the number and enables the reduce button only above the
 * minimum.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

/**
 * 增减一个数字
 */
public class NumSelectorView extends LinearLayout implements View.OnClickListener {
    private TextView countView;
    private ImageView addButton, reduceButton;
    private int selectedNum = 0;
    private int changeValue = 1;
    /**
     * This default applies only without attributes; when attributes are given, a missing max
     * defaults to 9999.
     */
    private int maxNum = 999999;
    private int minNum = 0;

    public NumSelectorView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public NumSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    // 读取属性并初始化控件
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NumSelectorView);
            maxNum = typedArray.getInt(2, 9999);
            minNum = typedArray.getInt(3, 0);
            // Only the attribute path checks the bounds; setMaxNum and setMinNum accept any
            // values.
            if (maxNum <= minNum) {
                throw new IllegalArgumentException("max num can't <= min num");
            }
            changeValue = typedArray.getInt(0, 1);
            // The starting value is taken as given and is not clamped to the bounds.
            selectedNum = typedArray.getInt(1, 0);
            typedArray.recycle();
        }
        inflate(getContext(), cn.jiubanapp.android.R.layout.num_selected_tool_layout, this);
        countView = findViewById(cn.jiubanapp.android.R.id.thumb_one_click_count);
        addButton = findViewById(cn.jiubanapp.android.R.id.thumb_one_click_add);
        reduceButton = findViewById(cn.jiubanapp.android.R.id.thumb_one_click_reduce);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        refreshCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.jiubanapp.android.R.id.thumb_one_click_add:
                // For example, 9998 plus a step of 5 gives 10003, which is clamped to a max of
                // 9999. The add button is never disabled.
                selectedNum = (selectedNum + changeValue > maxNum) ? maxNum : selectedNum + changeValue;
                refreshCount();
                break;
            case cn.jiubanapp.android.R.id.thumb_one_click_reduce:
                // Reducing below the minimum clamps to it, so the reduce button ends up disabled.
                selectedNum = (selectedNum - changeValue < minNum) ? minNum : selectedNum - changeValue;
                refreshCount();
                break;
        }
    }

    private void refreshCount() {
        countView.setText(selectedNum + "");
        if (selectedNum <= minNum) {
            reduceButton.setEnabled(false);
        } else {
            reduceButton.setEnabled(true);
        }
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        // Lowering the max pulls the current value down to it.
        if (selectedNum > this.maxNum) {
            selectedNum = this.maxNum;
        }
        refreshCount();
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
        if (selectedNum < this.minNum) {
            selectedNum = this.minNum;
        }
        refreshCount();
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }
}
