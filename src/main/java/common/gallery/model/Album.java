/*
 * Named folder of media items, built from a folder name and path and filled through addItem, with
 * a display name and position set later. Albums sort by display name through compareTo.
 */
package common.gallery.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private String            folderName;
    private String            folderPath;
    private String            name;
    private int               position;
    private List<MediaItem>   items;

    @Override
    public int compareTo(Object o) {
        // The cast means comparing with anything other than an Album throws ClassCastException.
        return this.compareName((Album)o);
    }

    public Album(String name, String path) {
        this.folderName = name;
        this.folderPath = path;
        this.items = new ArrayList<MediaItem>();
    }

    /**
     * Null items are not stored and the call returns false.
     */
    public boolean addItem(MediaItem item) {
        if (item == null) {
            return false;
        }

        return items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int compareName(Album other) {
        // getName is null until setName runs, so both albums need a name before they are sorted.
        return this.getName().compareTo(other.getName());
    }

}
