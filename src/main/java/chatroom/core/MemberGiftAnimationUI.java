/*
 * Plays a gift animation and shows who sent the gift. The static helpers show a
 * MemberGiftAnimationDialog in a FragmentActivity. The activity itself reads a SeatPosition and a
 * gift id from its intent, picks an animation view from the gift's point value, and loads the
 * giver's avatar and name. The seat column serves as the fallback gift id, the seat index as the
 * giver's user id, and the seat row is compared with the current user's id. Pet givers load
 * through PetInfoCache and other givers through ChatRoomHelper.fetchUserCard; both end in
 * showGiftInfo.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.SeatPosition;
import chatroom.core.widget.MemberGiftAnimationDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.util.LogTraceHelper;

import friend.FriendHomeUI;

import gift.manager.GiftCache;
import gift.model.GiftProfile;
import gift.widget.GiftAnimationListener;
import gift.widget.ScaleAnimView;
import gift.widget.ShakeAnimView;
import gift.widget.StarAnimView;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetDetailInfo;

public class MemberGiftAnimationUI extends BaseActivity implements View.OnClickListener, ChatRoomHelper.UserCardCallback, GiftAnimationListener{
	private SeatPosition memberGift;
	private View rootView;
	private TextView infoText;
	private RecyclingImageView giverAvatar;
	private StarAnimView starView;
	private ShakeAnimView shakeView;
	private ScaleAnimView scaleView;
	private View userInfoView;
	private int giftId;
	private boolean userInfoClicked = false;

	/**
	 * A null gift does nothing. With a context that is not a FragmentActivity no dialog is shown,
	 * but the trace log is still written.
	 */
	public static void showGiftAnimation(Activity context,
			SeatPosition memberGift) {
		if(memberGift == null){
			return;
		}

		MemberGiftAnimationDialog dialog = new MemberGiftAnimationDialog();
		dialog.setSeatPosition(memberGift);
		if (context instanceof FragmentActivity) {
			dialog.showSafely((FragmentActivity) context, MemberGiftAnimationDialog.class.getSimpleName());
		}
		LogTraceHelper.logTraceTemp(3);
	}

	/**
	 * Takes any Context, but only a FragmentActivity gets the dialog.
	 */
	public static void showGiftAnimationById(Context context, int giftId) {
		MemberGiftAnimationDialog dialog = new MemberGiftAnimationDialog();
		dialog.setGiftId(giftId);
		if (context instanceof FragmentActivity) {
			dialog.showSafely((FragmentActivity) context, MemberGiftAnimationDialog.class.getSimpleName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_gift_room_click_animation);
	}

	@Override
	protected void onPreInitView() {
		memberGift = (SeatPosition) getIntent().getSerializableExtra(
				"extra_member_gift");
		// A missing gift id reads as 0, which falls back to the seat column; that path needs the
		// member gift extra to be present.
		giftId = getIntent().getIntExtra("extra_gift_id", 0);
		if(giftId == 0){
			giftId =  memberGift.getSeatColumn();
		}
	}

	@Override
	protected void onInitView() {
		infoText = (TextView) findViewById(R.id.gift_anim_info);
		giverAvatar = (RecyclingImageView) findViewById(R.id.gift_anim_giver_avatar);
		starView = (StarAnimView) findViewById(R.id.gift_anim_star_view);
		shakeView = (ShakeAnimView) findViewById(R.id.gift_anim_shake_view);
		scaleView = (ScaleAnimView) findViewById(R.id.gift_anim_scale_view);
		userInfoView = findViewById(R.id.gift_anim_user_info);
		rootView = findViewById(R.id.gift_anim_root);
		starView.setOnGiftAnimationListener(this);
		shakeView.setOnGiftAnimationListener(this);
		scaleView.setOnGiftAnimationListener(this);
		// Any single tap on the root view closes the animation.
		rootView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View paramView) {
				finish();
			}
		});
	}

	@Override
	protected void onInitData() {
		playAnimation();
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit transition so the animation screen simply disappears.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * All three views are reset before one is started, so a replay never leaves an old animation
	 * visible. Point 2 uses the shake view, 3 and 4 use the star view with false and true, and any
	 * other point, or an unknown gift, uses the scale view.
	 */
	private void playAnimation() {
		starView.hide();
		shakeView.hide();
		scaleView.stopAnimation();
		if(memberGift != null){
			// The giver is bound only when a SeatPosition was passed; with only a gift id, no
			// avatar or text is shown.
			bindGiver();
		}
		GiftProfile giftProfile = GiftCache.getProp(giftId);
		if (giftProfile != null) {
			switch (giftProfile.getPoint()) {
				case 2:
					shakeView.showGift(giftId);
			break;
		case 3:
			starView.showGift(giftId, false);
			break;
		case 4:
			starView.showGift(giftId, true);
			break;
		default:
			scaleView.playShake(giftId);
			break;
		}
		}else{
			scaleView.playShake(giftId);
		}

	}

	/**
	 * The seat index is taken as the giver's id. Pets load their detail asynchronously, while
	 * other users get a rounded avatar at once and their name via onCardLoaded.
	 */
	private void bindGiver() {
		if (PetInfoCache.isPetId(memberGift.getSeatIndex())) {
			PetInfoCache.loadPetInfo(memberGift.getSeatIndex(),
					petInfo -> onUserInfoLoaded(petInfo));
		} else {
			AvatarOrnamentHelper.loadRoundedAvatar(memberGift.getSeatIndex(), giverAvatar);
			ChatRoomHelper.fetchUserCard(memberGift.getSeatIndex(), this);
		}


		// The click listener is set only here, so user info is clickable only when a giver was
		// bound.
		userInfoView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				userInfoClicked = true;
				if (PetInfoCache.isPetId(memberGift.getSeatIndex())) {
					PetUiHelper.showPetPrompt(MemberGiftAnimationUI.this,
							memberGift.getSeatIndex(), -1,
							1003);
				} else {
					FriendHomeUI.start(MemberGiftAnimationUI.this,
							memberGift.getSeatIndex(),
							0, 4, MemberGiftAnimationUI.class.getSimpleName());
				}
			}
		});
	}

	/**
	 * Null pet info leaves both the avatar and the info text unset.
	 */
	private void onUserInfoLoaded(PetDetailInfo petInfo) {
		if (petInfo == null) {
			return;
		}

		PetResManager.showPetImage(memberGift.getSeatIndex(), giverAvatar);
		showGiftInfo(petInfo.getRemark());
	}

	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onFinished() {
	}


	/**
	 * Colors the whole name, from 0 to its length, with a fixed pink.
	 */
	private CharSequence buildNameSpan(String name) {
		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FFB8CA"));
		SpannableStringBuilder builder = new SpannableStringBuilder(name);
		builder.setSpan(colorSpan1, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	@Override
	public void onCardLoaded(UserCard userCard) {
		if(userCard == null){
			return;
		}
		showGiftInfo(userCard.getUserName());
	}

	/**
	 * Builds the colored giver name, a verb string and the gift name, falling back to a default
	 * name when the gift is not cached. The first verb string is used when the seat row equals the
	 * current user's id, the other string otherwise.
	 */
	private void showGiftInfo(String playerName){
		GiftProfile giftProfile = GiftCache.getProp(giftId);
		String giftName = null;
		if(giftProfile != null){
			 giftName = giftProfile.getName();
		}else{
			 giftName = getString(R.string.gift_default_gift_name);
		}
		if(memberGift.getSeatRow() == MasterManager.getMasterId()){
			CharSequence info = TextUtils.concat(buildNameSpan(playerName), getText(R.string.gift_anim_info_give), giftName);
			infoText.setText(info);
		}else{
			CharSequence info = TextUtils.concat(buildNameSpan(playerName), getText(R.string.gift_anim_info_give_other), giftName);
			infoText.setText(info);
		}
	}

}
