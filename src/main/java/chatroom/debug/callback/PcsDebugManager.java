/*
 * Holds PCS debug state in static fields. A PcsInfo snapshot is set through setPcsInfo and filled
 * in on demand by three synchronous requests through AppBootstrap. The pitch and reverb choices
 * are also kept here, and each index change is sent through ChatRoomRequest. reset drops the
 * snapshot and returns both choices to index 0.
 */
package chatroom.debug.callback;

import api.JsonUtils;
import api.cpp.request.ChatRoomRequest;

import booter.AppBootstrap;

import chatroom.debug.model.PcsInfo;

import cn.velmeria.lmkit.utils.IpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PcsDebugManager {
    /**
     * The requests below write into this object, so the instance passed to setPcsInfo is changed
     * in place.
     */
    private static PcsInfo pcsInfo;
    private static String[] pitchOptions = {"", "", "", ""};
    private static int pitchIndex;
    private static String[] reverbOptions = {"", "", "", ""};
    private static int reverbIndex;

    public static void setPcsInfo(PcsInfo pcsInfo) {
        PcsDebugManager.pcsInfo = pcsInfo;
    }

    public static void reset() {
        pcsInfo = null;
        pitchIndex = 0;
        reverbIndex = 0;
    }

    public static PcsInfo fetchDebugInfo() {
        // Nothing is requested before a snapshot exists, since each request writes into pcsInfo.
        if (pcsInfo == null) {
            return null;
        }
        // Each request catches only its own JSONException. A failed parse leaves that request's
        // fields as they were, and the next request still runs.
        requestPcmsProxy();
        requestRtmpChannel();
        return requestPcsInfo();
    }

    private static PcsInfo requestPcsInfo() {
        String request = AppBootstrap.requestWithParams("getPcsInfo", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(request);
            // The IP arrives as a number and is turned into text by IpUtil.longToIp.
            pcsInfo.realPcsIp = IpUtil.longToIp(JsonUtils.getLong(jsonObject, ""));
            pcsInfo.realCmdPort = jsonObject.getInt("_cmdPort");
            pcsInfo.realRtpPort = jsonObject.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after a failed parse; fields set before the failure keep their new values.
        return pcsInfo;
    }

    private static void requestPcmsProxy() {
        String request = AppBootstrap.requestWithParams("getPcmsProxy", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(request);
            pcsInfo.pcmsProxy = String.format("", IpUtil.longToIp(JsonUtils.getLong(jsonObject, "")), jsonObject.getInt(""), IpUtil.longToIp(JsonUtils.getLong(jsonObject, "")), jsonObject.getInt("_pcmsProxyPort"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void requestRtmpChannel() {
        String request = AppBootstrap.requestWithParams("GetRtmpChannel", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(request);
            pcsInfo.rtmpChannel = jsonObject.getString("_rtmpChannel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String[] getPitchOptions() {
        return pitchOptions;
    }

    public static String[] getReverbOptions() {
        return reverbOptions;
    }

    public static void setPitchIndex(int index) {
        // The index is stored before the request goes out and is not range-checked. getPitchName
        // throws ArrayIndexOutOfBoundsException for a value outside pitchOptions.
        PcsDebugManager.pitchIndex = index;
        ChatRoomRequest.setSoundPitch(index);
    }

    public static String getPitchName() {
        return pitchOptions[pitchIndex];
    }

    public static void setReverbIndex(int index) {
        // Same rule as pitch: store first, then send, with no range check against reverbOptions.
        PcsDebugManager.reverbIndex = index;
        ChatRoomRequest.setReverbType(index);
    }

    public static String getReverbName() {
        return reverbOptions[reverbIndex];
    }
}
