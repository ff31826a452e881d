/*
 * Holds the shared audio state: the system AudioManager, the current focus listener, and, on API
 * 26 and up, media/music audio attributes. A focus request makes the caller's listener current
 * only when it is granted. A fixed proxy passes both focus callbacks to whichever listener is
 * current at the time. A call-state listener registered on the UI thread drives that same proxy,
 * so phone calls reach the current holder as focus loss or gain. stopListening unregisters it and
 * drops the proxy.
 */
package common.audio.base;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.AudioAttributesCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.audio.AudioDeviceUtils;

import java.util.Objects;

public abstract class BaseAudio {

    protected AudioManager audioManager;

    /**
     * Assigned inside the posted UI-thread runnable, so it stays null until that runnable has run.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Listener of the last granted request. Cleared by abandonAudioFocus and read by the proxy at
     * each callback.
     */
    private AudioFocusListener focusListener;
    private AudioFocusListener proxyFocusListener;

    protected Context context;

    /**
     * Built only on API 26 and up; on older versions it stays null unless setAudioAttributes sets
     * it, and only the API 26 path of requestAudioFocus reads it.
     */
    AudioAttributesCompat audioAttributes;

    public BaseAudio(Context context) {
        this.context = context;
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Reads focusListener at call time rather than capturing it, so call events follow later
        // grants; when no listener is current the events are dropped.
        proxyFocusListener = new AudioFocusListener() {
            @Override
            public void onFocusGained() {
                if (focusListener != null) {
                    focusListener.onFocusGained();
                }
            }

            @Override
            public void onFocusLost() {
                if (focusListener != null) {
                    focusListener.onFocusLost();
                }
            }
        };

        // The phone-state listener is created and registered on the UI thread. It forwards
        // through proxyFocusListener, so it reaches whichever listener currently holds focus.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phoneStateListener = new PhoneCallListener(proxyFocusListener);
                TelephonyManager tm = (TelephonyManager) BaseAudio.this.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build();
        }
    }

    public void setAudioAttributes(AudioAttributesCompat audioAttributes) {
        this.audioAttributes = audioAttributes;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 请求音频焦点
     */
    public int requestAudioFocus(int durationHint,  AudioFocusListener listener) {
        int result;
        // On API 26 and up the request always asks for AUDIOFOCUS_GAIN, and durationHint is not
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Request audio focus for playback
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes((AudioAttributes) Objects.requireNonNull(audioAttributes.unwrap()))
                            .setOnAudioFocusChangeListener(listener)
                            .build();
            // requireNonNull above makes an unwrap that yields null fail with an exception before
            // this request is made.
            result = audioManager.requestAudioFocus(focusRequest);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Only a GRANTED result replaces the current listener; any other result leaves the
                // previous one in place.
                this.focusListener = listener;
            }
        } else {
            // Older path: stream-based request on the music stream with the caller's durationHint.
            result = audioManager.requestAudioFocus(listener,
                    AudioManager.STREAM_MUSIC, durationHint);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.focusListener = listener;
            }
        }

        return result;
    }

    /**
     * 释放音频焦点
     */
    public void abandonAudioFocus(AudioFocusListener listener) {
        audioManager.abandonAudioFocus(listener);
        // Cleared whether or not the argument was the listener that held focus.
        this.focusListener = null;
    }

    public boolean isTelephonyCalling() {
        return AudioDeviceUtils.isTelephonyCalling(audioManager);
    }

    /**
     * 停止继续监听音频事件
     */
    public void stopListening() {
        // Posts nothing when the call-state listener has not been created yet.
        if (phoneStateListener != null) {
            Dispatcher.runOnUiThread(this::unlistenPhoneState);
        }
    }

    private void unlistenPhoneState() {
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null && phoneStateListener != null) {
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Nulling both fields makes a later stopListening a no-op.
        phoneStateListener = null;
        proxyFocusListener = null;
    }

    /**
     * RINGING and OFFHOOK become a focus loss and IDLE a gain; other states are ignored. A null
     * listener makes it do nothing.
     */
    static class PhoneCallListener extends PhoneStateListener {
        AudioFocusListener focusListener;

        public PhoneCallListener(AudioFocusListener focusListener) {
            this.focusListener = focusListener;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (focusListener == null) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    focusListener.onFocusLost();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    focusListener.onFocusGained();
                    break;
            }
        }
    }
}
