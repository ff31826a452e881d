/*
 * Queues analytics events as JSON objects and uploads the whole queue through ReportApi on each
 * accepted event. This continues until the count stored in UserSettings passes 30; after that,
 * events are dropped before they are queued.
 */
package common.util;

import cn.velmeria.lmkit.debug.AppLogger;

import api.request.ApiResult2;
import api.request.ReportApi;

import common.prefs.UserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计事件队列
 */
public class AnalyticsEventQueue {

    /**
     * Unbounded, so put never blocks; only addEvent drains it.
     */
    private static LinkedBlockingQueue<JSONObject> pendingEvents = new LinkedBlockingQueue<>();
    private static int pendingCount = 0;
    /**
     * Time of the previous event in this process; it is 0 before the first event, which gives that
     * event a dur of 0.
     */
    private static long lastEventTime = 0;

    public static void addEvent(int eventType) {
        AppLogger.d("addAnalyticsEvent eventModule = " + eventType);
        int analyticsEventCount = UserSettings.getAnalyticsEventCount();
        if (analyticsEventCount > 30) {
            return;
        }
        // e.g. events at 1000 ms and 2500 ms record dur 0 and then 1500.
        long now = System.currentTimeMillis();
        long duration = 0;
        if (lastEventTime > 0) {
            duration = now - lastEventTime;
        }
        lastEventTime = now;

        // The finally block runs even when building or queuing this event fails, so events already
        // queued are still uploaded.
        try {
            JSONObject json = new JSONObject();
            json.put("type", eventType);
            json.put("dt", now);
            json.put("dur", duration);
            pendingEvents.put(json);
            pendingCount++;
        } catch (JSONException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // 未超过上报次数上限时上报队列中的全部事件
            int uploadCount;
            if (analyticsEventCount > 30) {
                if (pendingCount > 10) {
                    uploadCount = 10;
                    pendingCount = 0;
                } else {
                    uploadCount = 0;
                }
            } else {
                // Each accepted call adds one, so stored counts 0 through 30 let 31 calls upload
                // before the early return takes over.
                pendingCount = 0;
                uploadCount = pendingEvents.size();
                analyticsEventCount += 1;
                UserSettings.setAnalyticsEventCount(analyticsEventCount);
                AppLogger.d("addAnalyticsEvent uploadCount: " + analyticsEventCount);
            }

            if (uploadCount > 0) {
                AppLogger.d("addAnalyticsEvent willUploadCount: " + uploadCount);
                //取出事件并发出上传请求
                List<JSONObject> list = new ArrayList<>();
                // The drained events leave the queue before the request is sent, and
                // onUploadResult does nothing with the result.
                pendingEvents.drainTo(list, uploadCount);
                ReportApi.uploadReportList(list, AnalyticsEventQueue::onUploadResult);
            }
        }
    }

    private static void onUploadResult(ApiResult2 account) {
    }
}
