/*
 * Changes the password: the user enters the old one and the new one twice. The header's Complete
 * button turns on once all three fields hold at least 6 characters. Pressing it checks the network
 * and that the new entries match, then sends MD5 hashes of the trimmed old and new passwords and
 * shows a waiting dialog. The single registered result message closes that dialog and either
 * finishes the screen or shows an error toast.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import api.cpp.client.AccountRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ModifyPasswordUI extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private int[] messageIds = new int[]{
            40010006
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010006:
                dismissWaitingDialog();
                // arg1 0 shows the success toast and closes the screen. Code 1020026 gets
                // profile_toast_old_pwd_error, and any other value gets the generic failure toast;
                // in both failure cases the screen stays open for another try.
                if (msg.arg1 == 0) {
                    showToast(R.string.profile_toast_modify_pwd_success);

                    oldPwdEdit.clearComposingText();
                    newPwdEdit.clearComposingText();
                    confirmPwdEdit.clearComposingText();
                    finish();
                } else if (msg.arg1 == 1020026) {
                    showToast(R.string.profile_toast_old_pwd_error);
                } else {
                    showToast(R.string.profile_toast_modify_pwd_failed);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_modify_password);

        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(getString(R.string.profile_modify_password));
        getHeader().getRightTextButton().setText(R.string.common_complete);
        getHeader().getRightTextButton().setEnabled(false);

        oldPwdEdit = (EditText) findViewById(R.id.edit_old_pwd);
        oldPwdEdit.addTextChangedListener(new ModifyPasswordWatcher());

        newPwdEdit = (EditText) findViewById(R.id.edit_new_pwd);
        newPwdEdit.addTextChangedListener(new ModifyPasswordWatcher());

        confirmPwdEdit = (EditText) findViewById(R.id.edit_confirm_pwd);
        confirmPwdEdit.addTextChangedListener(new ModifyPasswordWatcher());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showSoftInput(ModifyPasswordUI.this, oldPwdEdit);
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        if (!showNetworkUnavailableIfNeed()) {
            String newPwdStr = newPwdEdit.getText().toString().trim();
            String confirmPwdStr = confirmPwdEdit.getText().toString().trim();
            // Compares trimmed values, so " abc123" and "abc123" count as the same.
            if (!newPwdStr.equals(confirmPwdStr)) {
                showToast(R.string.common_toast_input_not_same);
            } else {
                // Hashes are taken from freshly trimmed text, so surrounding spaces never reach
                // the request.
                AccountRequests.setPasswd(MasterManager.getMasterId(), MD5Util.getMD5(oldPwdEdit.getText().toString().trim())
                        , MD5Util.getMD5(newPwdEdit.getText().toString().trim()));

                // The waiting dialog has a 15 * 1000 = 15000 ms limit.
                showWaitingDialog(R.string.profile_waiting_modify, 15 * 1000);
            }
        }
    }

    private boolean updateSubmitEnabled() {
        // length() counts raw characters, including spaces that the submit step later trims away,
        // so six spaces are enough to enable the button. The returned flag tells whether the
        // button was enabled.
        if (oldPwdEdit.length() < 6
                || newPwdEdit.length() < 6
                || confirmPwdEdit.length() < 6) {
            getHeader().getRightTextButton().setEnabled(false);
        } else {
            getHeader().getRightTextButton().setEnabled(true);
            return true;
        }
        return false;
    }

    private class ModifyPasswordWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    }
}
