/*
 * Immutable pair of a drawable resource id and display text for one privilege row.
 */
package privilege.model;

public class PrivilegeIconText {
    private int iconRes;
    private String text;

    public PrivilegeIconText(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
