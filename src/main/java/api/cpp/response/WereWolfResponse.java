/*
 * Turns JSON payloads from game events into typed values and forwards them to one shared
 * GameCallback held in sWereWolfResponse. Most entry points parse jstring with org.json and read
 * fields through opt* getters, so a missing field becomes 0, an empty string or a null array. They
 * then build model lists and call the callback method of the same name. A JSONException is
 * printed, and the callback is not called for that event. Received chat payloads go through
 * jsonToRecvMessage, which builds a Message2 from sender fields, content and an extra-info object.
 * A few handlers also start or stop media, or switch the microphone based on headset and Bluetooth
 * state.
 */
package api.cpp.response;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;

import java.util.ArrayList;
import java.util.List;

import message.data.AltData;
import message.data.BubbleData;
import message.data.EmojiData;
import message.data.IntMessageData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.data.TipsBoardData;
import message.data.VoiceAttachmentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.model.PetBaseInfo;

import werewolf.event.GameCallback;
import werewolf.event.WerewolfEventHandler;
import werewolf.event.WerewolfManager;
import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStats;
import werewolf.model.PlayerStatusUpdate;
import werewolf.model.PlayerTurn;
import werewolf.model.RoleConfig;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.VoteTarget;
import werewolf.model.WerewolfRoomInfo;
import werewolf.role.CivilianRole;
import werewolf.role.Role;

public class WereWolfResponse {
    /**
     * Every handler that reports an event goes through this one static handler instance. It is
     * created when the class loads, so no setup call is needed before the static entry points are
     * used.
     */
    private static GameCallback sWereWolfResponse = new WerewolfEventHandler();

