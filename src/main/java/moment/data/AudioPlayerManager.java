/*
 * Wraps one shared AudioPlayer in a singleton and fans its callbacks out to registered listeners.
 * The manager passes itself to the player as its callback, so player events arrive in the
 * overridden methods. Start, resume, stop, pause and error events first send a start or stop
 * signal to the optional PlaybackCallback, then go to each listener. Pause and error also report a
 * self-interruption to the call layer while a call is active. The playTag field holds a percentage
 * that a resume from pause seeks back to.
 */
package moment.data;

import android.media.AudioManager;
import android.os.Build;

import call.callcontrol.CallManager;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import common.audio.player.AudioPlayer;
import common.audio.player.callback.PlayerCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioPlayerManager implements PlayerCallback {
    private AudioPlayer player;

    private List<PlayerCallback> listeners;

    /**
     * Percentage that play and resume seek to after resuming from pause, scaled by seekTo's divide
     * by 100; only setPlayTag changes it.
     */
    private int playTag;

    /**
     * A single optional observer that hears only start or stop; onPreparing, onBufferingUpdate,
     * onProgress and onReady never reach it. Null means none is set.
     */
    private PlaybackCallback playbackCallback;

    public static AudioPlayerManager getInstance() {
        return SingletonHolder.instance;
    }

    private AudioPlayerManager() {
        // Because && binds tighter than ||, the first branch runs for the matching release
        // combined with a display string containing the substring, or for either listed model;
        // every other device uses the four-argument constructor with true.
        if ("5.1".equalsIgnoreCase(Build.VERSION.RELEASE) && Build.DISPLAY.toLowerCase().contains("flyme") || "VIVO V3M A".equalsIgnoreCase(Build.MODEL)|| "GN3001".equalsIgnoreCase(Build.MODEL)) {
            player = new AudioPlayer(AppUtils.getContext(), this, null);
        } else {
            player = new AudioPlayer(AppUtils.getContext(), this, null, true);
        }
        // The copy-on-write list makes each loop walk a snapshot, so a listener added or removed
        // during dispatch does not disturb the loop in progress.
        listeners = new CopyOnWriteArrayList<PlayerCallback>();
    }

    public synchronized void addListener(PlayerCallback listener) {
        // Null and already registered listeners are ignored, so adding the same listener twice
        // still delivers each event to it once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PlayerCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Works as a toggle: a playing player is paused, a paused one resumes and jumps to playTag
     * percent, and any other state starts the url on the music stream with the given tag.
     */
    public void play(String url, Object tag) {
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
        } else {
            // state 5: paused
            if (player.getState() == 5) {
                player.resume();
                // Example: with playTag 40 and a duration of 90000, seekTo moves to 36000.
                seekTo(getPlayTag());
            } else {
                player.play(url, AudioManager.STREAM_MUSIC, tag);
            }
        }
    }

    public void playSound(String url, Object tag) {
        // Unlike play, this starts the url without the null check or the toggle, replacing
        // whatever the player was doing.
        player.play(url, AudioManager.STREAM_MUSIC, tag);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && player.getState() == 5) {
            player.resume();
            seekTo(getPlayTag());
        }
    }

    public void seekTo(int percent) {
        // Multiplies before dividing so small percentages survive integer division: duration
        // 200000 and percent 25 give 200000 * 25 / 100 = 50000, while dividing 25 by 100 first
        // would give 0.
        player.seekTo(player.getDuration() * percent / 100);
    }

    public void stop() {
        player.stop();
    }

    public int getState() {
        return player.getState();
    }

    /**
     * Returns the current playback position.
     */
    public int getPosition() {
        return player.getPosition();
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public Object getPlayingItem() {
        return player.getTag();
    }

    public int getPlayTag() {
        return playTag;
    }

    public void setPlayTag(int playTag) {
        this.playTag = playTag;
    }

    @Override
    public void onPreparing(Object tag) {
        // Holding the manager's monitor serialises dispatch with addListener, removeListener and
        // the other callbacks, so each listener sees events one at a time.
        synchronized (this) {
            for (PlayerCallback listener : listeners) {
                listener.onPreparing(tag);
            }
        }
    }

    @Override
    public void onStart(Object tag) {
        synchronized (this) {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStart();
            }

            for (PlayerCallback listener : listeners) {
                listener.onStart(tag);
            }
        }
    }

    @Override
    public void onStop(Object tag) {
        synchronized (this) {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStop();
            }

            for (PlayerCallback listener : listeners) {
                listener.onStop(tag);
            }
        }
    }

    @Override
    public void onResume(Object tag) {
        synchronized (this) {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStart();
            }

            for (PlayerCallback listener : listeners) {
                listener.onResume(tag);
            }
        }
    }

    @Override
    public void onPause(Object tag) {
        synchronized (this) {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStop();
            }

            for (PlayerCallback listener : listeners) {
                listener.onPause(tag);
            }
            // Pause, like error below, tells the call layer that the player stopped itself; see
            // notifyInterrupted.
            notifyInterrupted(2);
        }
    }

    @Override
    public void onError(Object tag, int what, int extra) {
        synchronized (this) {
            if (playbackCallback != null) {
                playbackCallback.onPlaybackStop();
            }

            for (PlayerCallback listener : listeners) {
                listener.onError(tag, what, extra);
            }
            notifyInterrupted(2);
        }
    }

    /**
     * Does nothing unless CallManager reports a call in progress; the stream type is passed
     * through unchanged.
     */
    private void notifyInterrupted(int streamType) {
        if (CallManager.isInCall()) {
            CallMgrInterfaceConvert.getInstance().selfInterrupted(streamType);
        }
    }

    @Override
    public void onBufferingUpdate(Object tag, int percent) {
        synchronized (this) {
            for (PlayerCallback listener : listeners) {
                listener.onBufferingUpdate(tag, percent);
            }
        }
    }

    @Override
    public void onProgress(Object tag, int currentPosition, int totalDuration) {
        synchronized (this) {
            for (PlayerCallback listener : listeners) {
                listener.onProgress(tag, currentPosition, totalDuration);
            }
        }
    }

    @Override
    public void onReady(Object tag) {
        // Runs without the lock, unlike the other callbacks; the copy-on-write list still gives
        // the loop a consistent snapshot.
        for (PlayerCallback listener : listeners) {
            listener.onReady(tag);
        }
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    public interface PlaybackCallback {
        void onPlaybackStart();
        void onPlaybackStop();
    }

    private static class SingletonHolder {
        /**
         * Created the first time getInstance touches the holder class; class initialisation makes
         * this a single instance across threads.
         */
        private static final AudioPlayerManager instance = new AudioPlayerManager();
    }
}
