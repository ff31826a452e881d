/*
 * Holds the gallery's folder list and image list in one lazily created shared instance, so one
 * screen can read what another stored. Setters keep the given lists by reference, and getters
 * return them as they are.
 */
package common.gallery_new.loader;

import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理最终结果数据
 */
public class GalleryManager {

    private static GalleryManager instance;
    private List<GalleryFolder> folders;
    private List<GalleryImage> images;

    private GalleryManager() {
        folders = new ArrayList<>();
        images = new ArrayList<>();
    }

    public static GalleryManager getInstance() {
        if (instance == null) {
            instance = new GalleryManager();
        }
        return instance;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public GalleryFolder getFolder(int position) {
        // An empty list or an out-of-range index returns null instead of throwing, so callers must
        // check the result.
        if (folders == null || folders.size() <= 0 || position < 0 || position >= folders.size()) {
            return null;
        }
        return folders.get(position);
    }

    public static String getParentPath(GalleryImage image) {
        // For "/a/b.jpg" this gives "/a". A path without a separator makes lastIndexOf return -1,
        // and then substring throws.
        return image.getPath().substring(0, image.getPath().lastIndexOf(File.separatorChar));
    }

    public void setFolders(List<GalleryFolder> folders) {
        this.folders = folders;
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }
}
