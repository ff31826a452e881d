/*
 * Lazily created singleton FieldCopier that makes dest's comments and child moment list match
 * src's.
 */
package moment.model.copy;

import moment.model.MomentInfo;

import java.util.List;

public class ListCopier implements FieldCopier {

    private ListCopier() {

    }

    public static ListCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ListCopier INSTANCE = new ListCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        dest.getComments().copyFrom(src.getComments());
        List<MomentInfo> childList = dest.getChildMoments();
        // Clearing first leaves dest with exactly src's children, in src's order, rather than both
        // sets combined.
        childList.clear();
        childList.addAll(src.getChildMoments());
    }
}
