/*
 * Nearby feed for distances 0 to 100, with loader id 8, inside the 8 to 11 range that
 * MomentLoader.requestData sends to the nearby API.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

public class NearbyMomentLoader200 extends NearbyMomentLoader {

    private NearbyMomentLoader200() {
    }

    public static NearbyMomentLoader200 getInstance() {
        return NearbyLoader200Holder.instance;
    }

    @Override
    protected void fillNearbyParams(NearbyLoadParams params) {
        params.minDistance = 0;
        params.maxDistance = 100;
    }

    @Override
    public int getLoaderId() {
        return 8;
    }

    @Override
    public String getTransactionKey() {
        return MasterManager.getMasterId() + "_" + "NearbyMomentLoader200";
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class NearbyLoader200Holder {
        private static final NearbyMomentLoader200 instance = new NearbyMomentLoader200();
    }
}
