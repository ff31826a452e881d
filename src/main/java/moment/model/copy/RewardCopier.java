/*
 * Copies just the reward from one MomentInfo into another. The shared stateless instance is
 * reached through getInstance.
 */
package moment.model.copy;

import moment.model.MomentInfo;

/**
 * Singleton copier that copies only the reward object.
 */
public class RewardCopier implements FieldCopier {

    private RewardCopier() {

    }

    public static RewardCopier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Unlike the other copiers, this holder is public, so INSTANCE can also be reached directly.
     */
    public static final class InstanceHolder {
        public static final RewardCopier INSTANCE = new RewardCopier();
    }

    @Override
    public void copy(MomentInfo dest, MomentInfo src) {
        // Fills dest's existing reward object in place, so references to that object keep seeing
        // the new values.
        dest.getReward().copyFrom(src.getReward());
    }
}
