/*
 * Holds client-side state for the pet active in the current room and turns pet events into
 * chat-room and private-message entries. currentPet, lastActionTime, lastHitTime and roomPet are
 * static and are updated by action type in onMemberPetAction. getRemainingSeconds derives a
 * countdown from the stored duration and lastActionTime. The message builders create Message2
 * records from pet models, store them through MessageManager and broadcast a MessageProxy notice
 * with the peer's user id. The pet commodity list is fetched through PetApi, kept in petList, and
 * handed out as copies.
 */
package pet.manager;

import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.PetApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.UserCardManager;

import gift.model.GiftConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import message.data.BadgeData;
import message.data.GiftGrabData;
import message.data.MatchGameData2;
import message.data.Message2;
import message.data.PetAdoptionData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.ChatMessageListManager;
import message.manager.MessageManager;
import message.manager.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import pet.model.GiftQuery;
import pet.model.PetActionInfo;
import pet.model.PetAttrInfo;
import pet.model.PetBaseInfo;
import pet.model.PetNoticeInfo;
import pet.model.PetRankInfo;
import pet.model.PetStatusInfo;
import pet.model.PetTagInfo;
import pet.model.PetTaskInfo;
import pet.model.PetUpgradeDialog;
import pet.model.PetUpgradeInfo;

import task.manager.TaskPopManager;

public class PetManager {
	/**
	 * Holds the fields of the latest action of type 0 or 1; null means no pet is active.
	 */
	private static PetActionInfo currentPet;
	private static PetStatusInfo roomPet;
	private static final Object lock = new Object();
	/**
	 * Wall-clock milliseconds when the current duration began counting down; set to 0 whenever the
	 * pet state is cleared.
	 */
	public static long lastActionTime=0;

	/**
	 * Time of the last accepted hit. Resetting it to 0 lets the next hit pass the cooldown at
	 * once.
	 */
	private static long lastHitTime = 0;

	private static boolean pending = false;

	public static boolean isPending() {
		return pending;
	}

	public static void setPending(boolean pending) {
		PetManager.pending = pending;
	}

	public static void onMemberPetAction(int id, PetActionInfo petStatus) {
		synchronized (lock) {
			// A new object is allocated only for types 0 and 1, which need a copy target. A type 3
			// event with no active pet leaves currentPet null.
			if(currentPet==null && (petStatus.getActionType()==0 || petStatus.getActionType()==1)){
				currentPet = new PetActionInfo();
			}
			switch (petStatus.getActionType()) {
				case 0:
				case 1:
					// Restarts the countdown for the new pet and clears the hit cooldown.
					lastActionTime=System.currentTimeMillis();
					lastHitTime = 0;
					PetActionInfo.copy(petStatus, currentPet);
					break;
				case 2:
					// Type 2 clears the active pet together with both timers.
					lastActionTime=0;
					currentPet=null;
					lastHitTime = 0;
					break;
				case 3:
					// currentPet may be null here when no pet is active.
					if(currentPet!=null && currentPet.getPetId()==petStatus.getPetId()){
						currentPet.setProductId(petStatus.getProductId());
						currentPet.setGiverId(petStatus.getGiverId());
						currentPet.setGiverName(petStatus.getGiverName());
					}
					break;
			}
			AppLogger.i("alu-pet", "pet manager onMemberPetAction " + (currentPet != null ? currentPet.toString() : ""));
			// The notice is sent for every action type, including values outside 0 to 3, which
			// change no state.
			MessageProxy.sendMessage(40320004, petStatus.getActionType());
		}
	}

	/**
	 * Returns the shared instance itself, so fields read after the lock is released can change
	 * under a later onMemberPetAction.
	 */
	public static PetActionInfo getCurrentPet() {
		synchronized (lock) {
			return currentPet;
		}
	}


	public static boolean hasPet() {
		synchronized (lock) {
			return currentPet != null;
		}
	}
	public static int getRemainingSeconds() {
		synchronized (lock) {
			if (currentPet != null) {
				// Example: a duration of 60 with 25,400 ms elapsed gives seconds = 25, so the
				// method returns 35. After 70 seconds it returns -10, because nothing clamps the
				// result.
				int seconds = (int) ((System.currentTimeMillis() - lastActionTime) / 1000);
				return currentPet.getDuration() - seconds;
			}
			return 0;
		}
	}

	public static void updateRemainingTime(int duration) {
		synchronized (lock) {
			if (currentPet != null) {
				currentPet.setDuration(duration);
				// Restarts the countdown so the new duration counts from now.
				lastActionTime=System.currentTimeMillis();
			}
		}
	}

