/*
 * Lets the user enter an ID of exactly seven characters and reports it to an optional
 * OnIdInputListener. A length filter caps typing at seven characters. A text watcher enables OK
 * only when the trimmed text is seven characters long, and the OK handler checks this again before
 * calling the listener and dismissing. Every dismissal hides the soft keyboard first.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.widget.YWBaseDialog;

/**
 * 房间锁过程对话框
 */
public class IdInputDialog extends YWBaseDialog {

    private OnIdInputListener listener;

    private EditText inputEdit;
    private Button okButton;
    private Button cancelButton;

    public IdInputDialog(Context context, String specifiedId) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_lock_input_id);

        inputEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);

        // Seven is both the typing cap set here and the exact length that OK requires below.
        InputFilter.LengthFilter input = new InputFilter.LengthFilter(7);
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String text = s.toString().trim();
                okButton.setEnabled(text.length() == 7);
            }
        });
        inputEdit.setFilters(new InputFilter[]{
                input
        });
        // Set after the watcher and the filter are attached, so a prefilled ID is capped at seven
        // characters and OK's enabled state matches it. An empty ID leaves OK disabled.
        inputEdit.setText(specifiedId);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idString = inputEdit.getText().toString().trim();
                // Applies the same test as the watcher. A valid ID closes the dialog even when no
                // listener is set.
                if (TextUtils.isEmpty(idString) || idString.length() != 7) {
                    return;
                }
                if (listener != null) {
                    listener.onIdInput(idString);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden, using the current activity, before the window goes away.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), inputEdit);
        super.dismiss();
    }

    /**
     * 获取编辑框的引用
     *
     * @return 编辑框
     */
    public EditText getInputEdit() {
        // Requesting focus here lets callers pass the returned field straight to showSoftInput.
        inputEdit.requestFocus();
        return inputEdit;
    }

    public void setListener(OnIdInputListener listener) {
        this.listener = listener;
    }

    /**
     * ID输入完成
     */
    public interface OnIdInputListener {
        void onIdInput(String specifiedId);
    }
}
