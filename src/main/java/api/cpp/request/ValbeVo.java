/*
 * Sends requests for the ValbeVo room game (join, ready, kick, exit, chat, report, word change,
 * choice and answer, toys, points, audio parameters, music and expressions), each by passing a
 * command name and a HashMap to AppBootstrap.requestWithParams. Join reads most of its fields from
 * a JoinRequest and the client version from VersionManager. The other calls take their values
 * straight from their arguments, and no method returns the reply.
 */
package api.cpp.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;
import common.util.VersionManager;
import valbevo.model.JoinRequest;
import message.data.Message2;
import message.data.TextData;

public class ValbeVo {

    public static void joinValbeVo(int game_m_version, JoinRequest joinRequest) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", joinRequest.getRoomId());
        param.put("_userName", joinRequest.getUserName());
        // The client version comes from VersionManager rather than from the JoinRequest, while
        // game_m_version is sent as _gameVersion.
        param.put("_clientVersion", VersionManager.getMinVersionCode());
        param.put("_gameVersion", game_m_version);
        // isCreate becomes 1 or 0, and _phoneOS is fixed at 1.
        param.put("_isCreate", joinRequest.isCreate() ? 1 : 0);
        param.put("_wealth", joinRequest.getWealth());
        param.put("_onlineDur", joinRequest.getOnlineMinutes());
        param.put("_charm", joinRequest.getCharm());
        param.put("_gender", joinRequest.getGender());
        param.put("_phoneOS", 1);
        // _pwd is added only for a non-empty password, so a join without one sends no _pwd key at
        // all.
        if (!TextUtils.isEmpty(joinRequest.getPwd())) {
            param.put("_pwd", joinRequest.getPwd());
        }
        AppBootstrap.requestWithParams("joinValbeVo", param);
    }

    public static void setGameReady(boolean is_ready) {
        Map<String, Object> param = new HashMap<>();
        // Ready sends 1 and not ready sends 0.
        param.put("_opType", is_ready ? 1 : 0);
        AppBootstrap.requestWithParams("valbeVoGameReady", param);
    }

    public static void kickOut(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("valbeVoKickOut", param);
    }

    public static void exitValbeVo() {
        // Sends an empty map instead of null.
        AppBootstrap.requestWithParams("exitValbeVo", new HashMap<>());
    }

    public static void sendSms(Message2 message2) {
        Map<String, Object> param = new HashMap<>();
        param.put("_seqID", message2.getSeqId());
        param.put("_mediaType", message2.getMediaType());
        // _content starts as an empty string and is replaced by the text only when the message
        // carries a TextData, so a message without one sends "". _exInfo is sent as an empty
        // string in every case.
        param.put("_content", "");
        TextData textData = message2.getDataOf(TextData.class);
        if (textData != null) {
            param.put("_content", textData.getText());
        }
        param.put("_exInfo", "");
        AppBootstrap.requestWithParams("valbeVoSendSms", param);
    }

    public static void reportPlayer(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("valbeVoReport", param);
    }

    public static void changeWord() {
        AppBootstrap.requestWithParams("valbeVoChange", new HashMap<>());
    }

    public static void chooseWord(String word) {
        Map<String, Object> param = new HashMap<>();
        param.put("_word", word);
        AppBootstrap.requestWithParams("valbeVoChoice", param);
    }

    public static void answerWord(String word) {
        Map<String, Object> param = new HashMap<>();
        param.put("_word", word);
        AppBootstrap.requestWithParams("valbeVoAnswer", param);
    }

    public static void throwToy(int toy_id, int peer_id) {
        Map<String, Object> param = new HashMap<>();
        // The toy and the target player are both sent by ID.
        param.put("_toyID", toy_id);
        param.put("_peerID", peer_id);
        AppBootstrap.requestWithParams("valbeVoThrowToy", param);
    }

    public static void queryPoint(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("valbeVoQueryPoint", param);
    }

    public static void setPccParam(String eq, String joinLevel, int recordSourceType, int playStreamType) {
        Map<String, Object> param = new HashMap<>();
        // eq and joinLevel are passed through as the given strings, and the two source and stream
        // type ints are sent unchanged.
        param.put("_eq", eq);
        param.put("_joinLevel", joinLevel);
        param.put("_recordSourceType", recordSourceType);
        param.put("_playStreamType", playStreamType);
        AppBootstrap.requestWithParams("setValbeVoPccParam", param);
    }

    public static void setSelfInterrupted(int state) {
        Map<String, Object> param = new HashMap<>();
        param.put("state", state);
        AppBootstrap.requestWithParams("selfValbeVoInterrupted", param);
    }

    public static void startMusic(String musicPath) {
        Map<String, Object> param = new HashMap<>();
        param.put("_musicPath", musicPath);
        AppBootstrap.requestWithParams("startValbeVoMusic", param);
    }

    public static void dynamicExpression(int expressionId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_expressionID", expressionId);
        AppBootstrap.requestWithParams("valbeVoDynamicExpression", param);
    }
}
