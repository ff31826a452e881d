/*
 * Loads recommended moments. fillParams sets type 7, and because loader id 7 is outside the nearby
 * range, the inherited requestData calls getRecommendMomentList. A refresh replaces the list, a
 * load-more appends, and a failed load leaves it unchanged.
 */
package moment.loader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

public class RecommendMomentLoader extends MomentLoader {

    public static final String RECOMMEND_MOMENT_KEY = MasterManager.getMasterId() + "_getRecommendMomentList";
    private static volatile RecommendMomentLoader instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully constructed instance.
     */
    public static RecommendMomentLoader getInstance() {
        if (instance == null) {
            synchronized (RecommendMomentLoader.class) {
                if (instance == null) {
                    instance = new RecommendMomentLoader();
                }
            }
        }
        return instance;
    }

    private List<MomentInfo> moments;

    private RecommendMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
        params.type = 7;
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
        return 7;
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String extra) {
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
        return RECOMMEND_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }
}
