package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that transfers only the comment count from src to dest.
 */
public class ExtraCopier implements FieldCopier {

    private ExtraCopier() {

    }

    public static ExtraCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ExtraCopier INSTANCE = new ExtraCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Copies into dest's existing count object instead of replacing the reference.
        dest.getCommentCount().copyFrom(src.getCommentCount());
    }
}
