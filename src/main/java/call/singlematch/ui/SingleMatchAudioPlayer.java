/*
 * Plays the matching cue sound through one shared instance, created on the first getInstance call,
 * that wraps an AudioPlayer routed through an EngineSpeakerSwitch and registered with itself as
 * the callback. replaceAndPlay stops any current sound and hands the path to playFile, which plays
 * only an existing local file on the music stream and then requests audio focus. togglePlay
 * resumes instead when the player is in state 5. All player callbacks are empty, so playback
 * events change nothing here.
 */
package call.singlematch.ui;

import android.media.AudioManager;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.interrupt.AudioSessionManager;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.implement.EngineSpeakerSwitch;

/**
 * 随机匹配提示音播放器
 * 单例
 */

public class SingleMatchAudioPlayer implements PlayerCallback {
    private static SingleMatchAudioPlayer sApp;
    private boolean isThisUIPlaying = false;

    public SingleMatchAudioPlayer() {
        player = new AudioPlayer(AppUtils.getContext(), this, null);
        player.setSpeakerSwitch(new EngineSpeakerSwitch());
    }

    public static SingleMatchAudioPlayer getInstance() {
        if (sApp == null) {
            sApp = new SingleMatchAudioPlayer();
        }
        return sApp;
    }

    private String playingPath;
    private AudioPlayer player;

    /**
     * Stopping first makes the new path replace the current sound rather than overlap it; when
     * nothing is playing it goes straight to playFile.
     */
    public void replaceAndPlay(String url) {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        playFile(url);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Any state other than 5 restarts from the given path through replaceAndPlay, so a null or
     * empty url then only stops the current sound.
     */
    public void togglePlay(String url) {
        if (player != null) {
            if (player.getState() == 5) {
                player.resume();
            } else {
                replaceAndPlay(url);
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onPreparing(Object tag) {

    }

    @Override
    public void onStart(Object tag) {
    }

    @Override
    public void onProgress(Object tag, int sec, int percent) {

    }

    @Override
    public void onStop(Object tag) {

    }

    @Override
    public void onPause(Object tag) {
    }

    @Override
    public void onResume(Object tag) {
    }

    @Override
    public void onError(Object tag, int arg1, int arg2) {

    }

    @Override
    public void onBufferingUpdate(Object tag, int percent) {

    }

    @Override
    public void onReady(Object tag) {

    }

    /**
     * 播放指定url的声音
     */
    private void playFile(String url) {
        // An empty or null path returns without touching the player, so a sound stopped by
        // replaceAndPlay stays stopped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 文件存在才播放
        if (StorageUtil.isExists(url)) {
            // The path is also the tag handed back to every callback. Focus is requested only
            // after play is issued, so a missing file requests no focus.
            player.play(url, AudioManager.STREAM_MUSIC, true, url);
            AudioSessionManager.getInstance().requestFocus(true, false);
        }
    }

    public void reset() {
        if (player != null) {
            player.release();
        }
    }

    public void stopPlayback() {
        isThisUIPlaying = false;
        player.stop();
    }

    /**
     * Only records the source the presenter chose; it does not start playback, which
     * replaceAndPlay does next.
     */
    public void setPlaybackSource(boolean hasUsed, String url) {
        isThisUIPlaying = hasUsed;
        playingPath = url;
    }
}
