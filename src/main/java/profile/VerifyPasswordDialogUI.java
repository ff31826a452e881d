/*
 * Dialog-style activity that asks the master user for their password and checks it with the
 * server. The OK button is enabled only while the field holds non-blank text. It hashes the
 * trimmed password with MD5Util and sends the hash, with the master's bound phone and the constant
 * 0x04, through AccountRequests.checkPwd under a waiting dialog. handleMessage closes the screen
 * when reply id 40010009 arrives, whatever its arguments. Touch-downs outside the window are
 * consumed, as in the phone verification dialog.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.client.AccountRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import common.ui.BaseActivity;

/**
 * 此界面以 dialog 的方式显示
 */

public class VerifyPasswordDialogUI extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onResume so the check reply can close this screen.
     */
    private int[] MESSAGE_IDS = new int[]{
            40010009
    };

    private EditText mPasswordInput;

    private RelativeLayout okLayout;
    private TextView okText;

    @Override
    protected boolean handleMessage(Message msg) {

        // Any message with this id finishes the screen; arg1 and arg2 are never read.
        if (msg.what == 40010009) {

            finish();

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_password_verify);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mPasswordInput = findViewById(R.id.input_password);

        okLayout = findViewById(R.id.password_ok);
        okText = findViewById(R.id.password_ok_text);

        okLayout.setOnClickListener(this);
        findViewById(R.id.password_cancel).setOnClickListener(this);

        mPasswordInput.addTextChangedListener(mTextWatcher);
        // Called after the watcher is attached, so OK starts disabled on the empty field.
        updateOkState();

        // Raises the keyboard as soon as the views are ready.
        ActivityHelper.showSoftInput(this, mPasswordInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(MESSAGE_IDS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_ok: {
                // A blank password closes the dialog instead of reporting an error.
                if (TextUtils.isEmpty(mPasswordInput.getText().toString().trim())) {
                    finish();
                    return;
                }
                submitPassword();
                break;
            }
            case R.id.password_cancel: {
                finish();
                break;
            }
        }
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // The password is trimmed, so leading and trailing spaces never reach the hash. The hash
        // is computed before the network check, and nothing is sent when
        // showNetworkUnavailableIfNeed returns true.
        Master master = MasterManager.getMaster();
        String password = mPasswordInput.getText().toString().trim();
        String temp = MD5Util.getMD5(password);//获取md5密码
        if (!showNetworkUnavailableIfNeed()) {

            showWaitingDialog(R.string.common_please_wait, 15 * 1000);

            AccountRequests.checkPwd(master.getBindPhone(), 0x04, temp);
        }
    }

    /**
     * 启动对应界面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerifyPasswordDialogUI.class);
        context.startActivity(intent);
    }

    private void updateOkState() {
        // The layout and its label are enabled or disabled together, based on the trimmed input.
        if (TextUtils.isEmpty(mPasswordInput.getText().toString().trim())) {//表示输入内容为空
            okLayout.setEnabled(false);
            okText.setEnabled(false);
        } else {
            okLayout.setEnabled(true);
            okText.setEnabled(true);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the OK state always matches the current text.
            updateOkState();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window returns true and is consumed before the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击位置在窗口外面时拦截该事件
            if (isTouchOutside(this, event)) return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Same bounds test as the phone dialog: a point counts as outside when it is more than the
     * window touch slop beyond any edge of the decor view.
     */
    private boolean isTouchOutside(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }
}
