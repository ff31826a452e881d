/*
 * Turns the native layer's JSON answers to app-level calls into app events. onQueryInitData copies
 * the init values into an IpcBean and posts it with the request's result code. onLogout ignores
 * the json and hands only the result to the shared SessionCallback.
 */
package api.cpp.response.booter;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.debug.bubblemgr.IpcBean;

import login.flow.LoginProtocol;
import login.flow.SessionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session callbacks that AppBootstrap answers in the app itself: onQueryInitData for a
 * queryInitData request and onLogout after a logout request.
 */
public class AppResponse {

    /**
     * The single instance every handler here calls, created when the class loads.
     */
    private static LoginProtocol sILoginResponse = new SessionCallback();

    /**
     * Reads the keys that AppBootstrap.sendInitData writes and posts them as an IpcBean with
     * message 40000022; a missing key reads as 0 or false.
     */
    public static void onQueryInitData(int result, String json) {
        try {
            // When the json is malformed, the stack trace is printed and no message is posted, so
            // whoever waits for the init data hears nothing.
            JSONObject obj = new JSONObject(json);
            IpcBean ipcBean = new IpcBean();
            ipcBean.configAlarmType = obj.optInt("_configAlarmType");
            ipcBean.alarmType = obj.optInt("_alarmType");
            ipcBean.alarmInterval = obj.optInt("_alarmInterval");
            // heartbeatInterval and ip are read with optLong, so values past the int range keep
            // their full width.
            ipcBean.heartbeatInterval = obj.optLong("_heartbeatInterval");
            ipcBean.alarmTypeTest = obj.optBoolean("_alarmTypeTest");
            ipcBean.recordSourceType = obj.optInt("_recordSourceType");
            ipcBean.streamType = obj.optInt("_streamType");
            ipcBean.binderState = obj.optBoolean("_binderstate");
            ipcBean.processId = obj.optInt("_processid");
            ipcBean.ip = obj.optLong("_ip");
            ipcBean.port = obj.optInt("_port");
            MessageProxy.sendMessage(40000022, result, ipcBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onLogout(int result, String json) {
        sILoginResponse.onLogout(result);
    }
}
