/*
 * Loads moments of type 3 through getLastMomentList into a single list. A refresh clears the list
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

//读取动态
public class RecordMomentLoader extends MomentLoader {

    public static final String RECORD_MOMENT_KEY = MasterManager.getMasterId() + "_getRecordMomentList";
    private static volatile RecordMomentLoader instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully constructed instance.
     */
    public static RecordMomentLoader getInstance() {
        if (instance == null) {
            synchronized (RecordMomentLoader.class) {
                if (instance == null) {
                    instance = new RecordMomentLoader();
                }
            }
        }
        return instance;
    }

    private List<MomentInfo> moments;

    private RecordMomentLoader() {
        moments = new ArrayList<>();
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
        params.type = 3;
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        // Sends lastMomentId, type 3 from fillParams, and offset 0 and empty extra from
        // createParams.
        MomentApi.getLastMomentList(params.lastMomentId, params.type, params.offset, params.extra,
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
        return 4;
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
        return RECORD_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }
}
