/*
 * Receives server events for a multiplayer word-drawing and guessing room, each as a result code
 * plus a JSON string, and forwards the parsed values to one shared ValbeVoCallback. Most handlers
 * build a JSONObject and read fields with opt getters, which give 0 or an empty string for missing
 * keys instead of throwing. The values are passed on as plain arguments or packed into a model
 * object. Handlers do not branch on the result code, and most pass it through unchanged. A
 * JSONException, from malformed text or from getJSONObject on a list entry that is not an object,
 * is printed and the callback is skipped for that event. Several handlers store fields through
 * setters named for other purposes, so the receiver must read them back through the matching
 * getters.
 */
package api.cpp.response;

import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import valbevo.controller.ValbeVoCallback;
import valbevo.controller.ValbeVoChatHelper;
import valbevo.controller.ValbeVoManager;
import valbevo.controller.ValbeVoResponseHandler;
import valbevo.model.ChatMessage;
import valbevo.model.ValbeVoResultItem;
import valbevo.model.PlayerScore;
import valbevo.model.ResultInfo;
import valbevo.model.RoundInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import message.data.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.model.PetBaseInfo;

public class ValbeVoResponse {
    /**
     * Created once at class load and shared by every handler. Every forwarded event reaches this
     * single instance, so replacing it changes where all events go.
     */
    private static ValbeVoCallback sValbeVoResponse = new ValbeVoResponseHandler();

