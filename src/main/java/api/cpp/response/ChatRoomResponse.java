/*
 * Turns chat-room callbacks that arrive as a result code plus a JSON string into model objects and
 * forwards them to a fixed set of static listener objects. Most handlers parse with org.json and
 * catch the parse exception, print it and skip the listener call, so a malformed payload is
 * dropped silently. A reconnect bookkeeping list is shared by several handlers.
 * onNotifyDisconnectChatroom fills it from RESPONSE_FUNC_LIST, and each tracked push handler
 * strikes its own name through removeResponsIfNeed. onReconnectChatroomSyncFinish then hands the
 * names still left to the room-state listener and empties the list.
 */
package api.cpp.response;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.JsonUtils;

import chatroom.accompanyroom.bulletin.AccompanyRoomEventHandler;
import chatroom.accompanyroom.bulletin.AccompanyRoomEventListener;
import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.challenge.ChallengeEventHandler;
import chatroom.challenge.ChallengeListener;
import chatroom.core.manager.ChatRoomEventHandler;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomCallback;
import chatroom.core.manager.RoomResponseHandler;
import chatroom.core.manager.RoomUiCallback;
import chatroom.core.model.BeckonInfo;
import chatroom.core.model.GiftMessage;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.JoinRoomResult;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.PowerInfo;
import chatroom.core.model.PraiseGiftCntModel;
import chatroom.core.model.RandomRoomInfo;
import chatroom.core.model.RoomCategoryItem;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomOrnamentInfo;
import chatroom.core.model.RoomSettingsInfo;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.SeatPosition;
import chatroom.core.model.lock.SeatLock;
import chatroom.daodao.callback.DaodaoResponseHandler;
import chatroom.daodao.callback.DaodaoRoomListener;
import chatroom.daodao.message.PetDivinationMessage;
import chatroom.debug.callback.PcsInfoListener;
import chatroom.debug.callback.PcsInfoReceiver;
import chatroom.magic.callback.MagicResponseHandler;
import chatroom.magic.callback.MagicResponseListener;
import chatroom.magic.entity.UserMagicEntity;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.movie.util.MovieResultListener;
import chatroom.ownerswitch.callback.RoomEventCallback;
import chatroom.record.manager.RoomRecordCallback;
import chatroom.record.manager.RoomRecordResponse;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoChannelInfo;
import chatroom.video.info.VideoDisplayInfo;
import chatroom.video.info.VideoStateChangeInfo;
import chatroom.video.manager.VideoEventDispatcher;
import chatroom.video.manager.VideoEventListener;
import chatroom.video.manager.VideoManager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.model2.Label;

import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.spreadgift.model.SpreadGiftStateModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import message.data.AltData;
import message.data.BadgeData;
import message.data.BubbleData;
import message.data.EmojiData;
import message.data.GiftNotifyData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TipsBoardData;
import message.data.VoiceAttachmentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ornament.model2.NormalOrnament;

import pet.model.PetBaseInfo;

/**
 * All members are static, so the class holds one process-wide set of listeners and one reconnect
 * list; every handler reaches its listener through these fields, so a change to a field redirects
 * every call of that kind.
 */
public class ChatRoomResponse {
	/**
	 * Receives room state and member events, the destination of most handlers. Each listener here
	 * is created once when the class is initialised and stays a single shared object for the life
	 * of the process.
	 */
	private static RoomUiCallback sIRoomStateResponse = new RoomResponseHandler();
	private static RoomCallback sIRoomCommonResponse = new ChatRoomEventHandler();
	private static DaodaoRoomListener sIDaoDaoResponse = new DaodaoResponseHandler();
	private static PcsInfoListener sIRoomDebugResponse = new PcsInfoReceiver();
	private static RoomRecordCallback sIRoomRecordResponse = new RoomRecordResponse();
	private static ChallengeListener sIRoomChallengeResponse = new ChallengeEventHandler();
	private static MagicResponseListener sIRoomMagicResponse = new MagicResponseHandler();
	private static VideoEventListener sIVideoResponse = new VideoEventDispatcher();
	private static AccompanyRoomEventListener sIAccompanyResponse = new AccompanyRoomEventHandler();
	/**
	 * Unlike the fields above, this one and the next fetch existing objects from their managers
	 * during class initialisation, so those managers must be able to answer when this class is
	 * first touched.
	 */
	private static RoomEventCallback sIOwnerSwitchResponse = ChatRoomManagers.getDecorManager();
	private static MovieResultListener sIMovieResponse= MoviePlaylistManager.getInstance();
	/**
	 * Names of push handlers tracked across a reconnect. They are matched by string equality
	 * against the literal each handler passes to removeResponsIfNeed, so a handler's literal and
	 * its entry here must stay identical or the name is still listed as outstanding when sync
	 * finishes.
	 */
	private static final String[] RESPONSE_FUNC_LIST = new String[]{
			"onMemberScreenVideoStateChange",
			"onMemberVideoStateChange",
			"onMemberPetAction",
			"onMemberPlayShortVideo",
			"onMemberStartGraffiti",
			"onMemberShakeState",
			"onMemberShakeResponse",
			"onMemberStartSolo",
			"onMemberVideoInvite",
			"onMemberScreenVideoInvite",
			"onSetTimeLimitSpeakState",
			"onMemberAccompanyApproach",
			"onChatRoomShutDown"
	};
	/**
	 * Names from RESPONSE_FUNC_LIST not yet seen since the last disconnect. It starts empty, is
	 * refilled by onNotifyDisconnectChatroom, shrinks through removeResponsIfNeed and is emptied
	 * by onReconnectChatroomSyncFinish.
	 */
	private static final List<String> sResponseFuncList = new LinkedList<>();

	/**
	 * Gives other code the same DaoDao listener instance that this class forwards to.
	 */
	public static DaodaoRoomListener getDaoDaoResponse() {
		return sIDaoDaoResponse;
	}

