/*
 * Lets the user edit reminder preferences and choose who may call them. Four checkboxes save
 * through onCheckedChanged, and the interaction box saves through its click handler. Each of them
 * writes straight into UserSettings as it changes. The call switches only change friendCallMode
 * (0, 2 or 4) and which quiet-time rows are visible. That mode is compared with savedChatOpenState
 * and sent with UserRequest.chatSetting only when the screen is left by the header button or the
 * back key. Both values start from the master card's chat open state, which loadChatOpenState
 * reads in onInitData and again whenever handleMessage gets a successful 40030004 for the master
 * id.
 */
package setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import booter.AppBootstrap;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;

import setting.widget.AaronLiTimeDialog;

/**
 * 提醒设置
 */

public class RemindSettingUI extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox msgCheckBox;
    private CheckBox shakeCheckBox;
    private CheckBox friendCheckBox;
    private CheckBox strangerCheckBox;
    private RelativeLayout quietTimeLayout;
    private TextView quietTimeTipsView;
    /**
     * Mode last loaded from the master card; saveAndExit sends friendCallMode only when it differs
     * from this value.
     */
    private int savedChatOpenState;
    /**
     * Registered in onCreate so handleMessage receives these codes; only 40030004 is acted on
     * there.
     */
    private int[] messageCodes = new int[]{40030004, 40270001, 40270002};
    private View favoriteFriendCallLayout;
    private ImageView favoriteFriendCallSwitch;
    private ImageView allowFriendCallSwitch;
    private ImageView quietTimeSwitch;
    private Dialog quietTimeDialog;
    private AaronLiTimeDialog.Builder quietTimeBuilder;
    private TextView quietTimeText;
    private RelativeLayout quietTimesLayout;
    /**
     * Call mode chosen on screen: 0 after switching calls off, 2 after allowing friend calls, 4
     * after allowing favorite friends. saveAndExit compares it with savedChatOpenState.
     */
    private int friendCallMode;
    private CheckBox interactNotifyCheckBox;

    /**
     * Equal start and end are rejected with a toast and the dialog stays open. Otherwise both ends
     * are stored, quiet time is switched on, and the label becomes start, a dash and end, the same
     * format that onInitView and refreshQuietTimeState build.
     */
    private AaronLiTimeDialog.OnTimeSelectListener quietTimeListener=new AaronLiTimeDialog.OnTimeSelectListener() {
        @Override
        public void onTimeSelected(String start, String end) {
            if(start.equals(end)){
                showToast(R.string.call_setting_aaronLi_select_tips);
            }else {
                showToast(R.string.call_setting_aaronLi_select_complete_tips);
                quietTimeText.setText(start+"-"+end);
                UserSettings.setQuietStartTime(start);
                UserSettings.setQuietEndTime(end);
                UserSettings.setCallQuietTimeEnabled(true);
                quietTimeDialog.dismiss();
            }
        }
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // Acts only on code 40030004 addressed to the current master id. An arg1 of 0 reloads the
        // call state from the card; any other arg1 shows a poor-network toast.
        if (msg.what == 40030004
                && msg.arg2 == MasterManager.getMasterId()) {
            if (msg.arg1 == 0) {
                loadChatOpenState();
            } else {
                showToast(R.string.common_network_poor);
            }
        }
        return false;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RemindSettingUI.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_remind);
        registerMessages(messageCodes);
    }

    @Override
    protected void onInitView() {
        shakeCheckBox = (CheckBox) findViewById(R.id.setting_msg_shake_checkbox);
        msgCheckBox = (CheckBox) findViewById(R.id.setting_msg_checkbox);
        friendCheckBox = (CheckBox) findViewById(R.id.setting_friend_checkbox);
        strangerCheckBox = (CheckBox) findViewById(R.id.setting_stranger_checkbox);
        interactNotifyCheckBox = (CheckBox) findViewById(R.id.setting_interact_notify_checkbox);

        shakeCheckBox.setOnCheckedChangeListener(this);
        msgCheckBox.setOnCheckedChangeListener(this);
        friendCheckBox.setOnCheckedChangeListener(this);
        strangerCheckBox.setOnCheckedChangeListener(this);

        quietTimeLayout=(RelativeLayout)findViewById(R.id.layout_setting_aaronLi);
        quietTimeSwitch=(ImageView)findViewById(R.id.layout__setting_aaronLi_time);
        quietTimeTipsView=(TextView)findViewById(R.id.layout_setting_aaronLi_tips);
        quietTimesLayout=(RelativeLayout)findViewById(R.id.layout_aaronLi_times);
        quietTimeText=(TextView)findViewById(R.id.aaronLi_time_txt);
        // The label is filled from the stored times even while its row is hidden, so it is already
        // right when refreshQuietTimeState shows the row.
        quietTimeText.setText(UserSettings.getQuietStartTime()+"-"+UserSettings.getQuietEndTime());

        quietTimeSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (quietTimeSwitch.isSelected()) {
                    UserSettings.setCallQuietTimeEnabled(false);
                    quietTimeSwitch.setSelected(false);
                    setQuietTimesVisible(false);
                }else{
                    UserSettings.setCallQuietTimeEnabled(true);
                    quietTimeText.setText(UserSettings.getQuietStartTime()+"-"+UserSettings.getQuietEndTime());
                    quietTimeSwitch.setSelected(true);
                    setQuietTimesVisible(true);
                }
            }
        });

        // setOnClickListener keeps one listener per view, so this one replaces the listener set
        // just above and is the one that runs. It flips the stored flag and the times row but
        // leaves the label text as it is.
        quietTimeSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                if (quietTimeSwitch.isSelected()) {
                    UserSettings.setCallQuietTimeEnabled(false);
                    quietTimeSwitch.setSelected(false);
                    setQuietTimesVisible(false);
                }else{
                    UserSettings.setCallQuietTimeEnabled(true);
                    quietTimeSwitch.setSelected(true);
                    setQuietTimesVisible(true);
                }
            }
        });
        // Opens the system application details screen for this app's package instead of an in-app
        // page.
        findViewById(R.id.setting_accept_new_message_inform_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", PackageHelper.getPackageName(getContext()), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        quietTimesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuietTimeDialog();
            }
        });

        allowFriendCallSwitch = (ImageView) findViewById(R.id.allow_friend_call_switch);
        // Turning allowed calls off also clears the stored quiet-time flag and hides both quiet
        // rows. Turning it on sets mode 2 and lets refreshQuietTimeState show the rows from the
        // stored flag. Nothing changes when showNetworkUnavailableIfNeed returns true.
        allowFriendCallSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                if (showNetworkUnavailableIfNeed()) return;
                if (allowFriendCallSwitch.isSelected()) {
                    UserSettings.setCallQuietTimeEnabled(false);
                    allowFriendCallSwitch.setSelected(false);
                    friendCallMode = 0;
                    setQuietTimeVisible(false);
                    setQuietTimesVisible(false);
                } else {
                    allowFriendCallSwitch.setSelected(true);
                    friendCallMode = 2;
                    refreshQuietTimeState();
                }
                // The favorite row is shown only while friend calls are off, and showing it
                // deselects its switch. For example, going from mode 2 back to 0 shows the row
                // unselected.
                setFavoriteFriendCallVisible(!allowFriendCallSwitch.isSelected());
            }
        });

        favoriteFriendCallLayout = findViewById(R.id.layout_allow_favorite_friend_call);
        favoriteFriendCallSwitch = (ImageView) findViewById(R.id.allow_favorite_friend_call_switch);
        // Same pattern as the friend switch. Off gives mode 0, clears the quiet flag and hides
        // both quiet rows. On gives mode 4 and shows the quiet row with its switch deselected,
        // leaving the times row as it was.
        favoriteFriendCallSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                if (showNetworkUnavailableIfNeed()) return;
                if (favoriteFriendCallSwitch.isSelected()) {
                    UserSettings.setCallQuietTimeEnabled(false);
                    favoriteFriendCallSwitch.setSelected(false);
                    friendCallMode = 0;
                    setQuietTimeVisible(false);
                    setQuietTimesVisible(false);
                } else {
                    favoriteFriendCallSwitch.setSelected(true);
                    friendCallMode = 4;
                    setQuietTimeVisible(true);
                }
            }
        });

        // This is a click listener, not the checked-change callback, so the setChecked call in
        // onInitData saves nothing here. When onClick runs the CheckBox has already toggled, so
        // isChecked reads the new state.
        interactNotifyCheckBox.setOnClickListener(this::onInteractNotifyClick);

        // The chat setting query is sent only while the worker is started and the user is online.
        // Without a network only a toast is shown, and the state loaded from the card stays on
        // screen.
        int masterId = MasterManager.getMasterId();
        if (AppBootstrap.isWorkerStarted() && MasterManager.isUserOnline()) {
            if (NetworkHelper.isAvailable(this)) {
                UserRequest.queryUserChatSetting(masterId, masterId);
            } else {
                showToast(R.string.common_network_unavailable);
            }
        }
    }

    private void onInteractNotifyClick(View view) {
        boolean isChecked = interactNotifyCheckBox.isChecked();
        // The value is sent through the fully qualified request-side UserSettings. The same value
        // is then kept locally under is_open_interact_notify, which onInitData reads with a
        // default of true.
        api.cpp.request.UserSettings.setInteractNotifySetting(isChecked);
        UserSettings.setBooleanByKey("is_open_interact_notify", isChecked);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_remind);

        // The four checked-change listeners are already attached. A value that differs from the
        // layout default therefore fires onCheckedChanged and writes the just-read value back; for
        // the stranger box this also sends setMsgSetting.
        msgCheckBox.setChecked(UserSettings.isMsgRemind());
        friendCheckBox.setChecked(UserSettings.isFriendApply());
        shakeCheckBox.setChecked(UserSettings.isMsgVibrate());
        strangerCheckBox.setChecked(UserSettings.isStrangerApply());
        interactNotifyCheckBox.setChecked(UserSettings.getBooleanByKey("is_open_interact_notify", true));

        loadChatOpenState();
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        saveAndExit();
    }

    private void loadChatOpenState() {
        // Both fields get the same value, so right after loading nothing counts as changed and
        // saveAndExit would only finish.
        friendCallMode = savedChatOpenState = UserCardManager.getMasterCard().getChatOpenState();
        restoreCallState();//初始化控制按钮
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

        switch (checkBox.getId()) {
            case R.id.setting_msg_shake_checkbox:
                UserSettings.setMsgVibrate(isChecked);
                break;
            case R.id.setting_msg_checkbox:
                UserSettings.setMsgRemind(isChecked);
                break;
            case R.id.setting_friend_checkbox:
                UserSettings.setFriendApply(isChecked);
                break;
            // Only the stranger box also sends the setting through the request-side UserSettings;
            // the other three are stored locally only.
            case R.id.setting_stranger_checkbox:
                api.cpp.request.UserSettings.setMsgSetting(isChecked);
                UserSettings.setStrangerApply(isChecked);
                break;
        }
    }

    /**
     * Showing the row always deselects favoriteFriendCallSwitch; hiding it leaves that selection
     * untouched.
     */
    private void setFavoriteFriendCallVisible(boolean visible) {
        if (visible) {
            favoriteFriendCallLayout.setVisibility(View.VISIBLE);
            favoriteFriendCallSwitch.setSelected(false);
        } else {
            favoriteFriendCallLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Showing the quiet-time row deselects its switch without touching the stored flag. Callers
     * that need the switch to match the flag call refreshQuietTimeState instead.
     */
    private void setQuietTimeVisible(boolean visible){
        if(visible){
            quietTimeLayout.setVisibility(View.VISIBLE);
            quietTimeTipsView.setVisibility(View.VISIBLE);
            quietTimeSwitch.setSelected(false);
        }else{
            quietTimeLayout.setVisibility(View.GONE);
            quietTimeTipsView.setVisibility(View.GONE);
        }
    }
    private void setQuietTimesVisible(boolean visible){
        if(visible){
            quietTimesLayout.setVisibility(View.VISIBLE);
        }else{
            quietTimesLayout.setVisibility(View.GONE);
        }
    }

    private void saveAndExit() {
        // An unchanged mode just closes the screen. A changed mode is sent only while the network
        // is available; without one the screen still closes and the change is not sent.
        if (savedChatOpenState == friendCallMode) {
            finish();
        } else {
            if (NetworkHelper.isAvailable(getContext())) {
                UserRequest.chatSetting(MasterManager.getMasterId(), friendCallMode);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on the back key's down event and still passes the event on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void restoreCallState() {
        // Reads the card again rather than friendCallMode, so the switches show the stored card
        // state. Values other than 0, 2 and 4 change no views.
        int chatOpenState = UserCardManager.getMasterCard().getChatOpenState();
        switch (chatOpenState) {
            case 0:
                allowFriendCallSwitch.setSelected(false);
                setFavoriteFriendCallVisible(true);
                setQuietTimeVisible(false);
                setQuietTimesVisible(false);
                break;
            case 2:
                allowFriendCallSwitch.setSelected(true);
                setFavoriteFriendCallVisible(false);
                setQuietTimeVisible(false);
                setQuietTimesVisible(false);
                // Undoes the setQuietTimeVisible(false) above: refreshQuietTimeState shows the
                // quiet row and sets its switch and times row from the stored flag.
                refreshQuietTimeState();
                break;
            case 4:
                allowFriendCallSwitch.setSelected(false);
                setFavoriteFriendCallVisible(true);
                favoriteFriendCallSwitch.setSelected(true);
                refreshQuietTimeState();
        }
    }
    private void showQuietTimeDialog(){
        // A new builder and dialog are made on each tap. quietTimeDialog always points at the
        // latest one, which quietTimeListener dismisses after a valid choice.
        quietTimeBuilder=new AaronLiTimeDialog.Builder(this);
        quietTimeBuilder.setListener(quietTimeListener);
        quietTimeDialog=quietTimeBuilder.create();
        quietTimeDialog.show();
    }
    private void refreshQuietTimeState(){
        setQuietTimeVisible(true);
        if(UserSettings.isCallQuietTimeEnabled()){
            quietTimeSwitch.setSelected(true);
            setQuietTimesVisible(true);
            quietTimeText.setText(UserSettings.getQuietStartTime()+"-"+UserSettings.getQuietEndTime());
        }else{
            quietTimeSwitch.setSelected(false);
            setQuietTimesVisible(false);
        }
    }
}
