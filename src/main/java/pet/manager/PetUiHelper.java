/*
 * Opens pet web pages, dialogs and server requests for UI code. Web pages are built on the client
 * base URL with user, session and version parameters and opened through BrowserUI. Feed, hit, gift
 * and beckon actions first check local conditions: first-time hints, coin balance, PetManager's
 * hit cooldown and pet-id ranges from PetInfoCache.isPetId. They then send a PetRequest or show a
 * dialog or toast. Stored preferences such as hint flags and the pet-back notice are read and
 * cleared through UserSettings.
 */
package pet.manager;

import android.content.Context;
import android.content.DialogInterface;

import api.cpp.request.PetRequest;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;

import common.ApiUrls;
import common.config2.ConfigKey;
import common.prefs.UserSettings;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import java.util.Locale;

import org.json.JSONException;

import pet.model.PetActionRequest;
import pet.model.PetDetailInfo;
import pet.model.PetEventInfo;
import pet.model.PetStatusInfo;

import pet.widget.PetDivinationDialog;
import pet.widget.PetInfoDialog;
import pet.widget.PetLeaveMessageDialog;

import shop.BuyCoinActUI;
import shop.wallet.CoinManager;

public class PetUiHelper {

	public static void showPetDiary(int petId, int userId) {
		// Opening the diary clears the unread flag and the stored notice that getPetConfig parses
		// later.
		UserSettings.setPetHaveUnreadMessage(false);
		UserSettings.setPetBackNotifyInfo("");
		// The card is dereferenced for gender, so it must exist for userId.
		UserCard card = UserCardManager.getCard(userId);
		// Formats with ASCII digits whatever the device locale. c_type is always 1.
		String url = String.format(Locale.US, ApiUrls.getClientUrl() + "/pet/diary?ywuid=%d&pet_id=%d&gender=%d&c_type=%d&ywver=%d&ywsid=%s", userId, petId, card.getGenderType(), 1, VersionManager.getMinVersionCode(), MasterManager.getSessionId());
		BrowserUI.startBrowser(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}

	public static void showPetDiaryWithCp(int petId, int userId, long cpId) {
		UserSettings.setPetHaveUnreadMessage(false);
		UserSettings.setPetBackNotifyInfo("");
		UserCard card = UserCardManager.getCard(userId);
		// Same as showPetDiary, with cp_id appended.
		String url = String.format(Locale.US, ApiUrls.getClientUrl() + "/pet/diary?ywuid=%d&pet_id=%d&gender=%d&c_type=%d&ywver=%d&ywsid=%s&cp_id=%d", userId, petId, card.getGenderType(), 1, VersionManager.getMinVersionCode(), MasterManager.getSessionId(), cpId);
		BrowserUI.startBrowser(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}

	public static void showCpStore(Context context,long cpId,int adoptReach){
		if(context==null){
			return;
		}
		// ywuid is the current user's own id rather than a passed user.
		String url = String.format(Locale.US,ApiUrls.getClientUrl()+ "/pet/cpStore?from=cp_room&c_type=%d&ywver=%d&ywsid=%s&ywuid=%d&cp_id=%d&adopt_reach=%d",
				1,VersionManager.getMinVersionCode(), MasterManager.getSessionId(),MasterManager.getMasterId(),cpId,adoptReach);
		BrowserUI.startBrowser(context, url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}

	public static void showPetHelp(PetDetailInfo petInfo) {
		if (petInfo == null) {
			return;
		}
		// is_owner is 1 when the current user owns the pet, otherwise 0.
		String url = String.format(Locale.US, ApiUrls.getClientUrl() + "/pet/help?pet_id=%d&is_owner=%d", petInfo.getPetId(), MasterManager.isMaster(petInfo.getOwnerId()) ? 1 : 0);
		BrowserUI.startBrowser(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}

	public static void showPetStore(String from) {
		// Only a string is substituted here, so the default locale does not change any digits.
		String url = String.format(Locale.getDefault(), ApiUrls.getClientUrl() + "/pet/store?from=%s", from);
		BrowserUI.startBrowser(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}

	public static void showPetPrompt(Context context,int petId, int userId, int type) {
		if(context==null){
			return;
		}
		showPetCardDialog(new PetActionRequest(context,petId,userId,type,0));
	}

	public static void showPetCardDialog(PetActionRequest petActionRequest) {
		if(petActionRequest==null){
			return;
		}
		// When the request targets the current user, show the partner instead
		if (MasterManager.isMaster(petActionRequest.getUserId())) {
			// When the target is the current user, the dialog displays the partner and records the
			// current user as self; otherwise the request is shown unchanged.
			petActionRequest.setDisplayUserId(petActionRequest.getPartnerId());
			petActionRequest.setSelfUserId(MasterManager.getMasterId());
		}
		PetInfoDialog dialog = new PetInfoDialog(petActionRequest);
		dialog.show();
	}

	public static void checkPetFeed(Context context, PetDetailInfo petInfo, int userId) {
		if (petInfo == null) {
			return;
		}
		// The first feed of one's own pet and the first feed of another's each show the hint once.
		// Confirming calls back into checkPetFeed, which now finds the flag false and goes on to
		// the coin check.
		if (MasterManager.isMaster(userId)) {
			if (UserSettings.isPetFirstFeedHint()) {
				UserSettings.setPetFirstFeedHint(false);
				showFeedDialog(context, petInfo, userId);
				return;
			}
		} else if (UserSettings.isPetFirstFeedHintOthers()) {
			UserSettings.setPetFirstFeedHintOthers(false);
			showFeedDialog(context, petInfo, userId);
			return;
		}

		// petInfo.getExtra() is the coin amount tested; feeding is sent only when the balance
		// covers it.
		if (!CoinManager.hasEnoughCoin(petInfo.getExtra())) {
			showLackGoldDialog(context);
		} else {
			PetRequest.feedPet(petInfo.getPetId(), petInfo.getOwnerId(),MasterManager.getMasterName());
		}
	}

	private static void showLackGoldDialog(Context context) {
		if(context==null){
			return;
		}
		// OK dismisses the dialog and opens the coin purchase screen; cancel has no listener.
		DialogUtil.showCustomTextDialog(context, context.getString(R.string.common_prompt), context.getString(R.string.gift_lack_gold_message), context.getString(R.string.common_ok), context.getString(R.string.common_cancel), (dialog, which) -> openBuyCoin(context, dialog, which), null);
	}

	private static void openBuyCoin(Context context, DialogInterface dialog, int which) {
		dialog.dismiss();
		BuyCoinActUI.start(context);
	}

	private static void showFeedDialog(Context context, PetDetailInfo petInfo, int userId) {
		if(context==null){
			return;
		}
		// The other-user variant inserts the user's name between the amount and the limit.
		String content = AppUtils.getContext().getString(R.string.pet_feed_hint_dialog, petInfo.getExtra(), petInfo.getLimitValue());
		if (!MasterManager.isMaster(userId)) {
			String petName = UserCardManager.getUserName(userId);
			content = AppUtils.getContext().getString(R.string.pet_feed_hint_dialog_other, petInfo.getExtra(), petName, petInfo.getLimitValue());
		}
		DialogUtil.showCustomTextDialog(context, context.getString(R.string.common_prompt), content, context.getString(R.string.common_ok), context.getString(R.string.common_cancel), (dialog, which) -> onFeedConfirmed(context, petInfo, userId, dialog, which), null);
	}

	private static void onFeedConfirmed(Context context, PetDetailInfo petInfo, int userId, DialogInterface dialog, int which) {
		dialog.dismiss();
		checkPetFeed(context, petInfo, userId);
	}

	public static void sendGiftToPet(Context context, int petId) {
		if(context==null){
			return;
		}
		// Ids outside the pet range are ignored silently.
		if (PetInfoCache.isPetId(petId)) {
			SendGiftUI.startWithUser(context, petId, GiftConstants.GiftSource.FROM_PET);
		}
	}

	public static void hitPet(int petId) {

		// A rejected tap leaves the cooldown unchanged, so only accepted hits restart the
		// ten-second wait.
		if (PetManager.checkHitCooldown()) {
			MessageProxy.sendMessage(40320006, petId);
			PetRequest.hitPet(petId,MasterManager.getMasterName());
		} else {
			AppUtils.showToast(R.string.pet_hit_pet_too_often);
		}
	}

	public static void showPetWidget(Context context, int petId) {
		PetLeaveMessageDialog dialog = new PetLeaveMessageDialog(context, petId);
		dialog.show();
	}

	public static void showPetWidgetInfo(Context context, PetDetailInfo petDetailInfo) {
		if(context==null){
			return;
		}
		if (petDetailInfo == null) {
			return;
		}
		PetDivinationDialog petDivinationDialog = new PetDivinationDialog(context, petDetailInfo);
		petDivinationDialog.show();
	}

	public static String formatPetId(int petId) {
		// Pads to at least four digits: 7 becomes "0007", and ids in the pet range print all ten
		// digits.
		return String.format(Locale.getDefault(), "%04d", petId);
	}

	/**
	 * All four conditions must hold. Example: exp 0, hunger 0 (not a pet id), power 3 with level
	 * 1, and rank 2000000005 return true; rank 5 alone makes it false.
	 */
	public static boolean canBeckonToRoom(PetStatusInfo petStatusInfo) {
		boolean hasFoodCooldown = petStatusInfo.getExp() == 0;
		boolean emptyRoom = !PetInfoCache.isPetId(petStatusInfo.getHunger());
		boolean hasPower = (petStatusInfo.getPower() - petStatusInfo.getLevel()) > 0;
		boolean hasOwner = PetInfoCache.isPetId(petStatusInfo.getRank());
		return hasOwner && hasFoodCooldown && emptyRoom && hasPower;
	}

	public static boolean canBeckonToRoomOther(PetStatusInfo petStatusInfo) {
		// Same test as canBeckonToRoom, read from mood, stamina, energy and happiness instead.
		boolean hasFoodCooldown = petStatusInfo.getMood() == 0;
		boolean emptyRoom = !PetInfoCache.isPetId(petStatusInfo.getHunger());
		boolean hasPower = (petStatusInfo.getStamina() - petStatusInfo.getEnergy()) > 0;
		boolean hasOwner = PetInfoCache.isPetId(petStatusInfo.getHappiness());
		return hasOwner && hasFoodCooldown && emptyRoom && hasPower;
	}

	public static void beckonPetInRoom(PetStatusInfo petStatusInfo) {
		if (petStatusInfo == null) {
			return;
		}
		// A rank outside the pet range returns here silently, before the eligibility check could
		// show a failure toast.
		if (!PetInfoCache.isPetId(petStatusInfo.getRank())) {
			return;
		}
		if (canBeckonToRoom(petStatusInfo)) {
			// The room id is narrowed to int for the request.
			PetRequest.beckonPet(petStatusInfo.getRank(), (int) ChatRoomManager.getRoomInfo().getRoomId());
		} else {
			showBeckonFail(petStatusInfo);
		}
	}

	public static void beckonPetOther(PetStatusInfo petStatusInfo) {
		if (petStatusInfo == null) {
			return;
		}
		if (!PetInfoCache.isPetId(petStatusInfo.getHappiness())) {
			return;
		}
		if (canBeckonToRoomOther(petStatusInfo)) {
			PetRequest.beckonPet(petStatusInfo.getHappiness(), (int) ChatRoomManager.getRoomInfo().getRoomId());
		} else {
			showBeckonFailOther(petStatusInfo);
		}
	}

	public static void showBeckonFail(PetStatusInfo petStatusInfo) {
		// Checks run in order: power first, then exp (traveling), then whether the room already
		// holds a pet. If none match, no toast is shown.
		if ((petStatusInfo.getPower() - petStatusInfo.getEnergy()) <= 0) {
			AppUtils.showToast(AppUtils.getContext().getString(R.string.pet_beckon_fail));
			return;
		}
		if (petStatusInfo.getExp() != 0 && PetInfoCache.isPetId(petStatusInfo.getHunger())) {
			AppUtils.showToast(R.string.pet_beckon_fail_traveling);
			return;
		}
		if (petStatusInfo.getExp() != 0) {
			AppUtils.showToast(R.string.pet_beckon_fail_traveling);
			return;
		}
		if (PetInfoCache.isPetId(petStatusInfo.getHunger())) {
			AppUtils.showToast(R.string.pet_beckon_fail_room_have_pet);
			return;
		}
	}
	public static void showBeckonFailOther(PetStatusInfo petStatusInfo) {
		// Same ordering as showBeckonFail, using stamina and mood.
		if ((petStatusInfo.getStamina() - petStatusInfo.getEnergy()) <= 0) {
			AppUtils.showToast(AppUtils.getContext().getString(R.string.pet_beckon_fail));
			return;
		}
		if (petStatusInfo.getMood() != 0 && PetInfoCache.isPetId(petStatusInfo.getHunger())) {
			AppUtils.showToast(R.string.pet_beckon_fail_traveling);
			return;
		}
		if (petStatusInfo.getMood() != 0) {
			AppUtils.showToast(R.string.pet_beckon_fail_traveling);
			return;
		}
		if (PetInfoCache.isPetId(petStatusInfo.getHunger())) {
			AppUtils.showToast(R.string.pet_beckon_fail_room_have_pet);
			return;
		}
	}

	public static boolean isPetGiveTabOpen() {
		// Only a configured value of 1 opens the tab; a missing key defaults to 0.
		return ConfigKey.getInt(ConfigKey.PET_GIVE_TAB_OPEN, 0) == 1;
	}

	public static PetEventInfo getPetConfig(){
		try {
			// A parse failure is logged and yields null.
			return PetEventInfo.fromJson(UserSettings.getPetBackNotifyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static long getElapsedSeconds(PetEventInfo petEventInfo){
		if(petEventInfo!=null){
			// Seconds since the event was sent, with sendTime taken as seconds. A null event, a
			// zero difference or a future sendTime each yield 1, so the result is at least 1.
			long time = System.currentTimeMillis()/1000-petEventInfo.getSendTime();
			if(time>0){
				return  time;
			}else{
				return 1;
			}
		}else{
			return 1;
		}
	}

}
