/*
 * Static helpers for Android audio: ringer-mode checks, detection of wired headsets and Bluetooth
 * A2DP output, speaker routing, phone-call state, and reading duration or other tags from media
 * files through MediaMetadataRetriever. Both route switches end in setSpeakerphone, which flips
 * the AudioManager speakerphone and then posts the new state as message 48 through MessageProxy.
 * Each metadata reader creates, uses and releases its own retriever. Instead of throwing, each one
 * turns any runtime failure into a default result. The block at the end maps other call names onto
 * these helpers.
 */
package common.audio;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class AudioDeviceUtils {

    public static boolean isVibrateMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isNormalMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * True for the normal or vibrate ringer mode, so only silent mode gives false.
     */
    public static boolean isVibrateOrNormal(Context context) {
        return isNormalMode(context) || isVibrateMode(context);
    }

    /**
     * Below API 23 this falls back to isWiredHeadsetOn. From API 23 on it scans the current output
     * devices, logs each device it checks, and returns true at the first wired headset or wired
     * headphones.
     */
    public static boolean isHeadsetConnected(final AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < 23) {
            return audioManager.isWiredHeadsetOn();
        } else {
            AudioDeviceInfo[] infos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < infos.length; i++) {
                AppLogger.i("alu-headset", "devices[" + i + "].getId = " + infos[i].getId() + ", getType = " + infos[i].getType());
                if (infos[i].getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || infos[i].getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same split as isHeadsetConnected: below API 23 it uses isBluetoothA2dpOn, otherwise it is
     * true if any output device is Bluetooth A2DP. A device offering only SCO does not count.
     */
    public static boolean isBluetoothConnected(final AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < 23) {
            return audioManager.isBluetoothA2dpOn();
        } else {
            AudioDeviceInfo[] infos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void onResetAudioRoute(AudioManager audioManager) {
    }

    public static void onRestoreAudioRoute(AudioManager audioManager) {
    }

    /**
     * A null context is ignored; otherwise the context's AudioManager is handed to
     * onResetAudioRoute.
     */
    public static void resetAudioRoute(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            onResetAudioRoute(audioManager);
        }
    }

    public static void restoreAudioRoute(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            onRestoreAudioRoute(audioManager);
        }
    }

    /**
     * Adds the actions to a filter the caller owns; it registers nothing itself.
     */
    public static void addHeadsetActions(IntentFilter intentFilter) {
        intentFilter.addAction(BluetoothHeadset.EXTRA_STATE);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    }

    /**
     * Returns the duration in whole seconds, truncated, so a METADATA_KEY_DURATION of "125400" ms
     * gives 125. When the file cannot be opened or has no duration tag, setDataSource or
     * Integer.valueOf throws a RuntimeException on the null or non-numeric text; it is logged and
     * 0 is returned.
     */
    public static int getDurationFromPath(String localPath) {
        int duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(localPath);
            String data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division truncates, so a clip of 999 ms reports 0 seconds.
            duration = Integer.valueOf(data) / 1000;
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } finally {
            // 在finally中释放资源，防止异常时释放不了，这个方法一定要调用
            if (retriever != null) {
                // release is wrapped on its own so that an IOException from it is only logged and
                // the duration already computed is still returned.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Works like getDurationFromPath but reads the Uri through the given context and returns raw
     * milliseconds, not seconds. It returns 0 on any runtime failure.
     */
    public static long getDurationFromUri(Context context, Uri uri) {
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            String data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.valueOf(data);
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } finally {
            // 在finally中释放资源，防止异常时释放不了，这个方法一定要调用
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Reads each requested METADATA_KEY_* value into a map keyed by that constant; keys the file
     * lacks map to null, and duplicate keys keep one entry. Any RuntimeException, including one
     * from a null path or a null array, discards the partial map and returns null. Callers must
     * therefore handle both a null map and null values.
     */
    public static Map<Integer, String> extractMetadata(String path, int[] metaData) {
        Map<Integer, String> map = null;
        MediaMetadataRetriever retriever = null;
        try {
            map = new HashMap<>();
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            for (int i = 0; i < metaData.length; i++) {
                String data = retriever.extractMetadata(metaData[i]);
                map.put(metaData[i], data);
            }
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            map = null;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * A null manager is a no-op. The mode is set to MODE_NORMAL before the speakerphone is
     * enabled; the previous mode is only logged.
     */
    public static void switchToSpeaker(AudioManager mAudioManager) {
        if (mAudioManager == null) {
            return;
        }

        final boolean realSpeakerOn = true;

        AppLogger.i("Bluetooth-lu", "changeToSpeaker mode = " + mAudioManager.getMode());

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        setSpeakerphone(mAudioManager, realSpeakerOn);
    }

    // 切换到蓝牙和听筒
    public static void switchToBluetooth(AudioManager mAudioManager) {
        if (mAudioManager == null) {
            return;
        }

        // Only when an A2DP output is present and SCO is usable outside calls does it drop to
        // MODE_NORMAL and turn SCO off. The speakerphone is switched off below in every case, so
        // with no Bluetooth this only turns the speaker off.
        if (isBluetoothConnected(mAudioManager) && mAudioManager.isBluetoothScoAvailableOffCall()) {
            AppLogger.i("Bluetooth-lu", "1-changeToBluetoothHeadSet pre-mode = " + mAudioManager.getMode());

            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setBluetoothScoOn(false);
        }

        final boolean realSpeakerOn = false;
        setSpeakerphone(mAudioManager, realSpeakerOn);
    }

    /**
     * Message 48 is sent only after setSpeakerphoneOn returns. If that call throws, the failure is
     * logged and no message is sent.
     */
    private static void setSpeakerphone(AudioManager audioManager, boolean isOn) {
        try {
            audioManager.setSpeakerphoneOn(isOn);
            MessageProxy.sendMessage(48, isOn);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e("audioManager.setSpeakerphoneOn failed because ", e.toString());
        }
    }

    /**
     * 判断是否有电话通话.包括通话，拨号，响铃
     * 通话状态1--响铃,2--接通,0--无任何状态
     */
    public static boolean isInCall() {
        // Takes the context from AppUtils rather than from a parameter, so callers without a
        // context can use it.
        Context context = AppUtils.getContext();
        TelephonyManager mTelePhonyServer = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if ((TelephonyManager.CALL_STATE_OFFHOOK == mTelePhonyServer.getCallState())
                || (TelephonyManager.CALL_STATE_RINGING == mTelePhonyServer.getCallState())) {
            return true;
        }
        return false;
    }

    /* Other names that the callers use for the checks above. */
    public static boolean isTelephonyCalling() { return isInCall(); }
    /**
     * The AudioManager argument is not used; the answer comes from TelephonyManager.
     */
    public static boolean isTelephonyCalling(AudioManager audioManager) { return isInCall(); }
    public static boolean canPlayRingtone(Context context) { return isNormalMode(context); }
    public static boolean canVibrate(Context context) { return isVibrateOrNormal(context); }
    public static boolean isWiredHeadsetOn(AudioManager audioManager) { return isHeadsetConnected(audioManager); }
    public static boolean isHeadsetOn(AudioManager audioManager) { return isHeadsetConnected(audioManager); }
    public static boolean isBluetoothOn(AudioManager audioManager) { return isBluetoothConnected(audioManager); }
    public static boolean isBluetoothHeadsetOn(AudioManager audioManager) { return isBluetoothConnected(audioManager); }
    /**
     * Unlike the other aliases, this asks AudioManager directly, so it reflects the system
     * speakerphone flag rather than the route AudioSessionManager tracks.
     */
    public static boolean isSpeakerOn(AudioManager audioManager) { return audioManager.isSpeakerphoneOn(); }
    public static void restoreAudioMode(AudioManager audioManager) { onRestoreAudioRoute(audioManager); }
    public static void unregister(AudioManager audioManager) { onResetAudioRoute(audioManager); }
    public static void restoreVolume(Context context) { restoreAudioRoute(context); }
    /**
     * These two aliases use different units: getAudioDuration returns seconds as an int, and
     * getDuration returns milliseconds as a long.
     */
    public static int getAudioDuration(String localPath) { return getDurationFromPath(localPath); }
    public static long getDuration(Context context, Uri uri) { return getDurationFromUri(context, uri); }
    public static Map<Integer, String> getTags(String path, int[] metaData) { return extractMetadata(path, metaData); }
}
