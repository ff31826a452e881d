/*
 * Base for the nearby feeds, which are split into distance bands. createParams wraps the default
 * params in NearbyLoadParams. fillParams adds the current coordinates and lets each subclass set
 * its band through fillNearbyParams. MomentLoader.requestData then sends everything to
 * getNearbyMomentList, and each subclass singleton keeps its own list.
 */
package moment.loader;

import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationPermissions;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

public abstract class NearbyMomentLoader extends MomentLoader {
    private List<MomentInfo> moments;

    public NearbyMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    public MomentInfo getLatestMoment() {
        return (moments == null || moments.isEmpty()) ? null : moments.get(moments.size() - 1);
    }

    @Override
    public List<MomentInfo> getMoments() {
        return moments;
    }

    @Override
    protected LoadParams createParams(boolean isRefresh) {
        // MomentLoader.requestData only issues the nearby request for NearbyLoadParams, so this
        // wrapping is required.
        return new NearbyLoadParams(super.createParams(isRefresh));
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String extra) {
        if (!isSuccess) {
            // A failed refresh without location access empties the list so results from an earlier
            // position are not shown; other failures keep the list.
            if (isRefresh && !LocationPermissions.isLocationAvailable()) {
                moments.clear();
            }
            return;
        }
        if (isRefresh) {
            moments.clear();
        }
        moments.addAll(momentList);
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
        if (params instanceof NearbyLoadParams) {
            NearbyLoadParams p = (NearbyLoadParams) params;
            LocationInfo info = LocationHelper.getInstance().getLocationInfo();
            // Without location info the coordinates stay at 0.0.
            if (info != null) {
                p.latitude = info.getLatitude();
                p.longitude = info.getLongitude();
            }
            fillNearbyParams(p);
        }
    }

    @Override
    public void onReset() {
        moments.clear();
    }

    protected abstract void fillNearbyParams(NearbyLoadParams nearbyParams);

    protected static class NearbyLoadParams extends LoadParams {
        double latitude;
        double longitude;
        int minDistance;
        int maxDistance;

        public NearbyLoadParams(LoadParams params) {
            // Only lastMomentId is copied, since the nearby request reads nothing else from the
            // base params.
            lastMomentId = params.lastMomentId;
        }
    }
}
