/*
 * Describes one panel for the input box's function area: its view plus the flags that
 * InputBoxBase.switchFunction and its toggle handler read. A new config is not fixed-height, not
 * hidden, asks to hide the keyboard, and has height 0; setters return this for chaining. The
 * package-private restored flag marks a panel whose showing was put off while the keyboard was
 * open.
 */
package common.widget.inputbox.core;

import android.view.View;

public class FunctionConfig {

    private boolean fixedHeight;
    private int height;
    private boolean hidden;

    private boolean hideKeyboard;
    private boolean restored;

    private View view;

    public FunctionConfig(View v) {
        this.view = v;
        fixedHeight = false;
        hidden = false;
        hideKeyboard = true;
    }

    public FunctionConfig setFixedHeight(boolean fixedHeight) {
        this.fixedHeight = fixedHeight;
        return this;
    }

    public FunctionConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public FunctionConfig setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public FunctionConfig setHideKeyboard(boolean hide) {
        this.hideKeyboard = hide;
        return this;
    }

    void setRestored(boolean restored) {
        this.restored = restored;
    }

    public View getView() {
        return view;
    }

    public boolean isFixedHeight() {
        return fixedHeight;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHideKeyboard() {
        return hideKeyboard;
    }

    boolean isRestored() {
        return restored;
    }
}
