/*
 * Loads moments for the user's city. fillParams sets type 6 and the current city from
 * LocationHelper. Because loader id 6 is outside the nearby range, the inherited requestData sends
 * these values to getRecommendMomentList.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

/**
 * 同城
 */
public class CityMomentLoader extends MomentLoader {

    public static final String CITY_MOMENT_KEY = MasterManager.getMasterId() + "_getCityMomentList";
    private static volatile CityMomentLoader instance = null;

    public static CityMomentLoader getInstance() {
        if (instance == null) {
            synchronized (CityMomentLoader.class) {
                if (instance == null) {
                    instance = new CityMomentLoader();
                }
            }
        }
        return instance;
    }

    private List<MomentInfo> moments;

    private CityMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
        params.type = 6;
        // The city is read on every load, so a changed city applies to the next refresh or
        // load-more.
        params.extra = LocationHelper.getInstance().getCity();
    }

    @Override
    public MomentInfo getLatestMoment() {
        return (moments == null || moments.isEmpty()) ? null : moments.get(moments.size() - 1);
    }

    @Override
    public List<MomentInfo> getMoments() {
        // Returns the live list, so callers see later loads and removals.
        return moments;
    }

    @Override
    public int getLoaderId() {
        return 6;
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String extra) {
        // A failed load leaves the list untouched; a refresh replaces it and a load-more appends.
        if (!isSuccess) {
            return;
        }
        if (isRefresh) {
            moments.clear();
        }
        moments.addAll(momentList);
    }

    @Override
    public String getTransactionKey() {
        return CITY_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }
}
