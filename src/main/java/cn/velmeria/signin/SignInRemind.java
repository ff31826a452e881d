/*
 * Keeps the remind switch of a SignInRemindView in step with AppSettings.isSignInRemind. A user
 * toggle sends the new value through SignInRequest.setAttendRemind, and message 40000029 reloads
 * the switch from the setting. Messages are registered in the constructor and removed in clear.
 */
package cn.velmeria.signin;

import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.ui.SignInRemindView;

import common.prefs.AppSettings;
import common.ui.BaseActivity;

/**
 * 签到提醒
 */
public class SignInRemind {

	private final String PLUGIN_SIGN_IN_NAME = "signin";
	private BaseActivity mActivity;
	private int[] mMessages = new int[]{40000029};
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this object.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 40000029) {
				updateView();
			}
		}
	};
	
	private SignInRemindView mSignInRemindView;
	

	public SignInRemind(BaseActivity activity,SignInRemindView signInRemindView) {
		mActivity = activity;
		mSignInRemindView =signInRemindView;
		registerMessages();
	}

	public void initSignInRemind() {
		
		 mSignInRemindView.getSwitchChekBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A request is sent only when the new state differs from the stored setting, so
				// when updateView sets the stored value back, no request is triggered.
				if (isChecked == !AppSettings.isSignInRemind()) {
					SignInRequest.setAttendRemind(!AppSettings.isSignInRemind() ? 1 : 0);
				}
			}
		});
		
		updateView();
		SignInRequest.getAttendRemind();
	}
	
	public void clear(){
		unregisterMessages();
	}

	private void updateView() {
		mSignInRemindView.getSwitchChekBox().setChecked(AppSettings.isSignInRemind());
	}



	/**
	 * 注册消息
	 */
	private void registerMessages() {
		for (int msgId : mMessages) {
			MessageProxy.register(msgId, mHandler);
		}
	}

	/**
	 * 反注册消息
	 */
	private void unregisterMessages() {
		for (int msgId : mMessages) {
			MessageProxy.unregister(msgId, mHandler);
		}
	}
	
}
