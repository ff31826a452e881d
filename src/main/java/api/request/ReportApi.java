/*
 * Sends report, feedback and diagnostic requests to the servers named in ApiUrls. Each method
 * starts from CommonWebApi.buildBaseParams(), adds an op_type plus its own fields, URL-encodes the
 * JSON as UTF-8 into a json query parameter, and sends it. submitFeedback and uploadReportList
 * send asynchronously and answer through a CompletionCallback whose response handler is built with
 * the main handler. The other methods wait on Http.getJson, getString or postFile and return a
 * code, a boolean or nothing. Most of them pass the parsed response to HttpCounter under the same
 * op_type, and each catches its exceptions and turns them into false, -1 or an unset result
 * instead of throwing.
 */
package api.request;

import android.os.Build;

import booter.AlarmScheduler;
import booter.config.NetworkTypeUtils;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.audio.mode.AudioModeConfig;
import common.access.ChannelInfo;
import common.model.ProfileRecord;
import common.util.UserCardManager;
import common.util.VersionManager;

import friend.manager.FriendManager2;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import message.data.AttachmentData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.data.VideoAttachmentData;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报相关接口
 *
 */
public class ReportApi {

    /**
     * Tag for the debug log of the feedback text in submitFeedback.
     */
    private static final String LOG_TAG = "j";