    /**
     * Builds one CivilianRole per "_list" entry at that entry's seat, with a PlayerStats for the
     * member attached. It then picks a seat capacity from the game version and reports the join
     * with the room, master and duration fields.
     */
    public static void onJoinWerewolf(int reason, String jstring) {
        AppLogger.e("alu-test", "onJoinWerewolf called");
        try {
            JSONObject jobject = new JSONObject(jstring);
            // All header fields use optInt, so a payload of just {} still gets through with
            // roomID, masterID, both durations and gameVersion at 0.
            int roomID = jobject.optInt("_roomID");
            int masterID = jobject.optInt("_masterID");
            int durAdmin = jobject.optInt("_durationAdmin");
            int durGame = jobject.optInt("_durationRun");
            int gameVersion = jobject.optInt("_gameVersion");
            JSONArray jarray = jobject.optJSONArray("_list");
            List<Role> roleList = new ArrayList<>();
            // A missing or empty "_list" still calls onJoinWerewolf, with an empty role list.
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The whole join is then
                    // dropped, and no partial role list is delivered.
                    JSONObject jobj = jarray.getJSONObject(i);
                    int seatNum = jobj.optInt("seat_num");
                    Role role = new CivilianRole(seatNum);
                    PlayerStats wolfUser = new PlayerStats(jobj.optInt("member_id"));
                    wolfUser.setLabel(jobj.optString("member_name"));
                    // The numeric "play_state" is stored through setVotes and read back on the
                    // next line. Only the value 1 marks the role ready, so play_state 1 gives
                    // ready and 0 or absent leaves it unready.
                    wolfUser.setVotes(jobj.optInt("play_state"));
                    if (wolfUser.getVotes() == 1) role.setReady(true);
                    role.setWolfUser(wolfUser);
                    roleList.add(role);
                }
            }
            // 座位数由游戏版本决定
            int maxWolfUser = 10;
            // Traced through the chain: version 2 gives 6 seats, 4 or 5 gives 12, and 3, any other
            // value, or 0 from a missing field keeps the default of 10.
            if (gameVersion == 2) maxWolfUser = 6;
            else if (gameVersion == 3) maxWolfUser = 10;
            else if (gameVersion == 4) maxWolfUser = 12;
            else if (gameVersion == 5) maxWolfUser = 12;
            // The outer reason code is forwarded unchanged next to the parsed values. The list may
            // be empty but is never null here.
            sWereWolfResponse.onJoinWerewolf(reason, roomID, gameVersion, maxWolfUser, masterID, durAdmin, durGame, roleList);
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures in this handler are both printed and written to the app log, and the
            // join callback is skipped.
            AppLogger.e("alu-test", e.toString());
        }
    }

    /**
     * 大厅新成员加入.
     *
     * @param reason 原因码
     * @param jstring {@code {"_seatNum":int, "_memberID":int, "_memberName":String}}
     */
    public static void onWerewolfMemberJoin(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            // A missing "_seatNum" or "_memberID" becomes 0 through optInt, so the role is still
            // built and delivered with seat or member 0.
            Role role = new CivilianRole(jobject.optInt("_seatNum"));
            PlayerStats wolfUser = new PlayerStats(jobject.optInt("_memberID"));
            wolfUser.setLabel(jobject.optString("_memberName"));
            role.setWolfUser(wolfUser);
            sWereWolfResponse.onWerewolfMemberJoin(role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀换位置.
     *
     * @param reason 原因码
     * @param jstring {@code {"_seatNum":座位号}}
     */
    public static void onChangeWerewolfSeat(int reason, String jstring) {
        try {
            // Only the seat number is parsed. The outer reason code goes to the callback alongside
            // it.
            int seatNum = new JSONObject(jstring).optInt("_seatNum");
            sWereWolfResponse.onChangeWerewolfSeat(reason, seatNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 大厅成员换位置.
     *
     * @param reason 原因码
     * @param jstring {@code {"_memberID":int, "_seatNum":int}}
     */
    public static void onWerewolfMemberSeatChg(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int memberID = jobject.optInt("_memberID");
            int seatNum = jobject.optInt("_seatNum");
            // The member id comes before the seat number in the call, which is the reverse of the
            // order in onChangeWerewolfSeat's own argument list.
            sWereWolfResponse.onWerewolfMemberSeatChg(memberID, seatNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始游戏.
     *
     * @param reason 原因码
     * @param jstring {@code {"_opType":int}}
     */
    public static void onWerewolfGameReady(int reason, String jstring) {
        try {
            // The "_opType" value is forwarded as is, with no check on its range.
            int gameOpType = new JSONObject(jstring).optInt("_opType");
            sWereWolfResponse.onWerewolfGameReady(reason, gameOpType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家准备或者取消准备.
     *
     * @param reason 原因码
     * @param jstring {@code {"_memberID":int, "_opType":int}}
     */
    public static void onWerewolfMemberReady(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int memberID = jobject.optInt("_memberID");
            int opType = jobject.optInt("_opType");
            sWereWolfResponse.onWerewolfMemberReady(memberID, opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到游戏准备开始的通知.
     *
     * @param reason 原因码
     * @param jstring {@code {"_duration":int, "_list"[array only]:[{"member_id":int, "role_type":int}...]}}
     */
    public static void onWerewolfGameStart(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int duration = jobject.optInt("_duration");
            JSONArray jarray = jobject.optJSONArray("_list");
            // A missing or empty "_list" passes null, not an empty list, to onWerewolfGameStart.
            List<PlayerReplacement> replacementList = null;
            if (jarray != null && jarray.length() > 0) {
                replacementList = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int role_type = object.optInt("role_type");
                    // Each entry keeps the order of the JSON array, and missing keys become 0.
                    replacementList.add(new PlayerReplacement(memberID, role_type));
                }
            }
            sWereWolfResponse.onWerewolfGameStart(duration, replacementList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 踢出一个玩家.
     *
     * @param reason 原因码
     * @param jstring {@code {"_peerID":int}}
     */
    public static void onWerewolfKickOut(int reason, String jstring) {
        try {
            // The peer id defaults to 0 when "_peerID" is absent. The callback receives it with
            // the outer reason code.
            int peerID = new JSONObject(jstring).optInt("_peerID");
            sWereWolfResponse.onWerewolfKickOut(reason, peerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 大厅成员离开.
     *
     * @param reason 原因码
     * @param jstring {@code {"_memberID":int, "_reason":int}}
     */
    public static void onWerewolfMemberLeave(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int memberID = jobject.optInt("_memberID");
            // The payload's "_reason" is a separate value from the reason parameter. Only the
            // payload's value is forwarded here, and the outer code is dropped.
            int memberReason = jobject.optInt("_reason");
            sWereWolfResponse.onWerewolfMemberLeave(memberID, memberReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出狼人杀.
     *
     * @param reason 原因码
     * @param jstring {@code null}
     */
    public static void onExitWerewolf(int reason, String jstring) {
        try {
            // The payload is parsed only to reject malformed JSON. A malformed non-empty string
            // skips both stopMedia and onExitWerewolf, while null or empty proceeds.
            if (!TextUtils.isEmpty(jstring)) new JSONObject(jstring);
            // Media is stopped before the callback runs, so the exit handling sees the player
            // already halted.
            AudioPlayerManager.getInstance().stopMedia();
            sWereWolfResponse.onExitWerewolf(reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送狼人杀文字或语音消息回调.
     *
     * @param reason 原因码
     * @param jstring {@code {"_seqID":long}}
     */
    public static void onSendWerewolfSms(int reason, String jstring) {
        try {
            // A missing "_seqID" yields 0L from optLong rather than an exception.
            long seqID = new JSONObject(jstring).optLong("_seqID");
            sWereWolfResponse.onSendWerewolfSms(reason, seqID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到狼人杀文字或语音消息.
     *
     * @param reason 原因码
     * @param jstring {@code {"_senderID":int, "_senderName":String,
     * "_sendDT":int, "_smsType":int: (0)语音, (1)文字,
     * "_mediaType":0 : 文字消息
     *  1 : 语音消息
     *  3 : 长文字消息
     *  8 : Tips消息
     * "_seqID":int, "_content":String, "_exInfo":String}}
     */
    public static void onWerewolfRecvSms(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            // The JSONObject passed in is never null, so jsonToRecvMessage returns a message here.
            // Any JSONException it raises, for example a required extra-info key being absent,
            // skips onWerewolfRecvSms for this message.
            Message2 message2 = jsonToRecvMessage(jobject);
            sWereWolfResponse.onWerewolfRecvSms(message2);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 游戏中的操作.
     *
     * @param reason 原因码
     * @param jstring {@code {"_opType":int, "_peerID":int}}
     */
    public static void onWerewolfGameOperate(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int opType = jobject.optInt("_opType");
            int peerID = jobject.optInt("_peerID");
            sWereWolfResponse.onWerewolfGameOperate(reason, opType, peerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 时序剧本推送.
     *
     * @param reason 原因码
     * @param jstring {@code {"_moment":int, "_days":int, "_duration":int, "_reason":int,
     * "_list"[array]{["member_id":int, "op_type":int]}}}
     */
    public static void onWerewolfOperationTips(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int moment = jobject.optInt("_moment");
            int days = jobject.optInt("_days");
            int duration = jobject.optInt("_duration");
            // The payload's "_reason" field is forwarded as the fourth callback argument under the
            // name winType.
            int winType = jobject.optInt("_reason");
            JSONArray jarray = jobject.optJSONArray("_list");
            // Unlike onWerewolfGameStart, this list is always non-null, so the callback gets an
            // empty list when "_list" is missing.
            List<PlayerTurn> playerTurnList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int opType = object.optInt("op_type");
                    playerTurnList.add(new PlayerTurn(memberID, opType));
                }
            }
            sWereWolfResponse.onWerewolfOperationTips(moment, days, duration, winType, playerTurnList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止用户发言.
     *
     * @param reason 原因码
     * @param jstring 未使用
     */
    public static void onWerewolfStopSpeak(int reason, String jstring) {
        // The payload is not parsed at all, so no JSON error can stop this call. Only the reason
        // code reaches the callback.
        sWereWolfResponse.onWerewolfStopSpeak(reason);
    }

    /**
     * 允许用户发言.
     *
     * @param reason 原因码
     * @param jstring {@code {"_memberID":int, "_opType":int, "_duration":int}}
     */
    public static void onWerewolfMemberSpeak(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int memberID = jobject.optInt("_memberID");
            int opType = jobject.optInt("_opType");
            int duration = jobject.optInt("_duration");
            // The argument order is member id, operation type and then duration, matching the read
            // order above.
            sWereWolfResponse.onWerewolfMemberSpeak(memberID, opType, duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀主持人变更通知.
     *
     * @param reason 原因码
     * @param jstring {@code {"_masterID":int}}
     */
    public static void onWerewolfMasterID(int reason, String jstring) {
        try {
            // A missing "_masterID" is forwarded as 0.
            int masterID = new JSONObject(jstring).optInt("_masterID");
            sWereWolfResponse.onWerewolfMasterID(masterID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀归票.
     *
     * @param reason 原因码
     * @param jstring {@code {"_opType":int, "_list"[array]:[{"member_id":int, "vote_id":int}...]}}
     */
    public static void onWerewolfMemberVote(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int opType = jobject.optInt("_opType");
            JSONArray jarray = jobject.optJSONArray("_list");
            // Always non-null. Each VoteTarget pairs a voter's "member_id" with that voter's
            // "vote_id", in array order.
            List<VoteTarget> voteTargetList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int voteID = object.optInt("vote_id");
                    voteTargetList.add(new VoteTarget(memberID, voteID));
                }
            }
            sWereWolfResponse.onWerewolfMemberVote(opType, voteTargetList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀中看身份.
     *
     * @param reason 原因码
     * @param jstring {@code {"_duration":int, "_reason":int,
     * "_list"[array]:[{"member_id":int, "role_type":int}...]}}
     */
    public static void onWerewolfMemberRole(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int duration = jobject.optInt("_duration");
            // The payload's "_reason" is read into type and forwarded. The outer reason parameter
            // is not used by this handler.
            int type = jobject.optInt("_reason");
            JSONArray jarray = jobject.optJSONArray("_list");
            // As in onWerewolfGameStart, a missing or empty "_list" passes null to onWerewolfMemberRole.
            List<PlayerReplacement> replacementList = null;
            if (jarray != null && jarray.length() > 0) {
                replacementList = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int roleType = object.optInt("role_type");
                    replacementList.add(new PlayerReplacement(memberID, roleType));
                }
            }
            sWereWolfResponse.onWerewolfMemberRole(duration, type, replacementList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀死亡.
     *
     * @param reason 原因码
     * @param jstring {@code {"_reason":int, "_list"[array]:[{"member_id":int, "reason":int}...]}}
     */
    public static void onWerewolfMemberDeath(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int type = jobject.optInt("_reason");
            JSONArray jarray = jobject.optJSONArray("_list");
            // Each IntPair holds a member id and that member's own "reason" value. The top-level
            // "_reason" is passed separately as type.
            List<IntPair> deathList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int subtype = object.optInt("reason");
                    deathList.add(new IntPair(memberID, subtype));
                }
            }
            sWereWolfResponse.onWerewolfMemberDeath(type, deathList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀游戏结果.
     *
     * @param reason 原因码
     * @param jstring {@code "_list"[array]:[{"member_id":int, "chg_reason":int, "point_chg":int,
     * "extra_point":int, "star":int, "star_chg":int}...]}
     */
    public static void onWerewolfResult(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            JSONArray jarray = jobject.optJSONArray("_list");
            // A missing or empty "_list" passes null to onWerewolfResult.
            List<RoleRecord> recordList = null;
            if (jarray != null && jarray.length() > 0) {
                recordList = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int chgReason = object.optInt("chg_reason");
                    // Both narrowing casts keep only the low bits. A point_chg of 40000 becomes
                    // the short -25536, and a star_chg of 200 becomes the byte -56.
                    short pointChg = (short) object.optInt("point_chg");
                    int extraPoint = object.optInt("extra_point");
                    int star = object.optInt("star");
                    byte starChg = (byte) object.optInt("star_chg");
                    // The constructor takes pointChg before extraPoint and chgReason, which
                    // differs from the order the fields are read in.
                    recordList.add(new RoleRecord(memberID, pointChg, extraPoint, chgReason, star, starChg));
                }
            }
            // Here the outer reason code is passed along with the records, and the list is null
            // when "_list" was missing or empty.
            sWereWolfResponse.onWerewolfResult(reason, recordList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询狼人杀得分.
     *
     * @param reason 原因码
     * @param jstring Name: int; Score: int; WinCnt: int; AllCnt: int; CurWin: int; MaxWin: int；
     * {@code {"_peerID":int, "_point":int, "_winCnt":int, "_allCnt":int,
     * "_curWinCnt":int, "_maxWinCnt":int, "_star":int, "_starDT":int}}
     */
    public static void onQueryUserGamePlayInfo(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int userID = jobject.optInt("_peerID");
            int point = jobject.optInt("_point");
            int winCnt = jobject.optInt("_winCnt");
            int allCnt = jobject.optInt("_allCnt");
            int curWinCnt = jobject.optInt("_curWinCnt");
            int maxWinCnt = jobject.optInt("_maxWinCnt");
            int star = jobject.optInt("_star");
            int starDT = jobject.optInt("_starDT");
            // Eight payload fields are forwarded in read order after the reason code, each
            // defaulting to 0 when absent.
            sWereWolfResponse.onQueryUserGamePlayInfo(reason, userID, point, winCnt, allCnt, curWinCnt, maxWinCnt, star, starDT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀游戏进度.
     *
     * @param reason 原因码
     * @param jstring {@code {"_list"[array]:[{"role_type":int, "count":int}...],
     * "_runPoint":short, "_isKillAll":int}}
     */
    public static void onWerewolfInfo(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            JSONArray jarray = jobject.optJSONArray("_list");
            // "_runPoint" is narrowed to a short, so values outside -32768 to 32767 wrap.
            short runPoint = (short) jobject.optInt("_runPoint");
            int isKillAll = jobject.optInt("_isKillAll");
            List<RoleTypeInfo> roleTypeInfoList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int roleType = object.optInt("role_type");
                    int count = object.optInt("count");
                    // Each RoleTypeInfo pairs a role type with its count, and the list stays empty
                    // rather than null when "_list" is missing.
                    roleTypeInfoList.add(new RoleTypeInfo(roleType, count));
                }
            }
            sWereWolfResponse.onWerewolfInfo(runPoint, isKillAll, roleTypeInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀成员发言状态列表.
     *
     * @param reason 原因码
     * @param jstring {@code {"_list"[array]:[{"member_id":int, "state":int}...]}}
     */
    public static void onWerewolfSpeakInfoList(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            JSONArray jarray = jobject.optJSONArray("_list");
            // A missing or empty "_list" passes null to onWerewolfSpeakInfoList.
            List<PlayerStatusUpdate> playerStatusUpdateList = null;
            if (jarray != null && jarray.length() > 0) {
                playerStatusUpdateList = new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    int state = object.optInt("state");
                    // Each entry pairs a member id with its numeric "state". The list order
                    // follows the JSON array.
                    playerStatusUpdateList.add(new PlayerStatusUpdate(memberID, state));
                }
            }
            sWereWolfResponse.onWerewolfSpeakInfoList(playerStatusUpdateList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 倒数通知.
     *
     * @param reason 原因码
     * @param jstring {@code {"_duration":int, "_list"[array]:[["member_id":int]...]}}
     */
    public static void onWerewolfCountdown(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int duration = jobject.optInt("_duration");
            JSONArray jarray = jobject.optJSONArray("_list");
            // Only "member_id" is taken from each element. Every element must be an object, or
            // getJSONObject throws and the countdown is not delivered.
            List<Integer> idsList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    int memberID = object.optInt("member_id");
                    idsList.add(memberID);
                }
            }
            sWereWolfResponse.onWerewolfCountdown(duration, idsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀麦序.
     *
     * @param reason 原因码
     * @param jstring {@code {"_list"[array]:[["uid":int]...]}}
     */
    public static void onWerewolfMemberSpeaking(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            JSONArray jarray = jobject.optJSONArray("_list");
            List<Integer> idsList = new ArrayList<>();
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    // This payload keys member ids as "uid" instead of "member_id", and the list
                    // keeps the speaking order as sent.
                    int memberID = object.optInt("uid");
                    idsList.add(memberID);
                }
            }
            sWereWolfResponse.onWerewolfMemberSpeaking(idsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 房间被解散.
     *
     * @param reason 原因码
     * @param jstring {@code {"_reason":int}}
     */
    public static void onWerewolfShutDown(int reason, String jstring) {
        try {
            int subReason = new JSONObject(jstring).optInt("_reason");
            // Unlike onExitWerewolf, the callback runs before media is stopped. A malformed
            // payload skips both steps.
            sWereWolfResponse.onWerewolfShutDown(subReason);
            AudioPlayerManager.getInstance().stopMedia();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 投诉.
     *
     * @param reason 原因码
     * @param jstring {@code {"_peerID":int}}
     */
    public static void onReportWerewolfPlayer(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int peerID = jobject.optInt("_peerID");
            // The outer reason code is forwarded with the peer id.
            sWereWolfResponse.onReportWerewolfPlayer(reason, peerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀开始发言.
     *
     * @param reason 原因码
     * @param jstring {@code null}
     */
    public static void onWerewolfStartMedia(int reason, String jstring) {
        // Starts playback first, then sets the microphone from the current audio route. Neither
        // the payload nor the callback is used.
        AudioPlayerManager.getInstance().startMedia();
        AudioManager audioManager = (AudioManager) AppUtils.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // With a wired headset or Bluetooth audio detected the microphone is disabled; with
        // neither it is enabled. A headset alone therefore gives setMicEnabled(false).
        if (AudioDeviceUtils.isHeadsetOn(audioManager) || AudioDeviceUtils.isBluetoothOn(audioManager)) {
            WerewolfManager.setMicEnabled(false);
        } else {
            WerewolfManager.setMicEnabled(true);
        }
    }

    /**
     * 狼人杀音乐播放完毕.
     *
     * @param reason 原因码
     * @param jstring {@code null}
     */
    public static void onWerewolfMusicEnd(int reason, String jstring) {
        // Only a no-argument notification is sent. Both parameters are ignored.
        sWereWolfResponse.onWerewolfMusicEnd();
    }

    public static void onWerewolfAudioDeviceError(int reason, String jstring) {
    }

    public static void onWerewolfAudioRecordError(int reason, String jstring) {
    }

    public static void onWerewolfPcsAliveDelay(int reason, String jstring) {
    }

    public static void onWerewolfUserInterrupted(int reason, String jstring) {
    }

    /**
     * 设置游戏暗号回调.
     *
     * @param reason 原因码
     * @param jstring null
     */
    public static void onSetWerewolfPwd(int reason, String jstring) {

    }

    /**
     * 游戏开始设置暗号.
     *
     * @param reason 原因码
     * @param jstring {@code {"_isPwd":0/1, 0无暗号/1有暗号}}
     */
    public static void onWerewolfMasterSetPwd(int reason, String jstring) {
        try {
            // getInt makes "_isPwd" required. If it is missing, onWerewolfMasterSetPwd is not called. Any
            // value other than 1 means no password.
            boolean isPwd = new JSONObject(jstring).getInt("_isPwd") == 1;
            sWereWolfResponse.onWerewolfMasterSetPwd(isPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前可监听的用户列表和最后监听ID.
     *
     * @param reason 原因码
     * @param jstring {@code {"_list":[{"user_id":int},...], "_lastSeqID":long}}
     */
    public static void onGetWerewolfListenList(int reason, String jstring) {
        try {
            JSONObject jobj = new JSONObject(jstring);
            // "_list" is required here. If it is missing, onGetWerewolfListenList is not called. "_lastSeqID"
            // defaults to 0.
            JSONArray jarray = jobj.getJSONArray("_list");
            List<Integer> listenIds = new ArrayList<>();
            long lastId = jobj.optLong("_lastSeqID", 0);
            for (int i = 0, c = jarray.length(); i < c; i++) {
                // Ids are collected in array order, and a missing "user_id" in an entry becomes 0.
                listenIds.add(jarray.optJSONObject(i).optInt("user_id"));
            }
            sWereWolfResponse.onGetWerewolfListenList(listenIds, lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一轮合牌.
     *
     * @param reason 原因码
     * @param jstring {@code {"_list":[{...},...], "_duration":int}}
     */
    public static void onWerewolfMemberGrabRole(int reason, String jstring) {
        try {
            JSONObject jobj = new JSONObject(jstring);
            // Both "_list" and "_duration" use throwing getters, so either one missing skips the
            // callback.
            JSONArray jarray = jobj.getJSONArray("_list");
            int duration = jobj.getInt("_duration");
            // The list is presized to the array length, and each element is turned into a
            // RoleConfig by RoleConfig.fromJson. A JSONException from any element drops the whole
            // round.
            List<RoleConfig> configs = new ArrayList<>(jarray.length());
            for (int i = 0, c = jarray.length(); i < c; i++) {
                configs.add(RoleConfig.fromJson(jarray.getJSONObject(i)));
            }
            sWereWolfResponse.onWerewolfMemberGrabRole(configs, duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 抢夺身份卡回调.
     *
     * @param reason 原因码
     * @param jstring {@code {"_roleType"}}
     */
    public static void onGrabWerewolfRole(int reason, String jstring) {
        try {
            // The role type is parsed before the reason check. A malformed payload therefore skips
            // the toast as well as the callback.
            int roleType = new JSONObject(jstring).optInt("_roleType");
            boolean success = false;
            // Reason 0 reports success. Reason 1020017 only shows the not-enough-gold toast and
            // skips onGrabWerewolfRole. Every other reason reports failure.
            if (reason == 0)
                success = true;
            else if (reason == 1020017) {
                AppUtils.showToastInCenter(R.string.chat_room_gold_not_enough);
                return;
            }
            sWereWolfResponse.onGrabWerewolfRole(roleType, success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 扔道具.
     *
     * @param reason 原因码
     * @param jstring {@code {"_toyID":int, "_peerID":int}}
     */
    public static void onThrowWerewolfToy(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int toyID = jobject.optInt("_toyID");
            int peerID = jobject.optInt("_peerID");
            // The toy id and peer id are forwarded with the outer reason code, each 0 if absent.
            sWereWolfResponse.onThrowWerewolfToy(reason, toyID, peerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家扔道具.
     *
     * @param reason 原因码
     * @param jstring {@code {"_toyID":int, "_peerID":int, "_userID":int}}
     */
    public static void onWerewolfMemberThrowToy(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int toyID = jobject.optInt("_toyID");
            int peerID = jobject.optInt("_peerID");
            int userID = jobject.optInt("_userID");
            // The callback receives toy id, peer id and user id in that order, without the reason
            // code.
            sWereWolfResponse.onWerewolfMemberThrowToy(toyID, peerID, userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家送礼.
     *
     * @param reason 原因码
     * @param jstring {@code {"_productID":int, "_peerID":int, "_userID":int}}
     */
    public static void onWerewolfMemberReceiveGift(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            int productID = jobject.optInt("_productID");
            int peerID = jobject.optInt("_peerID");
            int userID = jobject.optInt("_userID");
            // The same three-field shape as onWerewolfMemberThrowToy, with the product id in place
            // of the toy id.
            sWereWolfResponse.onWerewolfMemberReceiveGift(productID, peerID, userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 狼人杀房间总观众数.
     *
     * @param reason 原因码
     * @param jstring {@code {"_listenerCnt":int}}
     */
    public static void onWerewolfMemberListenerCnt(int reason, String jstring) {
        try {
            // A missing "_listenerCnt" is reported as 0 listeners.
            int listenerCnt = new JSONObject(jstring).optInt("_listenerCnt");
            sWereWolfResponse.onWerewolfMemberListenerCnt(listenerCnt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选警长.
     *
     * @param reason 原因码
     * @param jstring {@code {"_sheriffID", "_reason"}}
     */
    public static void onWerewolfMemberSheriffID(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            // The sheriff id and the payload's "_reason" go to the callback. The outer reason code
            // is not used.
            int sheriffID = jobject.optInt("_sheriffID");
            int type = jobject.optInt("_reason");
            sWereWolfResponse.onWerewolfMemberSheriffID(sheriffID, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询狼人杀房间信息.
     *
     * @param reason 原因码
     * @param jstring {@code {
     * "_count":int,
     * "_pointLimit":string,  积分限制
     * "_pointLock":int=1,    积分限制开启: 1开
     * "_timeLimit":string,   时间限制
     * "_timeLock":int=1,     时间限制开启: 1开
     * }}
     */
    public static void onQueryWerewolfInfo(int reason, String jstring) {
        // The raw payload is logged before parsing, so it appears in the log even when parsing
        // fails.
        AppLogger.v("werewolf", jstring);
        try {
            JSONObject jobject = new JSONObject(jstring);
            int count = jobject.optInt("_count");
            String pointLimit = jobject.optString("_pointLimit");
            // Each lock flag is true only for exactly 1. The limit values stay as strings and are
            // "" when absent.
            boolean pointLock = jobject.optInt("_pointLock") == 1;
            String timeLimit = jobject.optString("_timeLimit");
            boolean timeLock = jobject.optInt("_timeLock") == 1;
            WerewolfRoomInfo info = new WerewolfRoomInfo(count, pointLimit, pointLock, timeLimit, timeLock);
            sWereWolfResponse.onQueryWerewolfInfo(reason, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one received chat payload into a Message2. Sender metadata is copied first. The
     * "_smsType" and "_mediaType" pair then chooses which data parts to add, and a bubble part is
     * appended last if the content JSON has one. Required keys read with getString or getInt throw
     * JSONException to the caller.
     */
    private static Message2 jsonToRecvMessage(JSONObject jobject) throws JSONException {
        JSONObject msgJSONObject = null, exJSONObject;
        // Returns null only for a null argument, before any field is read.
        if (jobject == null) return null;
        int senderID = jobject.optInt("_senderID");
        String senderName = jobject.optString("_senderName");
        int sendTime = jobject.optInt("_sendDT");
        int smsType = jobject.optInt("_smsType");
        int mediaType = jobject.optInt("_mediaType");
        int interactionID = jobject.optInt("_seqID");
        String content = jobject.optString("_content");
        try {
            // A missing "_content" yields "", which fails to parse, so msgJSONObject stays null
            // and the empty text is used as is.
            msgJSONObject = new JSONObject(content);
        } catch (JSONException e) {
            // 内容不是 JSON 时按纯文本处理
        }
        String exInfo = jobject.optString("_exInfo");
        // An empty "_exInfo" gives an empty object, so the later has() checks are false. Non-empty
        // text that is not valid JSON throws out of this method instead.
        if (!TextUtils.isEmpty(exInfo)) {
            exJSONObject = new JSONObject(exInfo);
        } else {
            exJSONObject = new JSONObject();
        }
        Message2 message = new Message2();
        message.setUserId(senderID);
        message.setUserName(senderName);
        message.setLeaveTime(sendTime);
        message.setMsgType(smsType);
        message.setMediaType(mediaType);
        message.setSmsId(interactionID);
        // The I/O type is 0 when the sender id equals MasterManager.getMasterId() and 1 for any
        // other sender.
        message.setIoType(senderID == MasterManager.getMasterId() ? 0 : 1);
        // Only smsType 0, 1 and 2 are decoded by media type. Any other smsType falls to the
        // default branch and becomes a tips part of type 7.
        switch (smsType) {
            case 0: // 语音消息
            case 1: // 文本消息
            case 2: // 文本音频混合消息
                if (mediaType == 0) {
                    if (msgJSONObject != null) {
                        // When the content is JSON, its "c" key is required as the text. Without
                        // it getString throws and the message is lost.
                        message.addData(new TextData(msgJSONObject.getString("c")));
                    } else {
                        message.addData(new TextData(content));
                    }
                    // The "sn" value is attached as an IntMessageData only when the key exists;
                    // optInt gives 0 for non-numeric values.
                    if (exJSONObject.has("sn")) {
                        IntMessageData intData = new IntMessageData();
                        intData.setValue(exJSONObject.optInt("sn"));
                        message.addData(intData);
                    }
                    if (exJSONObject.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray atsJSONArray = exJSONObject.getJSONArray("ats");
                        // Each "ats" entry needs an integer "at", and entries whose id is 0 are
                        // left out. For example, [{"at":5,"atn":"a"},{"at":0}] yields one item,
                        // and the AltData is still added even if every entry is left out.
                        for (int j = 0; j < atsJSONArray.length(); j++) {
                            AltData.AltItem altItem = new AltData.AltItem();
                            altItem.attachId = atsJSONArray.getJSONObject(j).getInt("at");
                            altItem.name = atsJSONArray.getJSONObject(j).optString("atn");
                            if (altItem.attachId != 0) {
                                altData.addItem(altItem);
                            }
                        }
                        message.addData(altData);
                    }
                } else if (mediaType == 3) {
                    // For long text both "p" and "f" are required in the extra info, so a missing
                    // key drops the message.
                    LongTextAttachmentData attachmentData = new LongTextAttachmentData();
                    if (msgJSONObject != null) {
                        attachmentData.setText(msgJSONObject.getString("c"));
                    } else {
                        attachmentData.setText(content);
                    }
                    attachmentData.setWebPath(exJSONObject.getString("p"));
                    attachmentData.setFileName(exJSONObject.getString("f"));
                    message.addData(attachmentData);
                    if (exJSONObject.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray atsJSONArray = exJSONObject.getJSONArray("ats");
                        for (int j = 0; j < atsJSONArray.length(); j++) {
                            AltData.AltItem altItem = new AltData.AltItem();
                            altItem.attachId = atsJSONArray.getJSONObject(j).getInt("at");
                            altItem.name = atsJSONArray.getJSONObject(j).optString("atn");
                            if (altItem.attachId != 0) {
                                altData.addItem(altItem);
                            }
                        }
                        message.addData(altData);
                    }
                } else if (mediaType == 1 || mediaType == 31) {
                    // Media types 1 and 31 are both decoded as voice, and "f", "p" and "t" are all
                    // required keys.
                    VoiceAttachmentData attachmentData = new VoiceAttachmentData();
                    attachmentData.setFileName(exJSONObject.getString("f"));
                    attachmentData.setWebPath(exJSONObject.getString("p"));
                    attachmentData.setDuration(exJSONObject.getInt("t"));
                    message.addData(attachmentData);
                } else if (mediaType == 4) { // 表情消息
                    EmojiData emojiData = new EmojiData();
                    int emojiID = 0;
                    try {
                        // "i" must exist, since getString throws otherwise. Its text is parsed to
                        // an int, so "12" gives 12 and a non-numeric value leaves the id at 0.
                        emojiID = Integer.parseInt(exJSONObject.getString("i"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    emojiData.setEmojiId(emojiID);
                    // The count defaults to 0 when "n" is absent.
                    emojiData.setEmojiCount(exJSONObject.optInt("n"));
                    message.addData(emojiData);
                } else if (mediaType == 8) { // tips消息
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    if (msgJSONObject != null) {
                        tipsBoardData.setTipsTitle(msgJSONObject.getString("c"));
                    } else {
                        tipsBoardData.setTipsTitle(content);
                    }
                    // Tips from media type 8 get tips type 1, with the title taken from "c" or the
                    // raw content.
                    tipsBoardData.setTipsType(1);
                    message.addData(tipsBoardData);
                } else {
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    tipsBoardData.setTipsType(7);
                    message.addData(tipsBoardData);
                    // Any other media type is replaced by a tips part of type 7. It also
                    // overwrites the media type set earlier to 8, so the message looks like a tips
                    // message.
                    message.setMediaType(8);
                }
                break;
            default:
                TipsBoardData tipsBoardData = new TipsBoardData();
                tipsBoardData.setTipsType(7);
                message.addData(tipsBoardData);
                message.setMediaType(8);
                break;
        }

        // A bubble part is only possible when the content parsed as JSON. Plain-text content never
        // carries one.
        if (msgJSONObject != null) {
            if (msgJSONObject.has("s_msg_bb")) {
                message.addData(new BubbleData(msgJSONObject.getInt("s_msg_bb")));
            }
        }

        return message;
    }

    /**
     * Copies nine payload fields onto a PetBaseInfo through the setters shown, with each missing
     * field defaulting to 0 or "". The result is forwarded with the outer reason code.
     */
    public static void onWerewolfMemberGivePet(int reason, String jstring) {
        try {
            JSONObject jobject = new JSONObject(jstring);
            PetBaseInfo petInfo = new PetBaseInfo();
            petInfo.setPetId(jobject.optInt("_userID"));
            petInfo.setPetName(jobject.optString("_userName"));
            petInfo.setOwnerId(jobject.optInt("_peerID"));
            petInfo.setOwnerName(jobject.optString("_peerName"));
            petInfo.setGrade(jobject.optInt("_petID"));
            petInfo.setLevel(jobject.optInt("_petType"));
            petInfo.setGradeName(jobject.optString("_petName"));
            petInfo.setStatus(jobject.optInt("_giveModule"));
            petInfo.setCount(jobject.optInt("_reason"));
            sWereWolfResponse.onWerewolfMemberGivePet(reason, petInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
