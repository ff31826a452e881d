/*
 * Copies just the power type from one MomentInfo into another. One stateless, shared instance is
 * handed out by getInstance.
 */
package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that copies only the power type.
 */
public class PowerTypeCopier implements FieldCopier {

    private PowerTypeCopier() {

    }

    public static PowerTypeCopier getInstance() {
        // Lazy holder idiom; the instance is created on first use.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PowerTypeCopier INSTANCE = new PowerTypeCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Plain assignment, unlike the copiers that call copyFrom: dest takes src's value itself.
        dest.setPowerType(src.getPowerType());
    }
}
