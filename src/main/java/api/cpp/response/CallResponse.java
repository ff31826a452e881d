/*
 * Parses a call-info JSON payload into channel ID, type and info text, then forwards them with the
 * error code to one shared CallInfoReporter listener.
 */
package api.cpp.response;

import call.callcontrol.CallInfoListener;
import call.callcontrol.CallInfoReporter;

import org.json.JSONObject;

public class CallResponse {
    private static CallInfoListener sICallResponse = new CallInfoReporter();

    public static void onCallInfoID(int errorCode, String data) {
        // Any failure here, including a missing key, is only printed, and the listener is then
        // never called.
        try {
            JSONObject jsnItem = new JSONObject(data);
            int channelID = jsnItem.getInt("_channelID");
            int type = jsnItem.getInt("_type");
            String info = jsnItem.getString("_info");
            /**
             * 事件派发
             */
            if (null != sICallResponse) {
                sICallResponse.onCallInfo(errorCode, channelID, type, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
