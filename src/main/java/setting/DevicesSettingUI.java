/*
 * Shows the device settings screen with the audio mode, the proximity sensor switch and the video
 * orientation mode. The checkbox writes to UserSettings at once, while the audio and video rows
 * open their own selector screens. onResume rereads both mode labels, so choices made on those
 * screens show when the user returns.
 */
package setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.audio.mode.AudioModeManager;
import common.audio.mode.AudioModeSelectorUI;
import common.prefs.AppSettings;
import common.prefs.SystemSettings;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class DevicesSettingUI extends BaseActivity {
    private CheckBox proximityCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_devices_setting);
    }

    @Override
    protected void onInitView() {

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_devices);
        TextView audioTipsText = (TextView) findViewById(R.id.audio_mode_tips);
        audioTipsText.setText(AudioModeManager.getInstance().getCaseName(this,SystemSettings.getLocalAudioMode()));
        proximityCheckBox = (CheckBox) findViewById(R.id.sensor_setting_enable_proximity_sensor_checkbox);
        // Starts from the saved value. The listener is attached afterwards, so this initial
        // setChecked does not write the setting back.
        proximityCheckBox.setChecked(UserSettings.isEnableProximitySensor());
        proximityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.setEnableProximitySensor(isChecked);
            }
        });
        findViewById(R.id.layout_audio_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),AudioModeSelectorUI.class));
            }
        });

        findViewById(R.id.layout_video_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSettingUI.start(getContext());
            }
        });

    }
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView audioTipsText = (TextView) findViewById(R.id.audio_mode_tips);
        audioTipsText.setText(AudioModeManager.getInstance().getCaseName(this,SystemSettings.getLocalAudioMode()));
        // Refreshes the label first, then resets the audio manager's cases for this activity on
        // every return.
        AudioModeManager.getInstance().resetCases(this);
        // Indexes the video_modes string array by the saved orientation mode; for example, mode 1
        // shows the array's second entry. The mode must be a valid index into that array.
        String videoMode = getResources().getStringArray(R.array.video_modes)[AppSettings.getVideoOrientationMode()];
        TextView videoModeView = (TextView) findViewById(R.id.video_mode_tips);
        videoModeView.setText(videoMode);
    }
}
