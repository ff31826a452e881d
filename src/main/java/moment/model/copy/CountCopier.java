package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that, despite its name, copies only the power type.
 */
public class CountCopier implements FieldCopier {

    private CountCopier() {

    }

    public static CountCopier getInstance() {
        // Lazy holder idiom; the instance is created on first use.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CountCopier INSTANCE = new CountCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        dest.setPowerType(src.getPowerType());
    }
}
