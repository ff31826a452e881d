/*
 * Nearby feed for every distance from 1000 upward, with loader id 11, the top of the range that
 * MomentLoader.requestData sends to the nearby API.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class NearbyMomentUpLoader1000 extends NearbyMomentLoader {

    private NearbyMomentUpLoader1000() {
    }

    public static NearbyMomentUpLoader1000 getInstance() {
        return NearbyUpLoader1000Holder.instance;
    }

    @Override
    protected void fillNearbyParams(NearbyLoadParams params) {
        params.minDistance = 1000;
        // Integer.MAX_VALUE leaves the band without an upper bound.
        params.maxDistance = Integer.MAX_VALUE;
    }

    @Override
    public int getLoaderId() {
        return 11;
    }

    @Override
    public String getTransactionKey() {
        return MasterManager.getMasterId() + "_" + "NearbyMomentLoaderUp1000";
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class NearbyUpLoader1000Holder {
        private static final NearbyMomentUpLoader1000 instance = new NearbyMomentUpLoader1000();
    }
}
