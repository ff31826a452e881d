/*
 * Each getter asks the native layer for one version string, or the volume level, by sending a
 * command with a fresh empty map. It returns AppBootstrap.requestWithParams's reply unparsed.
 */
package api.cpp.request;

import java.util.HashMap;

import booter.AppBootstrap;

public class Versions {

    public static String getPPCPVersion() {
        return AppBootstrap.requestWithParams("getPPCPVersion", new HashMap<>());
    }

    public static String getChatroomVersion() {
        return AppBootstrap.requestWithParams("getChatroomVersion", new HashMap<>());
    }

    public static String getMaskedBallVersion() {
        return AppBootstrap.requestWithParams("getMaskedBallVersion", new HashMap<>());
    }

    public static String getValbeVoVersion() {
        return AppBootstrap.requestWithParams("getValbeVoVersion", new HashMap<>());
    }

    public static String getWerewolfVersion() {
        return AppBootstrap.requestWithParams("getWerewolfVersion", new HashMap<>());
    }

    public static String getPccVersion() {
        return AppBootstrap.requestWithParams("getPccVersion", new HashMap<>());
    }

    /**
     * Though it sits among the version getters, this returns the volume level as the raw reply
     * string, leaving any number parsing to the caller.
     */
    public static String getVolumeLevel() {
        return AppBootstrap.requestWithParams("getVolumeLevel", new HashMap<>());
    }

}
