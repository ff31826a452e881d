/*
 * Sets a new password for the signed-in user on top of EditPasswordUI's form. savePassword shows a
 * waiting dialog and sends the MD5 of the entered password through AccountRequests. The reply with
 * id 40010008 either shows the failure text chosen by the caller, or clears the
 * need-to-set-password flag and closes the screen.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import api.cpp.client.AccountRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.MD5Util;

import common.prefs.UserSettings;
import common.ui.HeaderMode;

import login.flow.LoginManager;

public class SetPasswordUI extends EditPasswordUI {
	public String title;
	/**
	 * Default failure text; onPreInitView replaces it with the key_id extra, falling back to this
	 * same resource.
	 */
	public int failMessageId = R.string.reg_find_pwd_failed;

	@Override
	protected boolean handleMessage(Message message) {
		if (message.what == 40010008) {
			int result = message.arg1;
			AppLogger.d("recv REG_SET_PASSWORD_RESULT, result:" + result);
			// Any nonzero result counts as failure, and the screen stays open so the user can try
			// again.
			if (result != 0) {
				dismissWaitingDialog();
				showToast(failMessageId);
			} else {
                // The success toast appears only when auto login is allowed; the flag is cleared
                // and the screen closes either way.
                if(LoginManager.isAutoLoginAllowed()) {
                    AppUtils.showToast(R.string.profile_bind_mobile_success);
                }
				UserSettings.setNeedSetPwd(false);
				finish();
			}

			// Returns true for this id, so the base class does not also receive it.
			return true;
		}

		return super.handleMessage(message);
	}

	public static void start(Context context, String title,int FailId) {
		Intent it = new Intent(context, SetPasswordUI.class);
		it.putExtra("key_title", title);
		it.putExtra("key_id",FailId);
		context.startActivity(it);
	}

	@Override
	protected void onPreInitView() {
		super.onPreInitView();

		title = getIntent().getStringExtra("key_title");
		failMessageId = getIntent().getIntExtra("key_id",R.string.reg_find_pwd_failed);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		registerMessages(40010008);
	}

	@Override
	protected void initSubViews() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT,HeaderMode.TEXT);
		getHeader().getTitleText().setText(title);
	}

	@Override
	public void savePassword(String pwd) {
		showWaitingDialog(R.string.reg_find_pwd_setting, 15000);

		// Only the MD5 hash of pwd is sent, with an empty string as the second argument.
		AccountRequests.setPasswd(MasterManager.getMasterId(), "", MD5Util.getMD5(pwd));
	}
}