    public static void onQueryValbeVoInfo(int result, String data) {
        try {
        // The raw payload is logged before parsing, so a malformed string still shows up in the
        // log even though the callback is then skipped.
        AppLogger.i("ValbeVo", "onQueryValbeVoInfo result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int count = jsonObject.optInt("_count");
            ResultInfo resultInfo = new ResultInfo();
            // ResultInfo carries the "_count" value, not the result code. A missing "_count" gives
            // 0, and the code itself travels as the separate first argument.
            resultInfo.setResult(count);
            sValbeVoResponse.onQueryInfo(result, resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onJoinValbeVo(int result, String data) {
        AppLogger.e("alu-test", "onJoinValbeVo called");
        try {
        AppLogger.i("ValbeVo", "onJoinValbeVo result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int roomId = jsonObject.optInt("_roomID");
            int masterId = jsonObject.optInt("_masterID");
            // "_gameVersion", "_durationAdmin" and "_durationRun" reach onJoinValbeVo in another
            // order than they are read. Check the argument order of onJoinValbeVo before changing
            // anything.
            int gameVersion = jsonObject.optInt("_gameVersion");
            int durationAdmin = jsonObject.optInt("_durationAdmin");
            int durationRun = jsonObject.optInt("_durationRun");
            jsonObject.optString("_userName");
            // optJSONArray returns null when "_list" is missing or is not an array. The guard
            // below then leaves listVipGoldInfo empty, so the callback gets an empty list rather
            // than null.
            JSONArray jsonArray = jsonObject.optJSONArray("_list");
            List<VipGoldInfo> listVipGoldInfo = new ArrayList<VipGoldInfo>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject yields null for entries that are not objects, so such entries
                    // are skipped instead of failing the whole event.
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        int memberId = object.optInt("member_id");
                        String memberName = object.optString("member_name");
                        int seatNum = object.optInt("seat_num");
                        int playState = object.optInt("play_state");
                        // The room master is always treated as playing
                        if (masterId == memberId && playState == 0) {
                            // Example: with masterId 42, an entry for member 42 with play_state 0
                            // becomes 1. A play_state of 2 for that same member is left as 2, and
                            // other members are never changed.
                            playState = 1;
                        }
                        // The constructor takes the seat before the play state, and the name is
                        // set separately afterwards.
                        VipGoldInfo info = new VipGoldInfo(memberId, seatNum, playState);
                        info.setMemberName(memberName);
                        listVipGoldInfo.add(info);
                    }
                }
            }
            // The callback takes durationAdmin and durationRun before gameVersion, which is a
            // different order from the one in which they are read.
            sValbeVoResponse.onJoinValbeVo(result, roomId, masterId, durationAdmin, durationRun, gameVersion, listVipGoldInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception goes both to standard error and to the app log, and onJoinValbeVo is
            // not called.
            AppLogger.e("alu-test", e.toString());
        }
    }

    public static void onValbeVoMemberJoin(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberJoin result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            // Missing fields give memberId 0 and an empty name. Seat and play state keep whatever
            // the no-argument VipGoldInfo constructor sets.
            int memberId = jsonObject.optInt("_memberID");
            String memberName = jsonObject.optString("_memberName");
            VipGoldInfo info = new VipGoldInfo();
            info.setMemberId(memberId);
            info.setMemberName(memberName);
            sValbeVoResponse.onMemberJoin(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberRoomInfo(int result, String data) {
    try {
        AppLogger.i("ValbeVo", "onValbeVoMemberRoomInfo result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            // The "_speakerSize" count is forwarded as given and is never compared with the number
            // of IDs collected below.
            int sizes = jsonObject.optInt("_speakerSize");
            JSONArray jsonArray = jsonObject.optJSONArray("_list");
            List<Integer> ids = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        // IDs keep array order and duplicates are kept. An entry without "toy_id"
                        // adds 0.
                        int id = object.optInt("toy_id");
                        ids.add(id);
                    }
                }
            }
            sValbeVoResponse.onMemberRoomInfo(result, sizes, ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMasterID(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMasterID result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int masterId = jsonObject.optInt("_masterID");
            // A missing "_masterID" forwards 0 as the new master.
            sValbeVoResponse.onMasterIdChange(result, masterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onChangeValbeVoSeat(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onChangeValbeVoSeat result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int seatNum = jsonObject.optInt("_seatNum");
            sValbeVoResponse.onSeatChange(result, seatNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoAudioRecordError(int result, String data) {
    }

    public static void onValbeVoMemberChangeSeat(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberChangeSeat result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int memberId = jsonObject.optInt("_memberID");
            int seatNum = jsonObject.optInt("_seatNum");
            // Both values default to 0 when absent, and the member ID is passed before the seat.
            sValbeVoResponse.onMemberSeatChange(result, memberId, seatNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoPcsAliveDelay(int result, String data) {
    }

    public static void onValbeVoGameReady(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoGameReady result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int opType = jsonObject.optInt("_opType");
            sValbeVoResponse.onGameReady(result, opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberGameReady(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberGameReady result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int opType = jsonObject.optInt("_opType");
            int memberId = jsonObject.optInt("_memberID");
            // The op type is passed before the member ID, and each is 0 when absent.
            sValbeVoResponse.onMemberGameReady(result, opType, memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberCountDown(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberCountDown result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int duration = jsonObject.optInt("_duration");
            JSONArray jsonArray = jsonObject.optJSONArray("_list");
            List<Integer> ids = new ArrayList<>();
            JSONObject object;
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Unlike the optJSONObject loops above, getJSONObject throws on an entry that
                    // is not an object. That ends the whole event in the catch without calling
                    // onMemberCountDown.
                    object = jsonArray.getJSONObject(i);
                    if (object != null) {
                        int memberId = object.optInt("member_id");
                        ids.add(memberId);
                    }
                }
            }
            sValbeVoResponse.onMemberCountDown(result, duration, ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoKickOut(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoKickOut result:" + result + " json:" + data);
            // The payload is logged twice, once through AppLogger and once through
            // ValbeVoManager.logDebug.
            ValbeVoManager.logDebug("onValbeVoKickOut==> json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int peerId = jsonObject.optInt("_peerID");
            sValbeVoResponse.onKickOut(result, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onExitValbeVo(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onExitValbeVo result:" + result + " json:" + data);
            // TextUtils.isEmpty accepts null, so a null or empty payload skips parsing and goes
            // straight to the callback. A non-empty payload is parsed only to check it, and
            // malformed text throws, which skips onExitValbeVo. Example: "" reaches the callback,
            // but "{" does not.
            if (!TextUtils.isEmpty(data)) {
                new JSONObject(data);
            }
            sValbeVoResponse.onExitValbeVo(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberLeave(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberLeave result:" + result + " json:" + data);
            JSONObject jsonObject = new JSONObject(data);
            int memberId = jsonObject.optInt("_memberID");
            int reason = jsonObject.optInt("_reason");
            // A leave with no "_memberID" or "_reason" forwards 0 for each.
            sValbeVoResponse.onMemberLeave(result, memberId, reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoSendSms(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int seqId = jsonObject.optInt("_seqID");
            sValbeVoResponse.onSendSms(result, seqId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ValbeVoChatHelper.parseMessage turns the JSON into a Message2, and any JSONException it
     * throws is handled below.
     */
    public static void onValbeVoMemberSendSms(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The message is built from the whole top-level object, not from a nested field.
            Message2 message = ValbeVoChatHelper.parseMessage(jsonObject);
            sValbeVoResponse.onMemberSendSms(result, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoReport(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int userId = json.optInt("_peerID");
            // The reported user ID comes from "_peerID" and is 0 when absent.
            sValbeVoResponse.onReport(result, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberStartChoice(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberStartChoice result:" + result + " json:" + data);
            JSONObject object = new JSONObject(data);
            int userId = object.optInt("_userID");
            int secondsToChoose = object.optInt("_duration");
            int secondsToDraw = object.optInt("_durationAll");
            int hintCost = object.optInt("_gold");
            JSONArray jsonArray = object.optJSONArray("_list");
            ArrayList<String> wordChoices = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object entry makes getJSONObject throw and drops the event, while an
                    // entry without "word" adds an empty string.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        String word = jsonObject.optString("word");
                        wordChoices.add(word);
                    }
                }
            }
            // The callback takes secondsToDraw before secondsToChoose, the reverse of the read
            // order. So "_durationAll" is the third argument and "_duration" the fourth, followed
            // by the "_gold" value and the words.
            sValbeVoResponse.onMemberStartChoice(result, userId, secondsToDraw, secondsToChoose, hintCost, wordChoices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoChange(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoChange result:" + result + " json:" + data);
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("_list");
            List<String> wordChoices = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object entry throws and skips onWordChoices. A missing "_list"
                    // forwards an empty list.
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        String word = jsonObject.optString("word");
                        wordChoices.add(word);
                    }
                }
            }
            sValbeVoResponse.onWordChoices(result, wordChoices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoChoice(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoChoice result:" + result + " json:" + data);
            JSONObject json = new JSONObject(data);
            // A missing "_word" forwards an empty string.
            String word = json.optString("_word");
            sValbeVoResponse.onChoice(result, word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberQuestion(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberQuestion result:" + result + " json:" + data);
            JSONObject object = new JSONObject(data);
            int userId = object.optInt("_userID");
            int keepTime = object.optInt("_duration");
            String question = object.optString("_question");
            String description = object.optString("_description");
            String channelId = object.optString("_channelID");
            String gdsIp = object.optString("_gdsIP");
            int gdsPort = object.optInt("_gdsPort");

            // UserInfo2 is used as a carrier here. The question goes into nickname, the duration
            // into level, the description into signature, the channel ID into avatar, the "_gdsIP"
            // value into country and the "_gdsPort" value into gender. The receiver must read each
            // one through the matching getter.
            UserInfo2 memberInfo = new UserInfo2();
            memberInfo.setUserId(userId);
            memberInfo.setNickname(question);
            memberInfo.setLevel(keepTime);
            memberInfo.setSignature(description);
            memberInfo.setAvatar(channelId);
            memberInfo.setCountry(gdsIp);
            memberInfo.setGender(gdsPort);
            sValbeVoResponse.onMemberQuestion(result, memberInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoAnswer(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoAnswer result:" + result + " json:" + data);
            JSONObject object = new JSONObject(data);
            String word = object.optString("_word");
            int point = object.optInt("_point");
            // The callback takes the point before the word, the reverse of the read order.
            sValbeVoResponse.onAnswer(result, point, word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberAnswer(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberAnswer result:" + result + " json:" + data);
            JSONObject object = new JSONObject(data);
            int userId = object.optInt("_userID");
            int point = object.optInt("_point");
            int pointAll = object.optInt("_pointAll");
            int reason = object.optInt("_reason");
            String word = object.optString("_word");
            // RoundInfo is used as a carrier here. The user ID goes into roundId, "_point" into
            // seat, "_pointAll" into state, "_reason" into score and the word into answer.
            RoundInfo roundInfo = new RoundInfo();
            roundInfo.setRoundId(userId);
            roundInfo.setSeat(point);
            roundInfo.setState(pointAll);
            roundInfo.setScore(reason);
            roundInfo.setAnswer(word);
            sValbeVoResponse.onMemberAnswer(result, roundInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberAnswerResult(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberAnswerResult result:" + result + " json:" + data);
            JSONObject object = new JSONObject(data);
            int userId = object.optInt("_userID");
            int duration = object.optInt("_duration");
            String question = object.optString("_question");
            String description = object.optString("_description");

            // ChatMessage is used as a carrier here. The user ID goes into messageId, the question
            // into text, the description into sender and the duration into type.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageId(userId);
            chatMessage.setText(question);
            chatMessage.setSender(description);
            chatMessage.setType(duration);
            sValbeVoResponse.onMemberAnswerResult(result, chatMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberPointResult(int result, String data) {
        try {
        AppLogger.i("ValbeVo", "onValbeVoMemberPointResult result:" + result + " json:" + data);
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("_list");
            List<ValbeVoResultItem> items = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        int memberId = jsonObject.optInt("member_id");
                        int pointChg = jsonObject.optInt("point_chg");
                        int ranking = jsonObject.optInt("ranking");
                        // The constructor takes the ranking before the point change, the reverse
                        // of the read order. For example, an entry with point_chg 15 and ranking 2
                        // becomes ValbeVoResultItem(memberId, 2, 15).
                        ValbeVoResultItem resultItem = new ValbeVoResultItem(memberId, ranking, pointChg);
                        items.add(resultItem);
                    }
                }
            }
            sValbeVoResponse.onPointResult(result, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoThrowToy(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int id = json.optInt("_toyID");
            int targetId = json.optInt("_peerID");
            // The toy ID is passed before the target, and each is 0 when absent.
            sValbeVoResponse.onThrowToy(result, id, targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberThrowToy(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int userId = json.optInt("_userID");
            int targetId = json.optInt("_peerID");
            int id = json.optInt("_toyID");
            // The arguments go as user, target, then toy, which differs from the read order of
            // target before toy.
            sValbeVoResponse.onMemberThrowToy(result, userId, targetId, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberReceiveGift(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int userId = json.optInt("_userID");
            int targetId = json.optInt("_peerID");
            int id = json.optInt("_productID");
            int charm = json.optInt("_charm");
            int point = json.optInt("_point");
            // "_productID" is forwarded as the gift ID, followed by the "_charm" and "_point"
            // values, each 0 when absent.
            sValbeVoResponse.onMemberReceiveGift(result, userId, targetId, id, charm, point);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoQueryPoint(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int point = json.optInt("_point");
            int peerId = json.optInt("_peerID");
            int allCount = json.optInt("_allCnt");
            int drawCount = json.optInt("_drawPoint");
            int guessCount = json.optInt("_guessPoint");
            // The score is built from top-level fields only. The constructor order is peer ID,
            // point, "_allCnt", then the "_drawPoint" and "_guessPoint" values.
            PlayerScore playerScore = new PlayerScore(peerId, point, allCount, drawCount, guessCount);
            JSONArray array = json.optJSONArray("_list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // An entry of "_list" that is not an object makes getJSONObject throw. That
                    // skips onQueryPoint even though playerScore is already built.
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        jsonObject.optInt("ranking");
                        jsonObject.optInt("count");
                    }
                }
            }
            sValbeVoResponse.onQueryPoint(result, playerScore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberSpeaking(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("_list");
            // A HashSet drops duplicate uids and keeps no order. For example, uids 3, 7, 3 become
            // the set {3, 7}.
            Set<Integer> ids = new HashSet<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // With no null check here, a non-object entry throws and skips the callback.
                    // An entry without "uid" adds 0.
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id = jsonObject.optInt("uid");
                    ids.add(id);
                }
            }
            // Only the set is forwarded, and the result code is not passed on.
            sValbeVoResponse.onMemberSpeaking(ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored and the event is forwarded as onStartMedia.
     */
    public static void onValbeVoStartMedia(int result, String data) {
        // The result code is dropped as well, since onStartMedia takes no arguments.
        sValbeVoResponse.onStartMedia();
    }

    public static void onValbeVoShutDown(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int reason = json.optInt("_reason");
            // A missing "_reason" forwards 0.
            sValbeVoResponse.onShutDown(result, reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored and the event is forwarded as onMusicEnd.
     */
    public static void onValbeVoMusicEnd(int result, String data) {
        // The result code is dropped as well, since onMusicEnd takes no arguments.
        sValbeVoResponse.onMusicEnd();
    }

    public static void onValbeVoDynamicExpression(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int id = json.optInt("_expressionID");
            sValbeVoResponse.onDynamicExpression(result, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberDynamicExpression(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int id = json.optInt("_expressionID");
            int memberId = json.optInt("_userID");
            // The expression ID is passed before the member ID.
            sValbeVoResponse.onMemberDynamicExpression(result, id, memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onValbeVoMemberGivePet(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // PetBaseInfo is used as a carrier here. "_userID" and "_userName" go into petId and
            // petName, and "_peerID" and "_peerName" into ownerId and ownerName. "_petID" goes
            // into grade, "_petType" into level, "_petName" into gradeName, "_giveModule" into
            // status and "_reason" into count.
            PetBaseInfo baseInfo = new PetBaseInfo();
            baseInfo.setPetId(json.optInt("_userID"));
            baseInfo.setPetName(json.optString("_userName"));
            baseInfo.setOwnerId(json.optInt("_peerID"));
            baseInfo.setOwnerName(json.optString("_peerName"));
            baseInfo.setGrade(json.optInt("_petID"));
            baseInfo.setLevel(json.optInt("_petType"));
            baseInfo.setGradeName(json.optString("_petName"));
            baseInfo.setStatus(json.optInt("_giveModule"));
            baseInfo.setCount(json.optInt("_reason"));

            sValbeVoResponse.onMemberGivePet(result, baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
