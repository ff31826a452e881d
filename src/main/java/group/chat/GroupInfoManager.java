/*
 * Caches group info objects in memory by group id, seeded from the database, and combines server
 * requests for them. A request queues its callback under the group id. Only the first pending
 * request for an id sends GroupRequest.getGroupInfo and arms a 15-second timeout.
 * notifyGroupInfoCallbacks, the timeout and removeInfoCallbacks each take every queued callback
 * for the id and cancel its timeout, so each callback is answered at most once. Saved info is
 * merged into the cached object and written to two tables.
 */
package group.chat;

import android.util.SparseArray;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.OMMapSync;
import cn.velmeria.lmkit.utils.TimeoutHelper;

import database.FunctionDb;
import database.group.GroupCacheTable;
import database.group.GroupInfoTable;

import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;

import java.util.List;
import java.util.Vector;

public class GroupInfoManager {
    /**
     * Queued callbacks per group id; remove hands back a Vector of every callback queued under the
     * id, or null when none are queued.
     */
    private static final OMMapSync<Integer, Callback<GroupInfo>> infoCallbacks = new OMMapSync<>();

    /**
     * Cached infos by group id; every access is made under a lock on this array.
     */
    private static final SparseArray<GroupInfo> groupInfos = new SparseArray<>(0);

    /**
     * Created by the first startInfoTimeout call and reused for all later ids.
     */
    private static TimeoutHelper<Integer> requestTimeout = null;

    public static void initGroupInfos() {
        AppLogger.d("========= GroupInfoManager, init: =========");
        List<GroupInfo> groupInfoList = DatabaseManager.getDataTable(FunctionDb.class, GroupInfoTable.class).loadGroupInfos();
        synchronized (groupInfos) {
            for (GroupInfo groupInfo : groupInfoList) {
                // Ids that are already cached are skipped, so an info saved before init is not
                // overwritten by its stored row.
                if (groupInfos.get(groupInfo.getGroupId()) == null) {
                    groupInfos.put(groupInfo.getGroupId(), groupInfo);
                }
            }
        }
    }

    public static void clearGroupInfos() {
        synchronized (groupInfos) {
            groupInfos.clear();
        }
    }

