/*
 * Voice-call screen that shows an outgoing or incoming call and switches its layout as the call
 * moves through ringback, accept, talking and fault states. User actions are forwarded to the
 * shared CallManager singleton. Startup work runs on CallSyncTask: that task finishes the screen
 * if no call is active; otherwise it registers the message codes and builds the views, so every
 * view field stays null until it has run. After that, call progress arrives as Messages in
 * handleMessage, which updates timers, tips and layouts. Headset and Bluetooth broadcasts, and the
 * speaker toggle, decide whether the proximity sensor may blank the screen.
 */
package call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import call.callcontrol.CallManager;
import call.callcontrol.CallSyncTask;
import call.callcontrol.CallTonePlayer;
import call.callcontrol.CallViewHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.audio.AudioDeviceUtils;
import common.header.StatusBarUtils;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.ui.ProximitySensorActivity;
import common.util.UserCardManager;
import common.widget.CircleProgressBar;
import common.widget.RedDotCountView;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import login.LoginDialogUI;

import message.ChatUI;

import moment.manager.MomentPlayRecordHelper;

/**
 * 语音通话页面
 */
public class CallUI extends ProximitySensorActivity {

    /**
     * Codes passed to registerMessages from the CallSyncTask run in onInitView, and only once a
     * call has been confirmed active; handleMessage switches over the codes that arrive.
     */
    private final int[] messageCodes = {
            8001,
            8002,
            8003,
            8004,
            8005,
            8006,
            8007,
            8008,
            8009,
            8010,
            8011,
            8012,
            40060003,
            40000025,
            40140007,
            40030003,
            48,
            40120352,
    };

    /**
     * Read from the "PPCallUI.UIType" extra in initViews: 2 builds the outgoing layout, 3 the
     * incoming one, and any other value finishes the screen; -1 until then.
     */
    private int uiType = -1;

    private RecyclingImageView blurAvatar;
    private TextView netStateTip;
    private ImageView topRedDot;
    private CircleProgressBar progressBar;
    private TextView userName;
    private TextView userAge;
    private TextView location;
    private TextView talkingTimer;
    private TextView waitingTimer;
    private RecyclingImageView p2pAvatar;
    /**
     * Shown whenever the remote user is not a normal friend, as decided in refreshUserInfo and
     * refreshAddFriend.
     */
    private TextView moText;// "Mo"字

    private TextView netStateText;
    private ViewGroup hangupLayout;
    private TextView callState;

    private ViewGroup funcLayout;
    private TextView speakerOn;
    private TextView silenceButton;

    private TextView speakerOnCalling;

    private ViewGroup answerLayout;
    private ViewGroup answerThreeKeysLayout;
    private RedDotCountView chatUnreadCount;

    private View taskNumLayout;
    private TextView taskNumText;

    /**
     * From the "PPCallUI.StartType" extra, defaulting to 0. With 0 the call tone is played on
     * setup; with 1 the layout is rebuilt from CallManager state through restoreLayout and no tone
     * plays.
     */
    private int startType = 0;
    private boolean talking = false;
    /**
     * Set only by toggle, so that finish applies the slide-down exit animation just for
     * minimising.
     */
    private boolean toggleFinishing = false;
    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver delivers the current
     * state at once; onInitData has already set the sensor from that state, so this flag swallows
     * the duplicate.
     */
    private boolean skipFirstBroadcast;
    private ImageOptions avatarOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Playback from the moment feature is reset before the call screen takes over audio.
        super.onCreate(savedInstanceState);
        MomentPlayRecordHelper.resetPlayback();

        setContentView(R.layout.ui_call);

