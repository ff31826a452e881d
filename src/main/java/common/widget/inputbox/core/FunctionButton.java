/*
 * Pairs a ButtonConfig with the ImageView that draws it. Each setter writes the new state to both,
 * so the config and the icon stay in step when they are changed through this class.
 */
package common.widget.inputbox.core;

import android.widget.ImageView;

public class FunctionButton {

    private ButtonConfig config;
    private ImageView icon;

    public FunctionButton(ButtonConfig config, ImageView icon) {
        this.config = config;
        this.icon = icon;
    }

    public ButtonConfig getConfig() {
        return config;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        icon.setEnabled(enabled);
    }

    /**
     * The visibility constant is also written into the config's visibility field.
     */
    public void setVisibility(int v) {
        config.setVisibility(v);
        icon.setVisibility(v);
    }
}
