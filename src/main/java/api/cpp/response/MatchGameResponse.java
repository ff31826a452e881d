/*
 * Turns JSON replies and push notices for random one-to-one matching and for the multi-seat
 * masked-ball game into typed values, and passes them to one of two listeners. Each public static
 * method takes a result code and a JSON string. It reads fields with the opt getters, so an absent
 * key becomes 0, an empty string or a given default. Where needed it builds model objects, then
 * calls one method on sISingleMatchResponse, sIMatchGameResponse or both. Both listeners are
 * static fields set when the class loads, so every handler shares them and no setup call comes
 * first. Most handlers print the stack trace on a parse error and skip the callback, but a few
 * always call back, with null or partial data.
 */
package api.cpp.response;

import android.text.TextUtils;
import android.util.SparseIntArray;

import call.model.MessageItem;
import call.matchgame.controller.MatchGameEventHandler;
import call.matchgame.controller.MatchGameEvents;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.HeartProgressItem;
import call.matchgame.model.MaskedBallChoice;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;
import call.singlematch.b.ImpressionModel;
import call.singlematch.b.OnlineStats;
import call.singlematch.manager.MessageListener;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.manager.SingleMatchMessageCache;
import call.singlematch.manager.SingleMatchResponse;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoChannelInfo;
import chatroom.video.info.VideoDisplayInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import message.data.GiftNotifyData;
import message.data.Message2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is only used through its methods. Each method maps one
 * incoming reply or notice to one or more listener calls and keeps no state of its own between
 * calls.
 */
public class MatchGameResponse {
    /**
     * Listener for masked-ball game events. It is assigned only here and never reassigned anywhere
     * in this class.
     */
    private static MatchGameEvents sIMatchGameResponse = new MatchGameEventHandler();
    /**
     * Listener for one-to-one random matching. It is also assigned only at class load, and several
     * handlers further down call it without a null check, relying on that.
     */
    private static MessageListener sISingleMatchResponse = new SingleMatchResponse();

