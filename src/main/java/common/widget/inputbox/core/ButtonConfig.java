/*
 * Holds a function button's id and title resource plus its enabled, auto-hide and visibility
 * states. Only enabled and visibility can change after construction; their setters return this so
 * calls can be chained, and id is also a public field.
 */
package common.widget.inputbox.core;

import android.view.View;

/**
 * Button settings; the two-argument constructor gives enabled, not auto-hidden, visibility 0.
 */
public class ButtonConfig {

    public int id;
    private int titleRes;
    private boolean enabled = true;
    private boolean autoHide = false;
    /**
     * An android.view.View visibility constant such as View.VISIBLE or View.GONE; FunctionButton
     * writes the same value here and to its icon.
     */
    private int visibility;

    public ButtonConfig(int id, int titleRes, boolean enabled, boolean autoHide, int visibility) {
        this.id = id;
        this.titleRes = titleRes;
        this.enabled = enabled;
        this.autoHide = autoHide;
        this.visibility = visibility;
    }

    public ButtonConfig(int id, int titleRes) {
        this(id, titleRes, true, false, View.VISIBLE);
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public ButtonConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public ButtonConfig setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public int getVisibility() {
        return visibility;
    }
}