    /**
     * Null is ignored. A new id gets a copy of groupInfo, while an existing one is updated in
     * place with copyFrom, so holders of the cached object see the new values. Both are marked not
     * dirty, then written to GroupCacheTable and GroupInfoTable outside the lock.
     */
    public static void saveGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        GroupInfo info;
        synchronized (groupInfos) {
            info = groupInfos.get(groupInfo.getGroupId());
            if (info == null) {
                info = new GroupInfo(groupInfo);
                info.setDirty(false);
                groupInfos.put(groupInfo.getGroupId(), info);
            } else {
                // A changed avatar token or create time evicts the group's cached avatar.
                if (info.getAvatarToken() != groupInfo.getAvatarToken() || info.getCreateTime() != groupInfo.getCreateTime()) {
                    GroupAvatarLoader.evictAvatarCache(groupInfo.getGroupId());
                }
                info.setDirty(false);
                info.copyFrom(groupInfo);
            }
        }
        DatabaseManager.getDataTable(FunctionDb.class, GroupCacheTable.class).updateGroup(info);
        DatabaseManager.getDataTable(FunctionDb.class, GroupInfoTable.class).saveGroupInfo(info);
    }

    /**
     * With requestFromServer, the callback is queued and answered later by
     * notifyGroupInfoCallbacks or the timeout. Otherwise it is called at once with code 0 and the
     * cached or placeholder info.
     */
    public static void getGroupInfo(final int groupId, final Callback<GroupInfo> callback, boolean requestFromServer) {
        if (requestFromServer) {
            requestGroupInfo(groupId, callback);
        } else {
            GroupInfo groupInfo = getGroupInfoOrDefault(groupId);
            if (callback != null) {
                callback.onCallback(groupId, 0, groupInfo);
            }
        }
    }

    /**
     * An uncached id yields a new dirty placeholder that is not stored, so each such call returns
     * a different object.
     */
    public static GroupInfo getGroupInfoOrDefault(int groupId) {
        GroupInfo orig;
        synchronized (groupInfos) {
            orig = groupInfos.get(groupId);
            if (orig == null) {
                orig = new GroupInfo();
                orig.setGroupId(groupId);
                orig.setDirty(true);
            }
        }
        return orig;
    }

    /**
     * Looks up the entry keyed by the master user's id.
     */
    public static GroupInfo getMasterGroupInfo() {
        return getGroupInfoOrDefault(MasterManager.getMasterId());
    }

    public static void setGroupInfoField(int groupId, String nickName) {
        getGroupInfoOrDefault(groupId).setNickName(nickName);
    }

    /**
     * Unlike getGroupInfoOrDefault, this stores a dirty placeholder for an uncached id before
     * setting the flag.
     */
    public static void setGroupInfoFlag(boolean isCreate, int groupId) {
        synchronized (groupInfos) {
            GroupInfo groupInfo = groupInfos.get(groupId);
            if (groupInfo == null) {
                groupInfo = new GroupInfo();
                groupInfo.setGroupId(groupId);
                groupInfo.setDirty(true);
                groupInfos.put(groupId, groupInfo);
            }
            groupInfo.setCreate(isCreate);
        }
    }

    /**
     * First removes the queued callbacks and cancels the timeout. It then answers each with code 0
     * and the cached info, which is null if nothing is cached for the id.
     */
    public static void notifyGroupInfoCallbacks(int groupId) {
        Vector<Callback<GroupInfo>> callbacks = takeInfoCallbacks(groupId);
        if (callbacks != null) {
            GroupInfo groupInfo;
            synchronized (groupInfos) {
                groupInfo = groupInfos.get(groupId);
            }
            for (Callback<GroupInfo> callback : callbacks) {
                if (callback != null) {
                    callback.onCallback(groupId, 0, groupInfo);
                }
            }
        }
    }

    /**
     * Drops the queued callbacks without calling them and cancels the pending timeout.
     */
    public static void removeInfoCallbacks(int groupId) {
        takeInfoCallbacks(groupId);
    }

    private static void startInfoTimeout(int groupId) {
        if (requestTimeout == null) {
            requestTimeout = new TimeoutHelper<>();
            requestTimeout.setCallback(new TimeoutHelper.OnTimeoutCallback() {
                @Override
                public void onTimeout(TimeoutHelper helper, Object arg) {
                    handleTimeout(helper, (Integer) arg);
                }

                public void handleTimeout(TimeoutHelper<Integer> helper, Integer arg) {
                    int groupId = arg;
                    Vector<Callback<GroupInfo>> callbacks = takeInfoCallbacks(groupId);
                    if (callbacks != null) {
                        for (Callback<GroupInfo> callback : callbacks) {
                            if (callback != null) {
                                callback.onTimeout(groupId);
                            }
                        }
                    }
                }
            });
        }
        // Arms a 15-second timeout for the id; when it expires, the queued callbacks are taken and
        // each gets onTimeout.
        requestTimeout.request(groupId, 15000);
    }

    /**
     * While no request is pending for the id, the first call sends GroupRequest.getGroupInfo and
     * arms a timeout; later calls only queue their callback. Returns true when a request was
     * already pending. A null callback sends the request but queues nothing, so the next call
     * sends again.
     */
    private static boolean requestGroupInfo(int groupId, Callback<GroupInfo> callback) {
        synchronized (infoCallbacks) {
            boolean isExisted = false;
            if (infoCallbacks.containsKey(groupId)) {
                isExisted = true;
            } else {
                GroupRequest.getGroupInfo(groupId);
                startInfoTimeout(groupId);
            }
            if (callback != null) {
                infoCallbacks.put(groupId, callback);
            }
            return isExisted;
        }
    }

    private static Vector<Callback<GroupInfo>> takeInfoCallbacks(int groupId) {
        synchronized (infoCallbacks) {
            if (infoCallbacks.containsKey(groupId)) {
                // A key exists only after startInfoTimeout has run, so requestTimeout is set
                // whenever this cancel is reached.
                requestTimeout.cancel(groupId);
            }
            return infoCallbacks.remove(groupId);
        }
    }
}
