/*
 * Describes one option of a bottom dialog. The resource constructors resolve the title string at
 * construction through AppUtils' context, and each wider constructor chains to the narrower one
 * before setting its own fields.
 */
package couple.widget;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * One option of a bottom dialog: its title, an id for the caller, a text colour (-1 for the
 * default) and whether it reacts to clicks.
 */
public class BottomDialogItem {
    private int id;
    private String title;
    /**
     * -1 marks the default colour, and only the four-argument constructor changes it; id likewise
     * stays 0 with the title-only constructors.
     */
    private int textColor = -1;
    private boolean clickable = true;

    public BottomDialogItem(String title) {
        this.title = title;
    }

    public BottomDialogItem(int titleRes) {
        this(AppUtils.getContext().getString(titleRes));
    }

    public BottomDialogItem(int id, int titleRes) {
        this(titleRes);
        this.id = id;
    }

    public BottomDialogItem(int id, int titleRes, int textColor, boolean clickable) {
        this(id, titleRes);
        this.textColor = textColor;
        this.clickable = clickable;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isClickable() {
        return clickable;
    }
}
