/*
 * Describes one media item by name, folder name, path, duration, modification time and type code,
 * plus a selected flag and a sort order that are set later. Two items are equal when their paths
 * match, and the natural ordering is ascending sort order.
 */
package common.gallery_new.model;

import java.io.Serializable;

/**
 * 图片对象
 *
 */
public class GalleryImage implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    private String name;//图片名称
    private String folderName;
    private String path;//图片路径
    private boolean selected;//图片是否被选中
    private int duration;
    private long dateModified;
    /**
     * Stays 1 when the no-argument constructor is used.
     */
    private int type = 1;//1：图片   2：动图   3：视频
    /**
     * Set after construction and used by compareTo; items that never get it all hold 0 and compare
     * equal.
     */
    private int sortOrder;

    public GalleryImage() {

    }

    public GalleryImage(String name, String folderName, String path, int duration, long dateModified, int type) {
        this.name = name;
        this.folderName = folderName;
        this.path = path;
        this.duration = duration;
        this.dateModified = dateModified;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDateModified() {
        return dateModified;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(Object another) {
        return compareSortOrder((GalleryImage) another);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int compareSortOrder(GalleryImage image) {
        // Ascending: comparing order 2 with order 5 gives -3, so the item with order 2 comes
        // first.
        return sortOrder - image.sortOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            GalleryImage image = (GalleryImage) obj;
            // Only the path counts, not name, type or selection, so a folder's duplicate check
            // works on file paths.
            return path.equals(image.path);
        }
    }
}
