/*
 * Holds one sticker: the server fields (id, name, URLs, sort order) plus client-side flags for
 * pending download, the synthetic "none" entry and selection. Two stickers count as equal when
 * both id and name match.
 */
package chatroom.stickers.model;

public class Sticker {
    private int id;
    /**
     * Starts empty, and setName ignores null, so a name set through the setter is never null.
     */
    private String name = "";
    private String iconUrl;
    private String zipUrl;
    private int    sortOrder;
    private boolean needDownload = false;
    /**
     * True only for the "no sticker" entry that StickersManager builds.
     */
    private boolean none = false;
    private boolean selected = false;

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNone() {
        return none;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if(name != null)
            this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setZipUrl(String zipUrl){
        this.zipUrl = zipUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Sticker){
            Sticker sticker = (Sticker) obj;

            boolean one = id == sticker.getId();
            // Both must match: id 3 "cat" and id 3 "dog" are not equal.
            boolean two = (name != null) && (name.equals(sticker.getName()));

            return one && two;
        }

        // For anything that is not a Sticker this is reference equality with this object, so it
        // returns false.
        return super.equals(obj);
    }
}
