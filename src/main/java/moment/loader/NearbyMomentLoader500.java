/*
 * Nearby feed for distances 100 to 500, with loader id 9, inside the 8 to 11 range that
 * MomentLoader.requestData sends to the nearby API.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class NearbyMomentLoader500 extends NearbyMomentLoader {

    private NearbyMomentLoader500() {
    }

    public static NearbyMomentLoader500 getInstance() {
        return NearbyLoader500Holder.instance;
    }

    @Override
    protected void fillNearbyParams(NearbyLoadParams params) {
        params.minDistance = 100;
        params.maxDistance = 500;
    }

    @Override
    public int getLoaderId() {
        return 9;
    }

    @Override
    public String getTransactionKey() {
        return MasterManager.getMasterId() + "_" + "NearbyMomentLoader500";
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class NearbyLoader500Holder {
        private static final NearbyMomentLoader500 instance = new NearbyMomentLoader500();
    }
}
