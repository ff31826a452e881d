/*
 * Receives the results of task-related server calls through TaskCallback and turns them into local
 * cache updates, toasts, pop-up queue entries and MessageProxy broadcasts under fixed message ids.
 * Several handlers update TaskListManager or TaskRelationHelper only when the status is 0, then
 * broadcast whatever the status, so UI listeners learn of failures too. Invite list and invite
 * reward results go straight to the TaskManager singleton. Pending TransactionManager transactions
 * are closed under string keys built from the request's task ids.
 */
package task.manager;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.UserViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.data.CoinStatus;
import task.data.LevelUpPop;
import task.data.RookieInfo;
import task.data.TaskDonePop;
import task.data.TaskProgress2;
import task.data.TaskRewardInfo;
import task.data.TaskStatusInfo;

public class TaskEventListenerImpl implements TaskCallback {

    @Override
    public void onGetTaskReward(int result, int taskId,int taskType, int coinNum) {
        // share rewards only show a toast on success
        if (taskType ==4){
            if (taskId==3&&result == 0){
                // For taskType 4, a non-zero result or another task id shows nothing. Because of
                // the early return, neither reward transaction is ended and the task list is not
                // queried again.
                AppUtils.showToast(AppUtils.getContext().getString(R.string.share_success_reward_toast_2,coinNum));
            }
            return;
        }
        // The key joins the prefix and the task id, so task 7 closes "getTaskReward7", with the
        // coin count passed as a string.
        TransactionManager.endTransaction("getTaskReward" + taskId, "" + coinNum);
        switch (result) {
            case 0:
                // A successful claim queries the task list again; its answer arrives in
                // onQueryUserTaskList, which updates the server task cache.
                TaskRequest.queryUserTaskList();
                // Type and id are joined with no separator: type 1 with id 12 gives
                // "getTaskRewardCoin_112".
                TransactionManager.endTransaction("getTaskRewardCoin_" + taskType + taskId, coinNum);
                AppUtils.showToast(AppUtils.getContext().getString(R.string.task_you_gain_gold, coinNum));
                break;
            // task not finished yet
            case 1020048:
                AppUtils.showToast(R.string.task_growth_task_no_finished);
                break;
            // reward already received
            case 1020022:
                AppUtils.showToast(R.string.task_growth_get_alread_reward);
                break;
            default:
                AppUtils.showToast(R.string.task_growth_get_reward_fail);
                break;
        }
    }

    @Override
    public void onGetInviteList(int status, int totalFetchedCoin, List<CoinStatus> datas) {
        // Invite list results are not cached here; TaskManager.onTasksLoaded takes status, total
        // and records unchanged.
        TaskManager.getInstance().onTasksLoaded(status, totalFetchedCoin, datas);
    }

    @Override
    public void onGetInviteReward(int status, int beInvitedId,int rewardCoinCount) {
        TaskManager.getInstance().onTaskProgress(status, beInvitedId,rewardCoinCount);
    }

    @Override
    public void onUserTaskStateChg(TaskStatusInfo event) {
        // Events of task type 1 are dropped unless the task id is 3 or 8; events of any other type
        // go on.
        if (event.getTaskType() ==1 && event.getTaskId()!=3 && event.getTaskId()!=8) {
            return;
        }
        // A done pop-up is queued only for status 2; every other status is ignored.
        if (event.getStatus()==2) {
            TaskPopManager.enqueuePop(new TaskDonePop(event.getTaskId(), event.getTaskType()));
        }
    }

    @Override
    public void onQuerySpecialTaskInfo(int resultCode, int taskType, int taskId, int finishNum, int leftTime, int taskStatus, int itemType, int itemCount) {
        // The query fields are packed into a map under string keys, and the map is broadcast with
        // resultCode as the message argument.
        Map<String, Object> data = new HashMap<>();
        data.put("task_type", taskType);
        data.put("task_id", taskId);
        data.put("total_num", finishNum);
        data.put("current_num", leftTime);
        data.put("limit_time", taskStatus);
        data.put("task_state", itemType);
        data.put("left_time", itemCount);
        MessageProxy.sendMessage(40140010, resultCode, data);
    }

    @Override
    public void onQuerySpecialTaskList(int status, List<TaskProgress2> tasks) {
        if (status == 0) {
            TaskListManager.applyTaskCounters(tasks);
        }
        // The refresh transaction is ended whether or not the query succeeded.
        TransactionManager.endTransaction("refreshTaskData", null);
        MessageProxy.sendMessage(40140042, status, tasks);
    }

    @Override
    public void onFetchGuideRookieTask(int status, List<Integer> userIds) {
        // This handler and onGetGuideRookieList store ids the same way and differ only in the
        // message id they send.
        if (status == 0) {
            TaskListManager.setRecentIds(userIds);
        }
        MessageProxy.sendMessage(40140018, status, userIds);
    }

    @Override
    public void onGetGuideRookieList(int status, List<Integer> userIds) {
        if (status == 0) {
            TaskListManager.setRecentIds(userIds);
        }
        MessageProxy.sendMessage(40140017, status, userIds);
    }

    @Override
    public void onQueryUserTaskList(int status, List<TaskStatusInfo> events) {
        if (status == 0) {
            TaskListManager.updateServerTasks(events);
        }
        MessageProxy.sendMessage(40140016, status, events);
    }

    @Override
    public void onQueryMedalList(int status, int taskType, int orderType, List<TaskRewardInfo> records) {
        // Records are cached per task type only on success. The message carries taskType and
        // orderType, not the status.
        if (status == 0) {
            TaskRelationHelper.setRecords(taskType, records);
        }
        MessageProxy.sendMessage(40140032, taskType, orderType, records);
    }

    @Override
    public void onQueryMedalInfo(int status, TaskRewardInfo record) {
        MessageProxy.sendMessage(40140036, status, record);
    }

    @Override
    public void onSetMedalListOrder(int resultCode, int orderType, List<TaskRewardInfo> records) {
        MessageProxy.sendMessage(40140037, resultCode, orderType, records);
    }

    @Override
    public void onNotifyHonorChg(int result, int honorType, int honorLevel) {
        // Queries the master user's honor again, passing an empty callback and true. The level-up
        // pop-up is queued at once, without waiting for that query to return.
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {

            }
        }, true);
        TaskPopManager.enqueuePop(new LevelUpPop(honorType, honorLevel));
    }

    @Override
    public void onGetRookieList(int status, int isInviteRookie, List<RookieInfo> rookies) {
        // On success, three cache updates run from the same rookie list before an empty message is
        // sent. On failure, no message is sent at all.
        if (status == 0) {
            TaskListManager.refreshTaskRewards(rookies);
            TaskListManager.setCompletedTaskIds(rookies);
            TaskListManager.setTaskStates(isInviteRookie, rookies);
            MessageProxy.sendMessage(40140047);
        }
    }

    @Override
    public void onSetRookie(int status, int rookieId) {
        // The middle argument is always 0, and the rookie id is the payload.
        MessageProxy.sendMessage(40140046, status, 0, rookieId);
    }

    @Override
    public void onReceiveMedal(int status) {
        MessageProxy.sendMessage(40140035, status);
    }

}