	/**
	 * Every key here is required: a missing one makes getInt throw, which skips the listener.
	 * _isOpen maps 1 to true and any other number to false, and _isLock is passed through
	 * unchanged as the limit type.
	 */
	public static void onGetRoomOnlineInfo(int result, String json) {
		try {
			RoomOnlineInfo roomOnlineInfo = new RoomOnlineInfo();

			JSONObject roomInfoObj = new JSONObject(json);
			// The room ID goes through JsonUtils.getLong, so it is stored as a long rather than
			// read as an int.
			long roomId = JsonUtils.getLong(roomInfoObj, "_roomID");
			boolean isOpen = roomInfoObj.getInt("_isOpen") == 1 ? true : false;
			int isLock = roomInfoObj.getInt("_isLock");
			int memberCount = roomInfoObj.getInt("_memberCount");
			int roomType = roomInfoObj.getInt("_roomType");

			roomOnlineInfo.setRoomId(roomId);
			roomOnlineInfo.setOpen(isOpen);
			roomOnlineInfo.setLimitType(isLock);
			roomOnlineInfo.setMemberCount(memberCount);
			roomOnlineInfo.setRoomType(roomType);

			sIRoomCommonResponse.onGetRoomOnlineInfo(result, roomOnlineInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Room name, intro, area, open flag, open duration and avatar state are required. The seven
	 * statistics after them use optInt, so an absent key yields 0 instead of aborting. The whole
	 * payload is written to the room list debug log first.
	 */
	public static void onQueryRoomPropertyInfo(int result, String json) {
		try {
			RoomListManager.logDebug("onQueryRoomPropertyInfo--------result::" + result + "    json::" + json);
			RoomSettingsInfo roomPropertyInfo = new RoomSettingsInfo();
			JSONObject roomInfoObj = new JSONObject(json);
			// _roomID is read as an int and widened to long for the setter.
			roomPropertyInfo.setRoomId((long)roomInfoObj.getInt("_roomID"));
			roomPropertyInfo.setName(roomInfoObj.getString("_roomName"));
			roomPropertyInfo.setOpen(roomInfoObj.getInt("_isOpen") == 1 ? true : false);
			roomPropertyInfo.setCreateSeconds(roomInfoObj.getInt("_openDur"));
			roomPropertyInfo.setToken(roomInfoObj.getInt("_roomAvatarState"));
			roomPropertyInfo.setIntro(roomInfoObj.getString("_roomIntro"));
			roomPropertyInfo.setArea(roomInfoObj.getString("_area"));
            roomPropertyInfo.setValueA(roomInfoObj.optInt("_praiseNum"));
            roomPropertyInfo.setValueB(roomInfoObj.optInt("_consumeNum"));
            roomPropertyInfo.setValueC(roomInfoObj.optInt("_maxOnlineNum"));
            roomPropertyInfo.setValueD(roomInfoObj.optInt("_maxOnlineDT"));
            roomPropertyInfo.setValueE(roomInfoObj.optInt("_maxHeatValue"));
            roomPropertyInfo.setValueF(roomInfoObj.optInt("_maxHeatDT"));
            roomPropertyInfo.setValueG(roomInfoObj.optInt("_lastOpenDT"));
			sIRoomCommonResponse.onQueryRoomPropertyInfo(result, roomPropertyInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * jsonToRoomInfo returns null when a required top-level key is missing, and that null is still
	 * forwarded, so the listener must cope with a null room.
	 */
	public static void onGetChatRoomInfo(int result, String json) {
		try {
			RoomInfo roomInfo = jsonToRoomInfo(new JSONObject(json));
			sIRoomCommonResponse.onGetChatRoomInfo(result, roomInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a RoomInfo from a room object whose _settingInfo holds a second JSON document encoded
	 * as a string. Owner ID, room ID and expiry days are required; if any is absent the outer
	 * catch leaves the result null. A null argument also returns null.
	 */
	public static RoomInfo jsonToRoomInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		RoomInfo ret = null;
		try {
			RoomInfo roomInfo = new RoomInfo();
			roomInfo.ownerId(obj.getInt("_ownerID"));
			roomInfo.roomId(obj.getInt("_roomID"));
			roomInfo.expireDays(obj.getInt("_expireDays"));

			// The nested settings are parsed in their own try so that a missing or malformed
			// _settingInfo still yields a RoomInfo carrying the three top-level values. Setters
			// run in order until the first failure: maxn uses getInt, so if it is absent, maxn_dt,
			// mhv, mhv_dt and rbg stay unset while everything before it is kept.
			try {
				JSONObject settingInfo = new JSONObject(obj.getString("_settingInfo"));

				roomInfo.roomName(settingInfo.optString("rn"));  // roomName
				roomInfo.topicType(settingInfo.optString("ri"));  // roomIntro
				roomInfo.chargeSetting(settingInfo.optInt("rtt"));  // roomTagType
				roomInfo.roomAvatarToken(settingInfo.optInt("rcs"));  // roomCoverState
				roomInfo.area(settingInfo.optInt("tk"));
				roomInfo.subscribeCount(settingInfo.optInt("subn"));
				roomInfo.favoriteCount(settingInfo.optInt("resvn"));
				roomInfo.favoriteRank(settingInfo.optInt("resvr"));
				roomInfo.likeCount(settingInfo.optInt("prazn"));
				roomInfo.roomIntro(settingInfo.optString("area"));
				roomInfo.likeRank(settingInfo.optInt("prazr"));
				roomInfo.setLastOpenTime(JsonUtils.getInt(settingInfo,"opendt"));
				roomInfo.setMaxOnline(settingInfo.getInt("maxn"));
				roomInfo.setMaxOnlineDate(JsonUtils.getLong(settingInfo, "maxn_dt"));
				roomInfo.setMaxHeatValue(settingInfo.optInt("mhv"));
				roomInfo.setMaxHeatValueDate(settingInfo.optInt("mhv_dt"));
				roomInfo.roomBgId(settingInfo.optInt("rbg"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ret = roomInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Collects rooms as ID-only RoomInfo2 entries. _list is read only when _totalCount is
	 * positive, so a zero count sends an empty list even if the array exists. On failure the
	 * message also goes to the room log and the listener is not called.
	 */
	public static void onGetMyRoomList(int result, String json) {
		try {
			JSONObject resultObj = new JSONObject(json);

			int listType = resultObj.optInt("_listType");
			int totalCount = resultObj.optInt("_totalCount");
			int maxCount = resultObj.optInt("_maxCount");
			int lastUserId = resultObj.optInt("_lastUserID");

			List<RoomInfo2> roomList = new ArrayList<>();

			if (totalCount > 0) {
				JSONArray myRoomArray = resultObj.getJSONArray("_list");
				if (myRoomArray != null) {
					for (int i = 0; i < myRoomArray.length(); i++) {
						RoomInfo2 roomInfo = jsonToRoomOnlyHaveId(myRoomArray.getJSONObject(i));
						if (roomInfo != null) {
							// List type 2 gives source type 6 and list type 1 gives 4; any other
							// list type leaves the source type at whatever RoomInfo2 starts with.
							if (listType == 2) {
								roomInfo.setFromType(6);
							} else if (listType == 1) {
								roomInfo.setFromType(4);
							}

							roomList.add(roomInfo);
						}
					}
				}
			}

			sIRoomCommonResponse.onGetMyRoomList(result, listType, maxCount, roomList, lastUserId);
		} catch (Exception e) {
			e.printStackTrace();
			ChatRoomManager.logRoom(e.getMessage());
		}
	}

	/**
	 * Reads only _roomID, 0 when absent, and sets the ID-only flag so receivers know the remaining
	 * RoomInfo2 fields were not filled.
	 */
	private static RoomInfo2 jsonToRoomOnlyHaveId(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		RoomInfo2 ret = null;
		try {
			RoomInfo2 roomInfo = new RoomInfo2();
			roomInfo.setRoomId((long) obj.optInt("_roomID"));
			roomInfo.setIdOnly(true);
			ret = roomInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * _roomId and _forbidTimeout are read before the result is checked, so they are required on
	 * success and failure alike. On success a seat member that jsonToMemberInfo cannot parse is
	 * left out of the speaking list rather than failing the join. Any exception is logged as fatal
	 * and no join callback is made.
	 */
	public static void onSelfJoinChatRoom(int result, String json) {
		AppLogger.e("onSelfJoinChatRoom result = " + result + ", json = " + json);
		try {
			JSONObject joinRoomResultObj = new JSONObject(json);
			int roomId = joinRoomResultObj.getInt("_roomId");
			int forbidTimeout = joinRoomResultObj.getInt("_forbidTimeout");
			if (result == 0) {
				String chatRoomName = joinRoomResultObj.getString("_chatRoomName");
				int ownerUserId = joinRoomResultObj.getInt("_ownerUserId");
				int memberNum = joinRoomResultObj.getInt("_memberNum");
				int roomType = joinRoomResultObj.getInt("_roomType");
				int seatsNum = joinRoomResultObj.getInt("_seatsNum");
				int przcnt = joinRoomResultObj.getInt("_przcnt");
				String tips = joinRoomResultObj.optString("_tips");
				int autoSeat = joinRoomResultObj.optInt("_autoSeat", 0);


				List<MemberInfo> speakingMemberList = new ArrayList<>();

				JSONArray speakingList = joinRoomResultObj.getJSONArray("_mapSeatMemberInfo");
				if (speakingList != null) {
					for (int i = 0; i < speakingList.length(); i++) {
						MemberInfo seatMember = jsonToMemberInfo(speakingList.getJSONObject(i));
						if (seatMember != null) {
							speakingMemberList.add(seatMember);
						}
					}
				}

				JoinRoomResult joinRoomResult = new JoinRoomResult(roomId, chatRoomName, ownerUserId,
						memberNum, tips, speakingMemberList, roomType, seatsNum, przcnt, forbidTimeout);
				joinRoomResult.setAutoSeat(autoSeat);
				sIRoomStateResponse.onSelfJoinChatRoom(result, joinRoomResult);
			} else {
				// On failure only the room ID, room type (0 if absent) and forbid timeout are set;
				// the rest of the result keeps the no-argument constructor's values.
				JoinRoomResult joinRoomResult = new JoinRoomResult();
				joinRoomResult.setRoomId(roomId);
				joinRoomResult.setRoomType(joinRoomResultObj.optInt("_roomType"));
				joinRoomResult.setForbidTimeout(forbidTimeout);
				sIRoomStateResponse.onSelfJoinChatRoom(result, joinRoomResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.fatal("onSelfJoinChatRoom Exception: " + e.toString());
		}
	}

	public static void onSelfExitChatRoom(int result, String json) {
		sIRoomStateResponse.onSelfExitChatRoom(result);
	}

	/**
	 * Every field uses optInt or optString, so only an unparseable string stops the callback;
	 * absent keys become 0 or the empty string. Wealth, online duration and charm are read as ints
	 * and widened to long.
	 */
	public static void onMemberJoinChatRoom(int result, String json) {
		try {
			JSONObject joinObj = new JSONObject(json);

			int userId = joinObj.optInt("_userID");
			String userName = joinObj.optString("_userName");
			int memberNum = joinObj.optInt("_memberNum");
			int joinType = joinObj.optInt("_joinType");
			int membershipState = joinObj.optInt("_memberShipState");
			int followedUserId = joinObj.optInt("_followUserID");
			String followedUserName = joinObj.optString("_followUserName");

			long wealth = joinObj.optInt("_wealth");
			long onlineDur = joinObj.optInt("_onlineDur");
			long charm = joinObj.optInt("_charm");

			MemberWealthInfo wealthInfo = new MemberWealthInfo(charm, onlineDur, wealth);
			wealthInfo.setMemberShipState(membershipState);


			int noblePrivilegeId = joinObj.optInt("_mountsID");
			String noblePrivilegeName = joinObj.optString("_mountsName");

			// The mount ID and name are wrapped as an ornament with display type 4 for this user
			// and paired with the wealth info; the listener receives both the wealth object and
			// this pairing.
			NormalOrnament normalOrnament = new NormalOrnament();
			normalOrnament.setOrnamentId(noblePrivilegeId);
			normalOrnament.setUserId(userId);
			normalOrnament.setName(noblePrivilegeName);
			normalOrnament.setDisplayType(4);

			RoomOrnamentInfo roomEnterOrnament = new RoomOrnamentInfo(normalOrnament, wealthInfo);

			sIRoomStateResponse.onMemberJoinChatRoom(userId, userName, memberNum, joinType, followedUserId, followedUserName, wealthInfo, roomEnterOrnament);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onMemberExitChatRoom(int result, String json) {
		try {
			JSONObject exitChatroomResult = new JSONObject(json);
			int userId = exitChatroomResult.getInt("_userId");
			String userName = exitChatroomResult.getString("_userName");
			int memberNum = exitChatroomResult.getInt("_memberNum");
			sIRoomStateResponse.onMemberExitChatRoom(userId, userName, memberNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStartMedia(int result, String json) {
		sIRoomStateResponse.onStartMedia();
	}

	/**
	 * The name is removed before parsing, so the shutdown counts as received during a reconnect
	 * even when its JSON fails to parse and the listener is skipped.
	 */
	public static void onChatRoomShutDown(int result, String json) {
		removeResponsIfNeed("onChatRoomShutDown");

		try {
			JSONObject shutDownObj = new JSONObject(json);
			int timeOut = shutDownObj.getInt("_timeOut");
			int reason = shutDownObj.getInt("_reason");

			sIRoomStateResponse.onChatRoomShutDown(timeOut, reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onChatRoomRestore(int result, String json) {
		sIRoomStateResponse.onChatRoomRestore();
	}

	/**
	 * _userSeat is required for every result. Only results 45 and 46 read _reserved, a JSON string
	 * carrying order_id and order_cnt; for those results a missing _reserved throws and no
	 * callback is made, while an empty one leaves both at 0. Example: result 45 with _reserved
	 * holding order_id 7 and order_cnt 3 forwards 7 and 3; result 0 forwards 0 and 0 without
	 * reading _reserved.
	 */
	public static void onSelfChangeSeatState(int result, String json) {
		try {
			JSONObject changeSeatInfo = new JSONObject(json);

			int roomSeatId = changeSeatInfo.getInt("_userSeat");


			int orderId = 0;
			int orderCount = 0;
			if ((result == 45 || result == 46)) {
				String roomOrderInfoStr = changeSeatInfo.getString("_reserved");
				if (!TextUtils.isEmpty(roomOrderInfoStr)) {
					JSONObject roomOrderInfoObj = new JSONObject(roomOrderInfoStr);
					orderId = roomOrderInfoObj.getInt("order_id");
					orderCount = roomOrderInfoObj.getInt("order_cnt");
				}
			}

			sIRoomStateResponse.onSelfChangeSeatState(result, roomSeatId, orderId, orderCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * User ID and seat are required; wealth, online duration and charm fall back to 0 when absent.
	 */
	public static void onMemberSeatStateChanged(int result, String json) {
		AppLogger.d("onMemberSeatStateChanged json=" + json);
		try {
			JSONObject memberSeatStateObj = new JSONObject(json);

			int userId = memberSeatStateObj.getInt("_userID");
			int roomSeatId = memberSeatStateObj.getInt("_userSeat");
			long wealth = memberSeatStateObj.optInt("_wealth");
			long onlineDur = memberSeatStateObj.optInt("_onlineDur");
			long charm = memberSeatStateObj.optInt("_charm");

			MemberWealthInfo wealthInfo = new MemberWealthInfo(charm, onlineDur, wealth);

			sIRoomStateResponse.onMemberSeatStateChanged(userId, roomSeatId, wealthInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * _forbidedID and _opType are required; a missing _duration gives a ban duration of 0.
	 */
	public static void onSelfForbidSpeak(int result, String json) {
		try {
			JSONObject changeSpeakStateObj = new JSONObject(json);

			int userId = changeSpeakStateObj.getInt("_forbidedID");
			int speakState = changeSpeakStateObj.getInt("_opType");
			int banDuration = changeSpeakStateObj.optInt("_duration");

			sIRoomStateResponse.onSelfForbidSpeak(result, userId, speakState, banDuration);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike onSelfForbidSpeak, the affected user comes from _userID and _speakState is also
	 * required; the acting manager's ID and name are optional, 0 and empty when absent.
	 */
	public static void onForbidSpeak(int result, String json) {
		try {
			JSONObject changeSpeakStateObj = new JSONObject(json);

			int userId = changeSpeakStateObj.getInt("_userID");
			int speakState = changeSpeakStateObj.getInt("_opType");
			int forbidState = changeSpeakStateObj.getInt("_speakState");
			int banDuration = changeSpeakStateObj.optInt("_duration");
			int forbiddenId = changeSpeakStateObj.optInt("_managerID");
			String forbiddenName = changeSpeakStateObj.optString("_managerName");

			sIRoomStateResponse.onForbidSpeak(userId, speakState, forbidState, banDuration, forbiddenId, forbiddenName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfApplyCancelForbid(int result, String json) {
		sIRoomStateResponse.onSelfApplyCancelForbid(result);
	}


	public static void onSelfUnApplyCancelForbidSpeak(int result, String json) {
		sIRoomStateResponse.onSelfUnApplyCancelForbidSpeak(result);
	}

	/**
	 * Reads the applicant from _userId; the listener is skipped when it is missing.
	 */
	public static void onApplyCancelForbid(int result, String json) {
		try {
			JSONObject changeSpeakStateObj = new JSONObject(json);

			int userId = changeSpeakStateObj.getInt("_userId");

			sIRoomStateResponse.onApplyCancelForbid(userId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onMemberUnApplyCancelForbidSpeak(int result, String json) {
		try {
			JSONObject changeSpeakStateObj = new JSONObject(json);

			int userId = changeSpeakStateObj.getInt("_userID");

			sIRoomStateResponse.onMemberUnApplyCancelForbidSpeak(userId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each array element is an object holding _userId, and duplicate IDs collapse in the set. A
	 * missing _vectSpeakingUserId throws, so no callback is made, while an empty array still
	 * delivers an empty set.
	 */
	public static void onMemberSpeaking(int result, String json) {
		try {
			JSONObject speakingMemberObj = new JSONObject(json);

			Set<Integer> speakingMemberSet = null;

			JSONArray userIdArray = speakingMemberObj.getJSONArray("_vectSpeakingUserId");
			if (userIdArray != null) {
				speakingMemberSet = new HashSet<>(userIdArray.length());
				for (int i = 0; i < userIdArray.length(); i++) {
					int userId = userIdArray.getJSONObject(i).getInt("_userId");
					speakingMemberSet.add(userId);
				}
			}

			if (speakingMemberSet != null && sIRoomStateResponse != null) {
				sIRoomStateResponse.onMemberSpeaking(speakingMemberSet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onInviteFriendJoinRoom(int result, String json) {
		sIRoomCommonResponse.onInviteFriendJoinRoom(result);
	}

	public static void onSelfChangeChatRoomTips(int result, String json) {}

	/**
	 * The JSON is parsed only when result is 0; any other result is forwarded with room, user and
	 * report type all 0.
	 */
	public static void onSelfChatroomReport(int result, String json) {
		try {
			int roomId = 0;
			int userId = 0;
			int reportType = 0;
			if (result == 0) {
				JSONObject jsonObject = new JSONObject(json);
				roomId = jsonObject.getInt("_roomID");
				userId = jsonObject.getInt("_userID");
				reportType = jsonObject.getInt("_reportType");
			}

			sIRoomCommonResponse.onSelfChatroomReport(result, roomId, userId, reportType);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Address and both ports are required for the debug listener.
	 */
	public static void onDebugInfo(int result, String json) {
		try {
			JSONObject debugObj = new JSONObject(json);

			String pcsIp = debugObj.getString("_pcsIp");
			int pcsPort = debugObj.getInt("_pcsPort");
			int rtpPort = debugObj.getInt("_rtpPort");

			sIRoomDebugResponse.onDebugInfo(pcsIp, pcsPort, rtpPort);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * _praiseCount and _heatValue are required; member count and the _userID value default to 0.
	 */
	public static void onMemberRankParam(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			int likeCount        = jsonObject.getInt("_praiseCount");
			int entryHeat        = jsonObject.getInt("_heatValue");
			int memberCnt    = jsonObject.optInt("_memberCnt");
			int intimateUserId   = jsonObject.optInt("_userID");

			sIRoomStateResponse.onMemberRankParam(likeCount, entryHeat, memberCnt, intimateUserId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the warning text and its duration are required; if either is missing the warning is not
	 * delivered.
	 */
	public static void onSetChatRoomWarn(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			String warnContent  = jsonObject.getString("_warnContent");
			int duration        = jsonObject.getInt(   "_warnDuration");

			sIRoomStateResponse.onSetChatRoomWarn(warnContent, duration);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * _setting is a JSON document stored as a string and parsed a second time. Only five fields
	 * are copied into a fresh RoomInfo, so all its other fields keep their defaults, and the
	 * current master user's ID is sent with it.
	 */
	public static void onSaveChatRoomSetting(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int masterId = MasterManager.getMasterId();

			String settingJson = jsonObject.getString("_setting");
			JSONObject settingObj = new JSONObject(settingJson);

			RoomInfo roomInfo = new RoomInfo();

			roomInfo.roomName(settingObj.optString("rn"));  // roomName
			roomInfo.topicType(settingObj.optString("ri"));  // roomIntro
			roomInfo.chargeSetting(settingObj.optInt("rtt"));  // roomTagType
			roomInfo.roomAvatarToken(settingObj.optInt("rcs"));  // roomCoverState
			roomInfo.area(settingObj.optInt("tk"));

			sIRoomCommonResponse.onSaveChatRoomSetting(result, masterId, roomInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only JSONException is caught here, so any other exception propagates to the caller. tk, rn
	 * and ri from the nested _setting string are all required.
	 */
	public static void onMemberSettingChange(int result, String json) {
		AppLogger.v("onMemberSettingChange", "result = " + result + ", json = " + json);
		try {
			String settingJson = new JSONObject(json).getString("_setting");
			JSONObject settingObj = new JSONObject(settingJson);
			int tk = settingObj.getInt("tk");
			String roomName = settingObj.getString("rn");
			String roomIntro = settingObj.getString("ri");
			sIRoomStateResponse.onMemberSettingChange(tk, roomName, roomIntro);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * _tips and _tagName are required; tag type and colour default to 0 and the empty string.
	 */
	public static void onTipsChanged(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			String tips = jsonObject.getString("_tips");
			int tagType = jsonObject.optInt("_tagType");
			String tagColour = jsonObject.optString("_tagColour");
			String tagName = jsonObject.getString("_tagName");
			sIRoomStateResponse.onTipsChanged(tips, tagType, tagColour, tagName);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void onSelfChatroomPraise(int result, String json) {
		if(sIRoomCommonResponse != null) {
			sIRoomCommonResponse.onSelfChatroomPraise(result);
		}
	}

	/**
	 * _isFinish equal to 1 marks the list as finished, and _lastUserID is passed along with the
	 * page. Each entry needs uid and cnt. On a JSON error the listener is still called, but with
	 * result 1 and an empty model, whatever result came in.
	 */
	public static void onSelfGetRoomPraiseList(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int lastUserId = jsonObject.optInt("_lastUserID");
			boolean isFinished = jsonObject.optInt("_isFinish") == 1 ? true : false;

			JSONArray listArray = jsonObject.getJSONArray("_list");

			List<MemberInfo> memberList = new ArrayList<MemberInfo>();
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject itemObj = listArray.getJSONObject(i);
				MemberInfo item = new MemberInfo();
				item.setUserId(itemObj.getInt("uid"));
				item.setLikeCount(itemObj.getInt("cnt"));
				memberList.add(item);
			}

			if (sIRoomStateResponse != null) {
				sIRoomStateResponse.onSelfGetRoomPraiseList(result, new RoomLikeModel(lastUserId, isFinished, memberList));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			sIRoomStateResponse.onSelfGetRoomPraiseList(1, new RoomLikeModel());
		}
	}

	/**
	 * Non-zero results skip parsing and deliver an empty list with member type 0, op type 0 and
	 * not finished. On success, members that fail jsonToMemberInfo are dropped, and _memberType,
	 * _opType and _finished are required after the list is built.
	 */
	public static void onSelfGetMemberList(int result, String json) {
		try {
			List<MemberInfo> memberInfoList = new ArrayList<>();

			if (result == 0) {
				JSONObject memberListObj = new JSONObject(json);

				JSONArray memberListArray = memberListObj.getJSONArray("_mapMemberInfo");
				if (memberListArray != null) {
					for (int i = 0; i < memberListArray.length(); i++) {
						MemberInfo memberInfo = jsonToMemberInfo(memberListArray.getJSONObject(i));
						if (memberInfo != null) {
							memberInfoList.add(memberInfo);
						}
					}
				}

				int memberType = memberListObj.getInt("_memberType");
				int opType = memberListObj.getInt("_opType");
				boolean isFinished = memberListObj.getInt("_finished") == 1 ? true : false;

				sIRoomStateResponse.onSelfGetMemberList(result, memberInfoList, memberType, opType, isFinished);
			} else {
				sIRoomStateResponse.onSelfGetMemberList(result, memberInfoList, 0, 0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All six keys are required; if any is missing the exception is swallowed and null is
	 * returned, which callers treat as skip this entry. A null object also returns null.
	 */
	private static MemberInfo jsonToMemberInfo(JSONObject memberInfoObj) {
		if (memberInfoObj == null) {
			return null;
		}

		MemberInfo ret = null;
		try {
			MemberInfo memberInfo = new MemberInfo();

			memberInfo.setUserId(memberInfoObj.getInt("_userId"));
			memberInfo.setUserName(memberInfoObj.getString("_userName"));
			memberInfo.setJoinDate(memberInfoObj.getInt("_joinDT"));
			memberInfo.setStatus(memberInfoObj.getInt("_status"));
			memberInfo.setUserSeat(memberInfoObj.getInt("_userSeat"));
			memberInfo.setForbidSpeak(memberInfoObj.getInt("_forbidSpeak"));

			ret = memberInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * _seqID and _sendDate are both required; the date goes through JsonUtils.getLong so it is
	 * kept as a long.
	 */
	public static void onSelfSendDaoDaoSMS(int result, String json) {
		try {
			JSONObject msgObj = new JSONObject(json);

			int seqId = msgObj.getInt("_seqID");
			long sendDate = JsonUtils.getLong(msgObj, "_sendDate");

			sIDaoDaoResponse.onSelfSendDaoDaoSMS(result, seqId, sendDate);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * jsonToMessage throws JSONException on a malformed message, which is caught here, so the
	 * message is dropped without a callback.
	 */
	public static void onMemberDaoDaoSMS(int result, String json) {
		try {
			BadgeData message = jsonToMessage(new JSONObject(json));

			sIDaoDaoResponse.onMemberDaoDaoSMS(message);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values default to 0 when absent.
	 */
	public static void onSelfSetTextTime(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);

			int textTime  = obj.optInt("_textTime");
			int textPower = obj.optInt("_textPower");

			sIDaoDaoResponse.onSelfSetTextTime(result, textTime, textPower);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts one room message into a BadgeData. The outer fields are required, and _smsContent
	 * is a JSON string whose mt value picks which data parts are attached. Errors are thrown to
	 * the caller instead of being swallowed, so a caller looping over several messages loses the
	 * rest of the batch on the first failure. A null object returns null.
	 */
	private static BadgeData jsonToMessage(JSONObject msgObj) throws JSONException {
		if (msgObj == null) {
			return null;
		}

		// 这里的userID是发送消息的用户ID
		int userId            = msgObj.getInt("_userID");
		String userName       = msgObj.getString("_userName");
		int sendDate          = msgObj.getInt("_sendDate");  // 发送时间，服务器时间，不需要转化
		String smsContentJson = msgObj.getString("_smsContent");  // 消息

		JSONObject msgContent = new JSONObject(smsContentJson);
		int mt = msgContent.getInt("mt");

		BadgeData ret = new BadgeData();
		ret.setUserId(userId);
		ret.setUserName(userName);
		ret.setLeaveTime(sendDate);
		ret.setMsgType(mt);
		// The level slot carries the _roomID value, 0 when absent.
		ret.setLevel(msgObj.optInt("_roomID"));

		switch (mt) {
			// Type 8 carries tip text in c, which is required, and is shown as a tips board of
			// type 0.
			case 8:
				TipsBoardData contentTipsData = new TipsBoardData();
				contentTipsData.setTipsTitle(msgContent.getString("c"));
				contentTipsData.setTipsType(0);
				ret.addData(contentTipsData);
				break;

			case 0: {  // 文本
				// Text is optional: a type-0 message without c yields no TextData but may still
				// carry mentions.
				if (msgContent.has("c")) {
					String content = msgContent.getString("c");

					TextData textData = new TextData(content);
					ret.addData(textData);
				}
				// Mentions come from two places, a single at and atn pair and an ats array of the
				// same pairs. Entries whose at is 0 are dropped, and the AltData part is attached
				// only if at least one mention survives, after addAltType has stamped the shared
				// alttype on each.
				AltData altData = new AltData();
				if (msgContent.has("at")) {
					AltData.AltItem altItem = new AltData.AltItem();
					altItem.attachId = msgContent.getInt("at");
					altItem.name = msgContent.optString("atn");
					if (altItem.attachId != 0) {
						altData.addItem(altItem);
					}
				}
				if (msgContent.has("ats")) {
					JSONArray altArray = msgContent.getJSONArray("ats");
					for (int i = 0; i < altArray.length(); i++) {
						AltData.AltItem altItem = new AltData.AltItem();
						altItem.attachId = altArray.getJSONObject(i).getInt("at");
						altItem.name = altArray.getJSONObject(i).optString("atn");
						if (altItem.attachId != 0) {
							altData.addItem(altItem);
						}
					}
				}
				addAltType(msgContent, altData);
				if (!altData.getItems().isEmpty()) {
					ret.addData(altData);
				}
				break;
			}

			case 29:  // texdata2
				// Type 29 reads id, at and ar as optional, so absent keys give an empty string and
				// zeros rather than an error.
				TextData2 textData2 = new TextData2(msgContent.optString("id"), msgContent.optInt("at"),msgContent.optInt("ar"));
				ret.addData(textData2);
				break;

			case 30:
				// Type 30 requires both c and at as integers.
				PetDivinationMessage petDivinationMessage = new PetDivinationMessage();
				petDivinationMessage.setPid(msgContent.getInt("c"));
				petDivinationMessage.setSid(msgContent.getInt("at"));

				ret.addData(petDivinationMessage);
				break;

			case 4:  // 表情
				EmojiData emojiData = new EmojiData();

				int emojiId = 0;
				// p arrives as a string; a non-numeric value is caught and the emoji ID stays 0,
				// while a missing p still throws JSONException out of the method.
				try {
					emojiId = Integer.parseInt(msgContent.getString("p"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				emojiData.setEmojiId(emojiId);
				emojiData.setEmojiCount(msgContent.optInt("f"));

				ret.addData(emojiData);
				break;

			case 1:  // 语音
			case 31:
				// Types 1 and 31 share the voice attachment shape; f, p and t are all required.
				VoiceAttachmentData voiceAttachmentData = new VoiceAttachmentData();

				voiceAttachmentData.setFileName(msgContent.getString("f"));
				voiceAttachmentData.setWebPath(msgContent.getString("p"));
				voiceAttachmentData.setDuration(msgContent.getInt("t"));

				ret.addData(voiceAttachmentData);
				break;

			case 3: {  // 长文本痞语
				// Type 3 requires f, p and c, then gathers mentions exactly as type 0 does.
				LongTextAttachmentData longTextAttachmentData = new LongTextAttachmentData();

				longTextAttachmentData.setFileName(msgContent.getString("f"));
				longTextAttachmentData.setWebPath(msgContent.getString("p"));
				longTextAttachmentData.setText(msgContent.getString("c"));

				ret.addData(longTextAttachmentData);

				AltData altData = new AltData();
				if (msgContent.has("at")) {
					AltData.AltItem altItem = new AltData.AltItem();
					altItem.attachId = msgContent.getInt("at");
					altItem.name = msgContent.optString("atn");
					if (altItem.attachId != 0) {
						altData.addItem(altItem);
					}
				}
				if (msgContent.has("ats")) {
					JSONArray altArray = msgContent.getJSONArray("ats");
					for (int i = 0; i < altArray.length(); i++) {
						AltData.AltItem altItem = new AltData.AltItem();
						altItem.attachId = altArray.getJSONObject(i).getInt("at");
						altItem.name = altArray.getJSONObject(i).optString("atn");
						if (altItem.attachId != 0) {
							altData.addItem(altItem);
						}
					}
				}
				addAltType(msgContent, altData);
				if (!altData.getItems().isEmpty()) {
					ret.addData(altData);
				}
				break;
			}

			case 27:
			case 2:
				// Types 2 and 27 share one picture part; the constructor argument is 2 for type 2
				// and 8 for type 27. f is required, ar is optional and defaults to 0.
				PictureAttachmentData pcAttachment = new PictureAttachmentData(2 == mt ? 2 : 8);

				pcAttachment.setFileName(msgContent.getString("f"));
				pcAttachment.setIdentifier(pcAttachment.getPictureId()); // 取了图片ID作为Identifier
				pcAttachment.setPictureType(msgContent.optInt("ar"));

				ret.addData(pcAttachment);
				break;

			// Any unrecognised mt becomes a tips part of type 7 and the message type is
			// overwritten to 8, so downstream code sees a tips message instead of an unknown type.
			// Example: mt 99 leaves the BadgeData with message type 8 and one tips part of type 7.
			default:
				TipsBoardData tipsBoardData = new TipsBoardData();
				tipsBoardData.setTipsType(7);
				ret.addData(tipsBoardData);
				ret.setMsgType(8);
				break;
		}

		// A bubble style is appended for any message type when s_msg_bb is present.
		if (msgContent.has("s_msg_bb")) {
			ret.addData(new BubbleData(msgContent.getInt("s_msg_bb")));
		}

		// Messages whose sender is the current master user get io type 0 and state 2; all others
		// get io type 1 and keep their default state.
		if (userId == MasterManager.getMasterId()) {
			ret.setIoType(0);
			ret.setState(2);
		} else {
			ret.setIoType(1);
		}

		return ret;
	}

	/**
	 * Copies alttype onto every mention already in altData, so it must run after the items are
	 * collected; when alttype is absent the items keep their own value. Null arguments are
	 * ignored.
	 */
	private static void addAltType(JSONObject json, AltData altData) {
		if(json == null || altData == null) return;
		if(json.has("alttype")) {
			int alttype = json.optInt("alttype");
			for (AltData.AltItem altItem : altData.getItems()) {
				altItem.altType = alttype;
			}
		}
	}

	/**
	 * Parses only on result 0; other results report user, room and limit type as 0.
	 */
	public static void onSelfSetEnterLimit(int result, String json) {
		try {
			int userId    = 0;
			int roomId    = 0;
			int limitType = 0;

			if (result == 0) {
				JSONObject obj = new JSONObject(json);

				userId = obj.getInt("_userID");
				roomId = obj.getInt("_roomID");
				limitType = obj.getInt("_limitType");
			}

			sIRoomStateResponse.onSelfSetEnterLimit(result, userId, roomId, limitType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * _enterLimitType is required; the raw JSON is written to the room log before parsing.
	 */
	public static void onSetEnterLimit(int result, String json) {
		ChatRoomManager.logRoom("onSetEnterLimit json " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int type = jsonObject.getInt(  "_enterLimitType");
			sIRoomStateResponse.onSetEnterLimit(type);
		} catch (JSONException e){
			e.printStackTrace();
		}

	}

	/**
	 * Gift fields are optional and default to 0 or empty. The _giveModule code decides the route:
	 * music-room gifts with extra info go only to onMusicRoomGift, thumb-up flower gifts only to
	 * onThumbUpFlowerGift, pet gifts are also posted through MessageProxy, and all other gifts
	 * reach both the DaoDao and room-state listeners together with the _giftCalculate value.
	 */
	public static void onMemberReceiveGift(int result, String json) {
		try {
			GiftNotifyData giftNotifyData = new GiftNotifyData();
			JSONObject notifyJsonObj = new JSONObject(json);

			int giftGiverId = notifyJsonObj.optInt("_giftGiverID");  // 赠送礼物用户ID
			giftNotifyData.setGiverId(giftGiverId);
			giftNotifyData.setGiverName(notifyJsonObj.optString("_giftGiverName"));

			int giftReceiverId = notifyJsonObj.optInt("_giftReceiverID");  // 收取礼物用户ID
			giftNotifyData.setReceiverId(giftReceiverId);
			giftNotifyData.setReceiverName(notifyJsonObj.optString("_giftReceiverName"));

			giftNotifyData.setReceiveTime(notifyJsonObj.optInt("_giftReceiveDT"));  // 赠送时间

			int productId = notifyJsonObj.optInt("_productID");
			giftNotifyData.setProductId(productId);

			giftNotifyData.setProductCoin(notifyJsonObj.optInt("_coin"));
			giftNotifyData.setProductPoint(notifyJsonObj.optInt("_point"));
			giftNotifyData.setProductCharm(notifyJsonObj.optInt("_charm"));
			giftNotifyData.setNotifyFlag(notifyJsonObj.optInt("_notifyFlag"));
			giftNotifyData.setGender(notifyJsonObj.optInt("_gender"));

			int giftCalculate = notifyJsonObj.optInt("_giftCalculate");//礼物结算信息
			String exInfo = notifyJsonObj.optString("_exInfo");//扩展信息，json格式
			// 转换礼物赠送模块
			int giveModuleValue = notifyJsonObj.optInt("_giveModule");
			// Codes not matched by any GiftSource fall back to DEFAULT's code, so unknown modules
			// are routed like ordinary gifts. Example: a _giveModule value absent from
			// GiftSource.values() leaves notifyGiveModuleValue at DEFAULT.getCode(); a known value
			// is kept as is.
			int notifyGiveModuleValue = GiftConstants.GiftSource.DEFAULT.getCode();

			for (GiftConstants.GiftSource giv : GiftConstants.GiftSource.values()) {
				if (giv.getCode() == giveModuleValue) {
					notifyGiveModuleValue = giv.getCode();
					break;
				}
			}
			giftNotifyData.setGiveModule(notifyGiveModuleValue);

			// A music-room gift with an empty _exInfo fails this test and falls through to the
			// generic branch at the end. _exInfo is a JSON string; its _id seeds the bulletin
			// builder and its _giftCount becomes the count.
			if (notifyGiveModuleValue == GiftConstants.GiftSource.FROM_MUSIC_ROOM.getCode() && !TextUtils.isEmpty(exInfo)) {  // 来自乐房
				JSONObject exInfoJsonObj = new JSONObject(exInfo);

				GiftMessageBulletin.Builder builder = new GiftMessageBulletin.Builder(JsonUtils.getInt(exInfoJsonObj, "_id"));
				// The received time is the device clock in milliseconds at arrival, not the
				// _giftReceiveDT value from the payload.
				builder.withSendFromId(giftGiverId)
						.withSendToId(giftReceiverId)
						.withReceivedTime(System.currentTimeMillis())
						.withProductId(productId)
						.withCount(exInfoJsonObj.optInt("_giftCount"))
						.withSender(giftNotifyData);

				sIRoomStateResponse.onMusicRoomGift(builder.build());
			} else if (notifyGiveModuleValue == GiftConstants.GiftSource.FROM_THUMB_UP_FLOWER.getCode()){
				sIRoomStateResponse.onThumbUpFlowerGift(result, giftNotifyData);
			} else if (notifyGiveModuleValue == GiftConstants.GiftSource.FROM_PET.getCode()) {
				AppLogger.i("alu-pet", "pet ReceiveGift");
				// Pet gifts reach three consumers: a MessageProxy message with a fixed ID carrying
				// the notify data, then the DaoDao and room-state listeners as in the default
				// branch.
				MessageProxy.sendMessage(40320007, giftNotifyData);
				sIDaoDaoResponse.onMemberReceiveGift(giftNotifyData);
				sIRoomStateResponse.onMemberReceiveGift(giftNotifyData, giftCalculate);
			}else{
				sIDaoDaoResponse.onMemberReceiveGift(giftNotifyData);
				sIRoomStateResponse.onMemberReceiveGift(giftNotifyData, giftCalculate);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry maps ggid to the seat index, gpid to the column and grid to the row; gpid is
	 * required, the other two default to 0. _isReconnect equal to 1 sets the reconnect flag passed
	 * on with the list.
	 */
	public static void onMemberGiftInfo(int result, String json) {
		try {
			ArrayList<SeatPosition> giftInfoList = new ArrayList<>();
			JSONObject giftInfoObj = new JSONObject(json);
			boolean isReconnect = giftInfoObj.optInt("_isReconnect", 0) == 1;
			JSONArray listArray = giftInfoObj.getJSONArray("_list");

			for (int i = 0; i < listArray.length(); i++) {
				SeatPosition item = new SeatPosition();
				JSONObject itemObj = listArray.getJSONObject(i);
				item.setSeatIndex(itemObj.optInt("ggid"));
				item.setSeatColumn(itemObj.getInt("gpid"));
				item.setSeatRow(itemObj.optInt("grid"));

				giftInfoList.add(item);
			}

			sIRoomStateResponse.onMemberGiftInfo(isReconnect, giftInfoList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike onMemberReceiveGift, product ID, coin, point, charm and combo number are required
	 * here, so an absent one drops the whole best-gift notice.
	 */
	public static void onMemberReceiveBestGift(int result, String json) {
		try {
			GiftNotifyData giftNotifyData = new GiftNotifyData();
			JSONObject notifyJsonObj = new JSONObject(json);

			giftNotifyData.setGiverId(notifyJsonObj.optInt("_giftGiverID"));  // 赠送礼物用户ID
			giftNotifyData.setGiverName( notifyJsonObj.optString("_giftGiverName"));

			giftNotifyData.setReceiverId(notifyJsonObj.optInt("_giftReceiverID"));  // 收取礼物用户ID
			giftNotifyData.setReceiverName(notifyJsonObj.optString("_giftReceiverName"));

			giftNotifyData.setReceiveTime(notifyJsonObj.optInt("_giftReceiveDT"));  // 赠送时间

			giftNotifyData.setProductId(notifyJsonObj.getInt("_productID"));

			giftNotifyData.setProductCoin(notifyJsonObj.getInt("_coin"));

			giftNotifyData.setProductPoint(notifyJsonObj.getInt("_point"));

			giftNotifyData.setProductCharm(notifyJsonObj.getInt("_charm"));

            giftNotifyData.setComboNumber(notifyJsonObj.getInt("_comboNumber"));


			sIRoomStateResponse.onMemberReceiveBestGift(giftNotifyData);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Delivers totals rather than lists: the summed gift_cnt of _receiveList is stored in the
	 * action ID slot and the summed gift_cnt of _giveList in the like count slot. Example:
	 * received counts 2 and 3 with a given count of 4 give an action ID of 5 and a like count of
	 * 4. Both arrays and every gift_cnt are required.
	 */
	public static void onQueryUserGiftInfo(int result, String json) {
		try {
			MemberInfo itemInfo = new MemberInfo();
			JSONObject getUserInfoObj = new JSONObject(json);
			JSONArray receiveList = getUserInfoObj.getJSONArray("_receiveList");
			JSONArray giveList = getUserInfoObj.getJSONArray("_giveList");
			itemInfo.setUserId(getUserInfoObj.getInt("_beQueryID"));

			int countReceive = 0;
			if (receiveList != null) {
				for (int i = 0; i < receiveList.length(); i++) {
					JSONObject itemObj = receiveList.getJSONObject(i);
					countReceive += itemObj.getInt("gift_cnt");
				}
			}
			itemInfo.setActionId(countReceive);


			int countGive = 0;
			if (giveList != null) {
				for (int i = 0; i < giveList.length(); i++) {
					JSONObject itemObj = giveList.getJSONObject(i);
					countGive += itemObj.getInt("gift_cnt");
				}
			}
			itemInfo.setLikeCount(countGive);



			sIRoomStateResponse.onQueryUserGiftInfo(result, itemInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	public static void onSelfSendNotification(int result, String json){
		try{
			ChatRoomManager.logRoom("onSelfSendNotification   result : " + result + "   json : " + json);
			sIRoomStateResponse.onSelfSendNotification(result);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * _userID and _info are both required; the payload is logged before parsing, so it is visible
	 * even when parsing fails.
	 */
	public static void onMemberNotification(int result, String json){
		try{
			ChatRoomManager.logRoom("onMemberNotification  result : " + result + "   json : " + json);
			JSONObject root = new JSONObject(json);
			int userId = root.getInt("_userID");
			String content = root.getString("_info");
			sIRoomStateResponse.onMemberNotification(userId, content);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * _isDeduct equal to 1 means paid; any other number means not paid.
	 */
	public static void onPayAudioRecord(int result, String json) {
		try {
			boolean isPaid = new JSONObject(json).getInt("_isDeduct") == 1;
			sIRoomRecordResponse.onPayAudioRecord(isPaid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfRequireAudioRecord(int result, String json) {
		sIRoomRecordResponse.onSelfRequireAudioRecord(result);
	}

	public static void onRoomRecordState(int result, String json) {
		try {
			int recordState = new JSONObject(json).getInt("_state");
			sIRoomRecordResponse.onRoomRecordState(recordState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Record type and time are both required.
	 */
	public static void onAudioRecordEnd(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int recordType = jsonObject.getInt("_type");
			int recordTime = jsonObject.getInt(  "_time");
			sIRoomRecordResponse.onAudioRecordEnd(recordType, recordTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPlayAudioEnd(int result, String json) {
		sIRoomRecordResponse.onPlayAudioEnd();
	}

	/**
	 * Both fields are optional, defaulting to 0 and the empty string.
	 */
	public static void onMemberAdminKickOut(int result, String json) {
		try {
			JSONObject kickOutResultObj = new JSONObject(json);
			int userId     = kickOutResultObj.optInt("_userID");
			String userName = kickOutResultObj.optString("_userName");
			sIRoomStateResponse.onMemberAdminKickOut(userId, userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The member ID comes from _userId; a missing key throws and no kick callback is made.
	 */
	public static void onSelfKickOut(int result, String json) {
		try {
			int memberId = new JSONObject(json).getInt("_userId");
			if (sIRoomStateResponse != null) {
				sIRoomStateResponse.onSelfKickOut(result, memberId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The affected user's ID, name, member count and kick reason are required; the manager fields
	 * are optional.
	 */
	public static void onMemberKickOut(int result, String json) {
		try {
			JSONObject kickOutChatRoomResultObj = new JSONObject(json);

			int otherId = kickOutChatRoomResultObj.getInt("_userID");
			String otherName = kickOutChatRoomResultObj.getString("_userName");
			int memberNum = kickOutChatRoomResultObj.getInt("_memberNum");
			int kickoutReason = kickOutChatRoomResultObj.getInt("_kickoutReason");
			int managerId = kickOutChatRoomResultObj.optInt("_managerID");
			String managerName = kickOutChatRoomResultObj.optString("_managerName");

			sIRoomStateResponse.onMemberKickOut(otherId, otherName, memberNum, kickoutReason, managerId , managerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The member acted on comes from _memberID; the payload is logged before parsing.
	 */
	public static void onSelfKickMemberToListen(int result, String json) {
		try{
			ChatRoomManager.logRoom("onSelfKickMemberToListen  result : " + result + "   json : " + json);
			int userId = new JSONObject(json).getInt("_memberID");
			sIRoomStateResponse.onSelfKickMemberToListen(result, userId);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reason and user ID are required; manager ID and name default to 0 and empty.
	 */
	public static void onMemberKickToListen(int result, String json) {
		try {
			JSONObject root = new JSONObject(json);
			int reason = root.getInt("_reason");
			int userId = root.getInt("_userID");
            int managerId = root.optInt("_managerID");
            String managerName = root.optString("_managerName");
			ChatRoomManager.logRoom("onMemberKickToListen  json : " + json);
			sIRoomStateResponse.onMemberKickToListen(result, reason, userId, managerId, managerName);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Target user and operation type are both required.
	 */
	public static void onSelfSetBlackList(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int userId = root.getInt("_userId");
			int type = root.getInt("_opType");
			sIRoomStateResponse.onSelfSetBlackList(result, userId, type);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Each element's user_id is taken in array order, so the list keeps the order it arrived in.
	 */
	public static void onSelfQuerySpeakOrderList(int result, String json){
		try{
			List<Integer> list = new ArrayList<>();
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				list.add(array.getJSONObject(i).getInt("user_id"));
			}
			sIRoomStateResponse.onSelfQuerySpeakOrderList(result, list);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * _count is required; a missing one skips the callback.
	 */
	public static void onSelfQuerySpeakOrderListSize(int result, String json){
		try{
			int count = new JSONObject(json).getInt("_count");
			sIRoomStateResponse.onSelfQuerySpeakOrderListSize(result, count);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Parses exactly like onSelfQuerySpeakOrderList but reports the list as a change.
	 */
	public static void onSpeakOrderListChg(int result, String json){
		try{
			List<Integer> list = new ArrayList<>();
			JSONObject root = new JSONObject(json);
			JSONArray array = root.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				list.add(array.getJSONObject(i).getInt("user_id"));
			}
			sIRoomStateResponse.onSpeakOrderListChg(result, list);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Room, member and operation type are all required.
	 */
	public static void onSelfOperateSpeakOrder(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int roomId = root.getInt("_roomID");
			int userId = root.getInt("_memberID");
			int type = root.getInt("_opType");
			sIRoomStateResponse.onSelfOperateSpeakOrder(result, roomId, userId, type);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Operation type and duration are both required; the reply is logged first.
	 */
	public static void onSelfSetTimeLimitSpeakState(int result, String json){
		ChatRoomManager.logRoom("onSelfSetTimeLimitSpeakState result = " + result + ",json " + json);
		try{
			JSONObject root = new JSONObject(json);
			int type = root.getInt("_opType");
			int duration = root.getInt("_duration");
			sIRoomStateResponse.onSelfSetTimeLimitSpeakState(result, type, duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _list is forwarded as the raw string, not parsed, so the listener decodes it. The name is
	 * removed for reconnect tracking before parsing.
	 */
	public static void onSetTimeLimitSpeakState(int result, String json){
		removeResponsIfNeed("onSetTimeLimitSpeakState");
		try{
			JSONObject root = new JSONObject(json);
			boolean isReconnect = root.optInt("_isReconnect", 0) == 1;
			int type = root.getInt("_timeLimitSpeakState");
			String list = root.getString("_list");
			int duration = root.getInt("_duration");
            int managerId = root.optInt("_managerID");
            String managerName = root.optString("_managerName");
			sIRoomStateResponse.onSetTimeLimitSpeakState(type, duration, list, managerId, managerName, isReconnect);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The second argument passed on is the _userID value, held in a local named roomId.
	 */
	public static void onSelfSetAction(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int roomId = root.getInt("_userID");
			int action = root.getInt("_actionType");
			sIRoomStateResponse.onSelfSetAction(result, roomId, action);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Each entry maps uid to at; if a uid repeats, the later entry wins because SparseIntArray.put
	 * replaces the value.
	 */
	public static void onMemberAction(int result, String json){
		try{
			SparseIntArray actionMap = new SparseIntArray();
			JSONObject root = new JSONObject(json);
			boolean isReconnect = root.optInt("_isReconnect", 0) == 1;
			JSONArray array = root.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				actionMap.put(object.getInt("uid"), object.getInt("at"));
			}
			sIRoomStateResponse.onMemberAction(actionMap, isReconnect);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Both listeners get identical arguments, the DaoDao listener first. The spread ID goes
	 * through JsonUtils.getLong and the spread type defaults to 0; the other fields are required.
	 */
	public static void onMemberSpreadFlowers(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int giveId = root.getInt("_giftGiverID");
			String giveName = root.getString("_giftGiveName");
			int id = root.getInt("_giftID");
			int cnt = root.getInt("_giftNum");
			int state = root.getInt("_state");
			String remark = root.getString("_postscript");
			long stateId = JsonUtils.getLong(root, "_spreadGiftID");
			int type = root.optInt("_spreadType");
			sIDaoDaoResponse.onMemberSpreadFlowers(result, giveId, giveName, id, remark, stateId, cnt, state, type);
			sIRoomStateResponse.onMemberSpreadFlowers(result, giveId, giveName, id, remark, stateId, cnt, state, type);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _grabEndType 1 is passed on as 3 and any other value as 1. Only the DaoDao listener is told;
	 * the gift ID defaults to 0.
	 */
	public static void onMemberGrabFlowers(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int giveId = root.getInt("_giftGiverID");
			String giveName = root.getString("_giftGiverName");
			int getId = root.getInt("_giftReceiverID");
			String getName = root.getString("_giftReceiverName");
			int type = root.getInt("_grabEndType");
			int id = root.optInt("_giftID");
			sIDaoDaoResponse.onMemberGrabFlowers(giveId, giveName, getId, getName, type == 1 ? 3 : 1, id);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * All fields are optional; the session ID is read with optLong so it keeps its full 64-bit
	 * value.
	 */
	public static void onMemberSpreadGiftEnd(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int giverId = object.optInt("_spreadUserID");
			String giverName = object.optString("_spreadUserName");
			String postscript = object.optString("_postscript");
			long sessionId = object.optLong("_giftSessionID");
			int state = object.optInt("_state");
			if (sIDaoDaoResponse != null)
				sIDaoDaoResponse.onMemberSpreadGiftEnd(result, new SpreadGiftStateModel(giverId, giverName, postscript, sessionId, state));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public static void onSelfPlayDiceGame(int result, String json){
		try{
			int type = new JSONObject(json).getInt("_type");
			sIRoomStateResponse.onSelfPlayDiceGame(result, type);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only type 1 carries results: _diceGameInfo entries map user_id to number. If that array
	 * yields no entries the type is downgraded to 0, so listeners never see type 1 with an empty
	 * map. Example: type 1 with an empty array arrives as type 0 with an empty, non-null map,
	 * while any other type arrives with a null map.
	 */
	public static void onPlayDiceGame(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			int type = jsonObject.getInt("_type");
			SparseIntArray map = null;
			if (type == 1) {
				map = new SparseIntArray();
				JSONArray array = jsonObject.getJSONArray("_diceGameInfo");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						// append is cheapest when keys arrive in ascending order; otherwise
						// SparseIntArray falls back to a normal insert, so the map stays correct
						// in any order.
						if (object != null)
							map.append(object.getInt("user_id"), object.getInt("number"));
					}
				}
				if (map.size() <= 0) {
					type = 0;
				}
			}
			sIRoomStateResponse.onPlayDiceGame(map, type);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The map is created before the try so the error path can still report it: on a JSON error the
	 * listener gets speaker 0 and whatever supportNum entries were parsed before the failure.
	 */
	public static void onSelfSupportSpeaker(int result, String json){
		SparseIntArray map = new SparseIntArray();
		try{
			JSONObject jsonObject = new JSONObject(json);
			int userId = jsonObject.getInt("_speakerID");
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				map.put(object.getInt("userID"), object.getInt("supportNum"));
			}
			sIRoomStateResponse.onSelfSupportSpeaker(result, userId, map);
		} catch(JSONException e) {
			sIRoomStateResponse.onSelfSupportSpeaker(result, 0, map);
			e.printStackTrace();
		}
	}

	/**
	 * Each uid maps to its ssn count; _isReconnect equal to 1 sets the reconnect flag. No callback
	 * on a JSON error.
	 */
	public static void onMemberSupportSpeaker(int result, String json){
		SparseIntArray map = new SparseIntArray();
		try{
			JSONObject jsonObject = new JSONObject(json);
			boolean isReconnect = jsonObject.optInt("_isReconnect", 0) == 1;
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				map.put(object.getInt("uid"), object.getInt("ssn"));
			}
			sIRoomStateResponse.onMemberSupportSpeaker(isReconnect, map);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onClearSupport(int result, String json){
		sIRoomStateResponse.onClearSupport(result);
	}

	/**
	 * All six fields are required; the challenge ID is a long via JsonUtils.getLong.
	 */
	public static void onSelfSendChallenge(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			long challengeId = JsonUtils.getLong(jsonObject, "_challengeID");
			int goldValue = jsonObject.getInt("_goldValue");
			int type = jsonObject.getInt("_type");
			int beckonId = jsonObject.getInt("_peerID");
			int code = jsonObject.getInt("_opt");
			sIRoomChallengeResponse.onSelfSendChallenge(result, challengeId, goldValue, type, beckonId, code);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Each uid maps to its us state, and the same map object goes to both the room-state and
	 * challenge listeners.
	 */
	public static void onMemberChallengeState(int result, String json){
		SparseIntArray map = new SparseIntArray();
		try{
			JSONArray array = new JSONObject(json).getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				map.put(object.getInt("uid"), object.getInt("us"));
			}
			sIRoomStateResponse.onMemberChallengeState(map);
			sIRoomChallengeResponse.onMemberChallengeState(map);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Every field, including _drawNum, is required; the challenge ID is a long.
	 */
	public static void onMemberChallengeNotify(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			long challengeId = JsonUtils.getLong(jsonObject, "_challengeID");
			int gold = jsonObject.getInt("_goldValue");
			int userId = jsonObject.getInt("_challengeUserID");
			int winRate = jsonObject.getInt("_winRate");
			int total = jsonObject.getInt("_matchNum");
			int win = jsonObject.getInt("_winNum");
			int lose = jsonObject.getInt("_loseNum");
			int draw = jsonObject.getInt("_drawNum");
			sIRoomChallengeResponse.onMemberChallengeNotify(challengeId, gold, userId, winRate, total, win, lose);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * After the challenge and DaoDao listeners get the full result, a two-entry state map goes to
	 * the room-state listener: when _challengeResult is 3 both players get state 5, otherwise the
	 * winner gets 3 and the loser 4. Example: result 1 with winner 10 and loser 20 sends 10 to 3
	 * and 20 to 4. If winner and loser share an ID, the second put overwrites the first.
	 */
	public static void onSelfChallengeResponse(int result, String json){
		List<GiftCount> list = new ArrayList<>();
		try{
			JSONObject jsonObject = new JSONObject(json);
			long id = JsonUtils.getLong(jsonObject, "_challengeID");
			int resultCode = jsonObject.getInt("_challengeResult");
			int winId = jsonObject.getInt("_winner");
			String winName = jsonObject.getString("_winnerName");
			int winCode = jsonObject.getInt("_winnerOpt");
			int loseId = jsonObject.getInt("_loser");
			String loseName = jsonObject.getString("_loserName");
			int loseCode = jsonObject.getInt("_loserOpt");
			int gold = jsonObject.getInt("_goldValue");
			JSONArray array = jsonObject.getJSONArray("_giftList");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				list.add(new GiftCount(object.getInt("gid"), object.getInt("gcnt")));
			}
			sIRoomChallengeResponse.onSelfChallengeResponse(result, id, resultCode, winId, winName, winCode, loseId, loseName, loseCode, gold, list);
			sIDaoDaoResponse.onChallengeResult(id, resultCode, winId, winName, winCode, loseId, loseName, loseCode, gold, list);
			SparseIntArray map = new SparseIntArray(2);
			if(resultCode != 3){
				map.put(winId, 3);
				map.put(loseId, 4);
			} else {
				map.put(winId, 5);
				map.put(loseId, 5);
			}
			sIRoomStateResponse.onMemberChallengeState(map);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Shares the state-map step with onSelfChallengeResponse. The gift list is read only when
	 * _challengeResult is not 3, 4 or 5; for those codes an empty list is passed and _giftList may
	 * be absent.
	 */
	public static void onMemberChallengeResult(int result, String json){
		List<GiftCount> list = new ArrayList<>();
		try{
			JSONObject jsonObject = new JSONObject(json);
			long oldId = JsonUtils.getLong(jsonObject, "_challengeID");
			long id = JsonUtils.getLong(jsonObject, "_challengeID");
			int resultCode = jsonObject.getInt("_challengeResult");
			int winId = jsonObject.getInt("_winner");
			String winName = jsonObject.getString("_winnerName");
			int winCode = jsonObject.getInt("_winnerOpt");
			int loseId = jsonObject.getInt("_loser");
			String loseName = jsonObject.getString("_loserName");
			int loseCode = jsonObject.getInt("_loserOpt");
			int gold = jsonObject.getInt("_goldValue");
			if(resultCode != 4 && resultCode != 5 && resultCode != 3) {
				JSONArray array = jsonObject.getJSONArray("_giftList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					list.add(new GiftCount(object.getInt("gid"), object.getInt("gcnt")));
				}
			}

			sIRoomChallengeResponse.onMemberChallengeResult(id, resultCode, winId, winName, winCode, loseId, loseName, loseCode, gold, list);
			sIDaoDaoResponse.onChallengeResult(id, resultCode, winId, winName, winCode, loseId, loseName, loseCode,gold,list );
			SparseIntArray map = new SparseIntArray(2);
			if(resultCode != 3){
				map.put(winId, 3);
				map.put(loseId, 4);
			} else {
				map.put(winId, 5);
				map.put(loseId, 5);
			}
			sIRoomStateResponse.onMemberChallengeState(map);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The queried user and the win, draw and lose counts are all required.
	 */
	public static void onQueryChallengeInfo(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			int target = jsonObject.getInt("_beQueryedID");
			int win = jsonObject.getInt("_winNum");
			int draw = jsonObject.getInt("_drawNum");
			int lose = jsonObject.getInt("_loseNum");
			sIRoomChallengeResponse.onQueryChallengeInfo(result, target, win, draw, lose);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The room-state listener hears about the invite only when result is 0, while the video
	 * listener is told for every result, together with the requesting user ID.
	 */
	public static void onSelfVideoInvite(int result, String json){
		try{
			VideoManager.log("onSelfVideoInvite, result = " + result + ", json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int userId  = jsonObject.getInt("_userID");
			int roomId = jsonObject.getInt("_roomID");
			int peerId = jsonObject.getInt("_peerID");
			int opType = jsonObject.getInt("_opType");
			int managerId = jsonObject.optInt("_managerID");
			String managerName = jsonObject.optString("_managerName");
			if (result == 0) {
				sIRoomStateResponse.onVideoInvite(roomId, peerId, opType, managerId, managerName);
			}
			sIVideoResponse.onSelfVideoInvite(result, roomId, userId, peerId, opType);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Tracked for reconnect; both listeners receive the invite, the room-state one with the
	 * manager name and the video one without it.
	 */
	public static void onMemberVideoInvite(int result, String json){
		removeResponsIfNeed("onMemberVideoInvite");
		try{
			VideoManager.log("onMemberVideoInvite, result = " + result + ", json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int roomId = jsonObject.getInt("_roomID");
			int peerId = jsonObject.getInt("_peerID");
			int opType = jsonObject.getInt("_opType");
			int managerId = jsonObject.optInt("_managerID");
			String managerName = jsonObject.optString("_managerName");
			sIRoomStateResponse.onVideoInvite(roomId, peerId, opType, managerId, managerName);
			sIVideoResponse.onMemberVideoInvite(roomId, peerId, opType, managerId);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same split as onSelfVideoInvite: the room-state listener only on success, the video listener
	 * always.
	 */
	public static void onSelfScreenVideoInvite(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			int userId  = jsonObject.getInt("_userID");
			int roomId = jsonObject.getInt("_roomID");
			int peerId = jsonObject.getInt("_peerID");
			int opType = jsonObject.getInt("_opType");
			int managerId = jsonObject.optInt("_managerID");
			String managerName = jsonObject.optString("_managerName");
			if (result == 0){
				sIRoomStateResponse.onScreenVideoInvite(roomId, peerId, opType, managerId, managerName);
			}
			sIVideoResponse.onSelfScreenVideoInvite(result, roomId, userId, peerId, opType);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _reason is required here and passed only to the video listener.
	 */
	public static void onMemberScreenVideoInvite(int result, String json){
		removeResponsIfNeed("onMemberScreenVideoInvite");
		try{
			VideoManager.log("onMemberScreenVideoInvite, result = " + result + ", json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int roomId = jsonObject.getInt("_roomID");
			int peerId = jsonObject.getInt("_peerID");
			int opType = jsonObject.getInt("_opType");
			int reason = jsonObject.getInt("_reason");
			int managerId = jsonObject.optInt("_managerID");
			String managerName = jsonObject.optString("_managerName");
			sIRoomStateResponse.onScreenVideoInvite(roomId, peerId, opType, managerId, managerName);
			sIVideoResponse.onMemberScreenVideoInvite(roomId, peerId, opType, managerId, reason);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * opType 1 marks every listed stream open, any other value closed. The handled flag ends up
	 * true unless this is a reconnect with isDisplay other than 1. Example: a live update with
	 * isDisplay 0 gives handled true; a reconnect payload with isDisplay 0 keeps handled false.
	 */
	public static void onMemberVideoStateChange(int result, String json){
		removeResponsIfNeed("onMemberVideoStateChange");
		try{
			JSONObject jsonObject = new JSONObject(json);
			boolean isReconnect = jsonObject.optInt("_isReconnect", 0) == 1;
			int roomId = jsonObject.getInt("_roomID");
			int opType = jsonObject.getInt("_opType");
			JSONArray array = jsonObject.getJSONArray("_list");
			List<VideoStateChangeInfo> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				VideoStateChangeInfo videoState = new VideoStateChangeInfo();
				videoState.setUserId(object.optInt("uid"));
				videoState.setOpen(opType == 1);
				// ssrc is stored as the sequence value, defaulting to 0.
				videoState.setSequence(object.optInt("ssrc"));
				videoState.setHandled(object.optInt("isDisplay") == 1);
				if(!isReconnect && !videoState.isHandled()) {
					videoState.setHandled(true);
				}
				list.add(videoState);
			}
			sIVideoResponse.onMemberVideoStateChange(roomId, list, isReconnect);
			sIRoomStateResponse.onMemberVideoStateChange(roomId, list, isReconnect);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the camera variant, uid is required and no ssrc is stored; _managerID is forwarded
	 * only to the video listener.
	 */
	public static void onMemberScreenVideoStateChange(int result, String json){
		removeResponsIfNeed("onMemberScreenVideoStateChange");
		try{
			JSONObject jsonObject = new JSONObject(json);
			boolean isReconnect = jsonObject.optInt("_isReconnect", 0) == 1;
			int roomId = jsonObject.getInt("_roomID");
			int userId = jsonObject.optInt("_managerID");
			int opType = jsonObject.getInt("_opType");
			JSONArray array = jsonObject.getJSONArray("_list");
			List<VideoStateChangeInfo> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				VideoStateChangeInfo videoState = new VideoStateChangeInfo();
				videoState.setUserId(object.getInt("uid"));
				videoState.setOpen(opType == 1);
				videoState.setHandled(object.optInt("isDisplay") == 1);
				if(!isReconnect && !videoState.isHandled()) {
					videoState.setHandled(true);
				}
				list.add(videoState);
			}
			sIVideoResponse.onMemberScreenVideoStateChange(roomId, userId, list, isReconnect);
			sIRoomStateResponse.onMemberScreenVideoStateChange(roomId, list, isReconnect);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The listener is called whether or not parsing succeeds: info is null when the JSON text
	 * itself is invalid, and partly filled when a later required key is missing, because setters
	 * stop at the first failure. Only _isHardEncode is optional.
	 */
	public static void onSelfStartVideoCapture(int result, String json){
		VideoCaptureInfo info = null;
		try{
			JSONObject jsonObject = new JSONObject(json);
			info = new VideoCaptureInfo();
			info.setRoomId(jsonObject.getInt("_roomID"));
			info.setUserId(jsonObject.getInt("_userID"));
			info.setPvsIp(jsonObject.getString("_pvsIP"));
			info.setVideoPort(jsonObject.getInt("_videoPort"));
			info.setVideoSsrc(jsonObject.getInt("_videoSsrc"));
			info.setResolutionType(jsonObject.getInt("_resolutionType"));
			info.setCodecType(jsonObject.getInt("_codecType"));
			info.setFps(jsonObject.getInt("_fps"));
			info.setBitrate(jsonObject.getInt("_bitrate"));
			info.setHardEncode(jsonObject.optInt("_isHardEncode"));
		} catch (JSONException e){
			e.printStackTrace();
		}
		sIVideoResponse.onSelfStartVideoCapture(result, info);
	}

	/**
	 * Same parsing and failure behaviour as onSelfStartVideoCapture, routed to the screen capture
	 * callback.
	 */
	public static void onSelfStartScreenVideoCapture(int result, String json){
		VideoCaptureInfo info = null;
		try{
			JSONObject jsonObject = new JSONObject(json);
			info = new VideoCaptureInfo();
			info.setRoomId(jsonObject.getInt("_roomID"));
			info.setUserId(jsonObject.getInt("_userID"));
			info.setPvsIp(jsonObject.getString("_pvsIP"));
			info.setVideoPort(jsonObject.getInt("_videoPort"));
			info.setVideoSsrc(jsonObject.getInt("_videoSsrc"));
			info.setResolutionType(jsonObject.getInt("_resolutionType"));
			info.setCodecType(jsonObject.getInt("_codecType"));
			info.setFps(jsonObject.getInt("_fps"));
			info.setBitrate(jsonObject.getInt("_bitrate"));
			info.setHardEncode(jsonObject.optInt("_isHardEncode"));
		} catch (JSONException e){
			e.printStackTrace();
		}
		sIVideoResponse.onSelfStartScreenVideoCapture(result, info);
	}

	/**
	 * Values are forwarded even after a parse failure: those read before the failure are kept and
	 * the rest stay 0.
	 */
	public static void onSelfStopVideoCapture(int result, String json){
		int roomId = 0;
		int userId = 0;
		int peerId = 0;
		try{
			JSONObject jsonObject = new JSONObject(json);
			roomId = jsonObject.getInt("_roomID");
			userId = jsonObject.getInt("_userID");
			peerId = jsonObject.getInt("_peerID");
		} catch (JSONException e){
			e.printStackTrace();
		}
		sIVideoResponse.onSelfStopVideoCapture(result, roomId, userId, peerId);
	}

	public static void onSelfStopScreenVideoCapture(int result, String json){
		int roomId = 0;
		int userId = 0;
		int peerId = 0;
		try{
			JSONObject jsonObject = new JSONObject(json);
			roomId = jsonObject.getInt("_roomID");
			userId = jsonObject.getInt("_userID");
			peerId = jsonObject.getInt("_peerID");
		} catch (JSONException e){
			e.printStackTrace();
		}
		sIVideoResponse.onSelfStopScreenVideoCapture(result, roomId, userId, peerId);
	}

	/**
	 * info may be null or partly filled as in the capture handlers; the display list is attached
	 * only after every _list entry has parsed, so a failure inside _list leaves info without it.
	 */
	public static void onSelfStartVideoDisplay(int result, String json){
		List<VideoChannelInfo> list = new ArrayList<>();
		VideoDisplayInfo info = null;
		try{
			JSONObject jsonObject = new JSONObject(json);
			info = new VideoDisplayInfo();
			info.setRoomId(jsonObject.getInt("_roomID"));
			info.setUserId(jsonObject.getInt("_userID"));
			info.setPvsIp(jsonObject.getString("_pvsIP"));
			info.setVideoPort(jsonObject.getInt("_videoPort"));
			info.setVideoSsrc(jsonObject.getInt("_videoSsrc"));
			info.setHardDecode(jsonObject.optInt("_isHardDecode"));
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				VideoChannelInfo vci = new VideoChannelInfo();
				vci.setUserId(array.getJSONObject(i).getInt("uid"));
				vci.setSsrc((long) array.getJSONObject(i).getInt("ssrc"));
				list.add(vci);
			}
			info.setDisplayUserInfos(list);
		} catch (JSONException e){
			e.printStackTrace();
		}
		sIVideoResponse.onSelfStartVideoDisplay(result, info);
	}

	/**
	 * A null or empty JSON skips parsing and reports room 0, user 0 and an empty list; the
	 * listener is called in every case.
	 */
	public static void onSelfStopVideoDisplay(int result, String json){
		int roomId = 0;
		int userId = 0;
		List<Integer> list = new ArrayList<>();
		if(!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				roomId = jsonObject.getInt("_roomID");
				userId = jsonObject.getInt("_userID");
				JSONArray array = jsonObject.getJSONArray("_list");
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i).getInt("uid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sIVideoResponse.onSelfStopVideoDisplay(result, roomId, userId, list);
	}

	/**
	 * Every field is required; the same entity goes to the magic listener first and then the
	 * DaoDao listener.
	 */
	public static void onUseMagic(int result, String json){
		try{
			UserMagicEntity entity = new UserMagicEntity();
			JSONObject jsonObject = new JSONObject(json);
			entity.setUserId(jsonObject.getInt("_userID"));
			entity.setBeMagickedId(jsonObject.getInt("_beMagickedID"));
			entity.setGiveName(jsonObject.getString("_userName"));
			entity.setReceiveName(jsonObject.getString("_beMagickedName"));
			entity.setMagicType(jsonObject.getInt("_magicType"));
			entity.setMagicDt(jsonObject.getInt("_magicDT"));
			entity.setMagicDuration(jsonObject.getInt("_magicDuration"));
			entity.setOpType(jsonObject.getInt("_opType"));
			entity.setCostCoin(jsonObject.getInt("_costCoin"));

			sIRoomMagicResponse.onUseMagic(result, entity);
			sIDaoDaoResponse.onUseMagic(result, entity);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Entries use short keys and all default to 0 or empty, unlike onUseMagic, and no cost coin is
	 * set on them.
	 */
	public static void onMemberMagicked(int result, String json){
		try{
			ArrayList<UserMagicEntity> list = new ArrayList<>();
			JSONObject jsonObject = new JSONObject(json);
			boolean isReconnect = jsonObject.optInt("_isReconnect", 0) == 1;
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				UserMagicEntity entity = new UserMagicEntity();
				JSONObject object = array.getJSONObject(i);
				entity.setUserId(object.optInt("ui"));
				entity.setBeMagickedId(object.optInt("mi"));
				entity.setGiveName(object.optString("un"));
				entity.setReceiveName(object.optString("pn"));
				entity.setMagicType(object.optInt("mt"));
				entity.setMagicDt(object.optInt("md"));
				entity.setMagicDuration(object.optInt("dr"));
				entity.setOpType(object.optInt("ot"));
				list.add(entity);
			}
			sIRoomMagicResponse.onMemberMagicked(result, list, isReconnect);
			sIDaoDaoResponse.onMemberMagicked(result, list, isReconnect);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Counts are read only on result 0; otherwise an empty MemberInfo is forwarded.
	 */
	public static void onQueryMagicInfo(int result, String json){
		try{
			MemberInfo memberInfo = new MemberInfo();
			if (result == 0){
				JSONObject jsonObject = new JSONObject(json);
				memberInfo.setUserId(jsonObject.getInt("_beQueryID"));
				memberInfo.setMagicCount(jsonObject.getInt("_magicCnt"));
				memberInfo.setBeMagicedCount(jsonObject.getInt("_beMagicedCnt"));
			}
			sIRoomStateResponse.onQueryMagicInfo(result, memberInfo);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void onSelfStartSolo(int result, String json){
		try{
			int userId = new JSONObject(json).getInt("_userID");
			sIRoomStateResponse.onSelfStartSolo(result, userId);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfStopSolo(int result, String json){
		try{
			int userId = new JSONObject(json).getInt("_userID");
			sIRoomStateResponse.onSelfStopSolo(result, userId);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Tracked for reconnect; the manager ID and name are optional.
	 */
	public static void onMemberStartSolo(int result, String json){
		removeResponsIfNeed("onMemberStartSolo");
		try{
			JSONObject jsonObject = new JSONObject(json);
			int userId = jsonObject.getInt("_userID");
			int managerId = jsonObject.optInt("_managerID");
			String managerName = jsonObject.optString("_managerName");
			sIRoomStateResponse.onMemberStartSolo(userId, managerId, managerName);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberStopSolo(int result, String json){
		try{
			int userId = new JSONObject(json).getInt("_userID");
			sIRoomStateResponse.onMemberStopSolo(userId);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSetCostRoomCoin(int result, String json){
		try{
			int type = new JSONObject(json).getInt("_type");
			sIRoomStateResponse.onSetCostRoomCoin(type);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Queried user, coin amount and type are all required.
	 */
	public static void onQueryRoomCoin(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			int userId = jsonObject.getInt("_beQueryedID");
			int coin = jsonObject.getInt("_roomCoin");
			int type = jsonObject.getInt("_type");
			sIRoomStateResponse.onQueryRoomCoin(userId, coin, type);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onRoomCoinNotifyID(int result, String json){
		sIRoomStateResponse.onRoomCoinNotifyID(result);
	}

	public static void onSelfChatroomShake(int result, String json){
		try{
			int type = new JSONObject(json).getInt("_opType");
			sIRoomStateResponse.onSelfChatroomShake(result, type);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Tracked for reconnect; op type and duration are required.
	 */
	public static void onMemberShakeState(int result, String json){
		removeResponsIfNeed("onMemberShakeState");
		try{
			JSONObject jsonObject = new JSONObject(json);
			int type = jsonObject.getInt("_opType");
			int duration = jsonObject.getInt("_duration");
			sIRoomStateResponse.onMemberShakeState(type, duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfShakeResponse(int result, String json){
		removeResponsIfNeed("onMemberShakeResponse");
		try{
			int type = new JSONObject(json).getInt("_opType");
			sIRoomStateResponse.onSelfShakeResponse(result, type);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Only uid is read from each element, and the list keeps the array's order.
	 */
	public static void onMemberShakeResponse(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			List<Integer> list = new ArrayList<>();
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				list.add(array.getJSONObject(i).getInt("uid"));
			}
			sIRoomStateResponse.onMemberShakeResponse(list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * sn is stored as each member's seat; both uid and sn are required.
	 */
	public static void onMemberShakeResult(int result, String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			List<MemberInfo> list = new ArrayList<>();
			JSONArray array = jsonObject.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				MemberInfo info = new MemberInfo();
				info.setUserId(object.getInt("uid"));
				info.setUserSeat(object.getInt("sn"));
				list.add(info);
			}
			sIRoomStateResponse.onMemberShakeResult(list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfSetBackground(int result, String json) {
		try{
			AppLogger.i("ChatRoomResponse", json.toString());
			int type = new JSONObject(json).getInt("_background");
			if(sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfSetBackground(result, type);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * Every field has a default, so absent keys never abort: -1 for background, praise gift, gift
	 * count, text time and manager; 0 for text power, enter limit and praise users; 1 for
	 * once-count and reason. The enter limit is written into the current room info before any
	 * listener runs, so listeners already see the new value.
	 */
	public static void onNotifySettingChg(int result, String json){
		try {
			AppLogger.i("ChatRoomResponse", json.toString());
			JSONObject root = new JSONObject(json);

			int background = root.optInt("_background", -1);
			int praiseGiftId = root.optInt("_praiseGiftID", -1);
			int praiseGiftCnt = root.optInt("_praiseGiftCnt", -1);
			int textPower = root.optInt("_textPower", 0);
			int textTime = root.optInt("_textTime", -1);
			int onceGiftCnt = root.optInt("_onceGiftCnt",1);
			int managerID = root.optInt("_managerID", -1);
			int praiseUserID = root.optInt("_praiseUserID", 0);
			int enterLimitType = root.optInt("_enterLimitType", 0);
			int reason = root.optInt("_reason", 1);
			RoomInfo2 roomInfo =ChatRoomManager.getRoomInfo();
			if (roomInfo != null)
				roomInfo.setLimitType(enterLimitType);
			String praiseUserName = root.optString("_praiseUserName");
			int praiseGiveGiftUserId = root.optInt("_praiseGiveGiftUserID", 0);
			PraiseGiftCntModel model = new PraiseGiftCntModel(praiseGiftId, praiseGiftCnt, onceGiftCnt, praiseGiveGiftUserId, praiseUserID);
			model.setMessage(praiseUserName);

			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onNotifySettingChg(result, background, managerID, model, reason);
			// Text settings are forwarded only when neither value is -1, so a missing _textTime,
			// or a _textPower of -1, suppresses this call.
			if (textTime != -1 && textPower != -1 && sIDaoDaoResponse != null){
				sIDaoDaoResponse.onTextSettingChanged(result, textTime, textPower);
			}
			// A non-zero limit is also broadcast through MessageProxy with a fixed message ID.
			if (enterLimitType != 0){
				MessageProxy.sendMessage(40120117, enterLimitType);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _lockParam is a nested JSON string holding uid and passwd; when absent or empty, the friend
	 * ID stays -1 and the password null. The music room manager turns type and parameters into the
	 * SeatLock the listener receives.
	 */
	public static void onSelfLockSeat(int result, String json){
		AppLogger.d("onSelfLockSeat: result  "+ result);
		try{
			JSONObject root = new JSONObject(json);
			int seat = root.optInt("_seatNum", -1);
			int lockType = root.optInt("_lockType", -1);
			String para = root.optString("_lockParam");
			int friendId = -1;
			String psw = null;
			if (!TextUtils.isEmpty(para)){
				JSONObject param = new JSONObject(para);
				friendId = param.optInt("uid", -1);
				psw = param.optString("passwd", null);
			}
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfLockSeat(result, seat, ChatRoomManagers.getMusicRoomManager().createSeatLock(lockType,
						friendId, psw));
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * A missing seat number defaults to 0.
	 */
	public static void onSelfUnlockSeat(int result, String json){
		AppLogger.d("onSelfUnlockSeat: json  "+ json);
		try{
			JSONObject root = new JSONObject(json);
			int seat = root.optInt("_seatNum");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfUnlockSeat(result, seat);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is delivered when _list is absent. Null array items are skipped, seats for which
	 * createSeatLock returns null are left out of the map, and a repeated seat number keeps the
	 * last lock.
	 */
	public static void onMemberLockSeat(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			boolean isReconnect = root.optInt("_isReconnect", 0) == 1;
			SparseArray<SeatLock> locks = new SparseArray<>();
			JSONArray array = root.optJSONArray("_list");
			if (array != null){
				// 未带锁参数的座位沿用之前解析到的参数
				String psw = null;
				int friendId = -1;
				for (int i = 0; i < array.length(); i++){
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						int type = object.optInt("lt");
						int seat = object.optInt("sn");
						String para = object.optString("lp");
						if (!TextUtils.isEmpty(para)) {
							JSONObject param = new JSONObject(para);
							friendId = param.optInt("uid", -1);
							psw = param.optString("passwd", null);
						}
						SeatLock model = ChatRoomManagers.getMusicRoomManager().createSeatLock(type, friendId, psw);
						if (model != null)
							locks.put(seat, model);
					}
				}
				if (sIRoomStateResponse != null)
					sIRoomStateResponse.onMemberLockSeat(result, isReconnect, locks);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfAudioMix(int result, String json){
		AppLogger.d("onSelfAudioMix: result :  + "+ result +  "   json  " + json);
	}

	/**
	 * The sender in the model comes from MasterManager rather than from the payload; all payload
	 * fields default to 0.
	 */
	public static void onSelfSetPraiseCost(int result, String json){
		AppLogger.d("onSelfSetPraiseCost  result " + result +  "    json" + json);
		try{
			JSONObject root = new JSONObject(json);
			int praiseGiftId = root.optInt("_praiseGiftID");
			int praiseGiftCnt = root.optInt("_praiseGiftCnt");
			int duration = root.optInt("_duration");
			int onceGiftCnt = root.optInt("_onceGiftCnt");
			int praiseUserID = root.optInt("_praiseUserID");
			int send = MasterManager.getMasterId();
			PraiseGiftCntModel model = new PraiseGiftCntModel(praiseGiftId, praiseGiftCnt, onceGiftCnt, send, praiseUserID);
			sIRoomStateResponse.onSelfSetPraiseCost(result, duration, model);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	public static void onSelfSetDynamicExpression(int result, String json){
		try {
			int expressionId = new JSONObject(json).optInt("_expressionID");
			sIRoomStateResponse.onSelfSetDynamicExpression(result, expressionId);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberDynamicExpression(int result, String json){
		AppLogger.d("onMemberDynamicExpression  result " + result +  "    json" + json);
		try{
			JSONObject root = new JSONObject(json);
			int expressionId = root.optInt("_expressionID");
			int userId = root.optInt("_userID");
			sIRoomStateResponse.onMemberDynamicExpression(result, expressionId, userId);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * All fields default to 0; the random result is forwarded with its min and max bounds.
	 */
	public static void onSelfSetRandomExpression(int result, String json){
		AppLogger.d("onSelfSetRandomExpression  result " + result +  "    json" + json);
		try{
			JSONObject root = new JSONObject(json);
			int type = root.optInt("_expressionID");
			int randomRusult = root.optInt("_randomResult");
			int min = root.optInt("_randomMin");
			int max = root.optInt("_randomMax");
			sIRoomStateResponse.onSelfSetRandomExpression(result, type,randomRusult, min, max);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberRandomExpression(int result, String json){
		AppLogger.d("onMemberRandomExpression  result " + result +  "    json" + json);
		try {
			JSONObject root = new JSONObject(json);
			int type = root.optInt("_expressionID");
			int randomResult = root.optInt("_randomResult");
			int userID = root.optInt("_userID");
			sIRoomStateResponse.onMemberRandomExpression(result, type, randomResult, userID);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onPcsAliveDelay(int result, String json){
		try{
			int delay = new JSONObject(json).optInt("_delay");
			sIRoomStateResponse.onPcsAliveDelay(result, delay);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMdsAliveDelay(int result, String json){
		try{
			int delay = new JSONObject(json).optInt("_delay");
			sIRoomStateResponse.onMdsAliveDelay(result, delay);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _list is required, because getJSONArray throws when it is absent. Each entry's cfg defaults
	 * to -1 as the initial colour. The name is removed for reconnect tracking before parsing.
	 */
	public static void onMemberStartGraffiti(int result, String json){
		removeResponsIfNeed("onMemberStartGraffiti");
		try{
			JSONObject root = new JSONObject(json);
			int roomID = root.optInt("_roomID");
			String tdsIp = root.optString("_tdsIP");
			int tdsPort = root.optInt("_tdsPort");
			String role = root.optString("_channel");
			int reason = root.optInt("_reason");
			List<ScrawlColorModel> list = new ArrayList<>();
			JSONArray array = root.getJSONArray("_list");
			if (array != null && array.length() > 0){
				for (int i = 0; i < array.length(); i++) {
					ScrawlColorModel model = new ScrawlColorModel();
					model.setSeatId(array.getJSONObject(i).optInt("seat"));
					model.setColor(array.getJSONObject(i).optInt("colour"));
					model.setInitColor(array.getJSONObject(i).optInt("cfg", -1));
					list.add(model);
				}
			}
			ScrawlStartModel model = new ScrawlStartModel(roomID, tdsIp, tdsPort, role, list);
			model.setReason(reason);
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberStartGraffiti(result, model);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Room ID and reason default to 0.
	 */
	public static void onMemberStopGraffiti(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
            int roomId = root.optInt("_roomID");
            int reason = root.optInt("_reason");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberStopGraffiti(result, roomId, reason);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberTips(int result, String json) {
		AppLogger.d("onMemberTips: result  : " + result + "     json : " + json);
		try {
			JSONObject root = new JSONObject(json);
			String msg = root.optString("_content");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberTips(result, msg);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	public static void onSelfPictureFight(int result, String json) {
		AppLogger.d("onSelfPictureFight resutl :" + result + "   json :" + json);
		try{
			JSONObject root = new JSONObject(json);
			String picUrl = root.optString("_picUrl");
			int roomID = root.optInt("_roomID");
			int userID  = root.optInt("_userID");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onSelfPictureFight(result, picUrl, roomID, userID);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberPictureFight(int result, String json) {
		AppLogger.d("onMemberPictureFight resutl :" + result + "   json :" + json);
		try{
			JSONObject root = new JSONObject(json);
			int userID = root.optInt("_userID");
			String picUrl = root.optString("_picUrl");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberPictureFight(result, userID, picUrl);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}



	/**
	 * Tracked for reconnect; all six progress values default to 0.
	 */
	public static void onMemberAccompanyApproach(int result, String json) {
		removeResponsIfNeed("onMemberAccompanyApproach");
		try{
			JSONObject root = new JSONObject(json);
			int duration = root.optInt("_duration");
			int curProgress = root.optInt("_curProgress");
			int curStep = root.optInt("_curStep");
			int reason = root.optInt("_reason");
			int totalProgress = root.optInt("_totalProgress");
			int totalSteps = root.optInt("_totalStep");
			AccompanyApproachModel model = new AccompanyApproachModel(reason, curProgress, curStep,
						totalProgress, totalSteps, duration);
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberAccompanyApproach(result, model);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Duration and accompany ID default to 0.
	 */
	public static void onMemberAccompanyApproachTime(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int duration = root.optInt("_duration");
			int accompanyID = root.optInt("_accompanyID");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberAccompanyApproachTime(result, duration, accompanyID);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfAccompanyApproach(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int roomID = root.optInt("_roomID");
			int userID = root.optInt("_userID");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onSelfAccompanyApproach(result, roomID, userID);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * All values default to 0; the listener receives duration before the peer ID.
	 */
	public static void onSelfInviteChangeRoom(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int oppId = root.optInt("_peerID");
			int duration = root.optInt("_duration");
			int roomId = root.optInt("_roomID");
			int userId = root.optInt("_userID");
			sIOwnerSwitchResponse.onSelfInviteChangeRoom(result, duration, oppId, roomId);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberInviteChangeRoom(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int duration = root.optInt("_duration");
			sIOwnerSwitchResponse.onMemberInviteChangeRoom(duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfDealChangeRoom(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int action = root.optInt("_opType");
			sIOwnerSwitchResponse.onSelfDealChangeRoom(result, action);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The op type and the inviter from _peerID default to 0.
	 */
	public static void onMemberInviteChangeRoomResult(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int action = root.optInt("_opType");
			int inviterId = root.optInt("_peerID");
			sIOwnerSwitchResponse.onMemberInviteChangeRoomResult(action, inviterId);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfSetGraffitiColour(int result, String json) {
		try{
			int color = new JSONObject(json).optInt("_colour");

		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberGraffitiColourChg(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int seat = root.optInt("_seat");
			int color = root.optInt("_colour");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberGraffitiColourChg(result, seat, color);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	public static void onSelfStartMagicFinger(int result, String json) {
		AppLogger.i("onSelfStartMagicFinger  ", "Json :" + json.toString());
		try{
			JSONObject root = new JSONObject(json);
			int fingerId = root.optInt("_fingerID");
			int duration = root.optInt("_duration");
			if (sIAccompanyResponse != null)
				sIRoomStateResponse.onSelfStartMagicFinger(result, fingerId, duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberMagicFinger(int result, String json) {
		AppLogger.i("onMemberMagicFinger  ", "Json :" + json.toString());
		try{
			JSONObject root = new JSONObject(json);
			AccompanyItemInfo model = new AccompanyItemInfo();
			int peerId = root.optInt("_peerID");
			String peerName = root.optString("_peerName");
			String userName = root.optString("_userName");
			int userID = root.optInt("_userID");
			int fingerId = root.optInt("_fingerID");
			int duration = root.optInt("_duration");
			String channelId = root.optString("_channelID");
			int ssrc = root.optInt("_ssrc");
			String gdsIp = root.optString("_gdsIP");
			int port = root.optInt("_gdsPort");
			model.setPeerId(peerId);
			model.setPeerName(peerName);
			model.setUserName(userName);
			model.setUserId(userID);
			model.setFingerId(fingerId);
			model.setDuration(duration);
			model.setChannelId(channelId);
			model.setSsrc(ssrc);
			model.setGdsIp(gdsIp);
			model.setGdsPort(port);
			int reason = root.optInt("_reason");
			if (sIAccompanyResponse != null)
				sIRoomStateResponse.onMemberMagicFinger(result, model, reason);
			if (sIDaoDaoResponse != null)
				sIDaoDaoResponse.onMemberMagicFinger(result, model);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * The four counts are packed into a BeckonInfo for the common listener.
	 */
	public static void onQueryBeckonCnt(int result, String json) {
		AppLogger.i("onQueryBeckonCnt  ","result :" + result +  "  Json :" + json.toString());
		try{
			JSONObject root = new JSONObject(json);
			int peerId = root.optInt("_peerID");
			int beckonCnt = root.optInt("_beckonCnt");
			int beckonGold = root.optInt("_beckonGold");
			int beckonPerson = root.optInt("_beckonPerson");
			if (sIRoomCommonResponse != null)
				sIRoomCommonResponse.onQueryBeckonCnt(result, new BeckonInfo(peerId, beckonCnt, beckonGold, beckonPerson));
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onBeckonUser(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int roomId = root.optInt("_roomID");
			if (sIRoomCommonResponse != null)
				sIRoomCommonResponse.onBeckonUser(result, roomId);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * An absent _list gives an empty list; null items are skipped and each tag becomes a Label of
	 * ID and name.
	 */
	public static void onQueryChatroomTagPower(int result, String json) {
		try {
			JSONObject root = new JSONObject(json);
			int cnt = root.optInt("_count");
			int userId = root.optInt("_userID");
			JSONArray array = root.optJSONArray("_list");
			List<Label> list = new ArrayList<>();
			if (array != null && array.length() > 0){
				for (int i = 0; i < array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					if (object != null){
						int tagId = object.optInt("_tagID");
						String name = object.optString("_tagName");
						list.add(new Label(tagId, name));
					}
				}
			}
			if (sIRoomCommonResponse != null)
				sIRoomCommonResponse.onQueryChatroomTagPower(result, list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _state equal to 1 is forwarded as true, anything else as false.
	 */
	public static void onSelfSetSubsSpeakerOrderState(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int sate = root.optInt("_state");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfSetSubsSpeakerOrderState(result, sate == 1);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberSpeakerOrderCnt(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int count = root.optInt("_totalCnt");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberSpeakerOrderCnt(result, count);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfSetManager(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int manager = root.optInt("_manager");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfSetManager(result, manager);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Peer, product, count and duration all default to 0.
	 */
	public static void onMemberBeckonGift(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int peerID = root.optInt("_peerID");
			int productID = root.optInt("_productID");
			int cnt = root.optInt("_count");
			int duration = root.optInt("_duration");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onMemberBeckonGift(peerID, productID, cnt, duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfReceiveBeckonGift(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int productID = root.optInt("_productID");
			int cnt = root.optInt("_count");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onSelfReceiveBeckonGift(result, productID, cnt);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * All fields are optional; _giveModule becomes the message's group.
	 */
	public static void onMemberAllRoomGift(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int giverID = root.optInt("_giverID");
			String giver = root.optString("_giverName");
			int receiverID = root.optInt("_receiverID");
			String receiver = root.optString("_receiverName");
			int productID = root.optInt("_productID");
			int receiverDT = root.optInt("_receiveDT");
			int group = root.optInt("_giveModule");
			GiftMessage message = new GiftMessage(giverID, giver, receiverID, receiver, productID, receiverDT, group);
			sIRoomStateResponse.onMemberAllRoomGift(result, message);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberAddAccompany(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int giverID = root.optInt("_userID");
			int receiverID = root.optInt("_peerID");
			int duration = root.optInt("_duration");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberAddAccompany(result, giverID, receiverID, duration);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberApproachClick(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int offender = root.optInt("_userID");
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberApproachClick(result, offender);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * _list is required; each entry's power, progress and threshold default to 0.
	 */
	public static void onMemberRoomSpecialPower(int result, String json) {
		try{
			JSONArray array = new JSONObject(json).getJSONArray("_list");
			if (array != null){
				List<PowerInfo> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					int power = object.optInt("power");
					int progress = object.optInt("progress");
					int threshold = object.optInt("threshold");
					list.add(new PowerInfo(power, progress, threshold));
				}
				if (sIRoomStateResponse != null)
					sIRoomStateResponse.onMemberRoomSpecialPower(result, list);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onNotifyChangeRoom(int result, String json) {

	}


	/**
	 * Ends the transaction keyed by getRandomRoomId_ plus the _userID in the reply, so the pending
	 * request must have been started under that same key; a reply with a different or missing user
	 * ID ends a different transaction.
	 */
	public static void onGetRandomRoomId(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int userId = root.optInt("_userID");
			int roomId = root.optInt("_roomID");
			int sourceType = root.optInt("_getFrom");
			int joinType = root.optInt("_joinType");
			String roomName = root.optString("_roomName");
			RandomRoomInfo reseult = new RandomRoomInfo(userId, roomId, sourceType, joinType, roomName);
			TransactionManager.endTransaction("getRandomRoomId_" + userId, reseult);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onMemberPlayShortVideo(int result, String json) {
	}

	public static void onSelfPlayShortVideo(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int opType = root.optInt("_opType");
			String url = root.optString("_url");
			String identifier = root.optString("_identifier");
			sIMovieResponse.onMovieResult(result , opType ,url , identifier);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the gift-style notice before looking at _reason, marking it data type 2 with a combo
	 * of 1. Reason 0 or 1 also sends a PetBaseInfo to the DaoDao listener, reason 1 or 2 also
	 * raises a best-gift notice, and every reason ends with a regular gift notice with calculate
	 * value 0. Example: reason 1 triggers all three calls, reason 3 only the last.
	 */
	public static void onMemberGivePet(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int giverID = root.optInt("_userID");
			String giverName = root.optString("_userName");
			int receiverID = root.optInt("_peerID");
			String receiverName = root.optString("_peerName");
			int petID = root.optInt("_petID");
			int petType = root.optInt("_petType");
			String petName = root.optString("_petName");
			int source = root.optInt("_giveModule");
			int reason = root.optInt("_reason");
			GiftNotifyData notifyData = new GiftNotifyData();
			notifyData.setGiverId(giverID);
			notifyData.setGiverName(giverName);
			notifyData.setReceiverId(receiverID);
			notifyData.setReceiverName(receiverName);
			notifyData.setPetType(petType);
			notifyData.setPetId(petID);
			notifyData.setDataType(2);
			notifyData.setComboNumber(1);
			if (reason == 0 || reason == 1){
				PetBaseInfo entity = new PetBaseInfo();
				entity.setGiverId(giverID);
				entity.setGiverName(giverName);
				entity.setReceiverId(receiverID);
				entity.setReceiverName(receiverName);
				entity.setPetId(petID);
				entity.setPetType(petType);
				entity.setPetName(petName);
				entity.setGiveModule(source);
				entity.setReason(reason);
				sIDaoDaoResponse.onMemberGivePet(result, entity);
			}
			if (reason == 1 || reason == 2){
				sIRoomStateResponse.onMemberReceiveBestGift(notifyData);
			}
			sIRoomStateResponse.onMemberReceiveGift(notifyData, 0);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The raw result and JSON are handed over in a PeerPairInfo without parsing here; the next
	 * four handlers do the same.
	 */
	public static void onSelfTransferAccompanyRoom(int result, String json) {
		sIRoomStateResponse.onSelfTransferAccompanyRoom(new PeerPairInfo(result, json));
	}

	public static void onMemberRequestTransfer(int result, String json) {
		sIRoomStateResponse.onMemberRequestTransfer(new PeerPairInfo(result, json));
	}

	public static void onSelfDealTransfer(int result, String json) {
		sIRoomStateResponse.onSelfDealTransfer(new PeerPairInfo(result, json));
	}

	public static void onMemberTransferRoom(int result, String json) {
		sIRoomStateResponse.onMemberTransferRoom(new PeerPairInfo(result, json));
	}

	public static void onNotifyJoinChatroom(int result, String json) {
		sIRoomStateResponse.onNotifyJoinChatroom(new PeerPairInfo(result, json));
	}

	/**
	 * _order is stored in each MemberInfo's seat field; an absent _list delivers an empty list.
	 */
	public static void onMemberListenList(int result, String json) {
		try{
			List<MemberInfo> list = new ArrayList<>();
			JSONObject root = new JSONObject(json);
			boolean isOn = root.optInt("_isReconnect", 0) == 1;
			JSONArray array = root.optJSONArray("_list");
			if (array != null){
				for (int i = 0; i < array.length(); i++){
					JSONObject object = array.getJSONObject(i);
					int userId = object.optInt("_memberID");
					int order = object.optInt("_order");
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.setUserId(userId);
					memberInfo.setUserSeat(order);
					list.add(memberInfo);
				}
			}
			if (sIAccompanyResponse != null)
				sIAccompanyResponse.onMemberListenList(result, isOn, list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * All fields default; note the listener takes the room type before the send time.
	 */
	public static void onNotifyChatroomOpen(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			int roomId = root.optInt("_roomID");
			int time = root.optInt("_sendDT");
			int type = root.optInt("_roomType");
			String roomName = root.optString("_roomName");
			if (sIRoomStateResponse != null)
				sIRoomStateResponse.onNotifyChatroomOpen(result, roomId, type, time, roomName);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * join_dt is read as an int and widened to long; an absent _list delivers an empty list.
	 */
	public static void onGetSpecialFocusFriendRoomList(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			JSONArray array = root.optJSONArray("_list");
			List<RoomCategoryItem> list = new ArrayList<>();
			if (array != null){
				for (int i = 0; i < array.length(); i++){
					int roomId = array.getJSONObject(i).optInt("room_id");
					int userId = array.getJSONObject(i).optInt("user_id");
					long joinDT = array.getJSONObject(i).optInt("join_dt");
					list.add(new RoomCategoryItem(roomId, userId, joinDT));
				}
			}
			sIRoomCommonResponse.onGetSpecialFocusFriendRoomList(result, list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public static void onAudioRecordErrorNotify(int result, String json) {
		sIRoomStateResponse.onAudioRecordErrorNotify(result);
	}

	/**
	 * Content, type and send time default to empty or 0.
	 */
	public static void onMemberNotifyMsg(int result, String json) {
		try{
			JSONObject root = new JSONObject(json);
			String content = root.optString("_content");
			int type = root.optInt("_type");
            int sendDt = root.optInt("_sendDT");
			sIRoomStateResponse.onMemberNotifyMsg(content, type, sendDt);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts reconnect tracking by resetting the list to every name in RESPONSE_FUNC_LIST before
	 * the listener runs; tracked handlers that arrive afterwards remove themselves until sync
	 * finishes.
	 */
	public static void onNotifyDisconnectChatroom(int result, String json){
		sResponseFuncList.clear();
		sResponseFuncList.addAll(Arrays.asList(RESPONSE_FUNC_LIST));
		sIRoomStateResponse.onNotifyDisconnectChatroom();
	}

	/**
	 * Rebuilds the seat list: for each speaker, an existing MemberInfo with that user ID in the
	 * music room manager is copied so fields absent from this payload carry over, then name, ID,
	 * seat, join date and forbid state are overwritten from the payload.
	 */
	public static void onNotifyReconnectChatroom(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			String name = root.optString("_roomName");
			int roomType = root.optInt("_roomType");
			List<MemberInfo> list = new LinkedList<>();
			JSONArray array = root.optJSONArray("_speakerList");
			// optJSONArray can return null. A missing _speakerList leaves the list empty.
			for(int i = 0; array != null && i < array.length(); i++){
				JSONObject o = array.optJSONObject(i);
				int forbid = o.optInt("_forbidSpeak");
				int date = o.optInt("_joinDT");
				int userId = o.optInt("_userId");
				String uName = o.optString("_userName", "");
				int seatNum = o.optInt("_userSeat");
				MemberInfo m = new MemberInfo();
				MemberInfo old = ChatRoomManagers.getMusicRoomManager().getSeatByUid(userId);
				if (old != null){
					m = new MemberInfo(old);
				}
				m.setUserName(uName);
				m.setUserId(userId);
				m.setUserSeat(seatNum);
				m.setJoinDate(date);
				m.setForbidSpeak(forbid);
				list.add(m);
			}
			sIRoomStateResponse.onNotifyReconnectChatroom(name, roomType, list);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The listener receives the live list of names not seen since the disconnect, then the list is
	 * cleared, so a listener that keeps the reference finds it empty afterwards and must copy it
	 * to keep the names.
	 */
	public static void onReconnectChatroomSyncFinish(int result, String json){
		try{
			JSONObject root = new JSONObject(json);
			int roomId = root.optInt("_roomID");
			int userId = root.optInt("_userID");
			sIRoomStateResponse.onReconnectChatroomSyncFinish(roomId, userId, sResponseFuncList);
			sResponseFuncList.clear();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * Messages are converted with jsonToMessage and null entries are skipped, but one malformed
	 * message throws and drops the whole batch. Nothing is sent when _list is missing or empty.
	 */
	public static void onReconnectSyncMsg(int result, String json){
		try {
			JSONArray array = new JSONObject(json).optJSONArray("_list");
			if (array != null && array.length() > 0){
				int length = array.length();
				List<BadgeData> list = new ArrayList<>(length);
				for (int i = 0; i < length; i++){
					JSONObject object = array.optJSONObject(i);
					BadgeData message = ChatRoomResponse.jsonToMessage(object);
					if (message != null){
						list.add(message);
					}
				}
				sIDaoDaoResponse.onReconnectSyncMsg( list);
			}

		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first matching name; unknown names and an empty list leave the list unchanged.
	 * Package-private.
	 */
	static void removeResponsIfNeed(String methodName){
		if(!sResponseFuncList.isEmpty()){
			sResponseFuncList.remove(methodName);
		}
	}
}
