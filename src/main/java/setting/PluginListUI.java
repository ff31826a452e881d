/*
 * Shows plugin and media preferences. Most toggles write to AppSettings or UserSettings as soon as
 * they are clicked, and some changes also post app-wide messages through MessageProxy. A toggle
 * view is drawn as selected when its feature is on. The danmaku and room-list toggles re-read the
 * stored value after each write. The audio mix toggle works in two steps: the click asks
 * ChatRoomHelper to toggle, and the view only changes when the registered message reaches
 * handleMessage, which reads the live state from AudioPlayerManager and stores it. Moment video
 * and GIF autoplay choices come from an option picker and are shown as text labels.
 */
package setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.audio.AudioPlayerManager;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.LogTraceHelper;

import chatroom.core.manager.ChatRoomHelper;

import message.ChatBackgroundUI;

public class PluginListUI extends BaseActivity {

	private TextView momentVideoSettingText;
	private TextView momentGifSettingText;
	private ImageView danmakuToggle;
	private ImageView roomListModeToggle;
	private ImageView audioMixToggle;
	private CheckBox translateCheckBox;

	/**
	 * Registered in onCreate so handleMessage receives the audio mix update.
	 */
	private int[] messageIds = { 40120263 };

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40120263:
			// Takes the player's actual state and copies it into UserSettings, so the stored flag
			// and the toggle match whatever the toggle request produced.
			boolean open = AudioPlayerManager.getInstance().isAudioMixEnabled();
			UserSettings.setOpenAudioMix(open);
			audioMixToggle.setSelected(open);
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_plugin_list);

		registerMessages(messageIds);
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.plugin_list_title);

		findViewById(R.id.layout_devices).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(PluginListUI.this,
								DevicesSettingUI.class));
					}
				});

		momentVideoSettingText = (TextView) findViewById(R.id.moment_video_setting);
		momentGifSettingText = (TextView) findViewById(R.id.moment_gif_setting);

		findViewById(R.id.layout_moment_video_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final OptionPickerDialog videoSettingDlg = new OptionPickerDialog(
								PluginListUI.this);
						videoSettingDlg.setCancelable(true);
						videoSettingDlg.setCanceledOnTouchOutside(true);
						videoSettingDlg
								.setOptionPickerListener(new OptionPickerDialog.OptionPickerListener() {
									@Override
									public void onOptionPicked(View v, int which) {
										// The listener only refreshes the label from the picked
										// index.
										updateVideoSettingText(which);
									}
								});
						videoSettingDlg.show();
					}
				});
		findViewById(R.id.layout_moment_gif_setting).setOnClickListener(this::showMomentGifDialog);
		findViewById(R.id.single_chat_background).setOnClickListener(this::openChatBackground);
		danmakuToggle = (ImageView) findViewById(R.id.plugin_danmaku);
		danmakuToggle.setSelected(AppSettings.isDanmakuEnabled());
		danmakuToggle.setOnClickListener(this::toggleDanmaku);

		roomListModeToggle = (ImageView) findViewById(R.id.plugin_room_list_mode);
		// Selected means room list mode is on, which is the inverse of the stored disabled flag.
		roomListModeToggle.setSelected(!AppSettings.isRoomListModeDisabled());
		roomListModeToggle.setOnClickListener(this::toggleRoomListMode);
		audioMixToggle = (ImageView) findViewById(R.id.plugin_audio_mix);
		audioMixToggle.setSelected(UserSettings.isOpenAudioMix());
		audioMixToggle.setOnClickListener(new OnSingleClickListener(1000) {
			@Override
			public void onSingleClick(View v) {
				// The view is not changed here; it follows the result once handleMessage receives
				// the registered message.
				ChatRoomHelper.toggleAudioMix(getContext());
			}
		});

		translateCheckBox = (CheckBox) findViewById(R.id.setting_plugin_translate_checkbox);
		// setChecked below does not fire this click listener, so filling in the stored value
		// writes nothing back.
		translateCheckBox.setOnClickListener(this::toggleVoiceTranslate);
		// 默认为true
		translateCheckBox.setChecked(UserSettings.getBooleanByKey(
				"is_open_voice_translate", true));
	}

	private void showMomentGifDialog(View v) {
		final OptionPickerDialog gifSettingDlg = new OptionPickerDialog(
				PluginListUI.this, 1);

		gifSettingDlg.setCancelable(true);
		gifSettingDlg.setCanceledOnTouchOutside(true);
		gifSettingDlg.setOptionPickerListener(new OptionPickerDialog.OptionPickerListener() {
			@Override
			public void onOptionPicked(View v, int which) {
				// The message is posted before the label changes, on every pick, including a pick
				// of the option already shown.
				MessageProxy.sendEmptyMessage(40200043);
				updateGifSettingText(which);
			}
		});
		gifSettingDlg.show();
	}

	private void openChatBackground(View v) {
		ChatBackgroundUI.start(this, -1000000);
	}

	/**
	 * Writes the opposite of what the view shows, then sets the view from the stored value rather
	 * than flipping it, so the view ends on what was stored.
	 */
	private void toggleDanmaku(View v) {
		if (danmakuToggle.isSelected()) {
			AppSettings.setDanmakuEnabled(false);
		} else {
			AppSettings.setDanmakuEnabled(true);
		}

		danmakuToggle.setSelected(AppSettings.isDanmakuEnabled());
	}

	/**
	 * If the toggle is selected (mode on), this writes disabled=true and logs trace 27. If it is
	 * unselected, it writes disabled=false and logs 26. On both paths the view is redrawn from
	 * storage and a message is posted.
	 */
	private void toggleRoomListMode(View v) {
		if (roomListModeToggle.isSelected()) {
			AppSettings.setRoomListModeDisabled(true);
			LogTraceHelper.logTraceTemp(27);
		} else {
			AppSettings.setRoomListModeDisabled(false);
			LogTraceHelper.logTraceTemp(26);
		}

		roomListModeToggle.setSelected(!AppSettings.isRoomListModeDisabled());
		MessageProxy.sendEmptyMessage(40120347);
	}

	/**
	 * The checkbox has already flipped when this runs. With no network the method returns without
	 * saving; otherwise the new checked state is stored under the key read in onInitView.
	 */
	private void toggleVoiceTranslate(View v) {
		if (showNetworkUnavailableIfNeed()) {
			return;
		}
		UserSettings.setBooleanByKey("is_open_voice_translate",
				translateCheckBox.isChecked());
	}

	@Override
	protected void onInitData() {
		updateVideoSettingText(UserSettings.getMomentVideoAutoPlay());
		updateGifSettingText(UserSettings.getMomentGifAutoPlay());
	}

	/**
	 * Maps 0 to the Wi-Fi-only label, 1 to the always label, and -1 or any other value to the off
	 * label, e.g. 5 shows off.
	 */
	private void updateVideoSettingText(int which) {
		switch (which) {
		case 0:
			momentVideoSettingText
					.setText(R.string.plugin_moment_video_setting_tip_only_wifi);
			break;
		case 1:
			momentVideoSettingText
					.setText(R.string.plugin_moment_video_setting_tip_all);
			break;
		case -1:
			momentVideoSettingText
					.setText(R.string.plugin_moment_video_setting_tip_close);
			break;
		default:
			momentVideoSettingText
					.setText(R.string.plugin_moment_video_setting_tip_close);
			break;
		}
	}

	/**
	 * Uses the same index mapping as updateVideoSettingText, applied to the GIF label.
	 */
	private void updateGifSettingText(int which) {
		switch (which) {
		case 0:
			momentGifSettingText
					.setText(R.string.plugin_moment_video_setting_tip_only_wifi);
			break;
		case 1:
			momentGifSettingText
					.setText(R.string.plugin_moment_video_setting_tip_all);
			break;
		case -1:
			momentGifSettingText
					.setText(R.string.plugin_moment_video_setting_tip_close);
			break;
		default:
			momentGifSettingText
					.setText(R.string.plugin_moment_video_setting_tip_close);
			break;
		}
	}
}
