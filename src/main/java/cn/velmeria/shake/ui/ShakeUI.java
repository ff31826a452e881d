/*
 * Shows a full-screen dialog that animates a shake while a room is looked up, then shows the found
 * room as a card or shows a time-out hint. startShake puts the dialog into its loading state and
 * popupResult fills it from a RoomInfo2, so both must run after onCreate has bound the views. Taps
 * on the card hand off to ShakeManager, and taps on the avatar open the room's offline info page.
 * Every tap closes the dialog, and leaving the window always calls ShakeManager.endShake.
 */
package cn.velmeria.shake.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.shake.manager.ShakeManager;

import common.widget.YWBaseDialog;

public class ShakeUI extends YWBaseDialog implements View.OnClickListener {
	
	private ImageView mShakeImage;
	private TextView mShakeTip;
	private TextView mRoomName;
	private TextView mRoomTopicLabel;
	private TextView mRoomDescription;
	private TextView mOnlinePeopleNum;
	private TextView mLocation;
	private ProgressBar mWaitingProgress;
	private View mRecommendRoom;
	private RecyclingImageView mRoomImage;
	/**
	 * Built once in onCreate and reused for every avatar that popupResult loads.
	 */
	private ImageOptions mAvatarOpts;

	public ShakeUI(Context context) {
		super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_shake);
		
		// The immersive sticky flag exists only from KitKat (API 19) on, so older systems keep
		// their navigation bar.
		if (VersionHelper.hasKitKat()) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
		// Stretches the window over the whole screen so the layout's container covers it and a tap
		// outside the card still reaches onClick.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		ImageOptions.Builder avatarBuilder = new ImageOptions.Builder();
		avatarBuilder.isRounded(true);
		avatarBuilder.RoundedType(ImageOptions.RoundedType.Corner);
		// Corner radius of 2 dp, converted to pixels for the screen density; the same placeholder
		// is shown while loading and on failure.
		avatarBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
		avatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
		avatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
		mAvatarOpts = avatarBuilder.build();
		
