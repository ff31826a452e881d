/*
 * Describes one playlist track: its id, title, artist, duration, type, sharing user, share count,
 * source type and play status, with getters and setters for most fields. isSameMusic gives a
 * field-by-field identity check.
 */
package chatroom.music.model;

/**
 * 音乐播放器歌曲对象
 */
public class MusicItem {
    private long musicId;  //歌曲id
    private String title; //歌曲名
    private String artist; //歌手名
    private int duration; //时长
    /**
     * Passed to AvatarOrnamentHelper.loadAvatar by the adapters and compared with the room owner
     * id when they choose row icons.
     */
    private int type;
    private long shareUserId;  // 操作者

    private int shareCount;   //分享次数

    private int fromType;

    private int playStatus; //播放状态

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(long shareUserId) {
        this.shareUserId = shareUserId;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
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

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     *  按歌曲id、类型、操作者、歌曲名和时长比较
     */
    public boolean isSameMusic(Object obj){
        // Returns false for null or for any object that is not a MusicItem. Artist, share count,
        // source type and play status are not compared. The argument's title must be non-null,
        // because equals is called on it; an item with a null title throws instead of returning
        // false.
        if (!(obj instanceof MusicItem)) {
            return false;
        }

        final MusicItem musicInfo = (MusicItem) obj;
        return (musicInfo.getMusicId() == getMusicId() &&
                musicInfo.getType() == getType() &&
                musicInfo.getShareUserId() == getShareUserId() &&
                musicInfo.getTitle().equals(getTitle()) &&
                musicInfo.getDuration() ==getDuration());
    }

}