	public static void resetPet() {
		synchronized (lock) {
			AppLogger.i("alu-pet","reset ");
			currentPet = null;
			lastActionTime=0;
			lastHitTime = 0;
			// Unlike resetPetState, this also clears roomPet and sends no notice.
			roomPet = null;
		}
	}

	public static void sendBeckonMessage(int userId, String userName, int productId, String giftName) {
		synchronized (lock) {
			// The notice goes out only when another user beckoned; the room message is posted in
			// both cases.
			if (!MasterManager.isMaster(userId)) {
				MessageProxy.sendMessage(40320006, userId, productId);
			}
			sendRoomMessage(userId, userName, productId, giftName);
		}
	}

	/**
	 * Builds a badge record with msg type 1007 and state -1 and hands it to DaodaoMessageManager
	 * as if it had arrived from the room. The user name goes into the game name, the gift name
	 * into the game title, and the room owner id into the badge level. A room must be active,
	 * since getRoomInfo() is dereferenced.
	 */
	private static void sendRoomMessage(int userId,String userName,int productId,String giftName){
		MatchGameData2 matchGameData2 = new MatchGameData2();
		matchGameData2.setUserId(userId);
		matchGameData2.setGameName(userName);
		matchGameData2.setProductId(productId);
		matchGameData2.setGameTitle(giftName);

		BadgeData badgeData = new BadgeData();
		badgeData.setLevel(ChatRoomManager.getRoomInfo().getOwnerId());
		badgeData.setMsgType(1007);
		badgeData.setState(-1);
		badgeData.addData(matchGameData2);
		DaodaoMessageManager.onMessageReceived(badgeData);
	}

	public static void onPetBeckonResult(PetTagInfo tagInfo) {
		synchronized (lock) {
			// When a pet is active, the tag type is used as the new duration and
			// the timer restarts.
			if (currentPet != null) {
				currentPet.setDuration(tagInfo.getTagType());
				lastActionTime=System.currentTimeMillis();
			}
			// The notice is sent even when no pet is active and nothing was updated.
			MessageProxy.sendMessage(40320009, tagInfo);
		}
	}


	// Hits are allowed at most once every ten seconds
	public static boolean checkHitCooldown() {
		// Checks and records in one step: a true result consumes the slot. Example: a last hit
		// 5,000 ms ago returns false and leaves lastHitTime unchanged, while 12,000 ms ago stores
		// now and returns true. Because lastHitTime starts at 0, the first call passes.
		long now = System.currentTimeMillis();
		long hitCd = 10000;
		if ((now - lastHitTime) < hitCd) {
			return false;
		}
		lastHitTime = now;
		return true;
	}

