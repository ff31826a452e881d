/*
 * Keeps two kinds of shared state: the medal nodes loaded from the local database, and per-type
 * reward records stored in a SparseArray. From these it builds views for display. Nodes link
 * forward by the id in getTotal and backward by the id in getProgress, and most queries walk those
 * links with findNodeById. syncFromServer saves fresh config to the database, reloads the nodes
 * and posts a message, while records are supplied by setRecords. Reward types 2 and 3 count as
 * earned in hasRecordOfType; the top and completed lists use type 2 only, and type 1 is what
 * removeUnfinishedRecords strips.
 */
package task.manager;

import android.util.SparseArray;

import api.cpp.request.TaskRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.TaskApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DataUtils;

import database.DbConfig;
import database.config.MedalInfoTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import task.data.TaskItem;
import task.data.TaskRewardInfo;

public class TaskRelationHelper {
    /**
     * A type's list is created empty on the first getRecords call or replaced by setRecords; the
     * sorting queries reorder these stored lists in place.
     */
    private static SparseArray<List<TaskRewardInfo>> recordsByType = new SparseArray<>();
    /**
     * Final, so it keeps serving as the lock object; loadNodesFromDb swaps its contents under that
     * lock.
     */
    private static final List<TaskItem> taskNodes = new ArrayList<>();

    public static void refresh() {
        loadNodesFromDb();
    }

    public static void syncFromServer() {
        // The record-list request is sent here but not awaited; only the config request below has
        // its completion handled in this method.
        TaskRequest.queryMedalList(0, MasterManager.getMasterId());
        TaskApi.fetchMedalConfig(MasterManager.getMasterId(),
                new CompletionCallback<List<TaskItem>>() {
                    @Override
                    public void onCompleted(ApiResult2<List<TaskItem>> result) {
                        // On failure nothing is saved, and the nodes stay as last loaded.
                        if (result.isSuccess()) {
                            DatabaseManager.getDataTable(DbConfig.class, MedalInfoTable.class)
                                    .saveMedals(result.getData());
                            // Reloads from the database after saving, so the in-memory nodes match
                            // what was stored before listeners are notified.
                            loadNodesFromDb();
                            MessageProxy.sendEmptyMessage(40140033);
                        }
                    }
                });
    }

    public static void loadNodesFromDb() {
        List<TaskItem> medals = DatabaseManager.getDataTable(DbConfig.class, MedalInfoTable.class)
                .loadMedals();
        synchronized (taskNodes) {
            taskNodes.clear();
            taskNodes.addAll(medals);
        }
    }

    public static List<List<TaskItem>> getGroupedNodes(int type) {
        return groupNodes(buildChainNodes(type));
    }

