/*
 * Builds and sends werewolf room requests: joining and leaving, seats and readiness, kicking, chat
 * messages, game operations, speaking, queries, audio parameters, room password, listen list, role
 * grabbing and toy throwing. Each method fills a new map and calls AppBootstrap.requestWithParams
 * exactly once with a fixed request name, keeping no state. Booleans are encoded as the integers 1
 * or 0. Methods without arguments pass an empty HashMap rather than null.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

import common.util.VersionManager;

public class WerewolfRequests {

    /**
     * The client version is not a parameter; it is read from VersionManager.getMinVersionCode() at
     * call time, and wealth is sent as a long.
     */
    public static void joinGame(int roomId, String userName, int gameVersion, boolean isCreate, String password, long wealth, int charm, int onlineDur, int gender, int phoneOS) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_userName", userName);
        value.put("_roomID", roomId);
        value.put("_gameVersion", gameVersion);
        // true becomes 1 and false becomes 0, since the key carries an integer.
        value.put("_isCreate", isCreate ? 1 : 0);
        value.put("_clientVersion", VersionManager.getMinVersionCode());
        value.put("_wealth", wealth);
        value.put("_charm", charm);
        value.put("_onlineDur", onlineDur);
        value.put("_gender", gender);
        value.put("_phoneOS", phoneOS);
        // A null password leaves _password out of the map entirely, while an empty string is still
        // put, so the two cases produce different maps.
        if (password != null) {
            value.put("_password", password);
        }
        AppBootstrap.requestWithParams("joinWerewolf", value);
    }

    public static void changeSeat(int seatNum) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_seatNum", seatNum);
        AppBootstrap.requestWithParams("changeWerewolfSeat", value);
    }

    public static void setReady(boolean ready) {
        Map<String, Object> value = new HashMap<String, Object>();
        // true sends _opType 1 and false sends 0, under the request name werewolfGameReady.
        value.put("_opType", ready ? 1 : 0);
        AppBootstrap.requestWithParams("werewolfGameReady", value);
    }

    public static void kickOut(int peerId) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_peerID", peerId);
        AppBootstrap.requestWithParams("werewolfKickOut", value);
    }

    public static void exitGame() {
        // Sends an empty map, not null, even though there are no parameters.
        AppBootstrap.requestWithParams("exitWerewolf", new HashMap<>());
    }

    /**
     * seqId is a long; content and exInfo are forwarded unchanged, nulls included.
     */
    public static void sendSms(long seqId, int mediaType, String content, String exInfo) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_seqID", seqId);
        value.put("_mediaType", mediaType);
        value.put("_content", content);
        value.put("_exInfo", exInfo);
        AppBootstrap.requestWithParams("sendWerewolfSms", value);
    }

    /**
     * Both integers are forwarded without range checks.
     */
    public static void operateGame(int opType, int peerId) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_opType", opType);
        value.put("_peerID", peerId);
        AppBootstrap.requestWithParams("werewolfGameOperate", value);
    }

    public static void stopSpeak() {
        AppBootstrap.requestWithParams("werewolfStopSpeak", new HashMap<>());
    }

    public static void queryGamePlayInfo(int peerId) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryUserGamePlayInfo", value);
    }

    /**
     * joinLevel is sent as a String, while the two source and stream type codes are ints.
     */
    public static void setPccParam(String eq, String joinLevel, int recordSourceType, int playStreamType) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_eq", eq);
        value.put("_joinLevel", joinLevel);
        value.put("_recordSourceType", recordSourceType);
        value.put("_playStreamType", playStreamType);
        AppBootstrap.requestWithParams("setWerewolfPccParam", value);
    }

    public static void reportInterrupted(int state) {
        Map<String, Object> value = new HashMap<String, Object>();
        // The key is "state", without the leading underscore that every other key in this class
        // has.
        value.put("state", state);
        AppBootstrap.requestWithParams("selfWerewolfInterrupted", value);
    }

    public static void reportPlayer(int peerId) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_peerID", peerId);
        AppBootstrap.requestWithParams("reportWerewolfPlayer", value);
    }

    public static void startMusic(String musicPath) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_musicPath", musicPath);
        AppBootstrap.requestWithParams("startWerewolfMusic", value);
    }

    public static void setPwd(boolean enterLimit, String pwd) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_pwd", pwd);
        // true sends _enterLimitType 1 and false sends 0; the password is put either way, even
        // when it is null.
        value.put("_enterLimitType", enterLimit ? 1 : 0);
        AppBootstrap.requestWithParams("setWerewolfPwd", value);
    }

    public static void getListenList(long lastSeqId) {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("_lastSeqID", lastSeqId);
        AppBootstrap.requestWithParams("getWerewolfListenList", value);
    }

    public static void grabRole(int roleType) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_roleType", roleType);
        AppBootstrap.requestWithParams("grabWerewolfRole", value);
    }

    public static void throwToy(int toyId, int peerId) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("_toyID", toyId);
        value.put("_peerID", peerId);
        AppBootstrap.requestWithParams("throwWerewolfToy", value);
    }

    public static void queryInfo() {
        AppBootstrap.requestWithParams("queryWerewolfInfo", new HashMap<>());
    }
}
