/*
 * Nearby feed for distances 500 to 1000, with loader id 10, inside the 8 to 11 range that
 * MomentLoader.requestData sends to the nearby API.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class NearbyMomentLoader1000 extends NearbyMomentLoader {

    private NearbyMomentLoader1000() {
    }

    public static NearbyMomentLoader1000 getInstance() {
        return NearbyLoader1000Holder.instance;
    }

    @Override
    protected void fillNearbyParams(NearbyLoadParams params) {
        params.minDistance = 500;
        params.maxDistance = 1000;
    }

    @Override
    public int getLoaderId() {
        return 10;
    }

    @Override
    public String getTransactionKey() {
        return MasterManager.getMasterId() + "_" + "NearbyMomentLoader1000";
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class NearbyLoader1000Holder {
        private static final NearbyMomentLoader1000 instance = new NearbyMomentLoader1000();
    }
}
