/*
 * Groups GalleryImage items under a folder name and path, with a type code and a separate order
 * value. Two folders are equal when their paths match, and the natural ordering puts folders with
 * more images first.
 */
package common.gallery_new.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹对象
 *
 */
public class GalleryFolder implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private int order;

    public GalleryFolder(String name, String path, int type) {
        this.name = name;
        this.path = path;
        this.type = type;
        // Both constructors start with an empty image list, so addImage and getImageCount work
        // right after creation.
        this.images = new ArrayList<GalleryImage>();
    }

    private String name;
    private String path;
    private int type;
    private List<GalleryImage> images;

    public GalleryFolder(String name, String path) {
        this.name = name;
        this.path = path;
        // A folder made without a type gets 0.
        this.type = 0;
        this.images = new ArrayList<GalleryImage>();
    }

    public boolean addImage(GalleryImage image) {
        if (image == null) {
            return false;
        }

        // Duplicates are found through GalleryImage.equals, which compares paths, so a second
        // image with the same path is rejected and false is returned. Each add scans the whole
        // list.
        if (images.contains(image)) {
            return false;
        }

        return images.add(image);
    }

    public int getImageCount() {
        return images.size();
    }

    public String getName() {
        return name;
    }

    public void setOrder(int order){
        // Only stored; compareTo does not use the order.
        this.order = order;
    }

    public int getOrder(){
        return this.order;
    }

    public String getPath() {
        return path;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(Object another) {
        return compareByImageCount((GalleryFolder) another);
    }

    public int compareByImageCount(GalleryFolder folder) {
        // Sorting is descending by count: a folder with 5 images compared with one holding 3 gives
        // 3 - 5 = -2, so the fuller folder sorts first.
        return folder.getImages().size() - getImages().size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            GalleryFolder folder = (GalleryFolder) obj;
            return path.equals(folder.path);
        }
    }
}
