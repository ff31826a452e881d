/*
 * Single-switch sound screen: the call reminder checkbox is loaded from UserSettings.isCallRemind
 * and saved back through setCallRemind on every change.
 */
package setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jiubanapp.android.R;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 声音设置
 */

public class SoundSettingUI extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox callCheckBox;

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_sound);
    }

    @Override
    protected void onInitView() {
        callCheckBox = (CheckBox) findViewById(R.id.setting_call_checkbox);
        callCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_sound);

        // The listener is attached in onInitView, so a value that differs from the layout default
        // fires onCheckedChanged and stores the same value again.
        callCheckBox.setChecked(UserSettings.isCallRemind());
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        switch (checkBox.getId()) {
            case R.id.setting_call_checkbox:
                // Both branches store the value of isChecked itself; any other view id is ignored.
                if (isChecked) {
                    UserSettings.setCallRemind(true);
                } else {
                    UserSettings.setCallRemind(false);
                }
                break;
            default:
                break;
        }

    }

}