        CallManager.postMessageCode(40120348);
    }

    @Override
    protected void onPreInitView() {
        // These three flags let the call screen appear over the lock screen, dismiss the keyguard
        // and keep the display on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Hardware volume keys then adjust the voice-call stream instead of media.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onInitView() {
        // Setup runs on CallSyncTask rather than directly, so it is ordered with other call tasks
        // submitted there.
        CallSyncTask.submit(new Runnable() {
            @Override
            public void run() {
                CallManager.log("PPCallUI.onCreate() task run");
                // If the call ended before this task ran, the notification is removed and the
                // screen closes without registering messages or building views.
                if (!CallManager.isCallActive()) {
                    CallManager.log("PPCallUI.onCreate(), isCalling=false");
                    CallManager.removeNotification();
                    finish();
                    return;
                }

                registerMessages(messageCodes);

                initViews();
            }
        });
    }

    @Override
    protected void onInitData() {
        // Initial sensor state: it is off while a wired or Bluetooth headset is connected and on
        // otherwise, so the screen does not blank while the phone is held away from the ear.
        skipFirstBroadcast = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (AudioDeviceUtils.isWiredHeadsetOn(audioManager) || AudioDeviceUtils.isBluetoothHeadsetOn(audioManager)) {
            setProximitySensorEnabled(false);
        } else {
            setProximitySensorEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallManager.log("PPCallUI.onNewIntent()");

        // The new intent replaces the stored one so later getIntent calls read its extras; tone 2
        // (the outgoing tone used in initViews) plays unless the start type is 1.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int startType = bundle.getInt("PPCallUI.StartType", 0);
            if (startType != 1) {
                CallTonePlayer.getInstance().playCallTone(2);
            }
        }
    }

    @Override
    protected IntentFilter addBroadcastFilter() {
        // Listens for wired headset plug events and, where supported, Bluetooth headset connection
        // changes; both go to onReceiveBroadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        addBluetoothAction(intentFilter);
        return intentFilter;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addBluetoothAction(IntentFilter intentFilter) {
        // ACTION_CONNECTION_STATE_CHANGED exists from API 11; the @TargetApi annotation only
        // silences lint for this guarded call.
        if (Build.VERSION.SDK_INT >= 11) {
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        //忽略注册广播后收到的第一次广播
        if (skipFirstBroadcast) {
            skipFirstBroadcast = false;
            return;
        }

        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // Android reports 1 for plugged and 0 for unplugged; a missing extra yields -1, which
            // matches neither branch, so nothing changes.
            int state = intent.getIntExtra("state", -1);
            AppLogger.d("Headset state changed, state::" + state);
            // Plugging in restores a screen that may have been blanked by proximity and then
            // disables the sensor; unplugging turns the sensor back on.
            if (state == 1) {
                //插入耳机
                restoreScreen();
                setProximitySensorEnabled(false);
            } else if (state == 0) { //拔出耳机
                setProximitySensorEnabled(true);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            AppLogger.d("BluetoothHeadset state changed::" + state);
            // Same rule for Bluetooth: connected disables the sensor and restores the screen;
            // disconnected re-enables it; intermediate states such as connecting are ignored.
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                setProximitySensorEnabled(false);
                restoreScreen();
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                setProximitySensorEnabled(true);
            }
        }
    }

    @Override
    protected void onNear() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Near events are ignored while any headset is connected, so the screen stays lit even if
        // the sensor reports near before a broadcast arrives.
        if (AudioDeviceUtils.isWiredHeadsetOn(audioManager) || AudioDeviceUtils.isBluetoothHeadsetOn(audioManager)) {
            return;
        }
        super.onNear();
    }

    @Override
    protected void onResume() {
        // On CallSyncTask, an active call clears CallManager's restore-UI flag and sends the
        // notification with false, matching toggle, which sends true when minimising.
        CallSyncTask.submit(new Runnable() {
            @Override
            public void run() {
                if (CallManager.isCallActive()) {
                    CallManager.getInstance().setRestoreUi(false);
                    CallManager.getInstance().sendNotification(false);
                }
            }
        });

        // Friend status may have changed while the screen was hidden, so the add-friend button and
        // "Mo" text are rechecked for the stored callee id.
        refreshAddFriend(CallManager.getInstance().getCalleeUserId());
        super.onResume();

        // Called after super.onResume so the speaker routing is reapplied each time the screen
        // comes to the front.
        CallManager.getInstance().ensureSpeakerOn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toasts from this screen are cancelled so they do not linger after it leaves the
        // foreground.
        AppUtils.cancelOldToast();
    }

    private void initViews() {
        CallManager.log("PPCallUI.init()");

        // The starting intent must carry extras; UIType has no default here, so a missing value
        // reads 0 and falls into the finish branch.
        uiType = getIntent().getExtras().getInt("PPCallUI.UIType");
        startType = getIntent().getExtras().getInt("PPCallUI.StartType", 0);

        // Must run before the switch, because initCallOut and initCallIn use the view fields it
        // assigns.
        setupViews();
        // 2 is outgoing with tone 2, 3 is incoming with tone 1; the tone plays only when startType
        // is 0, so a restored screen (1) stays silent.
        switch (uiType) {
            case 2:
                initCallOut();
                if (startType == 0) {
                    CallTonePlayer.getInstance().playCallTone(2);
                }
                break;
            case 3:
                initCallIn();
                if (startType == 0) {
                    CallTonePlayer.getInstance().playCallTone(1);
                }
                break;
            default:
                finish();
                break;
        }

        // Marked even when the default branch finished the screen.
        CallManager.getInstance().setStartedUiOnce(true);
    }

    private void setupViews() {
        // Blur options with radius 6 are built here and kept in avatarOptions.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(6);
        avatarOptions = builder.build();

        blurAvatar = (RecyclingImageView) findViewById(R.id.call_framework_blur_avatar);
        blurAvatarMask = (ImageView) findViewById(R.id.call_framework_blur_avatar_mask);
        netStateTip = (TextView) findViewById(R.id.tv_call_net_state);
        // Offline at setup shows the poor-quality warning with no hide timer; it stays until
        // onNetworkChanged reports the network back or a temp tip replaces it.
        if (!NetworkHelper.isConnected(this)) {
            netStateTip.setVisibility(View.VISIBLE);
            netStateTip.setText(R.string.message_call_quality_not_good);
        }

        // The waiting-state background goes into the blur view; switchToTalkingLayout later swaps
        // it.
        Drawable drawable = getResources().getDrawable(R.drawable.bg_calling_wait_talk);
        blurAvatar.setImageDrawable(drawable);
        blurAvatar.setVisibility(View.VISIBLE);

        toggleIcon = (ImageView) findViewById(R.id.call_ui_toggle);
        toggleIcon.setVisibility(View.VISIBLE);
        toggleIcon.setImageResource(R.drawable.icon_call_minimize);

        topRedDot = (ImageView) findViewById(R.id.talk_top_red_dot);
        progressBar = (CircleProgressBar) findViewById(R.id.bar_circle);
        // Max 600 pairs with updateTimerProgress, which feeds talk seconds modulo 600, so one full
        // circle is ten minutes.
        progressBar.setMaxProgress(600);
        progressBar.setProgress(0);

        userName = (TextView) findViewById(R.id.call_ui_user_name);
        userAge = (TextView) findViewById(R.id.call_ui_user_age);
        location = (TextView) findViewById(R.id.location);

        callState = (TextView) findViewById(R.id.call_ui_call_state);
        talkingTimer = (TextView) findViewById(R.id.call_ui_talking_timer);
        waitingTimer = (TextView) findViewById(R.id.call_ui_waiting_timer);
        p2pAvatar = (RecyclingImageView) findViewById(R.id.call_ui_p2p_avatar);
        moText = (TextView) findViewById(R.id.call_ui_mo);

        netStateText = (TextView) findViewById(R.id.call_ui_net_state_text);

        speakerOn = (TextView) findViewById(R.id.call_ui_speaker_on);
        speakerOnCalling = (TextView) findViewById(R.id.call_ui_speaker_on_calling);
        silenceButton = (TextView) findViewById(R.id.call_ui_silence);

        hangupLayout = (ViewGroup) findViewById(R.id.call_ui_hangup_layout);
        answerLayout = (ViewGroup) findViewById(R.id.call_ui_answer_layout);
        answerThreeKeysLayout = (ViewGroup) findViewById(R.id.call_ui_answer_three_keys_layout);
        funcLayout = (ViewGroup) findViewById(R.id.call_ui_func_layout);
        chatUnreadCount = (RedDotCountView) findViewById(R.id.call_ui_chat_unread_count);

        taskNumLayout = findViewById(R.id.call_ui_task_num_layout);
        taskNumText = (TextView) findViewById(R.id.call_ui_task_num);

        // The main layout is padded below the status bar.
        StatusBarUtils.applyStatusBarPadding((ViewGroup) findViewById(R.id.call_ui_main_layout));
    }

    /**
     * Reveals the task-number row with the given text; called for message 40140007 and from the
     * talking layout when a caller display string exists.
     */
    private void showTaskNum(String num) {
        taskNumLayout.setVisibility(View.VISIBLE);
        taskNumText.setText(num);
    }

    private void initCallOut() {
        CallManager.log("PPCallUI.initCallOut()");

        // Outgoing layout: only the hang-up controls are shown, answer and in-call function rows
        // are hidden, and the state reads "calling".
        hangupLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        answerThreeKeysLayout.setVisibility(View.GONE);
        callState.setVisibility(View.VISIBLE);
        callState.setText(R.string.call_state_calling);
        netStateText.setVisibility(View.GONE);
        funcLayout.setVisibility(View.GONE);

        // True lets refreshUserInfo fetch user info automatically; restoreLayout then overrides
        // the initial state when the screen is reopened.
        refreshLayout(true);
        if (startType == 1) {
            restoreLayout();
        }
    }

    /**
     * 3000 ms matches the temp-tip duration, so a closing tip stays visible for its full time
     * before the screen ends.
     */
    public void finishDelayed() {
        Handler handler = getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }


    /**
     * Pending hide for the current temp tip, kept so cancelTempTip can remove it before it fires.
     */
    private Runnable hideTipRunnable;

    public void showTempTip(int stringRes) {
        // Cancelling first stops an older runnable from hiding the new tip early: tip A at 0 s and
        // tip B at 2 s would otherwise see A's hide at 3 s remove B after 1 s.
        cancelTempTip();
        netStateTip.setText(stringRes);
        netStateTip.setVisibility(View.VISIBLE);
        hideTipRunnable = new Runnable() {
            @Override
            public void run() {
                netStateTip.setVisibility(View.GONE);
            }
        };
        getHandler().postDelayed(hideTipRunnable, 3000);
    }

    /**
     * Hides netStateTip whenever a tip runnable has ever been set, since the field is never
     * cleared.
     */
    public void cancelTempTip() {
        if (hideTipRunnable != null) {
            netStateTip.setVisibility(View.GONE);
            getHandler().removeCallbacks(hideTipRunnable);
        }
    }

    private void initCallIn() {
        CallManager.log("PPCallUI.initCallIn()");

        // Silence and speaker stay disabled until switchToTalkingLayout re-enables them.
        setSilenceEnabled(false);
        setSpeakerEnabled(false);

        answerLayout.setVisibility(View.GONE);
        // Incoming layout shows the three-key answer row and the "new call" state text; the plain
        // answer row, function row and hang-up row are hidden.
        answerThreeKeysLayout.setVisibility(View.VISIBLE);
        funcLayout.setVisibility(View.GONE);
        hangupLayout.setVisibility(View.GONE);
        netStateText.setVisibility(View.GONE);
        callState.setVisibility(View.VISIBLE);
        callState.setText(R.string.call_new_call);

        refreshLayout(true);
        if (startType == 1) {
            restoreLayout();
        }
    }

    private void restoreLayout() {
        CallManager.log("PPCallUI.restoreLayout()");

        // Rebuilds the screen from CallManager when it is reopened: the layout for the current UI
        // state, then the silence and speaker selections and the speaker text colour.
        switchLayoutByUiState(CallManager.getInstance().getCurrentUiState());
        silenceButton.setSelected(CallManager.getInstance().isSilence());
        speakerOn.setSelected(CallManager.getInstance().isSpeakerOn());
        updateSpeakerTextColor();
        speakerOnCalling.setSelected(CallManager.getInstance().isSpeakerOn());
    }

    private void switchLayoutByUiState(int uiState) {
        CallManager.log("PPCallUI.switchLayoutByUIState(), state:" + uiState);

        // UI state mapping: 1 ringback, 2 accepted, 3 talking, 4 only refreshes user info, 5 fault
        // plus user info; 4 and 5 pass false so no automatic fetch is made, and other values
        // change nothing.
        switch (uiState) {
            case 1:
                switchToRingbackLayout();
                break;
            case 2:
                switchToAcceptLayout();
                break;
            case 3:
                talking = true;
                switchToTalkingLayout();
                break;
            case 4:
                refreshUserInfo(CallManager.getInstance().getCalleeUserId(), false);
                break;
            case 5:
                switchToFaultLayout();
                refreshUserInfo(CallManager.getInstance().getCalleeUserId(), false);
                break;
            default:
                break;
        }
    }

    private void setP2pAvatarVisible(boolean visible) {
        if (visible) {
            setP2pAvatarVisibility(View.VISIBLE);
        } else {
            setP2pAvatarVisibility(View.GONE);
        }
    }

    private void setP2pAvatarVisibility(int visibility) {
        p2pAvatar.setVisibility(visibility);
    }


    /**
     * Name, age and location are filled by CallViewHelper; autoGetInfo is passed through to let it
     * fetch missing data.
     */
    private void refreshUserInfo(int userID, boolean autoGetInfo) {
        CallViewHelper.fillUserCard(userID, getHandler(), userName, userAge, location, autoGetInfo);
        UserCard userCard = UserCardManager.getCard(userID);
        // Gender type 2 and 1 get a 2 dp border in one of two colours with 0xcc alpha; any other
        // type, or no cached card, gets a plain round avatar.
        if (userCard != null) {
            if (userCard.getGenderType() == 2) {
                CallViewHelper.loadBorderedAvatar(p2pAvatar, userID, ViewHelper.dp2px(getContext(), 2.0F), 0xccd2878b);
            } else if (userCard.getGenderType() == 1) {
                CallViewHelper.loadBorderedAvatar(p2pAvatar, userID, ViewHelper.dp2px(getContext(), 2.0F), 0xcc7fb3fa);
            } else {
                CallViewHelper.loadRoundAvatar(p2pAvatar, userID, true);
            }
        } else {
            CallViewHelper.loadRoundAvatar(p2pAvatar, userID, true);
        }
        if (!FriendManager2.isNormalFriend(userID)) {
            moText.setVisibility(View.VISIBLE);
        } else {
            moText.setVisibility(View.GONE);
        }
    }

    private void refreshAddFriend(int accountID) {
        // INVISIBLE keeps the button's space in the layout; "Mo" depends only on normal
        // friendship, so a special friend hides the add button but still shows "Mo".
        if (FriendManager2.isNormalFriend(accountID) || FriendManager2.isSpecialFriend(accountID)) {
            findViewById(R.id.call_ui_add_friend).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.call_ui_add_friend).setVisibility(View.VISIBLE);
        }
        if (!FriendManager2.isNormalFriend(accountID)) {
            moText.setVisibility(View.VISIBLE);
        } else {
            moText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        CallManager.log("PPCallUI.finish()");

        // Every exit, including minimising through toggle, sends the finished message before the
        // activity closes.
        talking = false;
        notifyCallFinished();

        super.finish();
        // overridePendingTransition must follow finish to replace the exit animation, and is used
        // only when minimising.
        if (toggleFinishing) {
            overridePendingTransition(0, R.anim.push_room_down_out);
        }
    }

    @Override
    protected void onNetworkChanged(boolean isOn) {
        // Network callbacks can arrive before setupViews has run on CallSyncTask, when the tip
        // view is still null.
        if (netStateTip == null) {
            return;
        }
        if (!isOn) {
            // Any toast and temp tip are cleared first so a pending hide cannot remove the
            // persistent offline warning set next.
            AppUtils.cancelOldToast();
            cancelTempTip();
            netStateTip.setVisibility(View.VISIBLE);
            netStateTip.setText(R.string.message_call_quality_not_good);
        } else {
            netStateTip.setVisibility(View.GONE);
        }
    }

    /**
     * Starts at -1 so the first reported level always passes the duplicate check in
     * updateNetState.
     */
    private int netStateLevel = -1; //上次更新的网络质量等级

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what != 8003) {
            int what = msg.what;
        }

        // Every code returns true. 8003 and 8004 carry preformatted timer strings in obj, and 8004
        // also carries talk seconds in arg1; 8009 carries a quality level in arg1.
        switch (msg.what) {
            case 40060003:
                refreshAddFriend(msg.arg2);
                break;

            case 40060004:
                if (msg.arg1 == 0) {
                    refreshAddFriend(msg.arg2);
                }
                break;

            case 8001:
                refreshLayout(false);
                break;

            case 8003:
                waitingTimer.setText((String) msg.obj);
                break;

            case 8006:
                talking = true;
                showTempTip(R.string.message_call_connect);
                switchToTalkingLayout();
                break;

            case 40030003:
                // When arg1 is 0 the call is muted and hung up through the same path as the
                // hang-up button.
                if (msg.arg1 == 0) {
                    CallManager.getInstance().setMuted(true);
                    hangup(null);
                }
                break;

            case 8012:
                // The state text follows CallManager's interrupt flag each time this code arrives.
                if (CallManager.getInstance().isTaInterrupt()) {
                    callState.setText(R.string.call_interrupting);
                } else {
                    callState.setText(R.string.call_talking);
                }
                break;

            case 8004:
                talkingTimer.setText((String) msg.obj);
                updateTimerProgress(msg.arg1);
                break;

            case 8007:
                // 网络质量不好时提示因网络异常关闭
                if (netStateTip.getVisibility() == View.VISIBLE && netStateTip.getText().equals(getString(R.string.message_call_quality_not_good))) {
                    showTempTip(R.string.message_call_close_because_network_abnormal);
                    finishDelayed();
                } else {
                    showTempTip(R.string.message_call_close);
                    finishDelayed();
                }
                break;

            case 8005:
                switchToRingbackLayout();
                break;

            case 8010:
                switchToFaultLayout();
                break;

            case 8009:
                int state = msg.arg1;
                updateNetState(state);
                break;

            case 40140007:
                showTaskNum((String) msg.obj);
                break;

            case 48:
                // obj must be a non-null Boolean, since unboxing null throws.
                boolean on = (Boolean) msg.obj;
                speakerOn.setSelected(on);
                break;

            case 40120352:
                showTempTip(R.string.other_message_call_quality_not_good);
                break;

            default:
                break;
        }

        return true;
    }

    private void updateTimerProgress(int talkSeconds) {
        // Example: 1500 s gives lap 2 % 2 = 0 and progress 300 (white ring, red half); 700 s gives
        // lap 1 and progress 100 with the colours swapped, so each ten minutes the ring starts
        // filling in the other colour.
        int lap = talkSeconds / 600;
        lap = lap % 2;
        talkSeconds = talkSeconds % 600;

        if (lap == 0) {
            progressBar.setCircleBackground(Color.WHITE);
            progressBar.setCircleForeground(Color.RED);
        } else {
            progressBar.setCircleBackground(Color.RED);
            progressBar.setCircleForeground(Color.WHITE);
        }
        progressBar.setProgress(talkSeconds);
    }

    private void notifyCallFinished() {
        // An empty message 40110003 goes out through MessageProxy to whatever listens for it
        // elsewhere.
        MessageProxy.sendEmptyMessage(40110003);
    }

    /**
     * 刷新主界面布局
     */
    private void refreshLayout(boolean busy) {
        CallManager.log("PPCallUI.refreshLayout()");

        // One member is a one-to-one call: that user is shown and stored as callee id, which chat,
        // add-friend and profile use later. Several members show "(size+1/5)", counting the local
        // user, so 2 members reads "(3/5)". An empty list changes nothing.
        if (CallManager.getInstance().getMembers().size() == 1) {
            int callUserID = CallManager.getInstance().getMembers().get(0).getUserId();
            setP2pAvatarVisible(true);
            refreshUserInfo(callUserID, busy);
            CallManager.getInstance().setCalleeUserId(callUserID);
        } else if (CallManager.getInstance().getMembers().size() > 1) {
            setP2pAvatarVisible(false);
            userName.setText(getString(R.string.call_multicall) + "(" +
                    (CallManager.getInstance().getMembers().size() + 1) + "/" + 5 + ")");
        }
    }

    private void setSilenceEnabled(boolean enabled) {
        // Clickable and enabled are set together so the button neither reacts nor looks active.
        silenceButton.setClickable(enabled);
        silenceButton.setEnabled(enabled);
    }

    private void setSpeakerEnabled(boolean enabled) {
        // Both speaker buttons, the one before connection and the one in the talking row, are
        // switched together.
        speakerOn.setClickable(enabled);
        speakerOn.setEnabled(enabled);

        speakerOnCalling.setClickable(enabled);
        speakerOnCalling.setEnabled(enabled);
    }

    private void switchToRingbackLayout() {
        CallManager.log("PPCallUI.switchToRingbackLayout()");
        callState.setVisibility(View.VISIBLE);
        // Ringback shows "waiting for accept" and hides the waiting timer.
        callState.setText(R.string.call_waitting_accept);
        waitingTimer.setVisibility(View.GONE);
    }

    private void switchToAcceptLayout() {
        CallManager.log("PPCallUI.switchToAcceptLayout()");
        // Only the state text changes; the rows stay as initCallIn or initCallOut left them.
        callState.setText(R.string.call_state_accepted);
    }

    /**
     * Assigned in setupViews and hidden once the call is talking.
     */
    private ImageView blurAvatarMask;

    private void switchToTalkingLayout() {
        CallManager.log("PPCallUI.switchToTalkingLayout()");
        // The talking layout swaps the backgrounds, hides the secondary avatars, the progress ring
        // and the red dot, turns texts white, and shows the function row and talking timer.
        blurAvatar.setVisibility(View.VISIBLE);

        int sdkInt = Build.VERSION.SDK_INT;
        blurAvatarMask.setVisibility(View.GONE);

        CallManager.getInstance().getMembers();
        Drawable drawable = getResources().getDrawable(R.drawable.bg_calling_to_talking);
        blurAvatar.setImageDrawable(drawable);
        findViewById(R.id.call_ui_root_layout).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.call_ui_state_layout).setBackgroundDrawable(null);

        findViewById(R.id.call_ui_p2p_avatar_1).setVisibility(View.GONE);
        findViewById(R.id.call_ui_p2p_avatar_2).setVisibility(View.GONE);

        toggleIcon.setImageResource(R.drawable.icon_call_minimize_to_talking);

        callState.setTextColor(Color.rgb(255, 255, 255));
        callState.setText(R.string.call_to_talking);

        progressBar.setVisibility(View.GONE);
        topRedDot.setVisibility(View.GONE);

        userName.setTextColor(Color.WHITE);
        location.setTextColor(Color.WHITE);
        location.setEnabled(false);

        hangupLayout.setVisibility(View.GONE);
        netStateText.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        answerThreeKeysLayout.setVisibility(View.GONE);
        funcLayout.setVisibility(View.VISIBLE);

        waitingTimer.setVisibility(View.GONE);
        talkingTimer.setVisibility(View.VISIBLE);

        // Runs after the "to talking" text is set so an interrupted call shows the interrupt text
        // instead.
        if (CallManager.getInstance().isTaInterrupt()) {
            callState.setText(R.string.call_interrupting);
        }

        // Timer and ring are seeded from CallManager so a screen reopened mid-call shows elapsed
        // time at once instead of waiting for the next 8004.
        talkingTimer.setText(CallManager.getInstance().getTimeText());
        updateTimerProgress(CallManager.getInstance().getTalkSeconds());

        if (!TextUtils.isEmpty(CallManager.getInstance().getCallerDisplay())) {
            showTaskNum(CallManager.getInstance().getCallerDisplay());
        }

        findViewById(R.id.layout_call_chat).setVisibility(View.VISIBLE);

        int calleeUserID = CallManager.getInstance().getCalleeUserId();
        // The add-friend button is shown only when the callee is neither a normal nor a special
        // friend; it is never hidden here.
        if (!FriendManager2.isNormalFriend(calleeUserID) && !FriendManager2.isSpecialFriend(calleeUserID)) {
            findViewById(R.id.call_ui_add_friend).setVisibility(View.VISIBLE);
        }
        setSilenceEnabled(true);
        setSpeakerEnabled(true);
    }

    private void switchToFaultLayout() {
        CallManager.log("PPCallUI.switchToFaultLayout(), getCalleeUserID:" + CallManager.getInstance().getCalleeUserId());

        callState.setVisibility(View.VISIBLE);
        // Fault state shows CallManager's fault text and hides both timers, leaving the rows
        // unchanged.
        callState.setText(CallManager.getInstance().getFaultString());

        talkingTimer.setVisibility(View.GONE);
        waitingTimer.setVisibility(View.GONE);
    }

    private void updateNetState(int state) {
        //网络质量0-3，质量由高到低
        if (netStateLevel == state) {
            return;
        }
        netStateLevel = state;
        int res;
        switch (state) {
            case 0:
            case 1:
                res = R.drawable.calling_net_state_good;
                break;
            case 2:
                res = R.drawable.calling_net_state_ordinary;
                break;
            case 3:
                res = R.drawable.calling_net_state_bad;
                break;
            default:
                return;
        }
        // The icon is replaced only when the text already has a top drawable; setBounds is
        // required because setCompoundDrawables draws with the bounds as given.
        if (netStateText.getCompoundDrawables()[1] != null) {
            Drawable drawable = getResources().getDrawable(res);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            netStateText.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is consumed, so leaving the screen needs toggle, hang-up or refuse.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void toggle(View v) {
        CallManager.log("PPCallUI.toggle()");

        // Minimising sets the animation flag, tells CallManager to show the restore notification,
        // and closes the screen while the call continues.
        toggleFinishing = true;
        CallManager.getInstance().sendNotification(true);
        finish();
    }

    public void hangup(View v) {
        CallManager.log("PPCallUI.handup()");
        talking = false;
        // Once CallManager is in pre-cleanup, close is used instead of hangup; message 40030003
        // also calls this with a null view.
        if (!CallManager.getInstance().isPreCleanup()) {
            CallManager.getInstance().hangup();
        } else {
            CallManager.getInstance().close();
        }
    }

    public void refuse(View v) {
        CallManager.log("PPCallUI.refuse()");
        // With no active call the screen just closes; otherwise the call is muted, and a redial is
        // closed while a normal incoming call is refused.
        if (!CallManager.isCallActive()) {
            finish();
            return;
        }
        CallManager.getInstance().setMuted(true);
        if (CallManager.getInstance().isRedial()) {
            CallManager.getInstance().close();
        } else {
            CallManager.getInstance().refuse();
        }
    }

    private String[] recordPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    public void accept(View v) {
        // The microphone permission is requested before answering. When granted, the call is
        // accepted only if still active, but the accepted text is shown either way; denial shows a
        // rationale dialog, and the rationale callback does nothing.
        PermissionHelper.getInstance().requestPermissions(this, recordPermissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permission) {
                CallManager.log("PPCallUI.accept()");

                if (CallManager.isCallActive()) {
                    CallManager.getInstance().accept();
                }
                switchToAcceptLayout();
            }

            @Override
            public void onDenied(String permission) {
                PermissionDialogUtil.getInstance().showRationaleDialog(CallUI.this, R.string.permission_denied_dialog_record, null);
            }

            @Override
            public void onRationaleNeeded(String permission) {
            }
        });
    }

    public void speakerOn(View v) {
        // After toggling, both speaker buttons and the text colour follow CallManager, and the
        // proximity sensor is enabled only while the speaker is off.
        CallManager.getInstance().toggleSpeaker();

        speakerOn.setSelected(CallManager.getInstance().isSpeakerOn());
        speakerOnCalling.setSelected(CallManager.getInstance().isSpeakerOn());

        updateSpeakerTextColor();
        setProximitySensorEnabled(!CallManager.getInstance().isSpeakerOn());

        CallManager.log("PPCallUI.speakOn(): isSpeakOn:" + CallManager.getInstance().isSpeakerOn());
    }

    private void updateSpeakerTextColor() {
        // Only the in-call speaker button changes colour: white when on, dark grey when off.
        if (CallManager.getInstance().isSpeakerOn()) {
            speakerOnCalling.setTextColor(Color.WHITE);
        } else {
            speakerOnCalling.setTextColor(Color.parseColor("#333333"));
        }
    }

    public void silence(View v) {
        // The selection is read back from CallManager after the toggle, so the button shows the
        // actual state.
        CallManager.getInstance().toggleSilence();
        silenceButton.setSelected(CallManager.getInstance().isSilence());

        CallManager.log("PPCallUI.silence(): isSilence:" + CallManager.getInstance().isSilence());
    }

    public void chat(View v) {
        // Opens chat with the stored callee id.
        ChatUI.startWithCalling(this, CallManager.getInstance().getCalleeUserId(), true);
    }

    public void addFriend(View v) {
        FriendManager2.showAddFriendDialog(this, CallManager.getInstance().getCalleeUserId(),
                2, false);
    }

    public void sendGift(View v) {
        // User id 0 opens the login dialog; otherwise the gift screen targets the first call
        // member, and an empty member list does nothing.
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(this);
        } else {
            if (CallManager.getInstance().getMembers() != null && CallManager.getInstance().getMembers().size() > 0) {
                SendGiftUI.startWithUser(this, CallManager.getInstance().getMembers().get(0).getUserId(),
                        GiftConstants.GiftSource.FROM_CALL);
            }
        }
    }

    public void toggleUserInfo(View v) {
        // Opens the callee's profile, passing this class's simple name as the source.
        FriendHomeUI.start(this, CallManager.getInstance().getCalleeUserId(), 0,
                2, CallUI.class.getSimpleName());
    }

    /**
     * Assigned in setupViews; its image switches to the talking variant in switchToTalkingLayout.
     */
    private ImageView toggleIcon;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
