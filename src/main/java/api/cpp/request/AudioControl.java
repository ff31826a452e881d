/*
 * Sends audio commands to the native layer by putting arguments into a string-keyed map and
 * handing it, with a command name, to AppBootstrap.requestWithParams. Only getNetState reads the
 * returned string, and the class keeps no state.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

public class AudioControl {

    public static void setMicPaused(boolean isPause) {
        Map<String, Object> param = new HashMap<>();
        // The boolean goes into the map boxed as a Boolean, while setPlayPaused puts an int under
        // the same "isPause" key for a different command.
        param.put("isPause", isPause);
        AppBootstrap.requestWithParams("pauseMic", param);
    }

    public static void setSpeakerOn(boolean isOn) {
        Map<String, Object> param = new HashMap<>();
        param.put("isOn", isOn);
        AppBootstrap.requestWithParams("speakerOn", param);
    }

    public static void setPlayPaused(int is_pause) {
        Map<String, Object> param = new HashMap<>();
        param.put("isPause", is_pause);
        AppBootstrap.requestWithParams("pausePlay", param);
    }

    public static int getNetState() {
        int net_state;
        HashMap<String, Object> map = new HashMap<>();
        try {
            // Integer.valueOf throws NumberFormatException for a null reply as well as a
            // non-numeric one, so both land in the catch and return 3; a reply of "1" returns 1.
            net_state = Integer.valueOf(AppBootstrap.requestWithParams("getNetState", map));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            net_state = 3;
        }

        return net_state;
    }

    public static void setCallModule(int callModule) {
        Map<String, Object> param = new HashMap<>();
        param.put("_callModule", callModule);
        AppBootstrap.requestWithParams("setCallInfo", param);
    }

    public static void startLoop(int _recordSourceType, int _streamType, String _samplingRates) {
        Map<String, Object> param = new HashMap<>();
        param.put("_recordSourceType", _recordSourceType);
        param.put("_streamType", _streamType);
        param.put("_samplingRates", _samplingRates);
        AppBootstrap.requestWithParams("startLoop", param);
    }

    public static void stopLoop() {
        // Passes null instead of an empty map, as Emoji and several Friends getters also do.
        AppBootstrap.requestWithParams("stopLoop", null);
    }

}
