/*
 * Shows a transfer offer between two peers, with their avatars, a highlighted name and a
 * countdown, and sends the user's answer through ChatRoomRequest.dealTransfer. The constructor
 * inflates the layout, wires the two buttons and then binds the PeerPairInfo, which starts the
 * countdown. Accept sends true, and refuse sends false. A countdown that reaches zero also sends
 * false, and each of these paths then dismisses the dialog. Outside touches and the back key
 * cannot close it, so it waits for one of those answers.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.model.PeerPairInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.StateButton;

import common.image.AvatarOrnamentHelper;
import common.widget.TimerText;
import common.widget.YWBaseDialog;

public class DeliveryDialog extends YWBaseDialog {

	private RecyclingImageView avatarA;
	private RecyclingImageView avatarB;
	private TimerText countdownText;

	private TextView messageText;

	private StateButton refuseButton;
	private StateButton acceptButton;

	public DeliveryDialog(Context context, PeerPairInfo pairInfo) {
		super(context, R.style.RecommendDialogStyle);
		// On KitKat and later the decor view is laid out full-screen, behind the status bar.
		if (VersionHelper.hasKitKat()) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		setContentView(R.layout.dialog_view_delivery);
		setCanceledOnTouchOutside(false);
		initViews();
		bindData(pairInfo);
	}

	private void initViews() {
		avatarA = (RecyclingImageView) findViewById(R.id.avatar_a);
		avatarB = (RecyclingImageView) findViewById(R.id.avatar_b);
		countdownText = (TimerText) findViewById(R.id.timer_text);
		messageText = (TextView) findViewById(R.id.msg_text);
		refuseButton = (StateButton) findViewById(R.id.refuse_btn);
		acceptButton = (StateButton) findViewById(R.id.accept_btn);

		// Not cancelable, so a back press cannot close the dialog without an answer.
		setCancelable(false);

		refuseButton.setOnClickListener(this::onRefuseClick);

		acceptButton.setOnClickListener(this::onAcceptClick);
	}

	private void onRefuseClick(View v) {
		ChatRoomRequest.dealTransfer(false);
		dismiss();
	}

	private void onAcceptClick(View v) {
		ChatRoomRequest.dealTransfer(true);
		dismiss();
	}

	private void bindData(PeerPairInfo pairInfo) {
		AvatarOrnamentHelper.loadAvatar(pairInfo.getPeerId1(), avatarA, ChatRoomHelper.getAvatarOptions());
		AvatarOrnamentHelper.loadAvatar(pairInfo.getPeerId2(), avatarB, ChatRoomHelper.getAvatarOptions());

		countdownText.setFormat(2);
		countdownText.setOrder(0);
		countdownText.setMaxDuration(pairInfo.getDuration());
		// Max and current are both set to the full duration, so the timer begins at its full
		// length.
		countdownText.setCurrentDuration(pairInfo.getDuration());
		countdownText.setOnGetCurrentListener(this::onCountdownTick);
		countdownText.resetAndStart();

		// Shows the other peer's name: if peer 1 is the current user, peer 2's name is used,
		// otherwise peer 1's.
		String name = pairInfo.getPeerId1() == MasterManager.getMasterId() ? pairInfo.getPeerName2() : pairInfo.getPeerName1();

		String msg = String.format(getContext().getString(R.string.chat_room_delivery_transfer_tips), name);

		messageText.setText(ParseIOSEmoji.getColorString(msg, name, Color.parseColor("#5ab2ff")));
	}

	private void onCountdownTick(int seconds, int maxSeconds) {
		// A tick that reports zero seconds counts as a timeout and is answered with a refusal.
		if (seconds == 0) {
			countdownText.stopTimer();

			ChatRoomRequest.dealTransfer(false);
			dismiss();
			dismiss();
		}
	}
}
