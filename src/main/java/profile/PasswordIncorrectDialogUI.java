/*
 * Shows the ui_password_error layout as a screen whose single common_know button closes it, and
 * start launches it from any Context.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

public class PasswordIncorrectDialogUI extends BaseActivity implements View.OnClickListener {
    private Button mOkBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_password_error);
    }

    @Override
    protected void onInitView() {
        // Calls the base hook first, then wires the button to this listener.
        super.onInitView();
        mOkBtn = (Button) findViewById(R.id.common_know);
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.common_know) {
            finish();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordIncorrectDialogUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

}