    /**
     * The three counts start at 0, so a failed query (result not 0) still reaches both listeners
     * with totals of 0 and leaves the stored OnlineStats unchanged.
     */
    public static void onQueryRandomMatchCount(int result, String json) {
        try {
            int matchTotal = 0;
            int singleMatchCount = 0;
            int multiMatchCount = 0;

            // A new OnlineStats is built on each call but stored only on success, so after a
            // failure SingleMatchManager keeps whatever it held before.
            OnlineStats onlineStats = new OnlineStats();
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);

                // A missing count key reads as 0 through optInt. For example, a reply holding only
                // _totalCount 12 sends total 12, single 0 and multi 0.
                matchTotal = jsonObject.optInt("_totalCount");
                singleMatchCount = jsonObject.optInt("_singleCount");
                multiMatchCount = jsonObject.optInt("_multiCount");

                onlineStats.setMatchingFemaleCount(jsonObject.optInt("_matchingFemaleCount"));
                onlineStats.setMatchingMaleCount(jsonObject.optInt("_matchingMaleCount"));
                onlineStats.setMatchingGayCount(jsonObject.optInt("_matchingGayCount"));
                onlineStats.setMatchingLesbianCount(jsonObject.optInt("_matchingLesbianCount"));

                onlineStats.setSuccessFemaleCount(jsonObject.optInt("_successFemaleCount"));
                onlineStats.setSuccessMaleCount(jsonObject.optInt("_successMaleCount"));
                onlineStats.setSuccessGayCount(jsonObject.optInt("_successGayCount"));
                onlineStats.setSuccessLesbianCount(jsonObject.optInt("_successLesbianCount"));

                // The single and multi counts are read again from the same two keys, so the stored
                // stats and the listener arguments always agree.
                onlineStats.setMultiCount(jsonObject.optInt("_multiCount"));
                onlineStats.setSingleCount(jsonObject.optInt("_singleCount"));
                SingleMatchManager.setOnlineStats(onlineStats);
            }
            // The one-to-one listener is called before the game listener. Both get the same four
            // values in the order result, single, multi, total.
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyDelete(result, singleMatchCount, multiMatchCount, matchTotal);
            }
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyQuad(result, singleMatchCount, multiMatchCount, matchTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * _randomAvatar is read only on success. After a failure the game listener gets avatar id 0
     * along with the failing result code.
     */
    public static void onSetRandomAvatar(int result, String json) {
        try {
            int avatarId = 0;
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);
                avatarId = jsonObject.optInt("_randomAvatar");
            }
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.timePair(result, avatarId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure the listeners receive queried id 0, avatar 0 and sex 1, because the JSON is not
     * parsed at all in that case.
     */
    public static void onQueryRandomAvatar(int result, String json) {
        try {
            int beQueryId = 0;
            int randomAvatar = 0;
            // The default of 1 holds only when result is not 0. On success a missing _gender reads
            // as 0 through optInt, not as 1.
            int sex = 1;

            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);

                beQueryId = jsonObject.optInt("_beQueryID");
                randomAvatar = jsonObject.optInt("_randomAvatar");
                sex = jsonObject.optInt("_gender");
            }
            // The one-to-one listener gets no sex argument. Only the game listener receives it,
            // placed between the queried id and the avatar.
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyBatch(result, beQueryId, randomAvatar);
            }
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.resetQuad(result, beQueryId, sex, randomAvatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON argument is ignored, and only the result code is forwarded.
     */
    public static void onRandomEnter(int result, String json) {
        try {
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyUpdate(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the query handlers, the body is parsed whatever the result is. So a string that is
     * not valid JSON skips the callback even on success.
     */
    public static void onRandomResultNotify(int result, String json) {
        try {
            int userId = 0;
            int matchId = 0;
            JSONObject jsonObject = new JSONObject(json);

            userId = jsonObject.optInt("_userID");
            matchId = jsonObject.optInt("_matchedID");

            if(sISingleMatchResponse != null){
                sISingleMatchResponse.notifyChange(result,userId,matchId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRandomExit(int result, String json) {
        try {
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyRemoved(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ImpressionModel per _list entry, each holding a label id and its count, and hands
     * the whole list over in entry order.
     */
    public static void onQueryUserRandomCallLabel(int result, String json) {
        try {
            int beQueryId = 0;
            int labelId = 0;
            int labelCount = 0;

            JSONObject jsonObject = new JSONObject(json);
            beQueryId = jsonObject.optInt("_beQueryID");
            // getJSONArray throws JSONException when _list is absent or is not an array, so in
            // that case the listener is not called at all. An empty array still yields a call with
            // an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            if (jsonArray != null) {
                List<ImpressionModel> list = new ArrayList<>();
                // labelId and labelCount are reused across passes. Each pass copies them into a
                // new model, so earlier entries keep their own values.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    labelId = item.optInt("label");
                    labelCount = item.optInt("num");
                    ImpressionModel impressionModel = new ImpressionModel();
                    impressionModel.setId(labelId);
                    impressionModel.setCount(labelCount);

                    list.add(impressionModel);
                }

                if (sISingleMatchResponse != null) {
                    sISingleMatchResponse.notifyList(result, beQueryId, list);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so a runtime exception thrown by the listener
            // propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Forwards only the queried user id taken from _beQueryID, or 0 if the key is missing.
     */
    public static void onAddUserRandomCallLabel(int result, String json) {
        try {
            int beQueryId = 0;

            JSONObject jsonObject = new JSONObject(json);

            beQueryId = jsonObject.optInt("_beQueryID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyRemove(result, beQueryId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString turns an absent _name into an empty string, so the listener gets "" rather than
     * nothing for a user without a name.
     */
    public static void onQueryUserRandomCallName(int result, String json) {
        try {
            int beQueryId = 0;
            String name = "";

            JSONObject jsonObject = new JSONObject(json);

            beQueryId = jsonObject.optInt("_beQueryID");
            name = jsonObject.optString("_name");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyText(result, beQueryId, name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This handler and the dislike, like-notify and two publicize handlers below share one shape:
     * read _peerID, 0 when absent, and pass it with the result to a single listener method.
     */
    public static void onLikeRandomCallPeer(int result, String json) {
        try {
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyAdd(result, peerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public static void onDislikeRandomCallPeer(int result, String json) {
        try {
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyLevel(result, peerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public static void onRandomCallLikeNotify(int result, String json) {
        try {
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyProgress(result, peerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the order value is forwarded, and the result code is dropped. A missing _order arrives
     * as 0.
     */
    public static void onRandomMatchOrderChg(int result, String json) {
        try {
            int order = 0;

            JSONObject jsonObject = new JSONObject(json);

            order = jsonObject.optInt("_order");

            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyFlag(order);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRandomMatchPublicizeIdentity(int result, String json) {
        try {
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyResume(result, peerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRandomMatchPublicizeNotify(int result, String json) {
        try {
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyRank(result, peerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the text found under _content, or an empty string when the key is missing.
     */
    public static void onGetUserRandomCallTruth(int result, String json) {
        try {
            String content = "";

            JSONObject jsonObject = new JSONObject(json);

            content = jsonObject.optString("_content");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyName(result, content);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the picture address under _picUrl, or an empty string when the key is missing.
     */
    public static void onFightUserRandomCallPicture(int result, String json) {
        try {
            String pictureUrl = "";

            JSONObject jsonObject = new JSONObject(json);
            pictureUrl = jsonObject.optString("_picUrl");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyLabel(result, pictureUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the member id from _userID with that member's picture address. When absent, these
     * default to 0 and an empty string.
     */
    public static void onRandomCallMemberFightPicture(int result, String json) {
        try {
            int userId = 0;
            String pictureUrl = "";

            JSONObject jsonObject = new JSONObject(json);
            userId = jsonObject.optInt("_userID");
            pictureUrl = jsonObject.optString("_picUrl");

            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyStatus(result, userId, pictureUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener takes the peer id before the score, the reverse of the order the two fields are
     * read in.
     */
    public static void onQueryUserRandomCallScore(int result, String json) {
        try {
            int score = 0;
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            score = jsonObject.optInt("_score");
            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyReplace(result,peerId,score);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads the fields the same way as the score query, again passing the peer id before the
     * score.
     */
    public static void onAddUserRandomCallScore(int result, String json) {
        try {
            int score = 0;
            int peerId = 0;

            JSONObject jsonObject = new JSONObject(json);

            score = jsonObject.optInt("_score");
            peerId = jsonObject.optInt("_peerID");
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyOrder(result,peerId,score);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Building the message is left to SingleMatchMessageCache.parseMessage on the whole reply
     * object. This handler only adds the result code.
     */
    public static void onSendUserRandomCallSms(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Message2 message = SingleMatchMessageCache.parseMessage(jsonObject);
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyMessage(result, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses like onSendUserRandomCallSms, but handles a message pushed from the other member and
     * routes it to a different listener method.
     */
    public static void onRandomCallMemberSms(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Message2 message = SingleMatchMessageCache.parseMessage(jsonObject);
            if (sISingleMatchResponse != null) {
                sISingleMatchResponse.notifyMessageAdded(result, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the member list for the room just joined: the local user first, then each peer from
     * _list with a valid seat. It sends the list together with the scene, the room and the admin
     * duration.
     */
    public static void onJoinMaskedBall(int result, String json) {
        try {
            int roomId = 0;
            // These defaults go out unchanged when json is empty: scene 1, room 0, duration 0 and
            // an empty member list, still paired with the given result.
            int sceneId = 1;
            int durationAdmin = 0;
            List<MatchGameMember> matchingGameMembers = new ArrayList<>();

            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // Members are read only on success. A failed join that has a body still gets its
                // _durationAdmin read below.
                if (result == 0) {
                    int maskedID = 0;

                    sceneId = jsonObject.optInt("_sceneID");
                    roomId = jsonObject.optInt("_roomID");
                    int setNUm = jsonObject.optInt("_seat");
                    int roleID = jsonObject.optInt("_roleID");
                    // Role ids outside 1 to 12 are replaced by 1. For example, 0 or 13 becomes 1,
                    // while 7 stays 7.
                    if (roleID > 12 || roleID < 1) {
                        roleID = 1;
                    }

                    // The local entry takes its id from MasterManager rather than from any id in
                    // the reply.
                    maskedID = MasterManager.getMasterId();
                    MatchGameMember matchingGameMember = new MatchGameMember(maskedID, setNUm);
                    matchingGameMember.setRoleId(roleID);
                    matchingGameMembers.add(matchingGameMember);

                    // The local user's seat is only logged when it is outside 1 to 6. The entry
                    // was already added above, so it is still sent, whereas peers with such a seat
                    // are dropped.
                    if (setNUm < 1 || setNUm > 6) {
                        MatchGameManager.log("自己的席位号分配异常 RoomId : " + roomId + "    seatNum : " + setNUm);
                    }

                    // optJSONArray returns null when "_list" is absent. The loop then adds no
                    // peers, and only the local user is sent.
                    JSONArray jsonArray = jsonObject.optJSONArray("_list");

                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject jsonArray1 = jsonArray.getJSONObject(i);

                        maskedID = jsonArray1.optInt("masked_id");
                        int role_id = jsonArray1.optInt("role_id");
                        int seatNum = jsonArray1.optInt("seat_num");

                        // Example: entries with seats 2, 9 and 4 yield two peers. The seat 9 entry
                        // is logged and then skipped by continue.
                        if (seatNum < 1 || seatNum > 6) {
                            MatchGameManager.log("多人随机速配席位分配异常 maskedId : " + maskedID + "    seatNum : " + seatNum);
                            continue;
                        }

                        MatchGameMember member = new MatchGameMember(maskedID, seatNum);
                        if (role_id > 12 || role_id < 1) {
                            role_id = 1;
                        }
                        member.setRoleId(role_id);
                        matchingGameMembers.add(member);
                    }

                }
                // This is read outside the success branch, so the duration is sent for any result
                // as long as json is not empty.
                durationAdmin = jsonObject.optInt("_durationAdmin");
            }
            if (sIMatchGameResponse != null) {
                // The fourth argument is always 0 from this handler.
                sIMatchGameResponse.notifyUserList(result, sceneId, roomId, 0, durationAdmin, matchingGameMembers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the chat notice into a MessageItem field by field. The sequence id goes in through
     * setTime and the send time through setExtra, and the count is fixed at 0.
     */
    public static void onMemberMaskedBallSms(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            MessageItem item = new MessageItem();
            item.setId(jsonObject.optInt("_sendID"));
            item.setTime(jsonObject.optLong("_seqID"));
            item.setFlags(jsonObject.optInt("_mediaType"));
            item.setStatus(jsonObject.optInt("_smsType"));
            item.setContent(jsonObject.optString("_content"));
            item.setTitle(jsonObject.optString("_exInfo"));
            item.setExtra(jsonObject.optLong("_sendDT"));
            item.setCount(0);
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyWithData(result, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only the sequence id of the sent message, or 0 when it is absent.
     */
    public static void onSendMaskedBallSms(int result, String json) {
        try {
            long seqId = 0;
            JSONObject jsonObject = new JSONObject(json);
            seqId = jsonObject.optLong("_seqID");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyTimed(result, seqId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the vote lists into one MaskedBallChoice per partner of each voter. So two voters
     * with two partners each give four choices.
     */
    public static void onMemberMaskedBallInfo(int result, String json) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing _chooseList throws here. The catch below handles it and still calls back.
            JSONArray jsonArray = root.getJSONArray("_chooseList");
            List<MaskedBallChoice> choiceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int voterId = jsonObject.optInt("_userID");
                // A voter without a _list adds no choices, and the outer loop moves on to the next
                // voter.
                JSONArray partnerArray = jsonObject.optJSONArray("_list");
                for (int j = 0; partnerArray != null && j < partnerArray.length(); j++) {
                    // Each choice holds the partner id, the voter id and that partner's countdown,
                    // in that constructor order.
                    int maskedBallPartnerId = partnerArray.getJSONObject(j).optInt("_userID");
                    int countDown = partnerArray.getJSONObject(j).optInt("_countDown");
                    MaskedBallChoice item = new MaskedBallChoice(maskedBallPartnerId, voterId, countDown);
                    choiceList.add(item);
                }
            }

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyWithItems(result, choiceList);
            }

        } catch (Exception e) {
            // Any exception, including one raised by the listener in the call above, leads to a
            // call with a null list. So notifyWithItems must accept null.
            MatchGameManager.log("onMemberMaskedBallInfo json数据解析出错");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyWithItems(result, null);
            }
            e.printStackTrace();
        }
    }

    /**
     * The dislike, report and like handlers each read _peerID and forward it through a different
     * game listener method.
     */
    public static void onMaskedBallDislike(int result, String json) {
        try {
            int peerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerID");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyPair(result, peerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMaskedBallReport(int result, String json) {
        try {
            int peerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerID");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.roundPair(result, peerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMaskedBallLike(int result, String json) {
        try {
            int peerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerID");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.confirmPair(result, peerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the leave reason from _reason, or 0 when absent.
     */
    public static void onExitMaskedBall(int result, String json) {
        try {
            int reason = 0;
            JSONObject jsonObject = new JSONObject(json);
            reason = jsonObject.optInt("_reason");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.cancelPair(result, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the countdown type and the countdown value, each 0 when absent.
     */
    public static void onMatchCountDown(int result, String json) {
        try {
            int type = 0;
            int countDown = 0;
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("_countDownType");
            countDown = jsonObject.optInt("_countDown");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyTriple(result, type, countDown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the two masked ids and then the true ids from _trueUserID and _truePeerID, in the
     * order user, peer, true user, true peer.
     */
    public static void onMemberMaskedBallSuccess(int result, String json) {
        try {
            int userId = 0;
            int peerId = 0;
            int realUserId = 0;
            int realPeerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            userId = jsonObject.optInt("_userID");
            peerId = jsonObject.optInt("_peerID");
            realUserId = jsonObject.optInt("_trueUserID");
            realPeerId = jsonObject.optInt("_truePeerID");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyQuint(result, userId, peerId, realUserId, realPeerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The seat number is forwarded without the 1 to 6 range check used for members joining.
     */
    public static void onSelfMatchChangeSeatState(int result, String json) {
        try {
            int seatNum = 0;
            JSONObject jsonObject = new JSONObject(json);
            seatNum = jsonObject.optInt("_userSeat");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.resetPair(result, seatNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same seat and role rules as onJoinMaskedBall, but for one member who joins
     * later.
     */
    public static void onMemberMaskedBallJoin(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int maskId = jsonObject.optInt("_maskedID");

            int roleId = jsonObject.optInt("_roleID");

            int seatNum = jsonObject.optInt("_seat");

            if (seatNum < 1 || seatNum > 6) {
                MatchGameManager.log("多人随机速配席位分配异常 maskedID : " + maskId + "    seat : " + seatNum);
                // An out-of-range seat returns before any callback, so the listener never learns
                // of that member.
                return;
            }

            MatchGameMember member = new MatchGameMember(maskId, seatNum);
            if (roleId > 12 || roleId < 1) {
                roleId = 1;
            }
            member.setRoleId(roleId);
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyWithPlayer(result, member);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the uid of each _list entry in order, and an entry without uid adds 0. A missing
     * _list throws, so nothing is sent.
     */
    public static void onMemberMaskedBallSpeaking(int result, String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                list.add(item.optInt("uid"));
            }

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.confirmWithIds(result, list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the value read from _delay, or 0 when absent.
     */
    public static void onMemberMaskedBallPcsAliveDelay(int result, String json) {
        try {

            int delay = 0;
            JSONObject jsonObject = new JSONObject(json);
            delay = jsonObject.optInt("_delay");
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.syncPair(result, delay);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the user who chose, the chosen user and the countdown, each 0 when absent.
     */
    public static void onMemberMaskedBallSelected(int result, String json) {
        try {
            int userId = 0;
            int chooseUserId = 0;
            int countDown = 0;

            JSONObject jsonObject = new JSONObject(json);
            userId = jsonObject.optInt("_userID");
            chooseUserId = jsonObject.optInt("_chooseUserID");
            countDown = jsonObject.optInt("_countDown");

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.confirmQuad(result, userId, chooseUserId, countDown);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both maskId and reason default to 0 when their keys are missing.
     */
    public static void onMemberMaskedBallLeave(int result, String json) {
        try {

            int maskId = 0;
            int reason = 0;

            JSONObject jsonObject = new JSONObject(json);
            maskId = jsonObject.optInt("_maskedID");
            reason = jsonObject.optInt("_reason");

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.confirmTriple(result, maskId, reason);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the end reason from _reason.
     */
    public static void onMatchOver(int result, String json) {
        try {

            int reason = 0;

            JSONObject jsonObject = new JSONObject(json);
            reason = jsonObject.optInt("_reason");

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.updatePair(result, reason);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result code is not forwarded. The listener gets only the user id and the caller id.
     */
    public static void onCallinReady(int result, String json) {
        try {

            int userId = 0;
            int callerId = 0;

            JSONObject jsonObject = new JSONObject(json);
            userId = jsonObject.optInt("_userID");
            callerId = jsonObject.optInt("_callerID");

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.flagPair(userId, callerId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like onCallinReady but reads _calleeID, and it also drops the result code.
     */
    public static void onCalleeReady(int result, String json) {
        try {

            int userId = 0;
            int calleeId = 0;

            JSONObject jsonObject = new JSONObject(json);

            userId = jsonObject.optInt("_userID");
            calleeId = jsonObject.optInt("_calleeID");

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.scorePair(userId, calleeId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code argument is not used. The gift notice carries the giver, receiver, product id,
     * points and charm, each 0 when absent.
     */
    public static void onMemberMaskedBallReceiveGift(int code, String json) {
        try {
            GiftNotifyData giftData = null;

            giftData = new GiftNotifyData();

            JSONObject jObject = null;
            jObject = new JSONObject(json);

            int giverId = jObject.optInt("_userID");
            int receiverId = jObject.optInt("_peerID");
            int giftId = jObject.optInt("_productID");
            int pointCost = jObject.optInt("_point");
            int charmGift = jObject.optInt("_charm");

            giftData.setGiverId(giverId);
            giftData.setReceiverId(receiverId);
            giftData.setProductId(giftId);
            giftData.setProductPoint(pointCost);
            giftData.setProductCharm(charmGift);

            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyMessage(giftData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a non-zero result an empty MatchGameRoundInfo is still sent, with no members set on it.
     */
    public static void onAddHeartProgress(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            MatchGameRoundInfo heartProgress = new MatchGameRoundInfo();
            List<HeartProgressItem> members = new ArrayList<HeartProgressItem>();

            if (result == 0) {

                // _progress goes into the round field and _totalProgress into the phase field.
                heartProgress.setRound(jsonObject.optInt("_progress"));
                heartProgress.setPhase(jsonObject.optInt("_totalProgress"));
                // Here a missing "_list" gives null, and the member list then stays empty.
                JSONArray jsonArray = jsonObject.optJSONArray("_list");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    HeartProgressItem member = new HeartProgressItem();
                    member.setUserId(item.optInt("user_id"));
                    member.setProgress(item.optInt("progress"));
                    member.setTimeLeft(item.optInt("time_left"));
                    members.add(member);
                }
                heartProgress.setMembers(members);
            }
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.notifyWithRoom(result, heartProgress);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onAddHeartProgress, this uses getJSONArray, which throws when _list is missing. So a
     * successful reply without _list sends nothing.
     */
    public static void onQueryHeartProgress(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            MatchGameRoundInfo heartProgress = new MatchGameRoundInfo();
            List<HeartProgressItem> members = new ArrayList<HeartProgressItem>();

            if (result == 0) {

                heartProgress.setRound(jsonObject.optInt("_progress"));
                heartProgress.setPhase(jsonObject.optInt("_totalProgress"));
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    HeartProgressItem member = new HeartProgressItem();
                    member.setUserId(item.optInt("user_id"));
                    member.setProgress(item.optInt("progress"));
                    member.setTimeLeft(item.optInt("time_left"));
                    members.add(member);
                }
                heartProgress.setMembers(members);
            }
            if (sIMatchGameResponse != null) {
                sIMatchGameResponse.confirmWithRoom(result, heartProgress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result 0 is handled. Any other result returns with no callback, so the listener always
     * receives 0 from here.
     */
    public static void onSelfVoiceChg(int result, String json) {
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                int pitch = 0;
                int reverb = 0;
                pitch = jsonObject.optInt("_pitch");
                reverb = jsonObject.optInt("_reverb");

                if (sIMatchGameResponse != null) {
                    sIMatchGameResponse.cancelTriple(result, pitch, reverb);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This notice uses the array key list and the entry keys uid, pitch and reverb, none with a
     * leading underscore.
     */
    public static void onMemberVoiceChg(int result, String json) {
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonArray = root.getJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int uid = 0;
                        int pitch = 0;
                        int reverb = 0;

                        uid = jsonObject.optInt("uid");
                        pitch = jsonObject.optInt("pitch");
                        reverb = jsonObject.optInt("reverb");

                        // Makes one callback per entry, in array order. So three members give
                        // three calls, and an empty array gives none.
                        if (sIMatchGameResponse != null) {
                            sIMatchGameResponse.cancelQuad(result, uid, pitch, reverb);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The key is _peerId with a lowercase d. JSON keys are case-sensitive, so a reply that uses
     * _peerID here would send 0.
     */
    public static void onCallReport(int result, String json) {
        try {
            int peerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerId");
            // This handler and those below it call the listeners without a null check, relying on
            // the fields set at class load.
            sISingleMatchResponse.notifyStop(result, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onMaskedBallUnrequitedLove(int result, String json) {
        try {
            int peerId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerID");
            sIMatchGameResponse.rankPair(result, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onMemberMaskedBallUnrequitedLove(int result, String json) {
        try {
            int peerId = 0;
            int userId = 0;
            JSONObject jsonObject = new JSONObject(json);
            peerId = jsonObject.optInt("_peerID");
            userId = jsonObject.optInt("_userID");
            sIMatchGameResponse.resetTriple(result, userId, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both arguments are ignored, and the game listener is told to start.
     */
    public static void onMaskedBallStartMedia(int result, String json) {
        sIMatchGameResponse.notifyStart();
    }

    public static void onRandomSpeedUp(int result, String json) {
        try {
            int count = 0;
            JSONObject jsonObject = new JSONObject(json);
            count = jsonObject.optInt("_count");
            // Forwards the count from _count, or 0 when absent.
            sISingleMatchResponse.notifyCount(result, count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The second value passed on comes from the _coin key.
     */
    public static void onQueryRandomSpeedUpCnt(int result, String json) {
        try {
            int count = 0, leftTime = 0;
            JSONObject jsonObject = new JSONObject(json);
            count = jsonObject.optInt("_count");
            leftTime = jsonObject.optInt("_coin");
            sISingleMatchResponse.notifyTimeout(result, count, leftTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the result code reaches the game listener.
     */
    public static void onMatchAudioRecordErrorNotify(int result, String json) {
        sIMatchGameResponse.notifyCode(result);
    }

    /**
     * The reason from _reason goes to the one-to-one listener, not to the game listener.
     */
    public static void onMaskedBallShutDown(int result, String json) {
        try {
            int vote = 0;
            JSONObject jsonObject = new JSONObject(json);
            vote = jsonObject.optInt("_reason");
            sISingleMatchResponse.notifyVote(result, vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * _videoInviteLimit defaults to -1 when absent, which keeps a missing value apart from a real
     * limit of 0. The result code is not passed on.
     */
    public static void onNotifySecretInfo(int result, String json) {
        try {
            int inviteLimit = 0;
            JSONObject jsonObject = new JSONObject(json);
            inviteLimit = jsonObject.optInt("_videoInviteLimit", -1);
            sISingleMatchResponse.notifyClear(inviteLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing _opType reaches the listener as -1.
     */
    public static void onSecretVideoInvite(int result, String json) {
        try {
            int opType = -1;
            JSONObject jsonObject = new JSONObject(json);
            opType = jsonObject.optInt("_opType", -1);
            sISingleMatchResponse.notifyState(result, opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same key as onSecretVideoInvite, but the result code is not passed on.
     */
    public static void onNotifySecretVideoInvite(int result, String json) {
        try {
            int opType = -1;
            JSONObject jsonObject = new JSONObject(json);
            opType = jsonObject.optInt("_opType", -1);
            sISingleMatchResponse.notifyStart(opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The finally block calls the listener on every path. If the JSON text cannot be parsed,
     * captureInfo stays null and opType stays -1.
     */
    public static void onStartSecretVideoCapture(int result, String json) {
        VideoCaptureInfo captureInfo = null;
        int opType = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            captureInfo = new VideoCaptureInfo();
            // Each capture setting falls back to 0, or to an empty string for the address, when
            // its key is missing.
            captureInfo.setPvsIp(jsonObject.optString("_pvsIP"));
            captureInfo.setVideoPort(jsonObject.optInt("_videoPort"));
            captureInfo.setVideoSsrc(jsonObject.optInt("_videoSsrc"));
            captureInfo.setResolutionType(jsonObject.optInt("_resolutionType"));
            captureInfo.setCodecType(jsonObject.optInt("_codecType"));
            captureInfo.setFps(jsonObject.optInt("_fps"));
            captureInfo.setBitrate(jsonObject.optInt("_bitrate"));
            captureInfo.setHardEncode(jsonObject.optInt("_isHardEncode"));

            opType = jsonObject.optInt("_opType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Even when a runtime exception escapes the try, this call still runs before that
            // exception propagates.
            sISingleMatchResponse.notifyVideo(result, opType, captureInfo);
        }
    }

    /**
     * Forwards _opType, or -1 when absent.
     */
    public static void onModifySecretVideoCaptureClarity(int result, String json) {
        try {
            int opType = -1;
            JSONObject jsonObject = new JSONObject(json);
            opType = jsonObject.optInt("_opType", -1);
            sISingleMatchResponse.notifyTruth(result, opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the result code is forwarded.
     */
    public static void onStopSecretVideoCapture(int result, String json) {
        sISingleMatchResponse.notifyPause(result);
    }

    /**
     * The listener takes the peer id first and the state second. A missing _opType gives -1 and a
     * missing _peerID gives 0, and the result code is dropped.
     */
    public static void onNotifySecretVideoStateChange(int result, String json) {
        try {
            int state = -1;
            int userId = 0;
            JSONObject jsonObject = new JSONObject(json);
            state = jsonObject.optInt("_opType", -1);
            userId = jsonObject.optInt("_peerID", 0);
            sISingleMatchResponse.notifyGift(userId, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls back after the try in every case: with null info when the text does not parse, and
     * with info but no display users when _list is missing, because setDisplayUserInfos is then
     * skipped.
     */
    public static void onStartSecretVideoDisplay(int result, String json) {
        VideoDisplayInfo videoDisplayInfo = null;
        List<VideoChannelInfo> videoChannelInfoList = new ArrayList<VideoChannelInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            videoDisplayInfo = new VideoDisplayInfo();
            videoDisplayInfo.setPvsIp(jsonObject.optString("_pvsIP"));
            videoDisplayInfo.setVideoPort(jsonObject.optInt("_videoPort"));
            videoDisplayInfo.setVideoSsrc(jsonObject.optInt("_videoSsrc"));
            videoDisplayInfo.setHardDecode(jsonObject.optInt("_isHardDecode"));

            JSONArray jsonArray = jsonObject.getJSONArray("_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                VideoChannelInfo videoChannelInfo = new VideoChannelInfo();

                // Each channel holds a user id and a stream id, taken from uid and ssrc.
                videoChannelInfo.setUserId(jsonArray.getJSONObject(i).optInt("uid"));
                videoChannelInfo.setSsrc(jsonArray.getJSONObject(i).optInt("ssrc"));
                videoChannelInfoList.add(videoChannelInfo);
            }
            videoDisplayInfo.setDisplayUserInfos(videoChannelInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only JSONException is caught above, so this call runs after any parse failure.
        sISingleMatchResponse.notifyEvent(result, videoDisplayInfo);
    }

    /**
     * Only the result code is forwarded.
     */
    public static void onStopSecretVideoDisplay(int result, String json) {
        sISingleMatchResponse.notifyScore(result);
    }

    /**
     * The states are keyed by user id. A duplicate "_userID" keeps the last "_opType". A missing
     * "_videoList" leaves the map empty. peerIdList is never
     * filled.
     */
    public static void onNotifySecretContinue(int result, String json) {
        List<Integer> peerIdList = new ArrayList<>();
        SparseIntArray userIdAndStateMaps = new SparseIntArray();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("_videoList");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                userIdAndStateMaps.put(object.optInt("_userID"), object.optInt("_opType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached even when parsing fails. A failure partway through keeps the entries put before
        // it, and the result code is not forwarded.
        sISingleMatchResponse.notifyCounts(userIdAndStateMaps);
    }
}
