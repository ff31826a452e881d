/*
 * Builds and holds a static, display-ready list of task entries by combining a configured
 * task-group table with per-task status records from two sources: a server list and a locally
 * computed list. Updating either source merges both and calls rebuildTaskItems, which orders
 * groups through orderedTaskTypes, filters tasks by version and feature, and matches each task
 * against the status records. It then recomputes the group-start and special indexes, sets the
 * badge flag, requests special task data and posts a message. Apprentice status (id 21, type 111)
 * is derived here from rookie records and fed in as the local task list, together with a progress
 * counter.
 */
package task.manager;

import android.app.Activity;

import api.cpp.request.TaskRequest;
import api.request.ApiResult2;
import api.request.TaskApi;

import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DateUtil;

import common.access.FeatureGate;
import common.model2.TaskDetail;
import common.model2.TaskGroup;
import common.config.UiTaskParser;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.BadgeManager;
import common.util.OperationGuard;
import common.util.UserCardManager;
import common.util.VersionManager;

import friend.FriendHomeUI;

import home.support.ImageSaver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import task.data.PopState;
import task.data.RookieInfo;
import task.data.TaskContentInfo;
import task.data.TaskProgress2;
import task.data.TaskStatusInfo;

/**
 * 任务列表
 */
public class TaskListManager {
    /**
     * Shared display list. Readers get copies under its own lock, and a rebuild replaces its
     * contents only when it produces at least one item, so an empty rebuild keeps the previous
     * entries.
     */
    private static List<TaskContentInfo> taskItems = new ArrayList<>();  // 任务列表
    /**
     * Type-2 tasks taken from the config table and sent with the special task query. Guarded by
     * its own monitor.
     */
    private static final List<TaskDetail> specialTasks = new ArrayList<>();
    private static List<Integer> recentIds = new ArrayList<>();
    /**
     * Replaced wholesale by updateServerTasks and merged with the local list before every rebuild.
     */
    private static List<TaskStatusInfo> serverTasks = new ArrayList<>(); // 服务器返回的任务
    /**
     * Replaced by updateLocalTasks, which refreshTaskRewards calls with a single synthetic
     * apprentice record.
     */
    private static List<TaskStatusInfo> localTasks = new ArrayList<>(); // 本地生成的数据
    /**
     * Rookie records stored by setTaskStates together with stateType, both written under this
     * list's lock.
     */
    private static final List<RookieInfo> taskStates = new ArrayList<>();
    /**
     * Holds the user id of each RookieInfo passed to setCompletedTaskIds.
     */
    private static List<Integer> completedTaskIds = new ArrayList<>();
    /**
     * Positions in taskItems whose status has type 2, id 4 and status 3. Recomputed on every
     * rebuild.
     */
    private static List<Integer> specialIndexes = new ArrayList<>();
    /**
     * Holds the index where each run of consecutive items with the same group id begins; for
     * example, groups A, A, B, A give 0, 2, 3.
     */
    private static List<Integer> groupStartIndexes = new ArrayList<>();  // 组分割线索引
    /**
     * Progress counters that are attached to matching items as special info. Filled by
     * refreshTaskRewards and reapplied after every rebuild, because rebuilt items are new objects.
     */
    private static List<TaskProgress2> taskCounters = new ArrayList<>();
    /**
     * Scratch value for the group-start scan. It is reset to -1 before each scan, so the first
     * item starts a group unless its group id is -1.
     */
    private static int lastGroupId = -1;
    /**
     * Set during a rebuild when any matched status equals 2, or when a default-branch task sees a
     * pending count above zero. Drives the badge.
     */
    private static boolean hasBonus = false;
    /**
     * The type last passed to setTaskStates. A value of 1 counts as active.
     */
    private static int stateType = 0;
    /**
     * Group ids in display order. buildTaskList emits groups in this order and drops configured
     * groups whose id is not listed.
     */
    public static int[] orderedTaskTypes = new int[]{1, 111, 7, 5, 2, 6, 3, 4};

