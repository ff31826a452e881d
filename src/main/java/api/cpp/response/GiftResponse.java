/*
 * Static entry points that each take a result code and a JSON string, parse the string with
 * org.json into gift model objects or plain ints, and forward them to one shared listener held in
 * a static field. Seven of the twelve handlers read data only when result is 0; on any other
 * result they forward zeros, empty lists or a default object with that result. The rest parse data
 * whatever the result. A required key read with getInt, getString or getJSONArray throws
 * JSONException when absent, which is printed and ends the method before the listener is called,
 * so the message is dropped.
 */
package api.cpp.response;

import api.JsonUtils;
import common.prefs.UserSettings;
import gift.manager.GiftResponseHandler;
import gift.manager.GiftResponseListener;
import gift.model.GiftBonus;
import gift.model.GiftBucket;
import gift.model.GiftConstants.GiftSource;
import gift.model.GiftCount;
import gift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.GrabGiftItem;
import gift.spreadgift.model.GrabRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftResponse {
	/**
	 * Only this class can reach this field and nothing here reassigns it, so every handler reports
	 * to the one GiftResponseHandler created at class load.
	 */
	private static GiftResponseListener sIGiftResponse = new GiftResponseHandler();

	/**
	 * Forwards the outcome of a give-gift request; on a non-zero result the receiver, product and
	 * cost stay 0 and giveModule keeps the DEFAULT code.
	 */
	public static void onGiveGift(int result, String data) {
		try {
			int receiverID=0;
			int productID=0;
			int cost=0;
			int giveModule=GiftSource.DEFAULT.getCode();
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				receiverID = jsonobj.getInt("_recverID");
				productID = jsonobj.getInt("_productID");
				cost = jsonobj.getInt("_cost");
				// On success a missing _giveModule makes optInt return 0, which replaces the
				// DEFAULT code set above.
				giveModule=jsonobj.optInt("_giveModule");
			}
			if (sIGiftResponse != null) {
				// The listener gets giveModule as a raw int here, unlike the notify handlers,
				// which map it to a GiftSource first.
				sIGiftResponse.onGiveGift(result, receiverID, productID, cost,giveModule);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one GiftItem from a gift notification, parsing whatever the result, and passes on
	 * only the item and its source, not result. The item's slots hold these keys: index holds
	 * _flag, rank holds _productCnt, bonus holds the receiver id and order holds _giveModule, so
	 * readers of the item must use the same slots.
	 */
	public static void onGiftNotifyID(int result, String data) {
		try {
			JSONObject jsonobj = new JSONObject(data);
			int giverId = jsonobj.getInt("_giverID");
			// Of the notification keys, only _receiveID and _productCnt are optional (0 when
			// absent); the others are required.
			int receiverId = jsonobj.optInt("_receiveID");
			int productId = jsonobj.getInt("_productID");
			int flag = jsonobj.getInt("_flag");
			int productCnt = jsonobj.optInt("_productCnt");
			int receiveDt = jsonobj.getInt("_receiveDT");
			String giverName = jsonobj.getString("_giverName");
			GiftItem record = new GiftItem(giverId, giverName, receiveDt);
			record.setGiftId(productId);
			record.setIndex(flag);
			record.setRank(productCnt);
			record.setBonus(receiverId);
			JSONArray list = jsonobj.getJSONArray("_list");
			// Each _list entry adds one gid/gcnt pair; an empty list adds none but is still
			// required.
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				record.addCount(item.getInt("gid"), item.getInt("gcnt"));
			}
			int giveModule=jsonobj.optInt("_giveModule");
			record.setOrder(giveModule);
			// Linear search of GiftSource.values() for the first constant whose code equals
			// giveModule; with no match the source stays DEFAULT. For example, a missing
			// _giveModule gives 0, which selects the constant with code 0, or DEFAULT if none has
			// it.
			GiftSource source=GiftSource.DEFAULT;
			for (GiftSource giftSource : GiftSource.values()) {
				if(giveModule==giftSource.getCode()){
					source=giftSource;
					break;
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onGiftNotifyID(record,source);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a tutor's rookie gift whatever the result, but sets the per-receiver UserSettings
	 * flag only on result 0, then forwards a GiftItem without the result.
	 */
	public static void onTutorGiveRookieGift(int result, String data) {
		try {
			JSONObject jsonobj = new JSONObject(data);
			int cost = jsonobj.getInt("_cost");
			int productId = jsonobj.getInt("_productID");
			int receiverId = jsonobj.optInt("_recverID");
			String exInfo = jsonobj.getString("_exInfo");
			if (result == 0) {
				// The key is the receiver id followed by "flower", e.g. receiver 42 gives key
				// "42flower"; with _recverID absent it is "0flower".
				UserSettings.setBooleanByKey(receiverId + "flower", true);
			}
			// Giver id, giver name and time are left as 0, "" and 0L; the item carries only cost,
			// product id, receiver id (in bonus), _exInfo (as name) and giveModule (as order).
			GiftItem item = new GiftItem(0, "", 0L);
			item.setCost(cost);
			item.setGiftId(productId);
			item.setBonus(receiverId);
			item.setName(exInfo);
			int giveModule=jsonobj.optInt("_giveModule");
			item.setOrder(giveModule);
			GiftSource source=GiftSource.DEFAULT;
			for (GiftSource giftSource : GiftSource.values()) {
				if(giveModule==giftSource.getCode()){
					source=giftSource;
					break;
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onTutorGiveRookieGift(item,source);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success lists the queried user's gifts as GiftCount(gid, gcnt) with the id from
	 * _beQueryID; on failure the listener gets userId 0 and an empty list.
	 */
	public static void onQueryUserGift(int result, String data) {
		try {
			List<GiftCount> gifts = new ArrayList<GiftCount>();
			int userId=0;
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				userId = jsonobj.getInt("_beQueryID");
				JSONArray jsonArray = jsonobj.getJSONArray("_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject record = jsonArray.getJSONObject(i);
					gifts.add(new GiftCount(record.getInt("gid"), record
							.getInt("gcnt")));
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onQueryUserGift(result, userId, gifts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success builds one GiftBonus per _list entry from giver id, giver name, product id and
	 * receive time, all required, with the user id from _peerID.
	 */
	public static void onQueryUserGiftWeekRank(int result, String data) {
		try {
			List<GiftBonus> gifts = new ArrayList<GiftBonus>();
			int userId = 0;
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				userId = jsonobj.getInt("_peerID");
				JSONArray jsonArray = jsonobj.getJSONArray("_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject record = jsonArray.getJSONObject(i);
					gifts.add(new GiftBonus(record.getInt("_giverID"), record
							.getString("_giverName"), record
							.getInt("_productID"), record.getInt("_receiveDT")));
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onQueryUserGiftWeekRank(result, userId, gifts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success turns each _list entry into GiftBucket(giver, value); on failure the list is
	 * empty.
	 */
	public static void onGetUserGiftRank(int result, String data) {
		try {
			List<GiftBucket> list = new ArrayList<GiftBucket>();
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				JSONArray jsonArr = jsonobj.getJSONArray("_list");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject record = jsonArr.getJSONObject(i);
					GiftBucket mm = new GiftBucket(record.getInt("giver"),
							record.getInt("value"));
					list.add(mm);
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onGetUserGiftRank(result, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a single GiftBucket: minValue holds _giverID, total holds _rewardPoint, used holds
	 * _rewardCharm, then each _list entry adds a gid/gcnt count. On failure the listener gets the
	 * bucket as built by the no-argument constructor.
	 */
	public static void onGetUserGiftRankDetail(int result, String data) {
		try {
			GiftBucket mm = new GiftBucket();
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				mm.setMinValue(jsonobj.getInt("_giverID"));
				mm.setTotal(jsonobj.getInt("_rewardPoint"));
				mm.setUsed(jsonobj.getInt("_rewardCharm"));
				JSONArray jsonArr = jsonobj.getJSONArray("_list");
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject record = jsonArr.getJSONObject(i);
					mm.addCount(record.getInt("gid"), record.getInt("gcnt"));
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onGetUserGiftRankDetail(result, mm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success forwards _generateID and _generateCount; otherwise both are 0.
	 */
	public static void onExchangeGift(int result, String data) {
		try {
			int userId=0;
			int count=0;
			if (result == 0) {
				JSONObject obj = new JSONObject(data);
				userId = obj.getInt("_generateID");
				count = obj.getInt("_generateCount");
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onExchangeGift(result, userId, count);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as onQueryUserGift but reads gift_id/gift_num per entry and the user id from
	 * _beQueryedID.
	 */
	public static void onGetRoomGiftInfo(int result, String data) {
		try {
			List<GiftCount> gifts = new ArrayList<GiftCount>();
			int userId=0;
			if (result == 0) {
				JSONObject jsonobj = new JSONObject(data);
				userId = jsonobj.getInt("_beQueryedID");
				JSONArray jsonArray = jsonobj.getJSONArray("_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject record = jsonArray.getJSONObject(i);
					gifts.add(new GiftCount(record.getInt("gift_id"), record
							.getInt("gift_num")));
				}
			}
			if (sIGiftResponse != null) {
				sIGiftResponse.onGetRoomGiftInfo(result, userId, gifts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses _type and _peerID whatever the result, so a payload without either key drops the
	 * message.
	 */
	public static void onSpreadGift(int result, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int type = jsonObject.getInt("_type");
			int userId = jsonObject.getInt("_peerID");
			sIGiftResponse.onSpreadGift(result, type, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a GrabGiftEntity holding one GrabRecord per _list entry, each with its own nested
	 * gift items, plus the session-wide fields. Any Exception, not only JSONException, is printed,
	 * and the listener is not called.
	 */
	public static void onGrabGift(int result, String data) {
		try {
			GrabGiftEntity grabGiftEntity = new GrabGiftEntity();
			JSONObject jsonObject = new JSONObject(data);
			ArrayList<GrabRecord> grabRecords = new ArrayList<GrabRecord>();
			JSONArray grabList = jsonObject.getJSONArray("_list");
			for (int i = 0; i < grabList.length(); i++) {
				ArrayList<GrabGiftItem> giftItems = new ArrayList<GrabGiftItem>();
				GrabRecord grabRecord = new GrabRecord();
				JSONObject item = grabList.getJSONObject(i);
				JSONArray itemList = item.getJSONArray("list");
				int uid = item.getInt("user_id");
				long grab_dt = JsonUtils.getLong(item, "grab_dt");
				// Per-record gift_id goes into state and gift_num into type.
				int giftId = item.getInt("gift_id");
				int giftNum = item.getInt("gift_num");
				grabRecord.setUserId(uid);
				grabRecord.setGrabTime(grab_dt);
				grabRecord.setState(giftId);
				grabRecord.setType(giftNum);

				// Each entry of the record's own list becomes a GrabGiftItem with required gift_id
				// and gift_num.
				for (int j = 0; j < itemList.length(); j++) {
					GrabGiftItem giftItem = new GrabGiftItem();
					JSONObject jsonobj = itemList.getJSONObject(j);
					int gift_id = jsonobj.getInt("gift_id");
					int gift_num = jsonobj.getInt("gift_num");
					giftItem.setGiftId(gift_id);
					giftItem.setGiftNum(gift_num);
					giftItems.add(giftItem);
				}
				grabRecord.setGifts(giftItems);
				grabRecords.add(grabRecord);

			}
			// The records are attached first, but the listener call comes last, so a missing
			// session field below still drops the whole message.
			grabGiftEntity.setGifts(grabRecords);
			int spreadUserId = jsonObject.getInt("_spreadUserID");
			String spreadUserName = jsonObject.getString("_spreadUserName");
			String postscript = jsonObject.getString("_postscript");
			int personNum = jsonObject.getInt("_personNum");
			long giftSessionId = JsonUtils.getLong(jsonObject, "_giftSessionID");
			int grabPersonNum = jsonObject.getInt("_grabPersonNum");
			int giftTotalNum = jsonObject.getInt("_giftTotalNum");
			int grabGiftNum = jsonObject.getInt("_grabGiftNum");
			int curState = jsonObject.getInt("_curState");
			int duration = jsonObject.getInt("_duration");
			int isEnd = jsonObject.getInt("_isEnd");
			int peerID=jsonObject.getInt("_peerID");
			int type=jsonObject.getInt("_type");
			// _giftID is optional here (0 when absent), while the other session keys are required.
			int giftID = jsonObject.optInt("_giftID");
			// Slot mapping used by the listener: _giftSessionID goes into startTime, _isEnd into
			// totalGrabbed, _peerID into remainPerson and _type into flag.
			grabGiftEntity.setSpreadUserId(spreadUserId);
			grabGiftEntity.setSpreadUserName(spreadUserName);
			grabGiftEntity.setPostscript(postscript);
			grabGiftEntity.setPersonNum(personNum);
			grabGiftEntity.setStartTime(giftSessionId);
			grabGiftEntity.setGrabPersonNum(grabPersonNum);
			grabGiftEntity.setGiftTotalNum(giftTotalNum);
			grabGiftEntity.setGrabGiftNum(grabGiftNum);
			grabGiftEntity.setCurState(curState);
			grabGiftEntity.setDuration(duration);
			grabGiftEntity.setTotalGrabbed(isEnd);
			grabGiftEntity.setRemainPerson(peerID);
			grabGiftEntity.setFlag(type);
			grabGiftEntity.setGiftId(giftID);
			
			sIGiftResponse.onGrabGift(result, grabGiftEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses grab records exactly as onGrabGift does, and also reads _giftList and _bestUserID. It
	 * does not read _spreadUserName, and here _giftID is required.
	 */
	public static void onGetGrabGiftInfo(int result, String data) {

		try {
			GrabGiftEntity grabGiftEntity = new GrabGiftEntity();
			JSONObject jsonObject = new JSONObject(data);
			ArrayList<GrabRecord> grabRecords = new ArrayList<GrabRecord>();
			JSONArray grabList = jsonObject.getJSONArray("_list");
			for (int i = 0; i < grabList.length(); i++) {
				ArrayList<GrabGiftItem> giftItems = new ArrayList<GrabGiftItem>();
				GrabRecord grabRecord = new GrabRecord();
				JSONObject item = grabList.getJSONObject(i);
				JSONArray itemList = item.getJSONArray("list");
				int uid = item.getInt("user_id");
				long grab_dt = JsonUtils.getLong(item, "grab_dt");
				int giftId = item.getInt("gift_id");
				int giftNum = item.getInt("gift_num");
				grabRecord.setUserId(uid);
				grabRecord.setGrabTime(grab_dt);
				grabRecord.setState(giftId);
				grabRecord.setType(giftNum);

				for (int j = 0; j < itemList.length(); j++) {
					GrabGiftItem giftItem = new GrabGiftItem();
					JSONObject jsonobj = itemList.getJSONObject(j);
					int gift_id = jsonobj.getInt("gift_id");
					int gift_num = jsonobj.getInt("gift_num");
					giftItem.setGiftId(gift_id);
					giftItem.setGiftNum(gift_num);
					giftItems.add(giftItem);
				}
				grabRecord.setGifts(giftItems);
				grabRecords.add(grabRecord);

			}
			// _giftList is required; its entries form the gift list of a separate GrabRecord.
			JSONArray giftList = jsonObject.getJSONArray("_giftList");
			// Only setGifts is called on this record, so its user id, time, state and type keep
			// their default values.
			GrabRecord grabRecord = new GrabRecord();
			ArrayList<GrabGiftItem> giftItems = new ArrayList<GrabGiftItem>();

			for (int i = 0; i < giftList.length(); i++) {

				GrabGiftItem giftItem = new GrabGiftItem();
				JSONObject jsonobj = giftList.getJSONObject(i);
				int gift_id = jsonobj.getInt("gift_id");
				int gift_num = jsonobj.getInt("gift_num");
				giftItem.setGiftId(gift_id);
				giftItem.setGiftNum(gift_num);
				giftItems.add(giftItem);

			}
			grabRecord.setGifts(giftItems);

			grabGiftEntity.setGifts(grabRecords);
			grabGiftEntity.setGrabRecord(grabRecord);
			int spreadUserId = jsonObject.getInt("_spreadUserID");
			String postscript = jsonObject.getString("_postscript");
			int giftID = jsonObject.getInt("_giftID");
			int personNum = jsonObject.getInt("_personNum");
			long giftSessionId = JsonUtils.getLong(jsonObject, "_giftSessionID");
			int grabPersonNum = jsonObject.getInt("_grabPersonNum");
			int giftTotalNum = jsonObject.getInt("_giftTotalNum");
			int grabGiftNum = jsonObject.getInt("_grabGiftNum");
			int curState = jsonObject.getInt("_curState");
			int duration = jsonObject.getInt("_duration");
			int isEnd = jsonObject.getInt("_isEnd");
			int bestUserID = jsonObject.getInt("_bestUserID");
			int peerID = jsonObject.getInt("_peerID");
			int type = jsonObject.getInt("_type");
			grabGiftEntity.setSpreadUserId(spreadUserId);
			grabGiftEntity.setPostscript(postscript);
			grabGiftEntity.setGiftId(giftID);
			grabGiftEntity.setPersonNum(personNum);
			grabGiftEntity.setStartTime(giftSessionId);
			grabGiftEntity.setGrabPersonNum(grabPersonNum);
			grabGiftEntity.setGiftTotalNum(giftTotalNum);
			grabGiftEntity.setGrabGiftNum(grabGiftNum);
			grabGiftEntity.setCurState(curState);
			grabGiftEntity.setDuration(duration);
			grabGiftEntity.setTotalGrabbed(isEnd);
			// _bestUserID goes into the remainGift slot; the other slots match onGrabGift.
			grabGiftEntity.setRemainGift(bestUserID);
			grabGiftEntity.setRemainPerson(peerID);
			grabGiftEntity.setFlag(type);
			sIGiftResponse.onGetGrabGiftInfo(result, grabGiftEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
