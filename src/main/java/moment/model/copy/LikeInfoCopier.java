/*
 * Copies just the like info from one MomentInfo into another. One stateless instance is shared and
 * handed out by getInstance through a nested holder class.
 */
package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that transfers only the like info from src to dest.
 */
public class LikeInfoCopier implements FieldCopier {

    private LikeInfoCopier() {

    }

    public static LikeInfoCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LikeInfoCopier INSTANCE = new LikeInfoCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Merges into dest's existing like object, so any reference to it stays valid.
        dest.getLikeInfo().copyFrom(src.getLikeInfo());
    }
}
