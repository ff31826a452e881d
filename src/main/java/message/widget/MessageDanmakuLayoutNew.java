/*
 * Shows a chat message as a danmaku bubble without an avatar: it always inflates one layout, calls
 * setFrom(3) at construction, and marks each message selected before the base class binds it.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

import message.data.Message2;

/**
 * {@link MessageLayout} of danmaku message.
 */
public class MessageDanmakuLayoutNew extends MessageLayout {

	public MessageDanmakuLayoutNew(Context context) {
		super(context);
		openOrnamentUI();
	}


	private void openOrnamentUI() {

		setFrom(3);
	}

	@Override
	protected void onCreateViews() {
			LayoutInflater.from(getContext()).inflate(R.layout.message_layout_danmaku, this);
	}

	@Override
	protected void onBindViews() {
		// Io type 1 gets the recv bubble; anything else, including a null message, gets the send
		// bubble with #4d4d4d text.
		if (chatMessage != null && chatMessage.getIoType() == 1) {
				setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_recv);
				messageText.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
				setAltColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
		} else {
			setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_send);
			messageText.setTextColor(Color.parseColor("#4d4d4d"));
			setAltColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
		}
	}

	@Override
	public void resetViews() {
		super.resetViews();
	}

	@Override
	public boolean bindMessage(Message2 message) {
		message.setSelected(true);
		return super.bindMessage(message);
	}
}
