package chatroom.music.playback;

import chatroom.music.model.MusicExtraInfo;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.model.PlayInfo;

import java.util.List;

/**
 * Callback surface for playlist and player events. Every method is abstract, so an implementer
 * must supply all of them, even ones it ignores.
 */
public interface PlaylistCallback {
    void onCurrentChanged(int index);

    void onItemChanged(int index, int value);

    void onRangeChanged(int start, int end, int count);

    /**
     * Delivers a whole replacement list together with its range, version and count, so a receiver
     * can swap its contents in one step instead of applying item deltas.
     */
    void onListReplaced(int type, int id, int start, int end, int version, int count,
                        List<MusicItem> items);

    void onNameChanged(int type, int id, String name);

    void onItemsAdded(int type, int id, List<MusicItem> items);

    void onTimeChanged(int type, long time);

    void onTextChanged(int type, String name);

    void onStatusChanged(int id, String artist, int status);

    void onTrackInfoChanged(int id, String title, String artist, String cover);

    /**
     * Duration arrives in whole seconds, as durationS says, not in milliseconds.
     */
    void onTrackDetailChanged(int id, String title, String artist, String album,
                              int durationS, String category, String info, String raw);

    void onRoomsChanged(int requestId, List<MusicExtraInfo> rooms);

    void onPlayerStateChanged(int id, boolean playing, PlayInfo info);

    void onTimestampChanged(long timestamp);

    void onPairChanged(String key, String value);

    void onItemRemoved(int id);

    void onItemMoved(int from, int to);

    void onItemUpdated(int id, int index, int value);

    void onTimeUpdated(int type, long time);

    void onTextUpdated(int id, String text);

    void onFavoritesUpdated(int type, List<MusicShareInfo> favorites);

    void onStarted(int id);

    void onStopped(int id, int reason);

    void onStopTimeChanged(int id, long time);

    void onPaused(int id);

    void onResumed(int id, int reason);

    void onResumeTimeChanged(int id, long time);

    void onSeeked(int id);

    void onSeekRangeChanged(int start, int end);

    void onBuffering(int id);

    void onBufferRangeChanged(int start, int end);

    void onLoaded(int id);

    void onLoadRangeChanged(int start, int end);

    void onError(int id);

    void onErrorRangeChanged(int start, int end);

    void onVolumeChanged(int id);

    void onVolumeRangeChanged(int start, int end);

    void onModeChanged(int id);

    void onModeRangeChanged(int start, int end);
}
