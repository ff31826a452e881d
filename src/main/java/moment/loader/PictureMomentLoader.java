/*
 * Loads moments of type 2 from getPublicMomentList into a single list. A refresh clears the list
 * first and a load-more appends, paging from the commit time of the last moment. A failed load
 * leaves the list unchanged.
 */
package moment.loader;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

//图片
public class PictureMomentLoader extends MomentLoader {

    private static volatile PictureMomentLoader instance = null;
    public static final String PICTURE_MOMENT_KEY = MasterManager.getMasterId() + "_getPictureMomentList";

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully constructed instance.
     */
    public static PictureMomentLoader getInstance() {
        if (instance == null) {
            synchronized (PictureMomentLoader.class) {
                if (instance == null) {
                    instance = new PictureMomentLoader();
                }
            }
        }
        return instance;
    }

    private List<MomentInfo> moments;

    /**
     * The constructor is public, so an instance created directly keeps its own list, separate from
     * the one getInstance returns.
     */
    public PictureMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
        params.type = 2;
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        MomentApi.getPublicMomentList(params.lastMomentId, params.type, params.offset, params.extra,
                completeCallback);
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
        // Identifies this feed in the message doLoad broadcasts when a load ends.
        return 14;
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
        return PICTURE_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }
}
