/*
 * Loads moments from followed users through getConcernedMomentList, paging only by lastMomentId.
 * After the first successful refresh, each later refresh also clears the friend-moment red dot and
 * refreshes badges. The firstLoad flag tracks this, and onReset restores it.
 */
package moment.loader;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import common.prefs.RedDotSettings;
import common.util.BadgeManager;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

public class FriendMomentLoader extends MomentLoader {

    public static final String FRIEND_MOMENT_KEY = MasterManager.getMasterId() + "_getFriendMomentList";

    /**
     * Stays true until the first successful refresh completes, so that initial refresh leaves the
     * red dot untouched.
     */
    private boolean firstLoad = true;
    private List<MomentInfo> moments;

    private FriendMomentLoader() {
        moments = new ArrayList<>();
    }

    public static FriendMomentLoader getInstance() {
        return FriendLoaderHolder.instance;
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList,String extra) {
        if (!isSuccess) {
            AppLogger.e("FriendMomentLoader", "onLoadMomentComplete isSuccess = " + isSuccess);
            return;
        }
        if (isRefresh) {
            moments.clear();
            // Example: after a reset, the first refresh only clears firstLoad; the second refresh
            // turns off the red dot and calls BadgeManager.refreshAll.
            if (!firstLoad) {
                RedDotSettings.setMomentFriend(false);
                BadgeManager.refreshAll();
            }
            firstLoad = false;
        }
        AppLogger.e("FriendMomentLoader", "onLoadMomentComplete momentList size "+momentList.size());
        moments.addAll(momentList);
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        // Type, offset and extra from params are not sent, so fillParams has nothing to set.
        MomentApi.getConcernedMomentList(params.lastMomentId, completeCallback);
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
        return 5;
    }

    @Override
    public String getTransactionKey() {
        return FRIEND_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        firstLoad = true;
        moments.clear();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, guarded by class
     * initialization.
     */
    private static class FriendLoaderHolder {
        private static final FriendMomentLoader instance = new FriendMomentLoader();
    }
}