    private static List<List<TaskItem>> groupNodes(List<TaskItem> items) {
        SparseArray<List<TaskItem>> grouped = new SparseArray<>();
        for (TaskItem item : items) {
            // Nodes are grouped by getCount, and each distinct count gets its own list.
            List<TaskItem> group = grouped.get(item.getCount());
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(item.getCount(), group);
            }
            group.add(item);
        }
        for (int i = 0; i < grouped.size(); i++) {
            Collections.sort(grouped.valueAt(i), new Comparator<TaskItem>() {
                @Override
                public int compare(TaskItem o1, TaskItem o2) {
                    // Sorts by sort weight ascending, then by task id; for example, equal weights
                    // with ids 7 and 5 order as 5, 7.
                    if (o1.getSortWeight() == o2.getSortWeight()) {
                        return o1.getTaskId() - o2.getTaskId();
                    }
                    return o1.getSortWeight() - o2.getSortWeight();
                }
            });
        }
        return DataUtils.valueListAtSparseArray(grouped);
    }

    private static List<TaskItem> buildChainNodes(int type) {
        List<TaskItem> result = new ArrayList<>();
        for (TaskItem item : taskNodes) {
            // Nodes with maxCount 0 are kept as they are, maxCount 1 starts a chain walk, and any
            // other value leaves the node out.
            if (item.getMaxCount() == 0) {
                result.add(item);
            } else if (item.getMaxCount() == 1) {
                // Chained node: add the first earned node and the one after it, else the start node
                boolean found = false;
                TaskItem current = item;
                while (current != null) {
                    // The walk follows getTotal links from this node. For a chain A→B→C where only
                    // B has a record, A misses, so B and then C are added.
                    if (hasRecordOfType(type, current.getTaskId())) {
                        result.add(current);
                        TaskItem parent = findNodeById(current.getTotal());
                        if (parent != null) {
                            result.add(parent);
                        }
                        found = true;
                        break;
                    }
                    current = findNodeById(current.getTotal());
                }
                // When no node along the chain has a record, the node the walk started from is
                // used.
                if (!found) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static boolean hasRecordOfType(int type, int taskId) {
        for (TaskRewardInfo record : getRecords(type)) {
            // Only reward types 2 and 3 count as a match; type 1 records are ignored.
            if (record.getRewardId() == taskId &&
                    (record.getRewardType() == 2 || record.getRewardType() == 3)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTypeInAncestors(int type, int taskId) {
        // Starting at taskId's node, this follows getTotal links and returns true at the first
        // node that has a record. It returns false if no node does, or if taskId has no node.
        TaskItem current = findNodeById(taskId);
        while (current != null) {
            if (hasRecordOfType(type, current.getTaskId())) {
                return true;
            }
            current = findNodeById(current.getTotal());
        }
        return false;
    }

    public static TaskItem findNodeById(int taskId) {
        // A linear scan that returns the first node with this id, or null when none is loaded.
        for (TaskItem item : taskNodes) {
            if (item.getTaskId() == taskId) {
                return item;
            }
        }
        return null;
    }

    public static List<TaskRewardInfo> getRecords(int type) {
        List<TaskRewardInfo> list = recordsByType.get(type);
        if (list == null) {
            // The empty list is stored rather than just returned, so later sorting or setRecords
            // calls work on the map's own list.
            list = new ArrayList<>();
            recordsByType.put(type, list);
        }
        return list;
    }

    public static int removeUnfinishedRecords(int type) {
        List<TaskRewardInfo> list = recordsByType.get(type);
        if (list != null) {
            // Removes type 1 records from the stored list in place and returns how many are left;
            // a type with no list returns 0 and creates none.
            for (Iterator<TaskRewardInfo> it = list.iterator(); it.hasNext(); ) {
                TaskRewardInfo record = it.next();
                if (record.getRewardType() == 1) {
                    it.remove();
                }
            }
            return list.size();
        }
        return 0;
    }

    public static List<TaskItem> getTopNodes(int type) {
        List<TaskItem> result = new ArrayList<>();
        List<TaskRewardInfo> records = getRecords(type);
        // The stored list is sorted in place by total descending, ties broken by reward id
        // descending. For example, (total, id) pairs (5,3), (9,4), (9,8) become (9,8), (9,4),
        // (5,3).
        Collections.sort(records, new Comparator<TaskRewardInfo>() {
            @Override
            public int compare(TaskRewardInfo o1, TaskRewardInfo o2) {
                if (o1.getTotal() == o2.getTotal()) {
                    return o2.getRewardId() - o1.getRewardId();
                }
                return o2.getTotal() - o1.getTotal();
            }
        });
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getRewardType() == 2) {
                // A type 2 record whose id has no loaded node adds null to the result.
                result.add(findNodeById(records.get(i).getRewardId()));
                // Stops after three nodes, so the result holds at most three.
                if (result.size() == 3) {
                    break;
                }
            }
        }
        return result;
    }

    public static List<TaskRewardInfo> getFilteredRecords(int type) {
        List<TaskRewardInfo> records = getRecords(type);
        // Builds a new list, so the stored records keep their order. The result is sorted by total
        // ascending, then by reward id ascending.
        List<TaskRewardInfo> result = new ArrayList<>();
        for (TaskRewardInfo record : records) {
            if (record.getRewardType() == 1 || record.getRewardType() == 3) {
                result.add(record);
            }
        }
        Collections.sort(result, new Comparator<TaskRewardInfo>() {
            @Override
            public int compare(TaskRewardInfo o1, TaskRewardInfo o2) {
                if (o1.getTotal() == o2.getTotal()) {
                    return o1.getRewardId() - o2.getRewardId();
                }
                return o1.getTotal() - o2.getTotal();
            }
        });
        return result;
    }

    public static List<TaskItem> getTopFourNodes(int type) {
        List<TaskItem> result = new ArrayList<>();
        List<TaskRewardInfo> records = getRecords(type);
        Collections.sort(records, new Comparator<TaskRewardInfo>() {
            @Override
            public int compare(TaskRewardInfo o1, TaskRewardInfo o2) {
                if (o1.getTotal() == o2.getTotal()) {
                    return o2.getRewardId() - o1.getRewardId();
                }
                return o2.getTotal() - o1.getTotal();
            }
        });
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getRewardType() == 2) {
                result.add(findNodeById(records.get(i).getRewardId()));
                // Same as getTopNodes, but the result is capped at four nodes.
                if (result.size() == 4) {
                    break;
                }
            }
        }
        return result;
    }

    public static List<TaskItem> getCompletedNodes(int type) {
        List<TaskItem> result = new ArrayList<>();
        List<TaskRewardInfo> records = getRecords(type);
        Collections.sort(records, new Comparator<TaskRewardInfo>() {
            @Override
            public int compare(TaskRewardInfo o1, TaskRewardInfo o2) {
                if (o1.getTotal() == o2.getTotal()) {
                    return o2.getRewardId() - o1.getRewardId();
                }
                return o2.getTotal() - o1.getTotal();
            }
        });
        for (int i = 0; i < records.size(); i++) {
            // Every type 2 record is included, with no cap, in total-descending order.
            if (records.get(i).getRewardType() == 2) {
                result.add(findNodeById(records.get(i).getRewardId()));
            }
        }
        return result;
    }

    public static List<TaskItem> getNonZeroNodes(int type) {
        List<TaskItem> result = new ArrayList<>();
        List<TaskRewardInfo> records = getRecords(type);
        Collections.sort(records, new Comparator<TaskRewardInfo>() {
            @Override
            public int compare(TaskRewardInfo o1, TaskRewardInfo o2) {
                // Sorts the stored list by value ascending; records with value 0 are skipped below
                // whatever their reward type.
                return o1.getValue() - o2.getValue();
            }
        });
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getValue() != 0) {
                result.add(findNodeById(records.get(i).getRewardId()));
            }
        }
        return result;
    }

    public static List<TaskItem> getAncestorChain(TaskItem node) {
        List<TaskItem> result = new ArrayList<>();
        TaskItem current = node;
        // Walk back to the chain's root, then collect the chain forward
        while (current != null && current.getProgress() != 0) {
            current = findNodeById(current.getProgress());
        }
        // Collects the chain from the root forward along getTotal links until an id has no node,
        // so the example above yields A, B, C.
        while (current != null) {
            result.add(current);
            current = findNodeById(current.getTotal());
        }
        return result;
    }

    public static void setRecords(int type, List<TaskRewardInfo> records) {
        // Stores the caller's list itself, so later getRecords calls return it and the sorting
        // queries reorder it.
        recordsByType.put(type, records);
    }
}
