/*
 * Parses the JSON replies for tasks, medals, invites and rookies into data objects and hands each
 * result to one shared callback kept in a static field. A static initializer fills that field with
 * a TaskEventListenerImpl before any handler can run, so replacing the field redirects every later
 * reply. Each handler is static and keeps no other state. Parse failures are caught and printed.
 * Only onQuerySpecialTaskInfo, onQuerySpecialTaskList and onGetGuideRookieList still notify the
 * callback after a failure, passing zeros or null.
 */
package api.cpp.response;

import cn.velmeria.common.support.transmgr.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.data.CoinStatus;
import task.data.RookieInfo;
import task.data.TaskProgress2;
import task.data.TaskRewardInfo;
import task.data.TaskStatusInfo;
import task.manager.TaskCallback;
import task.manager.TaskEventListenerImpl;

/**
 * 任务相关响应
 */
public class TaskResponse{

    /**
     * Shared receiver for every parsed reply. It is public and not final, and only some handlers
     * check it for null before calling it.
     */
    public static TaskCallback sITaskResponse;

    static {
        sITaskResponse = new TaskEventListenerImpl();
    }

    /**
     * Parses the list whatever the result code is. Each "_list" entry becomes one TaskStatusInfo,
     * and the callback gets an empty list when the array has no entries.
     */
    public static void onQueryUserTaskList(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            List<TaskStatusInfo> infoList = new ArrayList<>();
            JSONArray array = json.getJSONArray("_list");
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    JSONObject value = (JSONObject) array.get(index);
                    int taskID = value.getInt("task_id");
                    int taskType = value.getInt("task_type");
                    int taskStatus = value.getInt("task_status");
                    int leftTime = value.getInt("left_time");

                    TaskStatusInfo tInfo = new TaskStatusInfo();
                    tInfo.setTaskId(taskID);
                    tInfo.setTaskType(taskType);
                    tInfo.setStatus(taskStatus);
                    tInfo.setTime(leftTime);
                    // 记录本地接收时间(秒)
                    long progress = System.currentTimeMillis() / 1000;
                    // The seconds value is cast to int, so for example 5,250 ms becomes 5. The
                    // value holds as long as the seconds count stays within Integer.MAX_VALUE.
                    tInfo.setProgress((int) progress);

                    infoList.add(tInfo);
                }
            }

            if (sITaskResponse != null) {
                sITaskResponse.onQueryUserTaskList(result, infoList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses only when result is 0. For any other code the callback gets total 0, type 0 and an
     * empty list, so callers can tell a failure apart from a parse exception, which produces no
     * callback.
     */
    public static void onQueryMedalList(int result, String optional) {
        try {
            List<TaskRewardInfo> list = new ArrayList<>();
            int total = 0;
            int type = 0;
            if (result == 0) {
                JSONObject json = new JSONObject(optional);
                total = json.getInt("");
                type = json.getInt("_orderType");
                // The list is read through getString and parsed again as a separate array.
                JSONArray array = new JSONArray(json.getString("_list"));
                for (int index = 0; index < array.length(); index++) {
                    JSONObject value = array.getJSONObject(index);
                    TaskRewardInfo info = new TaskRewardInfo();
                    info.setRewardId(value.getInt("medal_id"));
                    // The medal's "status" value is stored as the reward type.
                    info.setRewardType(value.getInt("status"));
                    info.setCount(value.getInt("cur_cnt"));
                    info.setTotal(value.getInt(""));
                    // Every entry carries the same order type from the envelope, while setValue
                    // below holds that medal's own position.
                    info.setExtra(type);
                    info.setValue(value.getInt("order"));
                    list.add(info);
                }
            }

            // There is no null check here. If the field is null, the exception is caught by the
            // broad catch below and the reply is dropped.
            sITaskResponse.onQueryMedalList(result, total, type, list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When result is non-zero, the callback gets a TaskRewardInfo whose fields were never set.
     */
    public static void onQueryMedalInfo(int result, String optional) {
        try {
            TaskRewardInfo info = new TaskRewardInfo();
            if (result == 0) {
                JSONObject json = new JSONObject(optional);
                info.setRewardId(json.getInt("_medalID"));
                info.setRewardType(json.getInt("_status"));
                info.setCount(json.getInt("_curCnt"));
                info.setTotal(json.getInt(""));
            }
            sITaskResponse.onQueryMedalInfo(result, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry fills in only the medal id and its new order. The order type is passed to the
     * callback separately.
     */
    public static void onSetMedalListOrder(int result, String optional) {
        try {
            List<TaskRewardInfo> list = new ArrayList<>();
            int type = 0;
            if (result == 0) {
                JSONObject json = new JSONObject(optional);
                type = json.getInt("_orderType");
                JSONArray array = new JSONArray(json.getString("_list"));
                for (int index = 0; index < array.length(); index++) {
                    JSONObject value = array.getJSONObject(index);
                    TaskRewardInfo info = new TaskRewardInfo();
                    info.setRewardId(value.getInt("medal_id"));
                    info.setValue(value.getInt("order"));
                    list.add(info);
                }
            }

            sITaskResponse.onSetMedalListOrder(result, type, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each "_list" element is read as a string and rebuilt by CoinStatus.fromJson. Parsing runs
     * whatever the result code is.
     */
    public static void onGetInviteList(int result, String optional) {

        try {
            JSONObject json = new JSONObject(optional);
            ArrayList<CoinStatus> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("_list");
            for (int index = 0; index < array.length(); index++) {
                list.add(CoinStatus.fromJson(array.getString(index)));
            }
            // optInt falls back to 0 when "_totalFetchedCoin" is missing, so a missing total does
            // not stop the callback.
            int total = json.optInt("_totalFetchedCoin");
            sITaskResponse.onGetInviteList(result, total, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ids are required. If either key is missing, the method throws before the callback and
     * the reply is dropped.
     */
    public static void onGetInviteReward(int result, String optional) {

        try {
            JSONObject json = new JSONObject(optional);
            int beInvitedID = json.getInt("_beInvitedID");
            int rewardCoinCount = json.getInt("_rewardCoinCount");
            sITaskResponse.onGetInviteReward(result, beInvitedID, rewardCoinCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pushed change for a single task. The result code is not used. The local receive time is
     * stamped in the same way as onQueryUserTaskList, so both paths give the same meaning to
     * progress.
     */
    public static void onUserTaskStateChg(int result, String optional) {

        try {
            JSONObject json = new JSONObject(optional);
            int taskID = json.getInt("_taskID");
            int taskType = json.getInt("_taskType");
            int taskStatus = json.getInt("_taskStatus");
            int left_time = json.getInt("_leftTime");

            TaskStatusInfo info = new TaskStatusInfo(taskID, taskType);
            info.setStatus(taskStatus);
            info.setTime(left_time);
            info.setProgress((int) (System.currentTimeMillis() / 1000));

            sITaskResponse.onUserTaskStateChg(info);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Honor type and new level are both required. A missing key is caught and no callback happens.
     */
    public static void onNotifyHonorChg(int result, String optional) {

        try {
            JSONObject json = new JSONObject(optional);
            int honorType = json.getInt("_honorType");
            int newHonorLevel = json.getInt("_honorLevel");
            sITaskResponse.onNotifyHonorChg(result, honorType, newHonorLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyMedalReceive(int result, String optional) {

    }

    /**
     * "_taskInfo" is carried as a JSON string and parsed as a nested object.
     */
    public static void onQuerySpecialTaskInfo(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int taskID = json.getInt("_taskID");
            int taskType = json.getInt("_taskType");
            JSONObject taskInfo = new JSONObject(json.getString("_taskInfo"));

            int completeCount = taskInfo.optInt("");
            int rewardCount = taskInfo.optInt("");
            int isRepeat = taskInfo.optInt("");
            int rewardType = taskInfo.optInt("");
            int rewardValue = taskInfo.optInt("");

            // Reward value is passed before reward type, which is the reverse of the order in
            // which they are read above.
            sITaskResponse.onQuerySpecialTaskInfo(result, taskType, taskID, completeCount, rewardCount, isRepeat, rewardValue, rewardType);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the callback still receives the result code with every number set to
            // 0, so a waiting caller is always answered.
            sITaskResponse.onQuerySpecialTaskInfo(result, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public static void onQuerySpecialTaskList(int result, final String optional) {

        // The "querySpecialTaskList" transaction is ended before parsing starts, so it closes even
        // when the payload is malformed.
        TransactionManager.endTransaction("querySpecialTaskList", null);

        try {
            List<TaskProgress2> infoList = new ArrayList<>();
            JSONObject json = new JSONObject(optional);
            JSONArray array = new JSONArray(json.getString("_list"));

            for (int index = 0; index < array.length(); index++) {

                JSONObject value = array.getJSONObject(index);

                int taskID = value.getInt("task_id");
                int taskType = value.getInt("task_type");
                int curCnt = value.getInt("cur_cnt");
                int totalCnt = value.getInt("total_cnt");

                // All four counters are required per entry. For example, cur_cnt 2 and total_cnt 5
                // give a task that is two of five steps done.
                TaskProgress2 info = new TaskProgress2(taskID, taskType, curCnt, totalCnt);
                infoList.add(info);
            }
            sITaskResponse.onQuerySpecialTaskList(result, infoList);

        } catch (Exception e) {
            e.printStackTrace();
            // A null list signals a parse failure, which is different from an empty list for a
            // reply that had no tasks.
            sITaskResponse.onQuerySpecialTaskList(result, null);

        }

    }

    /**
     * The callback runs only when all three fields parse and a listener is set.
     */
    public static void onGetTaskReward(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int taskID = json.getInt("_taskID");
            int taskType = json.getInt("_taskType");
            int rewardCnt = json.getInt("_rewardCoinCount");
            if (sITaskResponse != null) {
                sITaskResponse.onGetTaskReward(result, taskID, taskType, rewardCnt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onFetchGuideRookieTask(int result, String optional) {

        try {
            JSONObject json = new JSONObject(optional);
            List<Integer> userIdList = new ArrayList<>();
            JSONArray userIDArr = json.getJSONArray("_list");
            if (userIDArr != null) {
                for (int i = 0; i < userIDArr.length(); i++) {
                    // Inserting at index i is the same as appending, because the list grows one
                    // entry per loop step. Entries use the key "uid".
                    userIdList.add(i, userIDArr.getJSONObject(i).getInt("uid"));

                }
            }
            if (sITaskResponse != null) {
                sITaskResponse.onFetchGuideRookieTask(result, userIdList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Entries here use the key "user_id". On failure the callback gets null instead of a partial
     * list.
     */
    public static void onGetGuideRookieList(int result, String optional) {
        try {
            List<Integer> list = new ArrayList<>();
            JSONObject json = new JSONObject(optional);
            JSONArray array = new JSONArray(json.getString("_list"));
            for (int index = 0; index < array.length(); index++) {
                list.add(array.getJSONObject(index).getInt("user_id"));
            }
            sITaskResponse.onGetGuideRookieList(result, list);
        } catch (Exception e) {
            e.printStackTrace();
            sITaskResponse.onGetGuideRookieList(result, null);
        }
    }

    public static void onReceiveMedal(int result, String optional) {
        // The payload is ignored, and only the result code is forwarded.
        sITaskResponse.onReceiveMedal(result);
    }

    /**
     * Every field is read with opt calls, so missing numbers become 0.
     */
    public static void onGetRookieList(int result, String optional) {

        try {
            ArrayList<RookieInfo> list = new ArrayList<>();
            JSONObject json = new JSONObject(optional);
            int isAllDone = json.optInt("_isInviteRookie");
            // optJSONArray gives null when "_list" is missing or is not an array. In that case the
            // callback is not called at all.
            JSONArray array = json.optJSONArray("_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject value = array.optJSONObject(i);
                    RookieInfo info = new RookieInfo();
                    info.setUserId(value.optInt("user_id"));
                    info.setStep(value.optInt("step"));
                    info.setStartTime(value.optLong("start_dt"));
                    info.setLeftDuration(value.optLong(""));
                    list.add(info);

                }
                // This call sits inside the array check, so it runs only when "_list" was present.
                sITaskResponse.onGetRookieList(result, isAllDone, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetRookie(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            // optInt gives 0 when "_rookieID" is missing, so the callback always runs once the
            // JSON parses.
            int rookieId = json.optInt("_rookieID");
            sITaskResponse.onSetRookie(result, rookieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
