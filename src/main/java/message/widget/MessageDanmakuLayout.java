/*
 * Shows a chat message as a danmaku bubble. The constructors build round avatar options and call
 * setFrom(3). onCreateViews picks a layout by API level, onBindViews colours the bubble by
 * direction and sender, and bindMessage queues the avatar load for the next layout pass. The
 * avatar view is looked up only on the pre-N layout, so on Android N and later it stays null and
 * every avatar step is skipped.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import message.data.Message2;

/**
 * {@link MessageLayout} of danmaku message.
 */
public class MessageDanmakuLayout extends MessageLayout {

	private RecyclingImageView avatarView;
	private ImageOptions imageOptions;

	public MessageDanmakuLayout(Context context) {
		super(context);
		openOrnamentUI();
	}

	public MessageDanmakuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		openOrnamentUI();
	}

	private void openOrnamentUI() {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Full);
		// The same drawable serves as both the loading and the failure placeholder; fading is
		// turned off.
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		builder.fadeDuration(0);
		imageOptions = builder.build();

		setFrom(3);
	}

	@Override
	protected void onCreateViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LayoutInflater.from(getContext()).inflate(R.layout.message_layout_danmaku_new, this);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.message_layout_danmaku, this);
			avatarView = (RecyclingImageView) findViewById(R.id.danmaku_avatar);
		}
	}

	@Override
	protected void onBindViews() {
		// Io type 1 from user id 10000 gets its own background and white text, and other io type 1
		// messages get the recv bubble. Everything else, including a null message, gets the send
		// bubble with #4d4d4d text.
		if (chatMessage != null && chatMessage.getIoType() == 1) {
			if (chatMessage.getUserId() == 10000) {
				setBackgroundResource(R.drawable.official_message_bubble_danmaku);
				messageText.setTextColor(getResources().getColor(R.color.white));
				setAltColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
			} else {
				setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_recv);
				messageText.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
				setAltColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
			}
		} else {
			setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_send);
			messageText.setTextColor(Color.parseColor("#4d4d4d"));
			setAltColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
		}
	}

	@Override
	public void resetViews() {
		super.resetViews();
		if (avatarView != null) {
			// Clears the avatar's previous image so a reused layout does not keep showing it.
			avatarView.getHierarchy().reset();
		}
	}

	@Override
	public boolean bindMessage(Message2 message) {
		if (avatarView != null) {
			avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Unregisters itself first, so the avatar loads once per bind after the view
					// has been laid out.
					avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (message.getUserId() == 10000){
						avatarView.setImageResource(R.drawable.torvedor_officer);
					}else{
						AvatarOrnamentHelper.loadAvatar(message.getUserId(), avatarView, imageOptions);
					}
				}
			});
		}
		message.setSelected(true);
		return super.bindMessage(message);
	}
}
