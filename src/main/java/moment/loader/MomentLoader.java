/*
 * Shared base for the moment feeds. onLoad builds LoadParams, lets the subclass adjust them in
 * fillParams, then calls requestData, whose callback passes the page to onLoadComplete and then
 * calls finishLoad. Paging continues from the commit time of the last moment in the subclass list,
 * or from a server page key. When a load ends, doLoad or a timeout broadcasts message 40200022
 * with the loader id.
 */
package moment.loader;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.DataLoader;

import java.util.List;

import moment.model.MomentInfo;

public abstract class MomentLoader extends DataLoader {
    
    private static int sequence = 1;

    @Override
    public int getLoaderType() {
        return 0;
    }

    @Override
    public int getReloadInterval() {
        return Integer.MAX_VALUE;// 默认需要手动来加载一次
    }

    @Override
    protected void onLoad(boolean isRefresh) {
        LoadParams params = createParams(isRefresh);
        fillParams(isRefresh, params);
        // onLoadComplete runs before finishLoad, so the list is already updated when the load is
        // reported finished; a null extra becomes an empty string.
        requestData(params, loadApiResult -> {
            onLoadComplete(isRefresh, loadApiResult.isSuccess(), loadApiResult.getData(),
                    loadApiResult.getExtra() != null ? String.valueOf(loadApiResult.getExtra()) : "");
            finishLoad(loadApiResult.isSuccess(), loadApiResult.isComplete());
        });
    }

    protected abstract void fillParams(boolean isRefresh, LoadParams params);

    @Override
    protected void doLoad(boolean isRefresh, boolean isSuccess) {
        AppLogger.e("MomentLoader","load more over send message");
        // Carries the loader id so receivers can tell which feed finished.
        MessageProxy.sendMessage(40200022, getLoaderId(), isRefresh);
    }

    @Override
    protected void onLoadTimeout() {
        super.onLoadTimeout();
        // A timeout is reported as a non-refresh load.
        MessageProxy.sendMessage(40200022, getLoaderId(), false);
    }

    /**
     * 获取列表中的最后一条动态
     */
    public abstract MomentInfo getLatestMoment();

    /**
     * 获取模块贴子列表
     */
    public abstract List<MomentInfo> getMoments();

    protected static class LoadParams {
        String key;
        int sortType;
        int offset;
        int type;
        long lastMomentId;
        String extra;

    }

    /**
     * Defaults shared by all feeds; subclasses change type or extra in fillParams, and
     * NearbyMomentLoader wraps the result.
     */
    protected LoadParams createParams(boolean isRefresh) {
        LoadParams params = new LoadParams();
        params.sortType = -1;
        params.offset = 0;
        params.type = 0;
        // 刷新的时候从头开始，否则从列表最后一条之后继续加载
        params.lastMomentId = isRefresh ? 0 : getLatestMoment() == null ? 0 : getLatestMoment().getCommitTime();
        params.extra = "";
        // Only LatestMomentLoader overrides getPageKey, so other feeds always send an empty key.
        params.key = isRefresh ? "" : getPageKey();
        return params;
    }

    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        int loaderID = getLoaderId();
        AppLogger.e("MomentLoader","MomentLoader:onLoadData->loaderID:"+loaderID);
        // 附近的各个距离段
        if (loaderID >= 8 && loaderID <= 11) {
            // Ids 8 to 11 belong to the NearbyMomentLoader subclasses, whose createParams returns
            // NearbyLoadParams carrying coordinates and a distance band.
            if (params instanceof NearbyMomentLoader.NearbyLoadParams) {
                NearbyMomentLoader.NearbyLoadParams info = (NearbyMomentLoader.NearbyLoadParams) params;
                AppLogger.d("MomentLoader", "onLoadData: info  " + info);
                MomentApi.getNearbyMomentList(params.lastMomentId,
                        info.latitude, info.longitude, info.minDistance, info.maxDistance,
                        completeCallback);
            }
        } else {
            // Used by loaders that keep this requestData, such as the city feed (id 6, type 6 plus
            // city) and the recommend feed (id 7, type 7).
            MomentApi.getRecommendMomentList(params.lastMomentId, params.type, params.offset, params.extra,
                    completeCallback);
        }
    }

    /**
     * List.remove matches by MomentInfo equality and changes only this feed's in-memory list.
     */
    public void removeMoment(MomentInfo momentInfo) {
        getMoments().remove(momentInfo);
    }

    public String getPageKey() {
        return "";
    }

    public abstract void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String extra);
}
