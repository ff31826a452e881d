/*
 * Holds invite-coin data in a lazily created singleton. setTaskType sends the list request and
 * records the type, and onTasksLoaded stores the reply, either replacing or appending to the list
 * and summing unfetched coin into pendingCount. onTaskProgress then moves coin from pending to
 * completed. Instance state is read and written under the instance lock, while the static flags
 * are set only on the first load.
 */
package task.manager;

import api.cpp.request.TaskRequest;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;
import common.util.BadgeManager;

import java.util.ArrayList;
import java.util.List;

import task.data.CoinStatus;

public class TaskManager {
    private static TaskManager instance;
    /**
     * Computed once, by the first onTasksLoaded call, and never updated afterwards.
     */
    private static boolean rewardReady = false;
    private static boolean firstLoad = true;

    private int taskType;
    private int completedCount;
    private int pendingCount;
    private List<CoinStatus> taskList = new ArrayList<>();

    private TaskManager() {}

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * pendingCount is left unchanged; the next onTasksLoaded with type 0 zeroes it.
     */
    public synchronized void reset() {
        taskType = 0;
        completedCount = 0;
        taskList.clear();
    }

    public void setTaskType(int type) {
        TaskRequest.getInviteList(type);
        // The stored type decides whether the matching onTasksLoaded call replaces the list (type
        // 0) or appends to it.
        this.taskType = type;
    }

    public void onTasksLoaded(int status, int coin, List<CoinStatus> tasks) {
        synchronized (this) {
            int count = 0;
            if (status == 0 && tasks != null) {
                completedCount = coin;
                // With type 0, the list and pending total start over; with any other type, the new
                // tasks and their coin are added to what is already held.
                if (taskType == 0) {
                    pendingCount = 0;
                    taskList.clear();
                }

                for (CoinStatus task : tasks) {
                    // For example, tasks with 5 and 3 unfetched coin raise pendingCount by 8.
                    pendingCount += task.getUnFetchCoin();
                }
                count = tasks.size();
                taskList.addAll(tasks);
            }

            // This runs on the first call even when the status is a failure, so the flags are then
            // computed from whatever pendingCount already holds.
            if (firstLoad) {
                // The XOR is true when exactly one side is true: with pending 8 and the stored
                // setting false, rewardReady becomes true.
                rewardReady = (pendingCount > 0) ^ UserSettings.isDidNotInviteTasks();
                firstLoad = false;
                BadgeManager.setFlagAndRefresh(TaskListManager.hasBonusOrPending());
            }
            // By this point firstLoad is always false, so each call stores false.
            UserSettings.setDidNotInviteTasks(firstLoad);
            MessageProxy.sendMessage(40140026, status, count);
        }
    }

    public void onTaskProgress(int status, int step, int value) {
        synchronized (this) {
            if (status == 0) {
                for (CoinStatus task : taskList) {
                    // Every task whose user id equals step is updated. For example, with value 5
                    // and pendingCount 8, pendingCount becomes 3 and completedCount rises by 5.
                    if (task.getUserId() == step) {
                        task.setUnFetchCoin(0);
                        task.setFetchedCoin(task.getFetchedCoin() + value);
                        completedCount += value;
                        pendingCount -= value;
                    }
                }
            }
            // The message is sent even when the status reports failure, with the unchanged value.
            MessageProxy.sendMessage(40140027, status, value);
        }
    }

    public synchronized List<CoinStatus> getTaskList() {
        // Returns the internal list itself, so callers see later appends and clears.
        return taskList;
    }

    public synchronized int getCompletedCount() {
        return completedCount;
    }

    public synchronized int getPendingCount() {
        return pendingCount;
    }

    public static void sendTaskStatus(int type) {
        TaskRequest.getInviteReward(type);
    }

    public static boolean isRewardReady() {
        return rewardReady;
    }
}
