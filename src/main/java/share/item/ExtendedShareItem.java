/*
 * Extends a share menu entry with display settings (width, height, scale, maximum count, enabled
 * flag, style) and a dismiss-on-click flag, all held as plain fields with no logic beyond get and
 * set.
 */
package share.item;

import share.ShareDispatcher;

public class ExtendedShareItem extends ShareItem {

    private int width;
    private int height;
    private int maxCount;
    private float scale;
    private boolean enabled;
    private boolean dismissOnClick = false;
    private int style;

    public ExtendedShareItem(){

    }

    /**
     * The dismiss flag can only be set here; the other constructors leave it false and this class
     * has no setter for it.
     */
    public ExtendedShareItem(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Hands everything to the parent constructor, which stamps messageType onto the payload, so
     * payload must be non-null here; dismissOnClick stays false.
     */
    public ExtendedShareItem(String title, int channel, ShareDispatcher payload, int messageType) {
        super(title, channel, payload, messageType);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDismissOnClick() {
        return dismissOnClick;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
