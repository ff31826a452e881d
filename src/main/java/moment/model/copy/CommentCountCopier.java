/*
 * Copies just the comment count from one MomentInfo into another. One stateless instance is
 * shared, created the first time the nested holder class is loaded through getInstance.
 */
package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that transfers only the comment count from src to dest.
 */
public class CommentCountCopier implements FieldCopier {

    private CommentCountCopier() {

    }

    public static CommentCountCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class only when getInstance first reads INSTANCE, so the copier is
     * built once, on first use.
     */
    private static class InstanceHolder {
        private static final CommentCountCopier INSTANCE = new CommentCountCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Copies into dest's existing count object instead of replacing the reference.
        dest.getCommentCount().copyFrom(src.getCommentCount());
    }
}
