/*
 * Dialog asking for a room password. OK stays disabled until the trimmed text is non-empty;
 * pressing it hands the trimmed text to the PasswordListener and dismisses. Cancel hides the soft
 * keyboard and dismisses.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.widget.YWBaseDialog;

/**
 * 房间加密对话框
 */
public class CreatePwdDialog extends YWBaseDialog {

    private PasswordListener passwordListener;
    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;

    public CreatePwdDialog(Context context) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.v5_dialog_chat_room_create_pwd);
        passwordEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input keeps OK disabled, while "  ab " enables it and later
                // reaches the listener as "ab".
                okButton.setEnabled(passwordEdit.getText().toString().trim().length() > 0);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK neither reports the password nor dismisses the dialog.
                if (passwordListener != null) {
                    passwordListener.onPasswordEntered(passwordEdit.getText().toString().trim());
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity());
                dismiss();
            }
        });
        // Starts disabled because the watcher only reacts to later edits.
        okButton.setEnabled(false);
    }

    /**
     * Focuses the field and returns it, so the caller can keep working with it.
     */
    public EditText focusPasswordEdit() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    /**
     * 设置获得密码回调
     * @param listener :PasswordListener
     */
    public void setOnPasswordListener(PasswordListener listener) {
        this.passwordListener = listener;
    }

    /**
     * 获得密码回调接口
     */
    public interface PasswordListener {

        void onPasswordEntered(String password);
    }
}
