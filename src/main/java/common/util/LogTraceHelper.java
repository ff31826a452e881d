/*
 * Sends usage trace events to the server through TraceApi, with one public method per event kind.
 * Each response handler logs the success flag and the returned data under a shared tag. Calls are
 * fire-and-forget: nothing returns to the caller, and results appear only in the log.
 * logTraceTempIfRooted first moves a root check onto the dispatcher's common thread and reports
 * only if that check passes.
 */
package common.util;

import api.request.ApiResult2;
import api.request.TraceApi;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.RootUtils;

public class LogTraceHelper {

    /**
     * Posts a temporary trace of the given type; the response is handed to the logging handler
     * below.
     */
    public static void logTraceTemp(int type) {
        TraceApi.postTempTrace(type, response -> onTraceTempResult(response));
    }

    /**
     * Logs the success flag, then the response data under the label "code".
     */
    private static void onTraceTempResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogTraceTemp result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogTraceTemp code: " + response.getData());
    }

    /**
     * Posts a click trace of the given type and logs the outcome.
     */
    public static void logTraceClick(int type) {
        TraceApi.postClickTrace(type, response -> onTraceClickResult(response));
    }

    private static void onTraceClickResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogTraceClick result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogTraceClick code: " + response.getData());
    }

    /**
     * Sends the search event type together with the string id of the clicked item.
     */
    public static void logSearchClick(int type, String id) {
        TraceApi.postSearchTrace(type, id, response -> onSearchClickResult(response));
    }

    private static void onSearchClickResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogSearchClick result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogSearchClick code: " + response.getData());
    }

    /**
     * Reports a chat room friend-message event for the given numeric id.
     */
    public static void logChatRoomFriendMsg(int type, long id) {
        TraceApi.postChatroomFriendMsgTrace(type, id, response -> onChatRoomFriendMsgResult(response));
    }

    private static void onChatRoomFriendMsgResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogChatRoomFriendMsg result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogChatRoomFriendMsg code: " + response.getData());
    }

    /**
     * Passes both user ids through unchanged together with the event type.
     */
    public static void logUserChatSceneSwitch(int type, int masterId, int friendId) {
        TraceApi.postUserChatSceneSwitchTrace(type, masterId, friendId, response -> onUserChatSceneSwitchResult(response));
    }

    private static void onUserChatSceneSwitchResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogUserChatSceneSwitch result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogUserChatSceneSwitch code: " + response.getData());
    }

    /**
     * Reports a nearby-people list event of the given type.
     */
    public static void logNearbyPeopleList(int type) {
        TraceApi.postNearbyPeopleListTrace(type, response -> onNearbyPeopleListResult(response));
    }

    private static void onNearbyPeopleListResult(ApiResult2 response) {
        AppLogger.i("YWLogHelper", "addLogNearbyPeopleList result: " + response.isSuccess());
        AppLogger.i("YWLogHelper", "addLogNearbyPeopleList code: " + response.getData());
    }

    // 仅在设备已 root 时上报
    public static void logTraceTempIfRooted(int type) {
        // The root check runs on the common thread rather than the caller's, so this method
        // returns before the check finishes. Only a root state of exactly 1 triggers the report.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                if (RootUtils.getRootState() == 1) {
                    logTraceTemp(type);
                }
            }
        });
    }
}
