/*
 * Holds the chat room's local music playback state in static fields: the current item, loaded,
 * playing and seeking flags, a progress timer, the volume and two source values. start() clears
 * everything through reset() before storing a new item. pauseMusic() and resumeMusic() act only
 * while an item is loaded, flip the playing flag, drive the timer and broadcast the same message.
 * playUrl() drops repeat requests for a URL whose load is still running, then hands the path to
 * loadAndPlay() on a new thread. loadAndPlay() resolves the path through
 * PlaylistManager.getMusicByPath and either starts local music or resets and notifies.
 */
package chatroom.music.playback;

import android.text.TextUtils;

import api.cpp.request.ChatRoomRequest;
import chatroom.core.manager.ChatRoomManager;
import chatroom.music.model.MusicProgressTimer;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.music.model.MusicItem;
import common.prefs.UserSettings;

public class MusicPlayer {
    private static MusicItem currentMusic;
    private static int startState;
    private static boolean playing;
    private static boolean loaded;
    private static boolean seeking;
    private static MusicProgressTimer playTimer;
    private static int volume;
    private static boolean ready = true;
    private static String pendingUrl = "";

    /**
     * Calls reset() first, which also stops the timer and sets sourceId to 0. The type is stored
     * in sourceId only when isLoaded is true; otherwise sourceId stays 0.
     */
    public static void start(MusicItem music, boolean isLoaded, int type) {

        reset();

        currentMusic = music;
        loaded = isLoaded;
        if (loaded) {
            sourceId = type;
        }
    }

    public static int getVolume() {
        return volume;
    }

    public static void setVolume(int newVolume) {
        volume = newVolume;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static int getSourceType() {
        return sourceId;
    }

    public static int getSourceId() {
        return sourceType;
    }

    public static boolean isSeeking() {
        return seeking;
    }

    /**
     * Reads the chat-room play-order entry kept in UserSettings, the same entry seekTo() writes,
     * so the value survives process restarts.
     */
    public static int getProgress() {
        return common.prefs.UserSettings.getChatRoomMusicPlayOrder();
    }

    /**
     * Also zeroes sourceId, so every reset() discards a value set by start() or setSource().
     */
    public static void stopTimer() {
        if (playTimer != null) {
            playTimer.reset();
            playTimer = null;
        }
        sourceId = 0;
    }

    /**
     * Leaves volume, pendingUrl, ready and sourceType untouched; only the per-item state is
     * cleared.
     */
    public static void reset() {

        stopTimer();

        currentMusic = null;
        startState = 0;
        playing = false;
        loaded = false;
        seeking = false;
    }

    public static void prepare() {
        startState = 1;
        ChatRoomRequest.stopLocalMusic();
    }

    /**
     * Does nothing unless an item is loaded and marked playing, so repeated calls do not re-send
     * the message. The message id is the same one resumeMusic() sends.
     */
    public static void pauseMusic() {
        if (loaded && playing) {
            ChatRoomRequest.resumeBackgroundMusic();
            if (playTimer != null) playTimer.resume();
            playing = false;
            MessageProxy.sendEmptyMessage(40121027);
        }
    }

    /**
     * The mirror of pauseMusic(): it acts only while loaded and not playing, then marks the item
     * as playing and broadcasts the shared message.
     */
    public static void resumeMusic() {
        if (loaded && !playing) {
            ChatRoomRequest.pauseBackgroundMusic();

            if (playTimer != null) playTimer.pause();
            playing = true;
            MessageProxy.sendEmptyMessage(40121027);
        }
    }

    public static void setSeeking(boolean isSeeking) {
        seeking = isSeeking;
    }

    private static int sourceId;
    private static int sourceType;

    public static void setSource(int type, int id) {
        sourceType = type;
        sourceId = id;
    }

    /**
     * An empty or null path is ignored. A path that differs from pendingUrl, ignoring case,
     * re-arms ready. A repeat of the pending path is then dropped while its load is still running.
     * For example, after playUrl("a") ready is false, so playUrl("A") returns at once, while
     * playUrl("b") starts a second load.
     */
    public static void playUrl(final String musicPath) {
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        if (!musicPath.equalsIgnoreCase(pendingUrl)) {
            pendingUrl = musicPath;
            ready = true;
        }
        if (!ready) return;
        ready = false;
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                loadAndPlay(musicPath);
            }
        });
    }

    /**
     * getMusicByPath returns an item with a URL only when the file exists. A missing file yields
     * an empty URL and takes the else branch. Only the room owner records the path as the last one
     * played.
     */
    private static void loadAndPlay(String url) {
        MusicItem item = PlaylistManager.getMusicByPath(url);

        if (!TextUtils.isEmpty(item.getUrl())) {
            ChatRoomRequest.startLocalMusic(item.getUrl(), item.getUrl(), item.getTitle(), item
                    .getArtist());
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                UserSettings.setChatRoomMusicLastPlayMusicPath(item.getUrl());
            }

        } else {
            reset();

            AppUtils.showToast(R.string.music_room_start_Local_music_result);

            MessageProxy.sendEmptyMessage(40121001);
        }

        // Runs on success and failure alike, so the next playUrl() call for any path starts a new
        // load.
        ready = true;
        pendingUrl = "";

    }

    /**
     * Stores the value in the same UserSettings entry that getProgress() reads back.
     */
    public static void seekTo(int newProgress) {
        common.prefs.UserSettings.setChatRoomMusicPlayOrder(newProgress);
    }

}
