/*
 * Holds one movie entry's fields and derives two values from them: whether its type counts as
 * video, and a local thumbnail URL built from its key. Two entries are equal when their keys match
 * ignoring case, so collections of items match and look them up by key.
 */
package chatroom.movie.model;

import android.text.TextUtils;

import common.util.StoragePaths;

public class MovieItem {
    private String title;
    private String path;
    private long lastPlayed;
    private int playCount;
    private int rank;
    private String subtitle;
    private int index;
    private int status;

    private long duration;
    private int type;
    private String key;
    private int storage;
    private String localUrl;

    /**
     * Delegates to the storage constructor with storage 0, so a plain instance starts with status
     * 1.
     */
    public MovieItem() {
        this(0);
    }

    /**
     * Sets path, subtitle and key to empty strings rather than null, and zeroes the counters,
     * index and storage; localUrl is left unset.
     */
    public MovieItem(String title, int status, int type) {
        this.title = title;
        this.status = status;
        this.type = type;
        this.playCount = 0;
        this.rank = 0;
        this.path = "";
        this.subtitle = "";
        this.key="";
        this.index=0;
        this.lastPlayed = 0;
        this.storage= 0;
    }

    /**
     * Sets only storage and status 1; title, path, subtitle and key stay null and the numeric
     * fields stay 0.
     */
    public MovieItem(int storage)
    {
        this.storage=storage;
        this.status=1;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True only for type 6 or type 7; any other type value is treated as not video.
     */
    public boolean isVideo()
    {
        return this.type==7||this.type==6;
    }

    @Override
    public boolean equals(Object obj) {
        MovieItem item=(MovieItem)obj;
        return this.key.equalsIgnoreCase(item.getKey());
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    public int getStorage() {
        return storage;
    }

    public String getLocalUrl() {
        if(TextUtils.isEmpty(localUrl)&&storage==0) {
            localUrl = "file://" + StoragePaths.getMovieThumbPath() + "/" + getKey();
        }
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
