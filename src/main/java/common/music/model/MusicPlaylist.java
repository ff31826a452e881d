/*
 * Holds a playlist's songs and orders playlists so that those with more songs come first.
 */
package common.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类用于封装歌单。
 *
 */
public class MusicPlaylist implements Comparable {
    private List<MusicItem> items = new ArrayList<>();
    private String title;
    private String description;
    private int trackCount;

    @Override
    public int compareTo(Object o) {
        return compareByTrackCount((MusicPlaylist) o);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public List<MusicItem> getItems() {
        return items;
    }

    /**
     * 排序方法，按歌曲数量降序。
     */
    public int compareByTrackCount(MusicPlaylist other) {
        // Counts the items list rather than trackCount. With 3 items here and 5 in other, it
        // returns 2, placing this playlist after the larger one.
        return other.items.size() - this.items.size();
    }
}
