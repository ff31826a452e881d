/*
 * Wraps one boolean flag that is fixed when the object is built and read through isEnabled.
 */
package ornament.model;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
