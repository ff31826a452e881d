// Stand-in for the native PPCP client library, the app's only link to its server, which can't be
// had here. It opens as a client that has no server connection: every request is taken and gets
// the empty answer of an unconnected client, and no server data is made up. The requests that ask
// the client about its own state get the answers of the idle client it is, in the format their
// callers parse: it never holds a masked ball, a voice session or a call. The CallbackInterface
// the app opens the client with is kept, so that server data can be handed to it.
package com.obdefen.manger;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PpcpInterface {
    private static CallbackInterface openedCallback;

    /** The answers to the requests about the client's own state, by method. */
    private static final Map<String, String> IDLE_STATE = new HashMap<>();

    /** The call engine's answers about its own state, by the "function" of a callMgrInterface request. */
    private static final Map<String, String> IDLE_CALL_STATE = new HashMap<>();

    static {
        IDLE_STATE.put("maskedBallIsIdle", "true");
        IDLE_STATE.put("isVoiceStateIdle", "true");
        IDLE_CALL_STATE.put("isCallActive", "false");
        IDLE_CALL_STATE.put("isMultiCall", "false");
        IDLE_CALL_STATE.put("isServiceCall", "false");
        IDLE_CALL_STATE.put("getCallType", "0");
        IDLE_CALL_STATE.put("getCallDirection", "0");
        IDLE_CALL_STATE.put("getCallMemberCount", "0");
        IDLE_CALL_STATE.put("getCallDT", "0");
        IDLE_CALL_STATE.put("getCallDuration", "0");
        IDLE_CALL_STATE.put("getCallMemberHistoryList", "{\"memberlist\":[]}");
    }

    public boolean openClient(CallbackInterface callback, String libPath, int serverId,
            Context context, String dumpPath) {
        openedCallback = callback;
        return true;
    }

    public String Request(String method, String data) {
        String answer = IDLE_STATE.get(method);
        if ("callMgrInterface".equals(method)) {
            try {
                answer = IDLE_CALL_STATE.get(new JSONObject(data).optString("function"));
            } catch (JSONException e) {
                answer = null;
            }
        }
        return answer != null ? answer : "";
    }

    /** The CallbackInterface of the last opened client, or null before openClient. */
    public static CallbackInterface getOpenedCallback() {
        return openedCallback;
    }
}
