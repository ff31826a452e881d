package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that, despite its name, copies only the reward object.
 */
public class ViewCopier implements FieldCopier {

    private ViewCopier() {

    }

    public static ViewCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Unlike the other copiers, this holder is public, so INSTANCE can also be reached directly.
     */
    public static final class InstanceHolder {
        public static final ViewCopier INSTANCE = new ViewCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        dest.getReward().copyFrom(src.getReward());
    }
}
