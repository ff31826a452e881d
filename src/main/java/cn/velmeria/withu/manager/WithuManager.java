/*
 * Keeps a static list of accompany entries that replies merge into, opens the detail web page for
 * one user, and sends blacklist requests. WithuResponse feeds setWithuForwardList after successful
 * list replies, and init empties the list. Entries therefore build up across replies until init
 * runs.
 */
package cn.velmeria.withu.manager;

import android.content.Context;
import android.net.Uri;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.withu.model.WithuInfo;

import common.ApiUrls;
import common.ui.BaseActivity;
import common.ui.HybridUI;
import common.ui.UserViewHelper;
import common.util.UserDataSync;

import java.util.ArrayList;
import java.util.List;

public class WithuManager {
    private static List<WithuInfo> sWithuForwardList = new ArrayList<>();

    public static void init() {
        sWithuForwardList.clear();
    }

    /**
     * When offline, a toast is shown and nothing opens. That path casts the context to
     * BaseActivity, so callers must pass one.
     */
    public static void showWithuDetail(Context context, int withuId) {
        if (!NetworkHelper.isConnected(context)) {
            ((BaseActivity) context).showToast(R.string.common_network_unavailable);
            return;
        } else {
            // The remark sent to the page is the display name UserViewHelper derives from the
            // user's card, and the master id and session id travel in the same query.
            String remarkname = UserViewHelper.getDisplayName(withuId, UserDataSync.requestCard(withuId, null));
            // The display name is URL encoded before it is concatenated into the query string.
            HybridUI.openUrl(context, ApiUrls.getClientUrl() + "/accompany/detail?uid=" + MasterManager.getMasterId() + "&puid=" + withuId + "&remark=" + Uri.encode(remarkname) + "&ctype=1&sid=" + MasterManager.getSessionId());
        }

    }

    /**
     * Sends one setAccompanyBlackList request with op type 0 for each id. An empty list sends
     * none, and a null list throws.
     */
    public static void setBlackList(List<Integer> blacklist) {
        if (!blacklist.isEmpty()) {
            for (Integer userId : blacklist) {
                WithuRequest.setAccompanyBlackList(userId, 0);
            }
        }
    }

    /**
     * Drops only the first entry with the matching user id from the stored list.
     */
    public static void addToBlackList(int userId) {
        for (int i = 0; i < sWithuForwardList.size(); i++) {
            if (sWithuForwardList.get(i).getUserId() == userId) {
                sWithuForwardList.remove(i);
                break;
            }
        }
    }

    public static List<WithuInfo> getWithuForwardList() {
        return sWithuForwardList;
    }

    /**
     * When entries already exist, each incoming entry is combined into the stored entry with the
     * same user id. If the scan reaches the last index without a match, the entry is appended
     * instead. For example, stored [A, B] and incoming [B', C] give [A, B combined with B', C].
     */
    public static void setWithuForwardList(List<WithuInfo> withuForwardList) {
        if (sWithuForwardList != null && sWithuForwardList.size() > 0) {
            for (WithuInfo forwardData : withuForwardList) {
                for (int i = 0; i < sWithuForwardList.size(); i++) {
                    WithuInfo data = sWithuForwardList.get(i);
                    if (forwardData.getUserId() == data.getUserId()) {
                        data.combine(forwardData);
                        break;
                    }
                    if (i == sWithuForwardList.size() - 1) {
                        sWithuForwardList.add(forwardData);
                    }
                }
            }
        } else {
            // An empty or null stored list is replaced by the caller's list object itself, so
            // later changes to either list show up in both.
            sWithuForwardList = withuForwardList;
        }
    }
}
