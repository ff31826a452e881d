/*
 * Dialog with one text field, prefilled with the given text, for entering a value of one to six
 * characters and handing it to an InputListener. A text watcher enables the OK button only while
 * the trimmed input has 1 to 6 characters. OK passes the trimmed text to the listener and
 * dismisses, and every dismiss hides the soft keyboard first.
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

public class PasswordInputDialog2 extends YWBaseDialog {
    private EditText input;
    private Button okButton;
    private InputListener listener;

    public PasswordInputDialog2(Context context, String text) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_seat_input_passwd);
        input = (EditText) findViewById(R.id.chat_room_lock_edit);
        okButton = (Button) findViewById(R.id.chat_room_lock_ok);
        // LengthFilter caps typed or pasted input at 6 characters; it is installed before setText,
        // so the prefilled text is also cut to 6.
        InputFilter mFilter = new InputFilter.LengthFilter(6);
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Length is measured after trim, so "  " gives 0 and disables OK, while " 12 "
                // gives 2 and enables it.
                int inputLength = editable.toString().trim().length();
                okButton.setEnabled(inputLength <= 6 && inputLength >= 1);        }
        });

        input.setFilters(new InputFilter[]{mFilter});
        // setText fires the watcher added above, so OK starts enabled or disabled according to the
        // prefilled text.
        input.setText(text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString().trim();
                // Whitespace-only input keeps the dialog open and the listener is not called.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (listener != null) {
                    listener.onClick(text);
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Hides the keyboard from the current activity before closing, so every closing path, OK
        // included, removes it.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), input);
        super.dismiss();
    }

    public EditText getInput() {
        // Requests focus before returning so callers can pass the field straight to a
        // show-soft-input call.
        input.requestFocus();
        return input;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {
        void onClick(String text);
    }
}
