/*
 * Loads latest moments paged by a key returned from the server instead of by the last moment's
 * commit time. onLoadComplete stores that key from the result extra. MomentLoader.createParams
 * then reads it through getPageKey for the next load-more request.
 */
package moment.loader;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

/**
 * 最新动态，按服务端返回的分页键继续加载
 */
public class LatestMomentLoader extends MomentLoader {

    public static final String LATEST_MOMENT_KEY = MasterManager.getMasterId() + "_getMomentLatestList";
    private static volatile LatestMomentLoader instance = null;
    private List<MomentInfo> moments;
    /**
     * Empty until the first successful load; a refresh sends an empty key regardless of this
     * value.
     */
    private String pageKey = "";

    public static LatestMomentLoader getInstance() {
        if (instance == null) {
            synchronized (LatestMomentLoader.class) {
                if (instance == null) {
                    instance = new LatestMomentLoader();
                }
            }
        }
        return instance;
    }

    private LatestMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        // Only params.key and the constant 1 are sent; lastMomentId is not used by this request.
        MomentApi.getLatestMoments(params.key, 1, completeCallback);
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
    public int getLoaderId() {
        return 12;
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String extra) {
        if (!isSuccess) {
            return;
        }
        // Saved on every successful load, refresh or not; a result without extra stores an empty
        // string, because MomentLoader turns a null extra into "".
        pageKey = extra;
        if (isRefresh) {
            moments.clear();
        }
        moments.addAll(momentList);
    }

    @Override
    public String getPageKey() {
        return pageKey;
    }

    @Override
    protected LoadParams createParams(boolean isRefresh) {
        // Returns the base params unchanged, including the page key chosen there.
        LoadParams lp = super.createParams(isRefresh);
        return lp;
    }

    @Override
    public String getTransactionKey() {
        return LATEST_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }
}
