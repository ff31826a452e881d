/*
 * A process-wide audio router, created lazily by the holder class and set up by init, which
 * records the current Bluetooth A2DP and wired headset state and then tracks changes by broadcast.
 * While either flag is set, mode requests are not passed on. When both clear, the speaker returns
 * only if AudioPlayerManager reports the phone idle. Mode names reach AudioModeConfig's adapter
 * through setMode or setModeWithPriority. The priority level blocks lower requests until a
 * priority 0 call resets it and reapplies the active provider's route. init must run first,
 * because the receiver and every route switch use what it stores.
 */
package common.audio.interrupt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import cn.velmeria.lmkit.debug.AppLogger;

import common.access.ProviderRegistry;
import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;
import common.audio.mode.AudioModeConfig;

/**
 * =============================================================================================
 * 通话互斥音频管理器
 * =============================================================================================
 */
public class AudioSessionManager {
    private static final String TAG = "alu-audio";

    /**
     * The nested holder delays construction until the first getInstance call and relies on class
     * initialisation to build it once.
     */
    private static class SingletonHolder {
        private static final AudioSessionManager INSTANCE = new AudioSessionManager();
    }

    private Context context;
    private AudioManager audioManager;
    private String currentMode;
    private boolean bluetoothConnected;
    private boolean headsetPlugged;
    /**
     * The highest priority accepted since the last reset; 0 means no priority request holds the
     * audio.
     */
    private int priority;
    /**
     * The route last requested through setSpeakerRoute, not read back from AudioManager.
     */
    private boolean speakerOn;

    private AudioSessionManager() {}

    public static AudioSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void logError(String message) {
        AppLogger.e(TAG, message);
    }

    /**
     * Probes the devices before registering the receiver so that both flags are right from the
     * start. A device found here triggers the same handler its broadcast would, switching the
     * speaker off.
     */
    public void init(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (AudioDeviceUtils.isBluetoothConnected(audioManager)) {
            onBluetoothConnected();
        }

        if (AudioDeviceUtils.isHeadsetConnected(audioManager)) {
            onHeadsetPlugged();
        }

        registerHeadsetReceiver();
    }

    /**
     * Only the two device flags are checked. While Bluetooth or a headset is connected, the
     * request is dropped rather than deferred. The priority level is neither checked nor changed
     * here.
     */
    public void setMode(String mode) {
        AppLogger.printCallStatck(TAG);
        logError("setRightMode: " + mode);
        if (bluetoothConnected || headsetPlugged) {
            return;
        }
        currentMode = mode;
        AudioModeConfig.getAudioAdapter().setRightMode(mode);
    }

    public void setModeWithPriority(String mode, int priority) {
        AppLogger.printCallStatck(TAG);
        logError("setRightMode: " + mode+", priority = "+priority);
        // 0 表示默认最低优先级
        if (priority == 0) { //这种是恢复正确的mode
            this.priority = priority;
            applyCurrentAudioMode();
            return;
        }

        // 新的优先级低于当前优先级时不处理
        if(priority < this.priority) {
            logError("priority(" + priority + ") < mAudioPriority(" + this.priority + ")");
            return;
        }

        this.priority = priority;

        // The level is stored even on this path. A later lower request therefore stays blocked,
        // even though this one only turned the speaker off.
        if (bluetoothConnected || headsetPlugged) {
            setSpeakerRoute(false);
            return;
        }

        currentMode = mode;
        AudioModeConfig.getAudioAdapter().setRightMode(mode);
    }

    /**
     * The receiver is held in a field, so init registers this same object. Its handlers update the
     * flags that the routing methods read.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // 蓝牙状态
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // Only fully connected and fully disconnected states act. Intermediate states and
                // a missing extra, read as -1, change nothing.
                int connectState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                if (connectState == BluetoothAdapter.STATE_CONNECTED) {
                    onBluetoothConnected();
                } else if (connectState == BluetoothAdapter.STATE_DISCONNECTED) {
                    onBluetoothDisconnected();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int connectState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Turning the adapter off counts as a disconnect even without a connection-state
                // broadcast.
                if (connectState == BluetoothAdapter.STATE_OFF || connectState == BluetoothAdapter.STATE_TURNING_OFF) {
                    onBluetoothDisconnected();
                }
            }
            // 耳机状态
            else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // The plug broadcast's state extra is 1 when plugged. Any other value, or a
                // missing extra read as 0, counts as unplugged.
                if (intent.getIntExtra("state", 0) == 1) {
                    onHeadsetPlugged();
                } else {
                    onHeadsetUnplugged();
                }
            }
        }
    };

    private void registerHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * 拔出耳机
     */
    private void onHeadsetUnplugged() {
        logError("onHeadsetUnplugged");
        headsetPlugged = false;
        if (shouldRestoreSpeaker()) {
            setSpeakerRoute(true);
        }
    }

