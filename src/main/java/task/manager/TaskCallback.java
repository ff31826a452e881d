/*
 * Declares the result and event callbacks for task operations: rookie marking, invite rewards and
 * lists, task rewards, special-task progress, medal lists and order, and honor changes. Every
 * method except onUserTaskStateChg receives a leading int status or result code.
 */
package task.manager;

import java.util.List;

import task.data.CoinStatus;
import task.data.RookieInfo;
import task.data.TaskProgress2;
import task.data.TaskRewardInfo;
import task.data.TaskStatusInfo;

public interface TaskCallback {
    void onSetRookie(int status, int rookieId);
    void onGetInviteReward(int status, int beInvitedId, int rewardCoinCount);
    void onGetTaskReward(int result, int taskId, int taskType, int coinNum);
    void onQuerySpecialTaskInfo(int status, int taskType, int taskId, int total, 
                                int finished, int current, int logs, int rewards);
    void onQueryMedalList(int status, int type, int orderType, List<TaskRewardInfo> records);
    void onGetInviteList(int status, int totalFetchedCoin, List<CoinStatus> items);
    void onFetchGuideRookieTask(int status, List<Integer> userIds);
    void onQueryMedalInfo(int status, TaskRewardInfo record);
    /**
     * This is the only callback without a status code; it carries just the state-change event.
     */
    void onUserTaskStateChg(TaskStatusInfo event);
    void onNotifyHonorChg(int result, int honorType, int honorLevel);
    void onSetMedalListOrder(int status, int orderType, List<TaskRewardInfo> records);
    void onQueryUserTaskList(int status, List<TaskStatusInfo> events);
    void onGetRookieList(int status, int isInviteRookie, List<RookieInfo> rookies);
    void onQuerySpecialTaskList(int status, List<TaskProgress2> tasks);
    void onGetGuideRookieList(int status, List<Integer> userIds);
    void onReceiveMedal(int status);
}
