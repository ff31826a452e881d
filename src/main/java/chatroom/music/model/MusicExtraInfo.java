/*
 * Plain data holder for a track's song type, lyrics type, cover URL and lyric URL, filled through
 * its setters. It has only setters and a no-argument constructor, so each field starts at 0 or
 * null.
 */
package chatroom.music.model;

/**
 * 音乐播放器音乐详情信息
 */
public class MusicExtraInfo {
    private int songType;
    private int lyricsType;

    private String coverUrl;
    private String lyricUrl;

    public MusicExtraInfo() {
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setLyricsType(int lyricsType) {
        this.lyricsType = lyricsType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }
}
