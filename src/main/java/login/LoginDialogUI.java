/*
 * Shows a two-button prompt asking the user to log in. The login button opens LoginUI, closes this
 * prompt and sends empty message 40000006. The cancel button only closes the prompt. The static
 * start method launches it from any context.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

/**
 * 登录弹窗页面
 */
public class LoginDialogUI extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_dialog);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.login_dialog_login_btn).setOnClickListener(this);
        findViewById(R.id.login_dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_dialog_login_btn:
                // LoginUI is started before this prompt finishes, and message 40000006 is sent
                // last.
                startActivity(new Intent(getContext(), LoginUI.class));
                finish();
                MessageProxy.sendEmptyMessage(40000006);
                break;
            case R.id.login_dialog_cancel_btn:
                finish();
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginDialogUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returns false for every message; this prompt handles none.
        return false;
    }
}
