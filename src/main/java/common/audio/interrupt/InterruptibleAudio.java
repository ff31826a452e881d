/*
 * Base for the feature audios that other audio can interrupt. On API 26 and above it sets
 * voice-communication speech attributes. It keeps a speaker flag, whose setter forces the route
 * through AudioSessionManager, and an interrupted flag. One shared listener handles focus: gaining
 * focus calls onPauseAudio then onAudioFocusGain, and losing it calls onResumeAudio then
 * onAudioFocusLose. Every focus change is dropped while the interrupted flag is set.
 */
package common.audio.interrupt;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.media.AudioAttributesCompat;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.AudioDeviceUtils;
import common.audio.base.AudioFocusListener;
import common.audio.base.BaseAudio;

/**
 * =============================================================================================
 * 抽象类，可播放
 * =============================================================================================
 */
public abstract class InterruptibleAudio extends BaseAudio {

    protected boolean headsetRegistered;

    private boolean speakerOn;
    private boolean routeHeld;
    private boolean interrupted;

    public InterruptibleAudio() {
        super(AppUtils.getContext());
        if (Build.VERSION.SDK_INT >= 26) {
            setAudioAttributes(new AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .build());
        }
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        // The route is forced, so the speaker turns on even with a headset or Bluetooth connected.
        AudioSessionManager.getInstance().applySpeaker(on, true);
    }

    /**
     * Returns the speaker flag last set here; isSpeakerOn and the subclasses' speakerOn/speakerOff
     * mode choice read it.
     */
    public boolean unlistenPhoneState() {
        return speakerOn;
    }

    public void setRouteHeld(boolean routeHeld) {
        this.routeHeld = routeHeld;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Only setting true calls a hook. Clearing calls nothing, so callers must restore the route
     * themselves.
     */
    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
        if (interrupted) {
            onPauseAudio();
        }
    }

    public void toggleInterrupted() {
        setInterrupted(!interrupted);
    }

    /**
     * super reaches BaseAudio's focus methods, which bypasses any subclass override of
     * requestAudioFocus or abandonAudioFocus.
     */
    public int playWithPriority(int priority) {
        return super.requestAudioFocus(priority, focusListener2);
    }

    public void stopPlaying() {
        super.abandonAudioFocus(focusListener2);
    }

    public void registerHeadset() {
        if (!headsetRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            AudioDeviceUtils.addHeadsetActions(intentFilter);
            headsetRegistered = true;
        }
    }

    public void unregisterHeadset() {
        try {
            if (headsetRegistered) {
                headsetRegistered = false;
            }
        } catch (Exception e) {
            AppLogger.i("audio", "audio Headset unRegister exception");
            e.printStackTrace();
        }
    }

    private AudioFocusListener focusListener2 = new AudioFocusListener() {
        @Override public void onAudioFocusChange(int focusChange) {
            if (isInterrupted()) {
                return;
            }
            super.onAudioFocusChange(focusChange);
        }

        @Override
        public void onFocusGained() {
            onPauseAudio();
            onAudioFocusGain();
        }

        @Override
        public void onFocusLost() {
            onResumeAudio();
            onAudioFocusLose();
        }
    };

    protected void onPauseAudio() {}
    protected void onResumeAudio() {}

    /**
     * Focus hooks for the audios that react to gaining and losing focus themselves.
     */
    protected void onAudioFocusGain() {}
    protected void onAudioFocusLose() {}

    /* Other names that the room and call audios use for the calls above. */
    public void setSpeakerphoneOn(boolean on) {
        setSpeakerOn(on);
    }

    public void setCallSpeakerOn(boolean on) {
        setSpeakerOn(on);
    }

    public boolean isSpeakerOn() {
        return unlistenPhoneState();
    }

    public void abandonFocus() {
        stopPlaying();
    }

    /**
     * Uses the AudioManager held by BaseAudio directly, bypassing AudioSessionManager and its
     * device checks.
     */
    public void setAudioMode(int mode) {
        audioManager.setMode(mode);
    }
}
