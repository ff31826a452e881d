package task.manager;

import java.util.List;

import task.data.CoinStatus;
import task.data.RookieInfo;
import task.data.TaskProgress2;
import task.data.TaskRewardInfo;
import task.data.TaskStatusInfo;

/**
 * Listener contract for task events; every method takes raw status and type codes, and list
 * arguments carry whatever the producer passed.
 */
public interface TaskCallback {
    void onStatusChanged(int status, int type);
    void onPartialUpdate(int status, int type, int count);
    void onTaskFinished(int status, int type, int finished, int amount);
    /**
     * Eight counters arrive in one call so a listener can redraw a detail view from a single
     * event.
     */
    void onDetailedUpdate(int status, int type, int progress, int total, 
                         int finished, int current, int logs, int rewards);
    void onRecordsLoaded(int status, int type, int count, List<TaskRewardInfo> records);
    void onItemsLoaded(int status, int type, List<CoinStatus> items);
    void onIdsReceived(int status, List<Integer> ids);
    void onRecordReceived(int status, TaskRewardInfo record);
    void onEventReceived(TaskStatusInfo event);
    void onBatchUpdate(int status, int type, int count);
    void onRecordsUpdated(int status, int type, List<TaskRewardInfo> records);
    void onEventsUpdated(int status, List<TaskStatusInfo> events);
    void onStagesUpdated(int status, int type, List<RookieInfo> stages);
    void onGroupsUpdated(int status, List<TaskProgress2> groups);
    void onIdsRemoved(int status, List<Integer> ids);
    void onMedalReceived(int status);
}
