package profile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.UserSettings;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import profile.helper.LabelManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomLabelDialog extends TorvedorButtonDialogBase implements View.OnClickListener {

    /**
     * Message ids that initPreView hands to registerMessages.
     */
    private int[] messageIds = new int[]{40000016};

    private EditText inputEditText;

    private TextWatcherBinder textInputGuard;

    private TextView okButton;

    private TextView cancelButton;

    public CustomLabelDialog(Context context) {
        super(context, R.style.WerewolfDialogStyle);
    }

    @Override
    protected void initPreView() {
        super.initPreView();
        registerMessages(messageIds);
    }

    @Override
    protected void initViewElements() {
        setDialogTitle(mContext.getString(R.string.profile_my_custom_label));
        inputEditText = addMessgeEditText(1, 0, 0, 0, 0);
        inputEditText.setHint(R.string.profile_label_max_word);
        // MaxLengthFilter caps the input at 5, and the watcher binding below is also given 5.
        inputEditText.setFilters(new InputFilter[]{new MaxLengthFilter(5)});
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textInputGuard = new TextWatcherBinder();
        // After every edit, the callback compares the text with a cleaned copy of itself.
        textInputGuard.bindInputWithCallback(inputEditText, 5, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = inputEditText.getText().toString();
                Pattern regex = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");
                Matcher matcher = regex.matcher(text);
                String nameText = matcher.replaceAll("").trim();
                // The input is rewritten only when something was removed, so clean text leaves the
                // field and the cursor untouched.
                if (!text.equals(nameText)) {
                    // The watcher is unbound before setText so the rewrite does not call this
                    // callback again. It is then rebound with the same instance (this).
                    textInputGuard.unbind(inputEditText);
                    inputEditText.setText(nameText);
                    // Moves the cursor to the end of the shortened text.
                    inputEditText.setSelection(nameText.length());
                    AppUtils.showToast(R.string.profile_my_custom_label_text_type);
                    textInputGuard.bindInputWithCallback(inputEditText, 5, null, this);
                }
            }
        });
        okButton = setPositionButton(mContext.getString(R.string.common_ok), this);
        cancelButton = setNegativeButton(mContext.getString(R.string.common_cancel), this);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Toggles the soft keyboard for the input that just took focus.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(okButton)) {
            final String labelText = inputEditText.getText().toString();
            // An empty submit is ignored with no message.
            if (TextUtils.isEmpty(labelText)) {
                return;
            }
            if (TextHelper.isContainsEmoji(labelText)) {
                AppUtils.showToast(R.string.profile_my_custom_label_emoji);
                return;
            }
            // Rejects a label that LabelManager already reports as selected.
            if (LabelManager.containsSelectedLabel(labelText)) {
                AppUtils.showToast(R.string.profile_my_custom_label_exist);
                return;
            }
            // The transaction is keyed by the name "CustomLabel_Check" and the label text, and has
            // a 5000 ms timeout. Its listener later receives the check result as an int.
            ClientTransaction transaction = TransactionManager.newTransaction("CustomLabel_Check", labelText, 5000L, new ClientTransaction.SimpleTransactionListener() {
                @Override
                public void onTransactionCompleted(Object arg, Object result) {
                    int resultType = (int) result;
                    // Result 1020047 rejects the label with a toast. Any other value accepts it.
                    if (resultType == 1020047) {
                        AppUtils.showToast(R.string.profile_my_custom_label_illegal);
                    } else {
                        // Acceptance runs on the UI thread because it hides the keyboard, updates
                        // LabelManager and dismisses the dialog.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.hideSoftInput(inputEditText);
                                LabelManager.addCustomLabel(labelText);
                                dismiss();
                            }
                        });
                    }
                }
            });

            // The request is sent only when the transaction is not reported as repeated, so a
            // second tap on the same text does not send a second check.
            if (!transaction.isRepeated()) {
                UserSettings.checkSensitiveWord(3, labelText);
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the watcher from the input when the dialog leaves the window.
        if (textInputGuard != null) {
            textInputGuard.unbind(inputEditText);
        }
    }
}
