/*
 * Sends task, medal, invitation and rookie-gift commands through AppBootstrap.requestWithParams.
 * Scalar arguments go straight into a fresh map. List arguments are first turned into a JSONArray
 * of small objects under the _list key. The two medal-order methods share the setMedalListOrder
 * command and differ only in the order values they write. Nothing is cached, so each call is one
 * independent request.
 */
package api.cpp.request;

import common.model2.TaskDetail;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.data.TaskItem;

public class TaskRequest {

    /**
     * 查询用户任务列表
     */
    public static void queryUserTaskList() {
        AppBootstrap.requestWithParams("queryUserTaskList", null);
    }

    /**
     * 查询特定任务列表
     */
    public static void querySpecialTaskList(List<TaskDetail> taskDetailList) {
        // Each detail becomes {task_id, task_type}. The try wraps the whole loop, so a
        // JSONException stops at the failing item, and the request still goes out with the entries
        // built before it.
        JSONArray jsonArray = new JSONArray();
        try {
            for (TaskDetail detail : taskDetailList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("task_id", detail.getId());
                jsonObject.put("task_type", detail.getType());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty or partly built array is still sent. taskDetailList itself must not be null.
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_list", jsonArray);
        AppBootstrap.requestWithParams("querySpecialTaskList", inMap);
    }

    /**
     * 查询任务信息
     */
    public static void querySpecialTaskInfo(int taskType, int taskId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_taskType", taskType);
        inMap.put("_taskID", taskId);
        AppBootstrap.requestWithParams("querySpecialTaskInfo", inMap);
    }

    /**
     * 获取指导新手礼包列表
     */
    public static void fetchGuideRookieTask(List<Integer> queryUidList) {
        JSONArray jsonArray = new JSONArray();
        try {
            // Each uid becomes one {"user_id": uid} object, in list order. As in
            // querySpecialTaskList, one catch around the loop ends the building at the first
            // failure.
            for (Integer uid : queryUidList) {
                JSONObject json = new JSONObject();
                json.put("user_id", uid);
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_list", jsonArray);
        AppBootstrap.requestWithParams("fetchGuideRookieTask", inMap);
    }

    /**
     * 获取指导新手用户列表
     */
    public static void getGuideRookieList() {
        AppBootstrap.requestWithParams("getGuideRookieList", null);
    }

    /**
     * 获取任务大厅已完成任务奖励
     */
    public static void getTaskReward(int taskType, int taskId) {
        Map<String, Object> inMap = new HashMap<>();
        // Task id is put before type here, the reverse of querySpecialTaskInfo. HashMap keeps no
        // insertion order, so both requests carry the same keys either way.
        inMap.put("_taskID", taskId);
        inMap.put("_taskType", taskType);
        AppBootstrap.requestWithParams("getTaskReward", inMap);
    }

    /**
     * 查询勋章列表
     */
    public static void queryMedalList(int lastMedalId, int beQueryID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_lastMedalID", lastMedalId);
        inMap.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryMedalList", inMap);
    }

    /**
     * 领取勋章
     */
    public static void receiveMedal(int medalId) {
        Map<String, Object> inMap = new HashMap<>();
        // A single medal id is sent under _medalID. receiveMedal and queryMedalInfo use this same
        // payload and differ only in the command name.
        inMap.put("_medalID", medalId);
        AppBootstrap.requestWithParams("receiveMedal", inMap);
    }

    /**
     * 查询勋章信息
     */
    public static void queryMedalInfo(int medalId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_medalID", medalId);
        AppBootstrap.requestWithParams("queryMedalInfo", inMap);
    }

    /**
     * 设置勋章列表顺序
     */
    public static void setMedalListOrder(int orderType, List<TaskItem> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // The medal id is read from TaskItem.getTaskId, and order is the 1-based list
                // position, so a list [A, B, C] is sent with orders 1, 2, 3.
                jsonObject.put("medal_id", list.get(i).getTaskId());
                jsonObject.put("order", i + 1);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_orderType", orderType);
        inMap.put("_list", jsonArray);
        AppBootstrap.requestWithParams("setMedalListOrder", inMap);
    }

    /**
     * 重置勋章列表顺序
     */
    public static void resetMedalListOrder(int orderType, List<TaskItem> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("medal_id", list.get(i).getTaskId());
                // Same payload shape as setMedalListOrder, but every entry gets order 0 instead of
                // its position.
                jsonObject.put("order", 0);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_orderType", orderType);
        inMap.put("_list", jsonArray);
        // Sends the setMedalListOrder command. Only the zero order values set a reset apart from a
        // normal reorder.
        AppBootstrap.requestWithParams("setMedalListOrder", inMap);
    }

    /**
     * 获取已邀请列表
     */
    public static void getInviteList(int lastUid) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_lastUserID", lastUid);
        AppBootstrap.requestWithParams("getInviteList", inMap);
    }

    /**
     * 领取邀请奖励
     */
    public static void getInviteReward(int beInvitedID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beInvitedID", beInvitedID);
        AppBootstrap.requestWithParams("getInviteReward", inMap);
    }

    /**
     * 获取新手礼包
     */
    public static void getRookieList() {
        // An empty map, not null, is passed.
        AppBootstrap.requestWithParams("getRookieList", new HashMap<String, Object>());
    }

    /**
     * 设置新手礼包
     */
    public static void setRookie(int rookieID, int rookieGender, int userGender, int clientVersion) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_rookieID", rookieID);
        inMap.put("_rookieGender", rookieGender);
        // The user's own gender goes under _gender, next to _rookieGender.
        inMap.put("_gender", userGender);
        inMap.put("_clientVersion", clientVersion);
        AppBootstrap.requestWithParams("setRookie", inMap);
    }
}
