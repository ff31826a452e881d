/*
 * Carries what is shared about the playing track: title, artist, cover URL, replay mode and user
 * id. The copy constructor takes these five values from a PlayInfo. The no-argument constructor
 * starts title, artist and cover URL as empty strings, with mode and user id at 0.
 */
package chatroom.music.model;

/**
 * 分享播放内容对象
 */
public class MusicShareInfo {
    private String title;
    private String artist;
    private String coverUrl = "";
    private int mode;   //回放模式
    private int userId;   //用户id

    public MusicShareInfo() {
        title = "";
        artist = "";
    }

    /**
     * Values are copied from playInfo at construction, so later changes to playInfo do not reach
     * this object.
     */
    public MusicShareInfo(PlayInfo playInfo) {
        title = playInfo.getTitle();
        artist = playInfo.getArtist();
        coverUrl = playInfo.getCoverUrl();
        userId = playInfo.getUserId();
        mode = playInfo.getMode();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
