/*
 * Shows privacy switches and keeps them in line with the server: it queries on start and redraws
 * when reply or change messages arrive. Three switches store inverted flags in SettingsStore, so a
 * checked box means the flag is clear. The accompany-game switch goes through Couple, with a
 * confirmation before turning on. The flower list switch goes through UserSettings as 1 or 0. The
 * queries in onInitData only run with a network connection; without one, the switches keep what
 * refreshSwitches reads locally.
 */
package setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import api.cpp.request.UserSettings;
import api.cpp.request.Couple;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import message.list.SessionManager;

public class PrivacySettingUI extends BaseActivity {

	private CheckBox lbsCheckBox;
	private CheckBox privacyEnableCheckBox;
	private CheckBox accompanyGameCheckBox;/* 陪我打游戏 */
	private CheckBox gameInfoCheckBox;
	private CheckBox flowerListCheckBox;
	/**
	 * Registered in onInitView before the first refreshSwitches call.
	 */
	private int[] messageIds = new int[] { 
			40000019,
			40000020, 
			40030041,
			40030043,
			40710002,
			40710003 };

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40000019:
		case 40000020: {
			// Redraws only when arg1 is 0; any other arg1 leaves the switches as they are.
			if (msg.arg1 == 0) {
				refreshSwitches();
			}
			break;
		}
		case 40710002:
		case 40710003: {
			if (msg.arg1 == 0) {
				// An arg2 of 0 shows the switch checked, the same value showAccompanyGameDialog
				// sends when the user confirms.
				accompanyGameCheckBox.setChecked(msg.arg2 == 0);
			}
			break;
		}
		case 40030041: {
			refreshSwitches();
			break;
		}
		case 40030043: {
			refreshFlowerList();
			break;
		}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_privacy_setting);
	}

	@Override
	protected void onInitView() {
		registerMessages(messageIds);
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.setting_privacy);

		privacyEnableCheckBox = (CheckBox) findViewById(R.id.privacy_setting_enable_checkbox);
		privacyEnableCheckBox.setOnClickListener(this::onPrivacyToggleClick);

		accompanyGameCheckBox = (CheckBox) findViewById(R.id.location_setting_accompany_game_checkbox);
		accompanyGameCheckBox.setOnClickListener(this::onAccompanyGameClick);

		findViewById(R.id.layout_withu_privacy).setVisibility(
				View.VISIBLE);
		lbsCheckBox = (CheckBox) findViewById(R.id.location_setting_enable_lbs_checkbox);
		lbsCheckBox.setOnClickListener(this::onLbsClick);

		gameInfoCheckBox = (CheckBox) findViewById(R.id.privace_setting_enable_game_info_checkbox);
		gameInfoCheckBox.setOnClickListener(this::onGameInfoClick);

		flowerListCheckBox = (CheckBox) findViewById(R.id.privace_setting_enable_flower_list_checkbox);
		flowerListCheckBox.setOnClickListener(this::onFlowerListClick);

		refreshSwitches();

		$(R.id.privace_setting_clear_chat_history).setOnClickListener(
				this::onClearHistoryClick);
	}

	/**
	 * The CheckBox has toggled before the listener runs, so the stored flag is the inverse of the
	 * new state. Checking the box stores false for flag 0, and refreshSwitches turns that back
	 * into checked.
	 */
	private void onPrivacyToggleClick(View view) {
		boolean status = !privacyEnableCheckBox.isChecked();
		setting.store.SettingsStore.setFlag(0, status);
	}

	private void onAccompanyGameClick(View view) {
		showAccompanyGameDialog();
	}

	private void onLbsClick(View view) {
		boolean status = !lbsCheckBox.isChecked();
		setting.store.SettingsStore.setFlag(2, status);
	}

	private void onGameInfoClick(View view) {
		boolean status = !gameInfoCheckBox.isChecked();
		setting.store.SettingsStore
				.setFlag(3, status);
	}

	private void onFlowerListClick(View view) {
		// Unlike the inverted flags, checked stores 1 and unchecked stores 0.
		int status = flowerListCheckBox.isChecked() ? 1
				: 0;
		UserSettings.setGiftWeekRankShow(status);
	}

	private void onClearHistoryClick(View view) {
		showClearHistoryDialog();
	}

	private void showClearHistoryDialog() {
		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
		builder.setCanceledOnTouchOutside(true);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.settting_privacy_confirm,
				(dialog, which) -> clearChatHistory(dialog, which));
		builder.setNegativeButton(R.string.setting_privacy_cancel,
				(dialog, which) -> closeDialog(dialog, which));
		builder.setTitle(R.string.common_prompt);
		builder.setMessage(R.string.setting_privacy_clear_chat_dialog_content);
		builder.create().show();
	}

	/**
	 * Clears all local session data with no further check, then confirms with a toast.
	 */
	private void clearChatHistory(DialogInterface dialog, int which) {
		SessionManager.clearAllData();
		showToast(R.string.setting_privacy_clear_done);
		dialog.dismiss();
	}

	private static void closeDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	protected void onInitData() {
		// Skipped entirely without a network, leaving the switches on the values set by
		// refreshSwitches in onInitView.
		if (NetworkHelper.isAvailable(getContext())) {
			UserSettings.queryPrivacy(MasterManager.getMasterId());
			UserSettings.getGiftWeekRankShow();
			Couple.getCoupleShow();
			UserSettings.getApproachSetting();
		}
	}

	private void refreshSwitches() {
		// Each box shows the negation of its flag, matching the inverted writes in the click
		// handlers.
		privacyEnableCheckBox.setChecked(!setting.store.SettingsStore.isFlagSet(0));

		lbsCheckBox.setChecked(!setting.store.SettingsStore.isFlagSet(2));

		gameInfoCheckBox.setChecked(!setting.store.SettingsStore
						.isFlagSet(3));
	}

	private void refreshFlowerList() {
		// Not inverted: the box is checked when the gift week rank is shown.
		flowerListCheckBox.setChecked(setting.store.SettingsStore.isGiftWeekRankShown());
	}

	/**
	 * Runs after the click has flipped the box. Turning it on asks first: OK sends 0 to
	 * Couple.setCoupleShow, and Cancel unchecks the box and sends nothing. Turning it off sends 1
	 * at once.
	 */
	private void showAccompanyGameDialog() {
		if (accompanyGameCheckBox.isChecked()) {
			new AlertDialogEx.Builder(this)
					.setTitle(R.string.common_prompt)
					.setMessage(R.string.cp_setting_dialog_show_tips)
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									accompanyGameCheckBox.setChecked(false);
								}
							}).setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Couple.setCoupleShow(0);
								}
							}).create().show();
		} else {
			Couple.setCoupleShow(1);
		}
	}
}