    /**
     * 意见反馈接口
     */
    public static void submitFeedback(final String fbContent, final CompletionCallback<Boolean> callback) {
        AppLogger.d(LOG_TAG, "意见反馈内容::" + fbContent);

        // This one result object is handed to the callback on every exit path: the URL-building
        // failure, the network failure and the parsed response. Its data stays false unless a
        // parsed response carries code 0.
        final ApiResult2<Boolean> result = new ApiResult2<>(false);
        result.setData(false);

        String u = null;

        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();

            jsonObject.put("op_type", 5004);
            jsonObject.put("task_id", 1);
            jsonObject.put("lang", 1);
            jsonObject.put("fb_src", 1);
            jsonObject.put("user_name", MasterManager.getMasterName());
            jsonObject.put("phone_os", 1);
            jsonObject.put("phone_type", Build.MODEL); // 手机型号
            jsonObject.put("phone_os_version", Build.VERSION.RELEASE); // 操作系统版本
            jsonObject.put("client_version", VersionManager.getMinVersionCode());// 客户端版本
            jsonObject.put("rom_version", Build.DISPLAY);
            jsonObject.put("fb_content", fbContent);// 反馈内容

            // Encoding the JSON as UTF-8 keeps braces, quotes and non-ASCII feedback text valid
            // inside the query string. A JSONException or encoding error from any put or encode
            // call ends in the catch below, which completes the callback with the untouched
            // result.
            u = ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        if (u == null) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        final String finalUrl = u;
        // Dispatcher.getMainHandler() is given to the JsonCallback, so the response handling is
        // tied to the main handler and not to the calling thread.
        Http.getAsync(finalUrl, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleFeedbackResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleFeedbackResponse(JSONObject jsonObject, Headers responseHeaders) {
                try {
                    // data means the server accepted the feedback (code 0), and success means a
                    // response was read at all. For example, {"code":3} gives success true and
                    // data false. A response with no code throws before either flag changes, so
                    // the callback gets success unchanged and data false.
                    result.setData(jsonObject.getInt("code") == 0);
                    // The counter is only reached after code has been read. A response without
                    // code skips both the counter and setSuccess.
                    HttpCounter.increase(5004, jsonObject);
                    result.setSuccess(true);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }


    /**
     * 用户举报接口
     *
     * @param reason   举报理由
     * @return 服务器返回的code，出错时为-1
     */
    public static int reportUser(int taskId, int currentRelation, String currentName, int reportId, String reportName, int reportGrade,
                                 long reportWealth, int reportGender, String profileContent, int... reason) {

        // A null array only arrives when a caller passes (int[]) null explicitly. It returns -1,
        // the same value as any failure below.
        if (reason == null) {
            return -1;
        }
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();

            jsonObject.put("op_type", 1027);
            jsonObject.put("task_id", taskId);
            jsonObject.put("user_name", currentName);
            jsonObject.put("report_id", reportId);
            jsonObject.put("report_name", reportName);
            // Relation is computed from the local friend list: 1 when reportId is a normal friend,
            // otherwise 2.
            jsonObject.put("relation", FriendManager2.isNormalFriend(reportId) ? 1 : 2);
            jsonObject.put("grade", reportGrade);
            jsonObject.put("wealth", reportWealth);
            jsonObject.put("gender", reportGender);
            jsonObject.put("msg", profileContent);
            jsonObject.put("user_from", 0);
            String strReason = null;
            // Joins the reasons with hyphens. For example, {3, 7, 12} becomes "3-7-12" and {5}
            // becomes "5". With an empty array strReason stays null, and org.json's put with a
            // null value leaves report_type out of the request.
            for (int r : reason) {
                strReason = strReason == null ? String.valueOf(r) : strReason + "-" + r;
            }
            jsonObject.put("report_type", strReason);
            // The call blocks until the report server answers. The path /report/report_user is
            // appended to the report server base, not to the common server.
            JSONObject response = Http.getJson(ApiUrls.getReportServerUrl() + "/report/report_user?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(1027, response);

            // The server's code is returned unchanged. Network, encoding and parsing errors, or a
            // response without code, all become -1 in the catch.
            return response.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 举报功能
     *
     * @param taskId     任务id
     * @param userName   用户名
     * @param uin        房间主人id
     * @param masterName 房间主人名称
     * @param roomId     房间id
     * @param roomName   房间名称
     * @param isLock     是否加锁
     * @param reason     举报理由
     * @return 是否举报成功
     */
    public static boolean reportRoomLock(int taskId, String userName, int masterId, String masterName, long roomId, String roomName, int isLock, int... reason) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();

            jsonObject.put("op_type", 1049);
            jsonObject.put("task_id", 1);
            jsonObject.put("user_name", userName);
            jsonObject.put("master_id", masterId);
            jsonObject.put("master_name", masterName);
            jsonObject.put("room_id", roomId);
            jsonObject.put("room_name", roomName);
            jsonObject.put("is_lock", isLock);

            String strReason = null;
            // A null reason array throws here and ends in the catch, so the method returns false.
            // An empty array leaves report_type unset, as in reportUser.
            for (int r : reason) {
                strReason = strReason == null ? String.valueOf(r) : strReason + "-" + r;
            }
            jsonObject.put("report_type", strReason);
            JSONObject response = Http.getJson(ApiUrls.getCommonServerUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(1049, response);

            // The method returns true only for code 0. Any other code, or a missing one, yields
            // false.
            return response.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 上传错误报告
     */
    public static boolean uploadErrorReport(ProfileRecord profileRecord) {
        // A null record returns false before any request is built.
        if (profileRecord == null) {
            return false;
        }

        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 5006);
            jsonObject.put("task_id", profileRecord.getTaskId());
            jsonObject.put("lang", 1);
            jsonObject.put("user_account", profileRecord.getUserAccount());
            jsonObject.put("server_ip", profileRecord.getServerIp());
            jsonObject.put("report_id", profileRecord.getTaskId());
            jsonObject.put("app_version_code", profileRecord.getAppVersionCode());
            jsonObject.put("operate_type", 1);
            jsonObject.put("operate_version", profileRecord.getOperateVersion());
            jsonObject.put("phone_product", profileRecord.getPhoneProduct());
            jsonObject.put("phone_model", profileRecord.getPhoneModel());
            jsonObject.put("report_date", profileRecord.getReportDate());
            jsonObject.put("stack_trace", profileRecord.getStackTrace());
            jsonObject.put("setup_path", profileRecord.getSetupPath());
            jsonObject.put("package_name", profileRecord.getPackageName());
            jsonObject.put("total_mem_size", profileRecord.getTotalMemSize());
            jsonObject.put("available_mem_size", profileRecord.getAvailableMemSize());
            jsonObject.put("app_start_date", profileRecord.getAppStartDate());
            jsonObject.put("event_log", profileRecord.getEventLog());

            JSONObject response = Http.getJson(ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(5006, response);

            // optInt with a default of -1 means a missing or non-numeric code gives false instead
            // of throwing into the catch.
            return response.optInt("code", -1) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads an event log string together with the device model, the OS release and the app's
     * version name. It returns true only when the server answers code 0. Any exception falls
     * through to the final return false.
     */
    public static boolean uploadEventLog(int taskId, String eventLog) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 5012);
            jsonObject.put("task_id", 2);
            jsonObject.put("lang", 1);
            jsonObject.put("phone_model", Build.MODEL);
            jsonObject.put("operate_version", Build.VERSION.RELEASE);
            jsonObject.put("app_version_code", PackageHelper.getVersionName(AppUtils.getContext()));
            jsonObject.put("event_log", eventLog);

            JSONObject response = Http.getJson(ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(5012, response);

            return response.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 举报私信
     */
    public static boolean reportMessage(Message2 message, int... reason) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 1075);
            jsonObject.put("task_id", 1);
            // report_id is the current user's id, because the reporter is the signed-in user. The
            // sender fields come from the reported message.
            jsonObject.put("report_id", MasterManager.getMasterId());
            jsonObject.put("msg_id", message.getSmsId());
            jsonObject.put("sender_id", message.getUserId());
            jsonObject.put("sender_name", message.getUserName());
            // A null message throws on the first getter above and ends in the catch, returning
            // false.
            if (message.hasData(TextData.class)) {
                jsonObject.put("msg_content", message.getDataOf(TextData.class).getText());
            }
            // This put comes after the TextData one, so when a message carries both kinds of data
            // the long text overwrites msg_content.
            if (message.hasData(LongTextAttachmentData.class)) {
                jsonObject.put("msg_content", message.getDataOf(LongTextAttachmentData.class).getText());
            }
            // attach_name joins a web path and a file name with "#", as in "dir/a.mp4#a.mp4".
            // Video attachments use their video-specific path and name, and all others use the
            // generic ones.
            if (message.hasData(AttachmentData.class)) {
                AttachmentData attachmentData = message.getDataOf(AttachmentData.class);
                if (attachmentData instanceof VideoAttachmentData) {
                    VideoAttachmentData data = (VideoAttachmentData) attachmentData;
                    jsonObject.put("attach_name", String.format("%s#%s", data.getVideoWebPath(), data.getVideoFileName()));
                } else {
                    jsonObject.put("attach_name", String.format("%s#%s", attachmentData.getWebPath(), attachmentData.getFileName()));
                }
                jsonObject.put("attach_type", attachmentData.getAttachmentType());
                // report_desc repeats the attachment type for messages with an attachment and is 0
                // for messages without one.
                jsonObject.put("report_desc", attachmentData.getAttachmentType());
            } else {
                jsonObject.put("report_desc", 0);
            }
            jsonObject.put("report_name", UserCardManager.getUserName(MasterManager.getMasterId()));

            String strReason = null;
            // As in reportRoomLock, a null reason array ends in the catch (false), and an empty
            // one leaves report_type out.
            for (int r : reason) {
                strReason = strReason == null ? String.valueOf(r) : strReason + "-" + r;
            }
            jsonObject.put("report_type", strReason);
            JSONObject response = Http.getJson(ApiUrls.getReportServerUrl() + "/report/report_sms?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(1075, response);

            return response.getInt("code") == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 举报消息发送者及其消息内容
     *
     * @return 是否举报成功
     */
    public static boolean reportContent(Message2 message) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 1247);
            jsonObject.put("user_name", MasterManager.getMasterName());
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("report_id", message.getUserId());
            jsonObject.put("report_name", message.getUserName());
            // The empty default keeps report_content present for non-text messages. The next step
            // replaces it with the text when the message has TextData.
            jsonObject.put("report_content", "");
            if (message.hasData(TextData.class)) {
                jsonObject.put("report_content", message.getDataOf(TextData.class).getText());
            }

            JSONObject response = Http.getJson(ApiUrls.getCommonServerUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(1247, response);

            return response.getInt("code") == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 上传用户设备信息接口
     *
     * @param isTestAlarm 是否为测试闹钟
     * @param testAlarm   测试闹钟的类型
     */
    public static boolean uploadDeviceInfo(boolean isTestAlarm, int testAlarm) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 5009);
            jsonObject.put("task_id", 1);
            jsonObject.put("product_model", Build.MODEL);
            // Dots in the OS release become hyphens, so "12.1" is sent as "12-1".
            jsonObject.put("system_version", Build.VERSION.RELEASE.replace(".", "-"));
            jsonObject.put("channel", ChannelInfo.getChannel());
            jsonObject.put("alarm_type", AlarmScheduler.getAlarmType());
            jsonObject.put("alarm_interval", AlarmScheduler.getAlarmInterval());
            // The same elapsed-seconds value from AlarmScheduler is sent as test_result, next to
            // the test alarm type, in test mode. Otherwise it is sent as heartbeat_interval.
            if (isTestAlarm) {
                jsonObject.put("test_alarm_type", testAlarm);
                jsonObject.put("test_result", AlarmScheduler.getElapsedSeconds());
            } else {
                jsonObject.put("heartbeat_interval", AlarmScheduler.getElapsedSeconds());
            }
            // Reads the active audio adapter's configuration twice, once for the record source
            // type and once for the stream type.
            jsonObject.put("record_src_type", AudioModeConfig.getAudioAdapter().getAudioConfig().getRecordSourceType());
            jsonObject.put("stream_type", AudioModeConfig.getAudioAdapter().getAudioConfig().getStreamType());
            JSONObject response = Http.getJson(ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            HttpCounter.increase(5009, response);

            return response.getInt("code") == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 发送日志接口
     */
    public static boolean uploadLogFile(int taskId, String filePath) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 5014);
            // The file is posted as the request body, and the base parameters with op_type travel
            // in the query string. A failure to post or read the response ends in the catch, which
            // returns false.
            String responseJson = Http.postFile(ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"), "", new File(filePath)).string();
            // The raw response string is counted before parsing, so it is counted even when the
            // next line fails to parse it.
            HttpCounter.increase(5014, responseJson);
            JSONObject response = new JSONObject(responseJson);

            return response.getInt("code") == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fire-and-forget report of why the client left a room. It returns nothing, logs the raw
     * response string and swallows every exception, so callers cannot observe failure.
     */
    public static void uploadRoomOfflineLog(int roomId, int reason) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 1140);
            jsonObject.put("task_id", 0);

            jsonObject.put("exit_reason", reason);
            jsonObject.put("room_id", roomId);
            jsonObject.put("phone_version", Build.MODEL);
            jsonObject.put("system_version", Build.VERSION.RELEASE);
            // The network status is refreshed before getNetworkType() is read so that net_type
            // reflects the current connection. Type 2 maps to 1, and every other type maps to 2.
            NetworkTypeUtils.refreshNetworkStatus();
            jsonObject.put("net_type", NetworkTypeUtils.getNetworkType() == 2 ? 1 : 2);

            String response = Http.getString(ApiUrls.getCommonServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            AppLogger.d("UPLOAD ROOM OFFLINE LOG RESULT: " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传举报列表接口  举报成功后返回的code
     */
    public static void uploadReportList(List<JSONObject> list, final CompletionCallback<Integer> callback) {
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        // extra keeps Integer.MAX_VALUE whenever no server code was read: a URL-building error, a
        // network failure or an unparsable response. A caller can tell those cases apart from a
        // real code this way.
        result.setExtra(Integer.MAX_VALUE);

        String s = ApiUrls.getCommonServerUrl();
        JSONArray array = new JSONArray();
        // A null list throws here, before the try, so the exception reaches the caller and the
        // callback is never invoked.
        for (JSONObject item : list) {
            array.put(item);
        }

        String u;

        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 1251);
            jsonObject.put("task_id", 1);
            jsonObject.put("list", array);
            u = s + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        final String finalUrl = u;
        Http.getAsync(finalUrl, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleListResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleListResponse(JSONObject jsonObject, Headers responseHeaders) {
                try {
                    int code = jsonObject.getInt("code");
                    // Only code 0 marks success and is counted, but extra receives the code in
                    // every parsed case. For example, {"code":5} gives success false and extra 5.
                    if (code == 0) {
                        HttpCounter.increase(1251, jsonObject);
                        result.setSuccess(true);
                    }
                    result.setExtra(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback runs after parsing whether or not parsing threw. It therefore fires
                // exactly once per response.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });

    }
}
