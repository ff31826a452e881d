/*
 * Holds the state of the track the room player is handling: title, id, mode, play flag, artist,
 * cover URL, state, duration, sharing user id and heat. Strings default to empty and numbers to 0,
 * and the playlist adapter reads a music id of 0 as no active track.
 */
package chatroom.music.model;

public class PlayInfo {
    private String title = "";  //播放标题
    private long musicId = 0l;   //播放id
    private int mode = 0;     //回放模式
    /**
     * Stored as an int; isPlaying is true only for 1, so any other value, such as 2 or -1, counts
     * as not playing.
     */
    private int playing = 0; //是否播放
    private String artist = "";  //歌手
    private String coverUrl = ""; //封面链接
    private int state;
    private int duration;
    private int userId; //用户id
    /**
     * The playlist adapter shows heat only when it is above 0 and the track was shared by the room
     * owner.
     */
    private int heat;  //分享人气.

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlaying(int playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing == 1;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }


}