    /**
     * 插入耳机
     */
    private void onHeadsetPlugged() {
        logError("onHeadsetPlugged");
        headsetPlugged = true;
        setSpeakerRoute(false);
    }

    private void onBluetoothDisconnected() {
        logError("onBluetoothDisconnected");
        bluetoothConnected = false;
        if (shouldRestoreSpeaker()) {
            setSpeakerRoute(true);
        }
    }

    /**
     * The speaker comes back only with no external output and an idle phone. A disconnect while a
     * higher-order provider is active therefore leaves the speaker off.
     */
    private boolean shouldRestoreSpeaker() {
        return !bluetoothConnected && !headsetPlugged && AudioPlayerManager.isPhoneIdle();
    }

    private void onBluetoothConnected() {
        logError("onBluetoothConnected");
        bluetoothConnected = true;
        setSpeakerRoute(false);
    }

    public void applySpeaker(boolean isSpeakerOn, boolean forceSpeaker) {
        // forceSpeaker 为 true 时直接按 isSpeakerOn 切换，否则连着蓝牙或耳机时不外放
        if (forceSpeaker) {
            setSpeakerRoute(isSpeakerOn);
        } else if (isSpeakerOn && !bluetoothConnected && !headsetPlugged) {
            setSpeakerRoute(true);
        } else {
            setSpeakerRoute(false);
        }
    }

    /**
     * false goes to switchToBluetooth, which turns the speakerphone off whether or not Bluetooth
     * is present. The flag is updated even while the AudioManager is still null before init.
     */
    private void setSpeakerRoute(boolean enable) {
        if (enable) {
            AudioDeviceUtils.switchToSpeaker(audioManager);
            speakerOn = true;
        } else {
            AudioDeviceUtils.switchToBluetooth(audioManager);
            speakerOn = false;
        }
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Does nothing without an available provider, or for order 0 or any order above 7. In those
     * cases AudioPlayerManager falls back to the room audio, but this method leaves the route
     * alone.
     */
    public void applyCurrentAudioMode() {
        ProviderRegistry.Provider audio = ProviderRegistry.findAvailableProvider();
        if (audio == null || !audio.isAvailable()) {
            return;
        }

        switch (audio.getOrder()) {
            case 1:
                AudioPlayerManager.getRouterAudio().requestFocus();
                break;
            case 2:
                AudioPlayerManager.getWerewolfAudio().endVoiceSession();
                break;
            case 3:
                AudioPlayerManager.getValbeVoAudio().endVoice();
                break;
            case 4:
                AudioPlayerManager.getHeadsetAudio().requestFocus();
                break;
            case 5:
                AudioPlayerManager.getMatchAudio().applyMatchRoute();
                break;
            case 6:
                AudioPlayerManager.getCallAudio().applyCallRoute();
                break;
            case 7:
                AudioPlayerManager.getFocusAudio().requestFocus();
                break;
            default:
                return;
        }
    }

    /* Other names that the callers use: a mode name goes to setMode, a mode with a priority to
       setModeWithPriority, a speaker request to applySpeaker. */
    public void applyScene(String mode) { setMode(mode); }
    public void notifyChange(String mode) { setMode(mode); }
    public void handleEvent(String mode) { setMode(mode); }
    public void addEvent(String mode) { setMode(mode); }
    public void logRoute(String mode) { setMode(mode); }
    public void switchMode(String mode) { setMode(mode); }
    public void notifyEvent(String mode) { setMode(mode); }
    public void handleInterrupt(String mode) { setMode(mode); }
    public void handleCommand(String mode) { setMode(mode); }
    public void interrupt(String mode) { setMode(mode); }
    public void sendCommand(String mode) { setMode(mode); }
    public void reportEvent(String mode, int priority) { setModeWithPriority(mode, priority); }
    public void playCue(String mode, int priority) { setModeWithPriority(mode, priority); }
    public void setSpeaker(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    public void setSpeakerMode(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    /**
     * This public two-argument overload goes through applySpeaker and respects connected devices
     * unless forced. The private one-argument setSpeakerRoute switches directly.
     */
    public void setSpeakerRoute(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    public void requestFocus(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    public void applyRoute(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    public void applyVoiceState(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }
    public void notifyPlayState(boolean isSpeakerOn, boolean forceSpeaker) { applySpeaker(isSpeakerOn, forceSpeaker); }

    /**
     * True while a mode set with a priority above 0 holds the audio.
     */
    public boolean isInterrupted() {
        return priority > 0;
    }
}