    /**
     * Returns a snapshot, so callers can iterate while a rebuild replaces the contents.
     */
    public static List<TaskContentInfo> getTaskItems() {
        synchronized (taskItems) {
            return new ArrayList<>(taskItems);
        }
    }

    // 更新服务器端任务
    public static void updateServerTasks(List<TaskStatusInfo> detailList) {
        serverTasks.clear();
        serverTasks.addAll(detailList);

        // Server entries come first in the merged list. matchTaskReward takes the first record
        // with the same id and type, so a server record shadows a local one with the same key.
        List<TaskStatusInfo> merged = new ArrayList<>(serverTasks);
        synchronized (localTasks) {
            merged.addAll(localTasks);
        }

        rebuildTaskItems(merged);
    }

    public static void updateLocalTasks(List<TaskStatusInfo> detailList) {
        localTasks.clear();
        localTasks.addAll(detailList);

        // The merge runs the other way here: the combined list holds the local entries followed
        // by every server entry, and that combined list is what the rebuild matches against.
        List<TaskStatusInfo> merged = new ArrayList<>(localTasks);
        synchronized (serverTasks) {
            merged.addAll(serverTasks);
        }

        // Because local entries lead here, a local record shadows a server record with the same id
        // and type during this rebuild.
        rebuildTaskItems(merged);
    }

    /**
     * Walks the items in order and returns at most three of them. It skips items with no status or
     * status 3, the excluded id/type pair, status-0 or status-1 items whose counter progress has
     * reached its target, and type-3 tasks.
     */
    public static List<TaskContentInfo> getVisibleTasks(int excludeTaskId, int excludeType) {
        synchronized (taskItems) {
            List<TaskContentInfo> filteredItems = new ArrayList<>();
            for (TaskContentInfo content : taskItems) {
                // Items built without a status record, which are the default-branch tasks of the
                // rebuild, never appear here.
                if (content.getTaskStatusInfo() == null || content.getTaskStatusInfo().getStatus() == 3) {
                    continue;
                } else if (content.getTaskStatusInfo().getTaskId() == excludeTaskId && content.getTaskStatusInfo().getTaskType() == excludeType) { // 指定任务排除
                    // pass
                } else {
                    // 进度已满的任务不显示
                    if (content.getTaskStatusInfo().getStatus() == 0 || content.getTaskStatusInfo().getStatus() == 1) {
                        // For example, a status-1 item with counter progress 3 and target 3 is
                        // skipped, while progress 2 of 3 is kept.
                        if (content.getTaskSpecialInfo() != null && content.getTaskSpecialInfo().getProgress() == content.getTaskSpecialInfo().getTarget()) {
                            continue;
                        }
                    }
                    if (content.getTaskDetail().getType() == 3) {
                        continue;
                    }
                    filteredItems.add(content);
                }
                // The cap is checked after every visited item, so the scan stops as soon as three
                // items have been collected.
                if (filteredItems.size() >= 3) {
                    break;
                }
            }
            return filteredItems;
        }
    }

