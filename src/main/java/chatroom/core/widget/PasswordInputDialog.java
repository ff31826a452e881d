/*
 * Lets the user set or change a password of one to six characters and reports the trimmed text to
 * an optional OnPasswordListener. The mode picks the hint, and the field is prefilled with the
 * given password. A length filter caps input at six characters, and a text watcher enables OK only
 * when the trimmed text is one to six characters long. OK passes the text on and dismisses, while
 * cancel only dismisses. Every dismissal hides the soft keyboard first.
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
public class PasswordInputDialog extends YWBaseDialog {

    private OnPasswordListener listener;

    private EditText inputEdit;
    private Button okButton;
    private Button cancelButton;

    public PasswordInputDialog(Context context, String password, int mode) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_lock_input_passwd);

        inputEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);

        // Six is the cap on typed and prefilled text alike, and the watcher below uses the same
        // upper bound.
        InputFilter.LengthFilter input = new InputFilter.LengthFilter(6);
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String text = s.toString().trim();
                int length = text.length();
                // Whitespace-only input trims to length zero, which keeps OK disabled.
                okButton.setEnabled(length <= 6 && length >= 1);
            }
        });
        inputEdit.setFilters(new InputFilter[]{
                input
        });
        // The prefill runs through the filter and the watcher, so a stored password longer than
        // six characters is cut to six and OK's state follows.
        inputEdit.setText(password);
        // 0：设置密码，1：修改密码
        if (mode == 0) {
            inputEdit.setHint(AppUtils.getContext().getString(R.string.chat_room_lock_please_input_passwd));
        } else if (mode == 1) {
            // Modes other than 0 and 1 set no hint, leaving whatever hint the layout defines.
            inputEdit.setHint(AppUtils.getContext().getString(R.string.chat_room_lock_please_change_password));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idString = inputEdit.getText().toString().trim();
                // Only emptiness is checked here, because the filter and the watcher already bound
                // the length.
                if (TextUtils.isEmpty(idString)) {
                    return;
                }
                if (listener != null) {
                    listener.onPasswordInput(idString);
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
        // The soft keyboard is hidden before the base dismiss removes the window.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), inputEdit);
        super.dismiss();
    }

    /**
     * 获取编辑框的引用
     *
     * @return 编辑框
     */
    public EditText getInputEdit() {
        // The focus request lets the caller show the soft keyboard on the returned field right
        // away.
        inputEdit.requestFocus();
        return inputEdit;
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * 密码输入完成
     */
    public interface OnPasswordListener {
        void onPasswordInput(String password);
    }
}
