/*
 * Shows a dialog that asks for a room password and passes the trimmed entry to a PwdListener. The
 * OK image stays disabled until the field holds non-whitespace text. Both the OK click and the
 * keyboard's done action submit and dismiss only when a listener is set.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import common.widget.YWBaseDialog;

public class EnterPwdDialog extends YWBaseDialog {

    private EditText pwdEditText;
    private ImageView okView;
    private PwdListener listener;

    public EnterPwdDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        this.setContentView(R.layout.dialog_chat_room_enter_pwd);
        okView = findViewById(R.id.chat_room_enter_pwd_ok);
        pwdEditText = findViewById(R.id.chat_room_enter_pwd_et);
        pwdEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input keeps OK disabled, and a disabled view receives no clicks,
                // so handleOkClick needs no emptiness check of its own.
                okView.setEnabled(pwdEditText.getText().toString().trim().length() > 0);
            }
        });
        pwdEditText.setOnEditorActionListener((v,actionId,event)->handleEditorAction(v,actionId,event));
        okView.setOnClickListener((v)->handleOkClick(v));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Starts disabled because no text change has fired yet.
        okView.setEnabled(false);
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event){
        // Done submits only while OK is enabled, matching the button. Returning false lets the
        // editor's default handling of the action still run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (okView.isEnabled() && listener != null) {
                listener.onClick(pwdEditText.getText().toString().trim());
                dismiss();
            }
        }
        return false;
    }

    private void handleOkClick(View v){
        // Without a listener, the click does nothing and the dialog stays open.
        if (listener != null) {
            listener.onClick(pwdEditText.getText().toString().trim());
            dismiss();
        }
    }

    public EditText focusPwdEditText() {
        pwdEditText.requestFocus();
        return pwdEditText;
    }

    public void setListener(PwdListener listener) {
        this.listener = listener;
    }

    public interface PwdListener {
        void onClick(String pwd);
    }
}
