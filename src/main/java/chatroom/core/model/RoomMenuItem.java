/*
 * Menu entry for the room menu, implementing MenuItem2 with a sort order, an icon resource, a
 * title string resource and state flags. The short constructor makes a visible, unselected,
 * disabled item; checked and the new badge always start false and change only through their
 * setters.
 */
package chatroom.core.model;

import cn.velmeria.common.torvedor.utils.AppUtils;
import common.widget.glidemenu.model.MenuItem2;

public class RoomMenuItem implements MenuItem2 {
    /**
     * Public and mutable, so callers can change the order directly.
     */
    public int sortOrder;
    private int iconRes;
    private int titleRes;
    private boolean visible = true;
    private boolean selected = false;
    private boolean checked = false;
    private boolean enabled = false;
    private boolean newBadge = false;

    private RoomMenuItem() {
    }

    /**
     * visible, selected and enabled come from the arguments; checked and newBadge keep their false
     * defaults.
     */
    public RoomMenuItem(int sortOrder, int iconRes, int titleRes
            , boolean visible, boolean selected, boolean enabled) {
        this.sortOrder = sortOrder;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.visible = visible;
        this.selected = selected;
        this.enabled = enabled;
    }

    public RoomMenuItem(int sortOrder, int iconRes, int titleRes) {
        this(sortOrder, iconRes, titleRes, true, false, false);
    }

    /**
     * getOrder and getSortOrder both return sortOrder, just as getIconId and getIconRes both
     * return iconRes.
     */
    public int getOrder() {
        return sortOrder;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconId() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isVisible() {
        return visible;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isNew() {
        return newBadge;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }

    /**
     * Resolves the string through the application context on every call, so it reflects the
     * current configuration and needs AppUtils to hold a context.
     */
    @Override
    public String getTitle() {
        return AppUtils.getContext().getString(titleRes);
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }
}
