/*
 * Describes a menu entry: a title, an icon drawable resource id and a sort order value.
 */
package common.widget.glidemenu.model;

public interface MenuItem2 {
    public String getTitle();

    public int getIconRes();

    public int getSortOrder();
}
