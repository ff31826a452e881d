/*
 * Pairs a GalleryFolder with selected and enabled flags that are set once in the constructor.
 */
package common.gallery_new.model;

/**
 * 文件夹状态对象
 *
 */
public class FolderState {

    private GalleryFolder folder;
    private boolean selected;
    private boolean enabled;

    /**
     * Parameters take enabled before selected, the reverse of the field order.
     */
    public FolderState(GalleryFolder folder, boolean enabled, boolean selected) {
        this.folder = folder;
        this.selected = selected;
        this.enabled = enabled;
    }

    public GalleryFolder getFolder() {
        return folder;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