    /**
     * Linear search by config id and type. Returns the first match, or null when none exists.
     */
    public static TaskContentInfo findTaskItem(int taskId, int taskType) {
        synchronized (taskItems) {
            for (TaskContentInfo content : taskItems) {
                if (content.getTaskDetail().getId() == taskId && content.getTaskDetail().getType() == taskType) {
                    return content;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first group whose id equals the given type, or null.
     */
    private static TaskGroup findTaskByType(int type, List<TaskGroup> source) {
        for (TaskGroup info : source) {
            if (info.getId() == type) {
                return info;
            }
        }
        return null;
    }

    // 任务排序
    private static List<TaskGroup> buildTaskList(List<TaskGroup> source) {
        // Configured groups whose id is not in orderedTaskTypes are left out of the result.
        List<TaskGroup> taskInfos = new ArrayList<>();
        for (int i = 0; i < orderedTaskTypes.length; i++) {
            TaskGroup info = findTaskByType(orderedTaskTypes[i], source);
            // When the config table lacks group 111, one is created with the localized title, so
            // the apprentice group and its entry are present in every ordered list.
            if (orderedTaskTypes[i] == 111 && info == null) {
                info = new TaskGroup(111, AppUtils.getContext().getString(R.string.invitation_master_task));
            }
            if (info != null) {
                if (info.getId() == 111) {
                    // insertApprenticeEntry changes the group's own task list in place. This check
                    // keeps a group that already holds an id-21 task from gaining a second one.
                    if (!hasApprenticeEntry(info.getTasks())) {
                        insertApprenticeEntry(info);
                    }
                }
                taskInfos.add(info);
            }
        }
        return taskInfos;
    }

    /**
     * 插入徒弟
     */
    private static void insertApprenticeEntry(TaskGroup info) {
        TaskDetail taskDetail = new TaskDetail(21, 111);
        taskDetail.setName(AppUtils.getContext().getString(R.string.invitation_apprentice));
        taskDetail.setOrder(0);
        String apprenticeDesc;
        // Gender type 1 picks the female tip text, and any other value picks the male text.
        if (UserCardManager.getMasterCard().getGenderType() == 1) {
            apprenticeDesc = AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_female);
        } else {
            apprenticeDesc = AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_male);
        }
        // The gender tip string is substituted into the apprentice description format and stored
        // as the coins text.
        taskDetail.setCoins(String.format(AppUtils.getContext().getString(R.string.invitation_apprentice_desc), apprenticeDesc));
        taskDetail.setMinVer(30000);
        taskDetail.setMaxVer(0);
        // Links the task back to its group, because rebuildTaskItems reads getGroup().getId() to
        // place group dividers.
        taskDetail.setGroup(info);
        info.getTasks().add(0, taskDetail);
    }

    /**
     * The parameter shadows the field, which is why the field is qualified. Null input leaves the
     * list empty.
     */
    public static void setCompletedTaskIds(List<RookieInfo> completedTaskIds) {
        TaskListManager.completedTaskIds.clear();
        if (completedTaskIds != null) {
            for (RookieInfo completedTaskId : completedTaskIds) {
                TaskListManager.completedTaskIds.add(completedTaskId.getUserId());
            }
        }
    }

    public static boolean isTaskCompleted(int taskId) {
        return completedTaskIds.contains(taskId);
    }

    // 刷新带徒交友任务奖励
    public static void refreshTaskRewards(List<RookieInfo> taskStates) {
        // Builds one synthetic status for task 21/111 and passes it to updateLocalTasks as the
        // whole local list. A null list gives status 1 with time 0 and no counter. Three or more
        // records with step above 254 give status 3 and no counter. Otherwise the status is 4 when
        // any other record exists and 1 when none does, with a counter of completed out of 3. For
        // example, steps 255, 10 and 300 give 2 completed, status 4 and a 2/3 counter.
        TaskStatusInfo taskStatusInfo = new TaskStatusInfo(21, 111);
        taskCounters.clear();
        if (taskStates == null) {
            taskStatusInfo.setTime(0);
            taskStatusInfo.setStatus(1);
        } else {
            int completedSum = 0;
            long minLeftDuration = 0;
            for (int i = 0; i < taskStates.size(); i++) {
                int step = taskStates.get(i).getStep();
                if (step > 254) {
                    ++completedSum;
                } else if (step > 0) {
                    // Holds the left duration of the last record, in list order, whose step lies
                    // between 1 and 254.
                    minLeftDuration = taskStates.get(i).getLeftDuration();
                }
            }
            if (completedSum >= 3) {
                taskStatusInfo.setTime(0);
                taskStatusInfo.setStatus(3);
            } else {
                taskStatusInfo.setTime((int) minLeftDuration);
                if (taskStates.size() - completedSum >= 1) {
                    taskStatusInfo.setStatus(4);
                } else {
                    taskStatusInfo.setStatus(1);
                }
                if (taskStates.size() > 0) {
                    // 按照创建时间排序
                    Collections.sort(taskStates, (lhs, rhs) -> compareByCreateTime(lhs, rhs));
                    int lastTaskStep = taskStates.get(taskStates.size() - 1).getStep();
                    int lastTaskUserId = taskStates.get(taskStates.size() - 1).getUserId();
                    // Only a master with gender type 2 can get status 5, and only when the newest
                    // record has a step from 2 to 254. Status 5 also carries that record's user
                    // id.
                    if (UserCardManager.getMasterCard().getGenderType() == 2) {
                        if (lastTaskStep > 1 && lastTaskStep <= 254) {
                            taskStatusInfo.setStatus(5);
                            taskStatusInfo.setUserId(lastTaskUserId);
                        }
                    }
                }
                // The counter is added before updateLocalTasks runs, so the rebuild it triggers
                // already attaches the counter to the apprentice item.
                TaskProgress2 taskProgress = new TaskProgress2(21, 111, completedSum, 3);
                taskCounters.add(taskProgress);
            }
        }
        List<TaskStatusInfo> taskStatusInfoList = new ArrayList<>();
        taskStatusInfoList.add(taskStatusInfo);
        TaskListManager.updateLocalTasks(taskStatusInfoList);
        if (taskCounters.size() > 0) {
            applyTaskCounters(taskCounters);
        }
    }

    /**
     * Orders records by ascending start time. Long.compare avoids the overflow that subtracting
     * longs could cause.
     */
    private static int compareByCreateTime(RookieInfo lhs, RookieInfo rhs) {
        long o1 = lhs.getStartTime();
        long o2 = rhs.getStartTime();
        return Long.compare(o1, o2);
    }

    /**
     * Matches on id 21 alone, whatever the task's type.
     */
    private static boolean hasApprenticeEntry(List<TaskDetail> source) {
        for (int i = 0; i < source.size(); i++) {
            if (source.get(i).getId() == 21) {
                return true;  // 已存在
            }
        }
        return false;
    }

    // 重建任务列表
    public static void rebuildTaskItems(List<TaskStatusInfo> detailList) {
        // Each configured task that passes the version check becomes one item unless its type's
        // rule rejects it. Items keep the group order from orderedTaskTypes and the task order
        // within each group.
        List<TaskGroup> source = buildTaskList(ConfigTableManager.getTable(UiTaskParser.class).getGroups());
        List<TaskContentInfo> newItems = new ArrayList<>();
        // The bonus flag is recomputed from scratch during this pass.
        hasBonus = false;
        if (source != null && source.size() > 0) {
            for (TaskGroup group : source) {
                if (group == null)
                    continue;
                List<TaskDetail> tasks = group.getTasks();
                if (tasks != null && tasks.size() > 0) {
                    for (TaskDetail task : tasks) {
                        // 版本过滤
                        boolean validVersion = task.isValidForVersion();
                        if (!validVersion)
                            continue;

                        boolean isValid = true;
                        TaskContentInfo content = new TaskContentInfo();
                        // Types 1, 2 and 111 need a matching status record. Type 3 also needs the
                        // feature to be enabled. Any other type is shown without a status record.
                        switch (task.getType()) {
                            case 1:
                                isValid = matchTaskReward(detailList, task, content);
                                break;
                            case 2:
                                isValid = matchTaskReward(detailList, task, content);
                                break;
                            case 111:
                                isValid = matchTaskReward(detailList, task, content);
                                break;
                            case 3:
                                // 仅在功能开启时显示
                                if (!FeatureGate.getInstance().isDisabled()) {
                                    isValid = matchTaskReward(detailList, task, content);
                                } else {
                                    isValid = false;
                                }
                                break;
                            default:
                                // A default-type task with id 2 appears only while TaskManager
                                // holds tasks. Other default-type tasks always appear and raise
                                // the bonus flag when TaskManager's pending count is above zero.
                                if (task.getId() == 2) {
                                    if (TaskManager.getInstance().getTaskList().size() > 0) {
                                        content.setTaskDetail(task);
                                    } else {
                                        isValid = false;
                                    }
                                } else {
                                    if (TaskManager.getInstance().getPendingCount() > 0) {
                                        hasBonus = true;
                                    }
                                    content.setTaskDetail(task);
                                }
                                break;
                        }
                        if (isValid) {
                            newItems.add(content);
                        }
                    }
                }
            }
        }
        // When nothing was built, the previous items stay, and the indexes below are computed over
        // those earlier items.
        if (!newItems.isEmpty()) {
            synchronized (taskItems) {
                taskItems.clear();
                taskItems.addAll(newItems);
            }
        }
        groupStartIndexes.clear();
        specialIndexes.clear();
        lastGroupId = -1;
        // Reattaches the counters, because the items built above are new objects with no special
        // info.
        applyTaskCounters(taskCounters);
        for (int i = 0; i < taskItems.size(); i++) {
            TaskDetail taskDetail = taskItems.get(i).getTaskDetail();
            TaskStatusInfo statusInfo = taskItems.get(i).getTaskStatusInfo();
            // For example, an item whose status has type 2, id 4 and status 3, kept by
            // matchTaskReward, is recorded here.
            if (statusInfo != null && statusInfo.getTaskType() == 2 && statusInfo.getTaskId() == 4 && statusInfo.getStatus() == 3) {
                specialIndexes.add(i);
            }
            // 分组分割线
            if (lastGroupId != taskDetail.getGroup().getId()) {
                lastGroupId = taskDetail.getGroup().getId();
                groupStartIndexes.add(i);
            }
        }
        // The badge, the special-task request and the message all follow the index updates, so
        // they see the finished list.
        BadgeManager.setFlagAndRefresh(hasBonus);
        requestSpecialTaskList(); // 请求特殊任务
        MessageProxy.sendMessage(40140042, 0, null);
    }

    /**
     * Returns the live list, which each rebuild clears and refills.
     */
    public static List<Integer> getGroupStartIndexes() {
        return groupStartIndexes;
    }

    /**
     * Returns the live list, which each rebuild clears and refills.
     */
    public static List<Integer> getSpecialIndexes() {
        return specialIndexes;
    }

    public static void setHasBonus(boolean hasBonus) {
        TaskListManager.hasBonus = hasBonus;
    }

    /**
     * Uses the first record with the same id and type; it returns false when none exists. Status 2
     * sets the bonus flag even when the item is then rejected. Type 2 with id 5 is kept only for a
     * master with gender type 2. Type 2 with ids 1, 4, 6, 7, 8 or 11 is kept at any status. All
     * others are rejected at status 3; for example, id 9, type 1, status 3 is dropped.
     */
    private static boolean matchTaskReward(List<TaskStatusInfo> detailList, TaskDetail task, TaskContentInfo content) {
        for (TaskStatusInfo info : detailList) {
            if (info.getTaskId() == task.getId() && info.getTaskType() == task.getType()) {
                if (info.getStatus() == 2) {
                    hasBonus = true;
                }
                if (info.getTaskId() == 5 && info.getTaskType() == 2) {
                    UserCard card = UserCardManager.getMasterCard();
                    if (card != null && card.getGenderType() == 2) {
                        content.setTaskDetail(task);
                        content.setTaskStatusInfo(info);
                    } else {
                        return false;
                    }
                } else if ((info.getTaskId() == 4 ||
                        info.getTaskId() == 6 || info.getTaskId() == 7
                        || info.getTaskId() == 8 || info.getTaskId() == 1 || info.getTaskId() == 11) &&
                        info.getTaskType() == 2) {
                    content.setTaskDetail(task);
                    content.setTaskStatusInfo(info);
                } else {
                    if (info.getStatus() == 3) {
                        return false;
                    }
                    content.setTaskDetail(task);
                    content.setTaskStatusInfo(info);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the raw config groups rather than the ordered list, so a group synthesized by
     * buildTaskList is not consulted. An empty result keeps the previous cache.
     */
    private static void refreshSpecialTaskCache() {
        List<TaskGroup> groups = ConfigTableManager.getTable(UiTaskParser.class).getGroups();
        if (groups != null && groups.size() > 0) {
            List<TaskDetail> newSpecialTasks = new ArrayList<>();
            for (TaskGroup group : groups) {
                if (group == null)
                    continue;
                List<TaskDetail> tasks = group.getTasks();
                if (tasks != null && tasks.size() > 0) {
                    for (TaskDetail task : tasks) {
                        if (task.getType() == 2) {
                            newSpecialTasks.add(task);
                        }
                    }
                }
            }
            if (!newSpecialTasks.isEmpty()) {
                synchronized (specialTasks) {
                    specialTasks.clear();
                    specialTasks.addAll(newSpecialTasks);
                }
            }
        }
    }

    public static void requestSpecialTaskList() {
        refreshSpecialTaskCache();
        // Opens a transaction keyed by the query name with a 2000 ms timeout. Its listener
        // callbacks do nothing.
        ClientTransaction transaction = TransactionManager.newTransaction("querySpecialTaskList", null, 2000L,
                new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionTimeout(Object target) {

                    }

                    @Override
                    public void onTransactionCompleted(Object target, Object obj) {

                    }

                    @Override
                    public void onTransactionCreated(Object target, boolean success) {

                    }
                });
        // The query is sent only when the transaction manager reports this key as not repeated. It
        // carries a copy of the cached special tasks.
        if (!transaction.isRepeated()) {
            TaskRequest.querySpecialTaskList(new ArrayList<>(specialTasks));
        }
    }

    // 更新任务奖励列表
    public static void applyTaskCounters(List<TaskProgress2> taskCounters) {
        // Gives each item with a detail the counter that has the same type and id. When several
        // counters match, the last one wins, and items with no match keep their existing special
        // info.
        if (taskCounters != null && taskCounters.size() > 0) {
            if (taskItems != null) {
                for (TaskContentInfo content : taskItems) {
                    TaskDetail taskDetail = content.getTaskDetail();
                    if (taskDetail != null) {
                        for (TaskProgress2 counter : taskCounters) {
                            if (counter.getType() == taskDetail.getType() && counter.getId() == taskDetail.getId() && content != null) {
                                content.setTaskSpecialInfo(counter);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void setRecentIds(List<Integer> ids) {
        recentIds.clear();
        recentIds.addAll(ids);
    }

    public static List<Integer> getRecentIds() {
        // Returns a copy of at most the first nine ids; for example, 12 stored ids yield the first
        // 9.
        return new ArrayList<>(recentIds.subList(0, Math.min(recentIds.size(), 9)));
    }

    public static boolean isTaskStateActive() {
        synchronized (taskStates) {
            // Reads stateType under the same lock that setTaskStates holds while writing it.
            return stateType == 1;
        }
    }

    public static boolean hasBonusOrPending() {
        // True when the local bonus flag is set or TaskManager reports a reward as ready.
        return hasBonus || TaskManager.isRewardReady();
    }

    public static void submitTaskResults() {
        // When a bonus is pending, TaskManager's task type is set to 0 before the user task list
        // is requested.
        if (hasBonus) {
            TaskManager.getInstance().setTaskType(0);
        }
        TaskRequest.queryUserTaskList();
    }

    public static void cancelTaskRequest() {
        // Only issues the rookie list request.
        TaskRequest.getRookieList();
    }

    public static void setTaskStates(int type, List<RookieInfo> states) {
        // Null states are ignored entirely, which leaves the previous type and records in place.
        if (states != null) {
            synchronized (taskStates) {
                stateType = type;
                taskStates.clear();
                taskStates.addAll(states);
            }
        }
    }

    /**
     * Returns a snapshot copied under the lock.
     */
    public static List<RookieInfo> getTaskStates() {
        List<RookieInfo> dest = new ArrayList<>();
        synchronized (taskStates) {
            dest.addAll(taskStates);
        }
        return dest;
    }

    public static void onTaskClicked(int taskId, Activity activity) {
        // Dispatches on the config task id. Id 4 joins a fixed room, 5 runs random single match,
        // 21 requests recommended apprentices, 6 and 7 join random rooms in modes 2 and 3, 10
        // opens the share page, 11 opens a profile, and 8 finishes the activity and posts a
        // message. Any other id does nothing.
        switch (taskId) {
            case 4:
                RoomInfo2 roomInfo = new RoomInfo2(2147000002L);
                JoinRoom joinRoom = new JoinRoom(roomInfo, 35);
                RoomJoinManager.checkAndJoinRoom(activity, joinRoom);
                break;
            case 5:
                // Needs the activity to be a BaseActivity. It stops here when the
                // network-unavailable prompt is shown.
                if (!((BaseActivity) activity).showNetworkUnavailableIfNeed()) {
                    // An ongoing call opens the match screen in mode 3. When match game is
                    // supported, only a toast is shown. An ongoing match opens mode 2. Otherwise
                    // mode 1 starts only when public rooms cannot be entered and checkSingleMatch
                    // returns false.
                    if (SingleMatchManager.isInCall()) {
                        SingleMatchNewUI.start(activity, 3);
                    } else {
                        if (MatchGameManager.isSupported()) {
                            AppUtils.showToast(R.string.common_toast_random_match_not_operate);
                        } else if (SingleMatchManager.isMatching()) {
                            SingleMatchNewUI.start(activity, 2);
                        } else {
                            if (!FeatureGate.getInstance().canEnterPublicRoom()) {
                                if (!ChatRoomManager.checkSingleMatch(activity)) {
                                    SingleMatchNewUI.start(activity, 1);
                                }
                            }
                        }
                    }
                }
                break;
            case 21:
                TaskApi.logOldBeltNewTaskEntry();
                UserCard card = UserCardManager.getMasterCard();
                // Falls back to gender type 1 when there is no master card.
                int genderType = card != null ? card.getGenderType() : 1;
                // Sends the comma-joined user ids of the stored rookie records.
                TaskApi.getRecommendApprenticesWithUserList(joinTaskStateIds(), genderType, he -> handleTaskCardResult(card, he));
                break;
            case 6:
                RoomInfo2 chatInfo = new RoomInfo2(2147000006L);
                RoomJoinManager.joinRandomRoom(activity, 2, 35, 0);
                break;
            case 7:
                RoomInfo2 chatInfo2 = new RoomInfo2(2147000006L);
                RoomJoinManager.joinRandomRoom(activity, 3, 35, 0);
                break;
            case 10:
                TaskApi.loadShareTaskConfig((result -> openTaskBrowser(activity, result)));
                break;
            case 11:
                TaskApi.fetchUserPageLike((result -> openFriendHomeResult(activity, result)));
                break;
            case 8:
                activity.finish();
                MessageProxy.sendEmptyMessage(40140044);
                break;
            default:
                break;
        }
    }

    /**
     * On success with a non-empty list, the first entry's pop type is set as the rookie, along
     * with its card's gender, the master's gender (1 when there is no card) and the minimum
     * version code. Failure or an empty list leads to the tip toast instead.
     */
    private static void handleTaskCardResult(UserCard masterCard, ApiResult2<List<PopState>> hireResult) {
        if (hireResult.isSuccess() && hireResult.getData() != null && hireResult.getData().size() > 0) {
            PopState popState = hireResult.getData().get(0);
            int apprenticeGenderType = UserCardManager.getCard(popState.getPopType()).getGenderType();
            int masterGenderType = masterCard != null ? masterCard.getGenderType() : 1;
            TaskRequest.setRookie(hireResult.getData().get(0).getPopType(), apprenticeGenderType, masterGenderType,
                    VersionManager.getMinVersionCode());
        } else {
            Dispatcher.runOnUiThread(() -> showApprenticeTip(masterCard));
        }
    }

    private static void showApprenticeTip(UserCard masterCard) {
        // The toast needs both an app context and a master card. Without either, nothing is shown.
        if (AppUtils.getContext() != null && masterCard != null) {
            AppUtils.showToast(getApprenticeNoDataTip(masterCard.getGenderType() == 1));
        }
    }

    private static void openTaskBrowser(Activity a, ApiResult2<String> result) {
        // Failure or null data does nothing. Otherwise the URL is tagged through appendFromParam
        // with 6 before the browser opens.
        if (result.isSuccess() && result.getData() != null) {
            String url = result.getData();
            BrowserUI.startBrowser(a, ImageSaver.appendFromParam(url, 6), false,
                    true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), MasterManager.getSessionId(),
                    false, true);
        }
    }

    private static void openFriendHomeResult(Activity a, ApiResult2<Integer> result) {
        // Failure and null data both fall to the error log. A user id of 0 is ignored.
        if (result.isSuccess() && result.getData() != null) {
            int result1 = result.getData();
            if (result1 != 0) {
                FriendHomeUI.start(a, result.getData(), 0, 15, a.getClass().getSimpleName());
            }
        } else {
            AppLogger.e("getCardPraiseUser failed: " + result.getExtra());
        }
    }

    public static String getApprenticeNoDataTip(boolean useFemaleTip) {
        // Hours 1 through 18 use the task_apprentice_no_data_night string, and every other hour
        // uses task_apprentice_no_data. For example, 10 o'clock picks the former and 20 o'clock
        // the latter.
        int curHour = DateUtil.getHour(new Date());
        String sexStr;
        if (useFemaleTip) {
            sexStr = AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_female);
        } else {
            sexStr = AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_male);
        }
        return (curHour >= 1 && curHour < 19) ? AppUtils.getContext().getString(R.string.task_apprentice_no_data_night, sexStr) :
                AppUtils.getContext().getString(R.string.task_apprentice_no_data, sexStr);
    }

    public static String joinTaskStateIds() {
        // Each user id is followed by a comma, so ids 5 and 8 give "5,8,". No records give an
        // empty string.
        StringBuilder builder = new StringBuilder();
        int i = 0;
        List<RookieInfo> tmpTaskStates;
        synchronized (taskStates) {
            tmpTaskStates = new ArrayList<>(taskStates);
        }
        while (i < tmpTaskStates.size()) {
            builder.append(tmpTaskStates.get(i).getUserId()).append(",");
            ++i;
        }
        return builder.toString();
    }

    /**
     * True when any stored record has the given user id and a step of exactly 1.
     */
    public static boolean isTaskStateCompleted(int id) {
        int i = 0;
        List<RookieInfo> tmpTaskStates;
        synchronized (taskStates) {
            tmpTaskStates = new ArrayList<>(taskStates);
        }
        while (i < tmpTaskStates.size()) {
            if (tmpTaskStates.get(i).getUserId() == id &&
                    tmpTaskStates.get(i).getStep() == 1) {
                return true;
            }
            ++i;
        }
        return false;
    }

    public static void resetTaskState() {
        // Afterwards getTaskItems returns an empty list until a rebuild produces items.
        hasBonus = false;
        stateType = 0;
        taskItems.clear();
        specialIndexes.clear();
        groupStartIndexes.clear();
        recentIds.clear();
        synchronized (specialTasks) {
            specialTasks.clear();
        }
        serverTasks.clear();
        localTasks.clear();
        taskStates.clear();
        taskCounters.clear();
    }
}
