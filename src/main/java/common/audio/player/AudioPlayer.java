/*
 * Wraps one concrete PlayerControl, picked by which constructor runs, and adds three things to
 * plain delegation. A PlayGuard can veto each play call. A SpeakerSwitch changes routing before
 * the wrapped player learns the speaker setting. An optional receiver reports headset plug events.
 * Every playback, query and release call is forwarded unchanged, so state values and callbacks
 * come from the wrapped implementation. The context is kept because the headset receiver is
 * registered on it and later unregistered from it.
 */
package common.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;

import common.audio.AudioDeviceUtils;
import common.audio.player.callback.HeadsetListener;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.control.PlayGuard;
import common.audio.player.control.PlayerControl;
import common.audio.player.control.SpeakerSwitch;
import common.audio.player.implement.DefaultSpeakerSwitch;
import common.audio.player.implement.ExoAudioPlayer;
import common.audio.player.implement.SystemAudioPlayer;

public class AudioPlayer implements PlayerControl {

    private PlayerControl player;
    private PlayGuard playGuard;
    private Context context;
    private AudioManager audioManager;
    private SpeakerSwitch speakerSwitch;

    /**
     * Backed by the MediaPlayer-based SystemAudioPlayer, which gets playerCallback directly and so
     * produces every callback itself. A DefaultSpeakerSwitch is installed here and can be replaced
     * later with setSpeakerSwitch.
     */
    public AudioPlayer(Context context, PlayerCallback playerCallback, PlayGuard playGuard) {
        this.player = new SystemAudioPlayer(context, playerCallback);
        this.playGuard = playGuard;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setSpeakerSwitch(new DefaultSpeakerSwitch(this.context));
    }

    /**
     * Same wiring as the first constructor, but backed by ExoAudioPlayer, whose states and
     * callback order differ; for example it sends onStart, never onResume, after resume.
     */
    public AudioPlayer(Context context, PlayerCallback playerCallback, PlayGuard playGuard, boolean isMediaStyle) {
        player = new ExoAudioPlayer(context, playerCallback);
        this.playGuard = playGuard;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setSpeakerSwitch(new DefaultSpeakerSwitch(this.context));
    }

    @Override
    public void play(String dataSource, int streamType, Object tag) {
        // Per the PlayGuard contract, true from canPlay means playback is blocked, so the request
        // is dropped silently with no callback. A null guard never blocks. The same check guards
        // all three play overloads.
        if (playGuard != null && playGuard.canPlay()) {
            return;
        }
        player.play(dataSource, streamType, tag);
    }

    @Override
    public void play(String dataSource, int streamType, boolean looping, Object tag) {
        if (playGuard != null && playGuard.canPlay()) {
            return;
        }
        player.play(dataSource, streamType, looping, tag);
    }

    @Override
    public void play(Uri uri, int streamType, boolean looping, Object tag) {
        if (playGuard != null && playGuard.canPlay()) {
            return;
        }
        player.play(uri, streamType, looping, tag);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getPosition() {
        return player.getPosition();
    }

    @Override
    public Object getTag() {
        return player.getTag();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public void release() {
        player.release();
    }

    public void setSpeakerSwitch(SpeakerSwitch speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    @Override
    public void setSpeakerOn(boolean on) {
        // Routing is switched first through the SpeakerSwitch, and then the flag is forwarded.
        // SystemAudioPlayer only stores it, and ExoAudioPlayer ignores it. Both constructors set
        // speakerSwitch, so it is null only after setSpeakerSwitch(null).
        if (on) {
            speakerSwitch.enableSpeaker();
        } else {
            speakerSwitch.disableSpeaker();
        }
        player.setSpeakerOn(on);
    }

    public boolean isSpeakerOn() {
        // Reads through AudioDeviceUtils with the system AudioManager, not from the flag last
        // passed to setSpeakerOn.
        return AudioDeviceUtils.isSpeakerOn(audioManager);
    }

    /**
     * Records whether headsetReceiver is currently registered on context, so it is never
     * registered twice or unregistered while absent.
     */
    private boolean headsetRegistered = false;

    /**
     * A non-null listener is installed only when none is set; a second non-null listener is
     * ignored, so replacing one takes a null call first. Passing null unregisters the receiver and
     * clears the listener.
     */
    public void setHeadsetListener(HeadsetListener headsetListener) {
        if (headsetListener != null) {
            if (this.headsetListener == null) {
                this.headsetListener = headsetListener;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                if (!headsetRegistered) {
                    // ACTION_HEADSET_PLUG is a sticky broadcast, so registering usually delivers
                    // the current headset state at once and the new listener gets an immediate
                    // plugged or unplugged call.
                    context.registerReceiver(headsetReceiver, filter);
                    headsetRegistered = true;
                }
            }
        } else {
            // unregisterReceiver throws IllegalArgumentException for a receiver the context does
            // not hold; it is caught here so the listener is still cleared.
            try {
                if (headsetRegistered) {
                    context.unregisterReceiver(headsetReceiver);
                    headsetRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            this.headsetListener = null;
        }
    }

    private HeadsetListener headsetListener;
    /**
     * The literal action in the filter is the same action as Intent.ACTION_HEADSET_PLUG, which is
     * checked again here.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (headsetListener != null) {
                    // The state extra is 0 for unplugged and non-zero for plugged; a missing extra
                    // defaults to 0 and is reported as unplugged.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        headsetListener.onHeadsetUnplugged();
                    } else {
                        headsetListener.onHeadsetPlugged();
                    }
                }
            }
        }
    };
}
