/*
 * Wraps the sign-in reminder layout and exposes its checkbox so a caller can read or bind the
 * reminder switch; the view itself keeps no state and sets no listeners.
 */
package cn.velmeria.signin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

public class SignInRemindView extends LinearLayout {

    private CheckBox mSwitch;

    public SignInRemindView(Context context) {
        this(context, null);
    }
    public SignInRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_sign_in_remind, this);
        initViews();
    }

    private void initViews(){
        mSwitch = (CheckBox) findViewById(R.id.setting_sign_in_checkbox);
    }
    public CheckBox getSwitchChekBox(){
        return mSwitch;
    }
}