	/**
	 * An empty string returns quietly. Any of the four keys being absent or of the wrong type
	 * throws JSONException, which is logged, and no request is made.
	 */
	public static void sendPetTripFromJson(String extraText) {
		if (TextUtils.isEmpty(extraText)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(extraText);
			GiftQuery query=new GiftQuery();
			long startDt=json.getLong("start_dt");
			long endDt = json.getLong("end_dt");
			int petId = json.getInt("pet_id");
			long times = json.getLong("times");
			query.setPetId(petId);
			query.setTimes(times);
			query.setStartTime(startDt);
			query.setEndTime(endDt);
			PetApi.getSendGiftUsers(query, PetManager::sendThankMessages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, sends the same localized thank-you text as a type 102 text message to each
	 * returned user id, so a repeated id gets repeated messages. A failed result sends nothing.
	 */
	private static void sendThankMessages(ApiResult2 result) {
		if (result.isSuccess()) {
			String thank = AppUtils.getContext().getString(R.string.pet_one_key_thank_message);
			List<Integer> userIdList = (List<Integer>) result.getData();
			for (int i = 0; i < userIdList.size(); i++) {
				Integer id = userIdList.get(i);
				Message2 message2 = new Message2();
				message2.setMsgType(102);
				message2.setMediaType(0);
				message2.addData(new TextData(thank));
				MessageManager.sendMessage(id, message2);
			}
		}
	}

	public static void sendPetUpgradeTask(PetUpgradeInfo upgradeInfo) {
		if (upgradeInfo != null) {
			TaskPopManager.enqueuePop(new PetUpgradeDialog(upgradeInfo));
		}
	}

	public static void requestPetList() {
		PetApi.queryPetCommodityList(PetManager::onPetListLoaded);
	}

	/**
	 * The list is replaced only on success, and null data leaves it empty. A failure keeps the
	 * previous contents and sends no notice.
	 */
	private static void onPetListLoaded(ApiResult2 result) {
		if (result.isSuccess()) {
			synchronized (petList) {
				petList.clear();
				if (result.getData() != null) {
					petList.addAll((Collection<PetRankInfo>) result.getData());
				}
			}
			MessageProxy.sendMessage(40320013);
		}
	}

	/**
	 * Returns a copy so callers can iterate without holding petList's monitor or seeing later
	 * reloads.
	 */
	public static List<PetRankInfo> getPetList() {
		List<PetRankInfo> currentList = new ArrayList<PetRankInfo>();
		synchronized (petList) {
			currentList.addAll(petList);
		}
		return currentList;
	}

	/**
	 * Guarded by its own monitor, not by lock.
	 */
	private static final List<PetRankInfo> petList = new ArrayList<PetRankInfo>();

	/**
	 * Stores a local media-1004 message in the conversation of the user given by the task's type.
	 * The adoption payload takes the pet id from ownerId, the name from reason, the age from type
	 * and the pet type from status.
	 */
	public static void sendPetGiftMessage(PetTaskInfo petGiftInfo) {
		Message2 message2 = new Message2();
		int seqId = MessageUtils.generateSeqId();
		int senderId=petGiftInfo.getType();
		// Time in seconds, since it is derived from the millisecond clock divided by 1000.
		int leaveTime = (int) (System.currentTimeMillis() / 1000);
		message2.setSmsId(MessageUtils.nextLocalSeqId());
		message2.setSeqId(seqId);
		message2.setUserId(senderId);
		message2.setUserName(UserCardManager.getUserName(senderId));
		message2.setLeaveTime(leaveTime);

		message2.setMsgType(102);
		message2.setMediaType(1004);
		PetAdoptionData adoptionData = new PetAdoptionData();
		adoptionData.setPetId(petGiftInfo.getOwnerId());
		adoptionData.setPetName(petGiftInfo.getReason());
		adoptionData.setPetAge(petGiftInfo.getType());
		adoptionData.setPetType(petGiftInfo.getStatus());
		message2.addData(adoptionData);

		// Because msgType was set to 102 above, an existing conversation gets state 4. When no
		// conversation exists, the state is left unset.
		if (ChatMessageListManager.exists(message2.getUserId())) {
			if (message2.getMsgType() != 1
					&& message2.getMsgType() != 31) {
				message2.setState(4);
			} else {
				message2.setState(6);
			}
		}
		MessageManager.storeMessage(message2);
		MessageProxy.sendMessage(40070001, message2.getUserId());
	}

	public static void onChatGift(PetBaseInfo model) {
		if (model == null) {
			return;
		}
		// Null models and gifts from other sources are ignored.
		if (model.getStatus() == GiftConstants.GiftSource.FROM_CHAT_GIFT.getCode()) {
			sendChatGiftMessage(model);
		}

	}


	private static void sendChatGiftMessage(PetBaseInfo txGiftModel) {
		Message2 message2 = new Message2();
		int seqId = MessageUtils.generateSeqId();
		// When the current user is the owner, the peer is the record's petId and petName;
		// otherwise it is the owner's id and name.
		int userId = MasterManager.isMaster(txGiftModel.getOwnerId()) ? txGiftModel.getPetId() : txGiftModel.getOwnerId();
		int leaveTime = (int) (System.currentTimeMillis() / 1000);
		message2.setSmsId(MessageUtils.nextLocalSeqId());
		message2.setSeqId(seqId);
		message2.setUserId(userId);
		message2.setUserName(MasterManager.isMaster(txGiftModel.getOwnerId()) ? txGiftModel.getPetName() : txGiftModel.getOwnerName());
		message2.setLeaveTime(leaveTime);

		message2.setMsgType(102);
		message2.setMediaType(1005);

		// Maps the PetBaseInfo fields one by one into the gift payload, including ownerId into the
		// gift count and ownerName into the icon.
		GiftGrabData giftGrabData = new GiftGrabData();{
			giftGrabData.setGiftId(txGiftModel.getPetId());
			giftGrabData.setGiftName(txGiftModel.getPetName());
			giftGrabData.setGiftCount(txGiftModel.getOwnerId());
			giftGrabData.setGiftIcon(txGiftModel.getOwnerName());
			giftGrabData.setGiftPrice(txGiftModel.getLevel());
			giftGrabData.setProductId(txGiftModel.getGrade());
			giftGrabData.setGiftMessage(txGiftModel.getGradeName());
		}

		message2.addData(giftGrabData);
		if (ChatMessageListManager.exists(message2.getUserId())) {
			if (message2.getMsgType() != 1
					&& message2.getMsgType() != 31) {
				message2.setState(4);
			} else {
				message2.setState(6);
			}
		}
		MessageManager.storeMessage(message2);
		MessageProxy.sendMessage(40070001, message2.getUserId());
	}

	public static void forwardPetMessage(PetTaskInfo petTaskInfo) {

		// Updates the attachment only when a conversation with that user already exists; otherwise
		// nothing happens.
		if (ChatMessageListManager.exists(petTaskInfo.getType())) {
			ChatMessageListManager.get(petTaskInfo.getType()).updateAttachment(petTaskInfo.getOwnerId(),petTaskInfo.getStatus());
		}
	}


	public static void sendPetActionMessage(PetAttrInfo petTaskInfo) {
		// Marks pending before the message is built, and nothing in this method clears it.
		setPending(true);
		Message2 message2 = new Message2();
		int seqId = MessageUtils.generateSeqId();
		// The peer is step when minValue is the current user, otherwise minValue.
		int senderId= MasterManager.isMaster(petTaskInfo.getMinValue())?petTaskInfo.getStep():petTaskInfo.getMinValue();
		int leaveTime = (int) (System.currentTimeMillis() / 1000);
		message2.setSmsId(MessageUtils.nextLocalSeqId());
		message2.setSeqId(seqId);
		message2.setUserId(senderId);
		message2.setUserName(UserCardManager.getUserName(senderId));
		message2.setLeaveTime(leaveTime);
		message2.setMsgType(102);

		// maxValue 3 and 4 produce text messages: outgoing (ioType 0, state 2) when the current
		// user is the relevant party, incoming otherwise. Type 3 tests minValue and type 4 tests
		// step. Any other value produces a media-8 tips board.
		if (petTaskInfo.getMaxValue() == 3) {
			if (MasterManager.isMaster(petTaskInfo.getMinValue())) {
				message2.setIoType(0);
				message2.setState(2);
			}else{
				message2.setIoType(1);
				message2.setState(0);
			}
			message2.setMediaType(0);
			TextData textData = new TextData();
			textData.setText(petTaskInfo.getAttrText());
			message2.addData(textData);
		} else if (petTaskInfo.getMaxValue() == 4) {
			if (MasterManager.isMaster(petTaskInfo.getStep())) {
				message2.setIoType(0);
				message2.setState(2);
			} else {
				message2.setState(0);
				message2.setIoType(1);
			}
			message2.setMediaType(0);
			TextData textData = new TextData();
			textData.setText(petTaskInfo.getAttrText());
			message2.addData(textData);
		}else{
			message2.setMediaType(8);
			TipsBoardData tipsBoardData = new TipsBoardData();
			tipsBoardData.setTipsTitle(petTaskInfo.getAttrText());
			message2.addData(tipsBoardData);
		}

		// With msgType 102 this sets state 4 whenever the conversation exists, replacing the state
		// chosen above. That earlier state survives only for a new conversation.
		if (ChatMessageListManager.exists(message2.getUserId())) {
			if (message2.getMsgType() != 1
					&& message2.getMsgType() != 31) {
				message2.setState(4);
			} else {
				message2.setState(6);
			}
		}
		MessageManager.storeMessage(message2);
		MessageProxy.sendMessage(40070001, message2.getUserId());
	}


	public static void fetchPetList(String tag, int page, int pageSize, int sort,CompletionCallback<List<PetNoticeInfo>> callback) {
		PetApi.queryDivinationUsers(tag, page, pageSize, sort, result -> {
					onFetchCallback(callback, result);
				}
		);
	}

	/**
	 * On failure the callback is never invoked, so callers get no completion signal.
	 */
	private static void onFetchCallback(CompletionCallback callback, ApiResult2 result) {
		if (result.isSuccess()) {
			callback.onCompleted(result);
		}
	}

	public static PetStatusInfo getRoomPet() {
		synchronized (lock) {
			return roomPet;
		}
	}

	public static void setRoomPet(PetStatusInfo roomPet) {
		synchronized (lock) {
			PetManager.roomPet = roomPet;
		}
	}

	/**
	 * Clears the same fields as action type 2 and sends the same notice with 2, so listeners react
	 * as they do when a pet leaves. roomPet is kept.
	 */
	public static void resetPetState() {
		lastActionTime = 0;
		currentPet = null;
		lastHitTime = 0;
		MessageProxy.sendMessage(40320004,2);
	}


}
