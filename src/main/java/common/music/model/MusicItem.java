/*
 * Holds one song's title, artist, URL, sort name and display flags, and passes it between Android
 * components as a Parcelable. Only title, artist, URL, locked and favorite cross a Parcel; the
 * other fields come back at their initial values. Two items are equal when their URLs match, and
 * natural ordering is by sort name, ignoring case.
 */
package common.music.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 这个类用于表示歌曲信息。
 *
 */
public class MusicItem implements Parcelable, Comparable {
    private String title;
    private String artist;
    private String url;
    private String sortName;
    private boolean favorite;
    /**
     * Field initializers also run in the Parcel constructor, so an unparceled item is enabled
     * again, while selected, index and count return to false and 0.
     */
    private boolean enabled = true; //transient field
    private boolean selected; //transient field
    private boolean locked;
    private int index; //transient field
    private int count;

    /**
     * Every string starts empty, so matchesUrl and the sort-name comparison never meet a null from
     * this constructor.
     */
    public MusicItem() {
        title = "";
        artist = "";
        url = "";
        sortName = "";
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, then the locked and favorite
     * bytes. sortName is not read and stays null.
     */
    private MusicItem(Parcel in) {
        title = in.readString();
        artist = in.readString();
        url = in.readString();
        locked = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareBySortName((MusicItem) o);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getSortName() {
        return sortName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A null argument yields false, since String.equals returns false for null.
     */
    public boolean matchesUrl(String url) {
        return this.url.equals(url);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MusicItem) {
            return matchesUrl(((MusicItem) o).getUrl());
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(url);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public static final Parcelable.Creator<MusicItem> CREATOR = new Parcelable.Creator<MusicItem>() {

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }

        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }
    };

    /**
     * 按排序名忽略大小写比较，排序名为空时按空字符串处理。
     */
    public int compareBySortName(MusicItem other) {
        // Null and empty names both become "", so an unparceled item with a null sortName sorts
        // before any named item. For example, "abc" against "ABD" gives a negative result.
        String sortName = this.sortName;
        String otherSortName = other.sortName;
        return (TextUtils.isEmpty(sortName) ? "" : sortName).compareToIgnoreCase(TextUtils.isEmpty(otherSortName) ? "" : otherSortName);
    }
}
