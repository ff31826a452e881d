/*
 * Plays scene audio files on the music stream through one AudioPlayer that uses the engine speaker
 * switch. Before each start it checks that the path is non-empty and the file exists and is not
 * empty, then tells AudioSessionManager that playback began. The player callbacks are left empty,
 * and autoPlay and currentPath are only stored.
 */
package message.manager;

import android.media.AudioManager;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.interrupt.AudioSessionManager;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.implement.EngineSpeakerSwitch;

public class SceneAudioPlayer implements PlayerCallback {
    private String currentPath;
    private AudioPlayer player;

    private boolean autoPlay = false;

    public SceneAudioPlayer() {
        player = new AudioPlayer(AppUtils.getContext(), this, null);
        player.setSpeakerSwitch(new EngineSpeakerSwitch());
    }

    public void playFile(String path) {
        startPlayback(path, true);
    }

    /**
     * Always stops current playback first, then starts the path; override is passed on to
     * AudioPlayer.play.
     */
    public void playFileIfIdle(String path, boolean override) {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        startPlayback(path, override);
    }

    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Resumes only a paused player; any other state starts the given path again from the beginning
     * with override set.
     */
    public void resumeOrPlay(String path) {
        if (player == null) {
            return;
        }

        // state 5: paused
        if (player.getState() == 5) {
            player.resume();
        } else {
            playFile(path);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void startPlayback(final String path, boolean override) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (!StorageUtil.isExists(path) || StorageUtil.isEmptyFile(path)) {
            return;
        }

        // The path is passed both as the source and as the object handed back to the callbacks.
        player.play(path, AudioManager.STREAM_MUSIC, override, path);
        AudioSessionManager.getInstance().notifyPlayState(true, false);
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Clears the autoPlay flag before stopping; the player is created in the constructor and not
     * reset by releasePlayer.
     */
    public void stopPlayback() {
        autoPlay = false;
        player.stop();
    }

    public void setAutoPlay(boolean play, String path) {
        this.autoPlay = play;
        currentPath = path;
    }

    @Override
    public void onReady(Object o) {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onStop(Object o) {

    }

    @Override
    public void onStart(Object o) {

    }

    @Override
    public void onPreparing(Object o) {

    }

    @Override
    public void onProgress(Object o, int currentMs, int totalMs) {

    }

    @Override
    public void onBufferingUpdate(Object o, int percent) {

    }

    @Override
    public void onError(Object o, int what, int extra) {

    }
}