		// Must follow setContentView, because initView looks its views up in the inflated layout.
		initView() ;
	}
	
	private void initView() {
		mShakeImage = (ImageView) findViewById(R.id.shake_image);
		mShakeTip = (TextView) findViewById(R.id.shake_tips);
		mWaitingProgress = (ProgressBar) findViewById(R.id.waiting_progressbar);
		
		mRecommendRoom = findViewById(R.id.recommend_room);
		mRoomImage = (RecyclingImageView) findViewById(R.id.room_image);
		mRoomName = (TextView) findViewById(R.id.name);
		mRoomTopicLabel = (TextView) findViewById(R.id.topic_label);
		mRoomDescription = (TextView) findViewById(R.id.description);
		mOnlinePeopleNum = (TextView) findViewById(R.id.online_number);
		mLocation = (TextView) findViewById(R.id.location);
		
		// Starts idle, with no progress bar and no result card, only the shake image and tip.
		mWaitingProgress.setVisibility(View.GONE);
		mRoomImage.setOnClickListener(this);
		mRecommendRoom.setOnClickListener(this);
		mRecommendRoom.setVisibility(View.GONE);
		
		// The container is registered only so that its taps fall through to the dismiss at the end
		// of onClick.
		findViewById(cn.velmeria.lmkit.R.id.container).setOnClickListener(this);
	}

	/**
	 * Puts the dialog back into its loading state; hiding the card clears any room shown by an
	 * earlier shake.
	 */
	public void startShake() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
		mShakeTip.setText(R.string.shake_loading_room);
		mWaitingProgress.setVisibility(View.VISIBLE);
		mShakeImage.startAnimation(animation);
		mRecommendRoom.setVisibility(View.GONE);
	}
	
	/**
	 * Vibrates for 100 ms on every result, time-out included, which needs the VIBRATE permission;
	 * a null room means the lookup found nothing, so only the tip and progress change and the card
	 * stays hidden as startShake left it.
	 */
	public void popupResult(RoomInfo2 roomInfo) {
		((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		if (roomInfo == null) {
			mShakeTip.setText(R.string.shake_time_out);
			mWaitingProgress.setVisibility(View.GONE);
		} else {
			String name = roomInfo.getName();
			// Trimmed only when present; a null name is passed on to the emoji parser as it is.
			if (name != null) {
				name = name.trim();
			}
			SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
			mRoomName.setText(builder);
			mRecommendRoom.setVisibility(View.VISIBLE);
			RoomAvatarLoader.showAvatar((int) roomInfo.getRoomId(), mRoomImage, mAvatarOpts);
			RoomTagModel roomTag = roomInfo.getRoomTagInfo();
			// The description comes only from the tag's tips, so a room without a tag, or with
			// empty tips, hides the line.
			String description = roomTag != null ? roomTag.getTips() : null;
			if(!TextUtils.isEmpty(description)){
				mRoomDescription.setVisibility(View.VISIBLE);
				SpannableStringBuilder desBuider = ParseIOSEmoji.getContainFaceString(getContext(), description.trim(), ParseIOSEmoji.EmojiType.SMALL);
				mRoomDescription.setText(desBuider);
			}else{
				mRoomDescription.setVisibility(View.GONE);
			}
			if(roomTag != null){
				mRoomTopicLabel.setVisibility(View.VISIBLE);
				mRoomTopicLabel.setText(roomTag.getTagName());
				mRoomTopicLabel.setTextColor(ChatRoomHelper.parseColorSafe(roomTag.getTagColour()));
				// The cast requires the topic label's background in the layout to be a
				// GradientDrawable; its 0.5 dp border takes the same tag colour as the text.
				GradientDrawable shake = ((GradientDrawable)mRoomTopicLabel.getBackground());
				shake.setStroke(ViewHelper.dp2px(getContext(), 0.5f), ChatRoomHelper.parseColorSafe(roomTag.getTagColour()));
			}else{
				mRoomTopicLabel.setVisibility(View.GONE);
			}
			mOnlinePeopleNum.setVisibility(View.VISIBLE);
			// The count is drawn at 1.6 times the text size, followed by a new line and the online
			// label in grey; for 23 users the view shows a large 23 above the label.
			SpannableString span = new SpannableString(String.valueOf(roomInfo.getOnlineNum()));
			span.setSpan(new RelativeSizeSpan(1.6f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mOnlinePeopleNum.setText(span);
			mOnlinePeopleNum.append("\n");
			SpannableString onlineSpan = new SpannableString(getContext().getString(R.string.common_online));
			onlineSpan.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, onlineSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mOnlinePeopleNum.append(onlineSpan);
			// A null or empty area hides the location line.
			if (TextUtils.isEmpty(roomInfo.getArea())) {
				mLocation.setVisibility(View.GONE);
			} else {
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setText(roomInfo.getArea());
			}
			mRecommendRoom.setVisibility(View.VISIBLE);
			mShakeTip.setText(R.string.shake_once_more);
			mWaitingProgress.setVisibility(View.GONE);
			// The pop-up animation starts only after every field is filled, so the card appears
			// complete.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_popup_result);
			mRecommendRoom.startAnimation(animation);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Runs before the base class detaches, whether the dialog was closed by a tap, by back or
		// by its owner.
		ShakeManager.endShake();
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		// The container case has no action of its own; every branch ends in the dismiss below, so
		// opening a room also closes the dialog.
		switch (v.getId()) {
		case R.id.recommend_room:
			ShakeManager.gotoRoom();
			break;
		case R.id.room_image:
			RoomOfflineInfoUI.start(getContext(), (int)ShakeManager.getRoomId());
			break;
		case cn.velmeria.lmkit.R.id.container:
			break;

		default:
			break;
		}
		dismiss();
	}
	
}
