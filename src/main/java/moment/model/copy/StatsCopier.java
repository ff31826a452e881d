package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that transfers only the like info from src to dest.
 */
public class StatsCopier implements FieldCopier {

    private StatsCopier() {

    }

    public static StatsCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final StatsCopier INSTANCE = new StatsCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Merges into dest's existing like object, so any reference to it stays valid.
        dest.getLikeInfo().copyFrom(src.getLikeInfo());
    }
}
