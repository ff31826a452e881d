/*
 * Drives the sign-in button and streak text of a SignInDaysView from the state SignInManager
 * holds, and reacts to sign-in messages from MessageProxy. initSignInPlugin wires the button,
 * fills the view and asks for fresh data; a tap disables the button and sends the daily sign-in
 * request. A success message shows a toast and the coin animation, and for a normal sign-in it may
 * also show a share card. Another message opens the treasure-box dialog, at most once until the
 * reward message arrives. Messages are handled from construction until clear.
 */
package cn.velmeria.signin;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.ui.SignInDaysView;

import common.ui.BaseActivity;

import share.DailySignShare;

public class SignInPlugin implements MessageListener{
	private final String PLUGIN_SIGN_IN_NAME = "signin";
	private BaseActivity mActivity;

	private SignInDaysView mSignInDaysView;
	
	
	/**
	 * Keeps a repeated 40090023 from opening a second reward dialog; 40090024 clears it.
	 */
	private boolean mIsRewardDialogShowing = false;// 是否正在显示领取奖品的dialog
	
	private int[] mMessages = new int[]{
			40090008,
			40090009,
			40090023,
			40090024,
			40090028,
	};
	
	
	private Handler mHandler = new WeakHandler(this);
	
	public SignInPlugin(BaseActivity activity,SignInDaysView signInView) {
		mActivity = activity;
		mSignInDaysView =signInView;
		mSignInDaysView.setVisibility(View.VISIBLE);

		
		MessageProxy.register(mMessages, mHandler);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// msg.arg1 feeds both the toast text and the coin animation; the sign-in info is read here
		// without a null check, so it must already exist.
		case 40090008:
			SignInInfo signInInfo = SignInManager.getSignInInfo();
			if(signInInfo.getReplenishSignCount()>0){
				mActivity.showToast(mActivity.getString(R.string.task_sign_in_replenish_success_toast,msg.arg1));
			}else{
				mActivity.showToast(mActivity.getString(R.string.task_sign_in_success_toast,msg.arg1));
				// The share card is considered only for a normal sign-in, never for a replenish
				// one.
				if(SignInManager.calcBeforeGiftDays()>0){
					showDailySignCard();
				}
			}
			mSignInDaysView.showGetCoinAnim(msg.arg1);
			updateSignInView();
			break;
		case 40090009:
			updateSignInView();
			break;
		case 40090023:{// 显示宝箱礼包的dialog
			if(!mIsRewardDialogShowing){
				mIsRewardDialogShowing = true;
				// SignCatchRewardDialog.dismiss sets this back to false.
				SignInManager.sIsSignRewardWaiting = true;
				SignCatchRewardDialog dialog = new SignCatchRewardDialog(mActivity);
				dialog.show();
			}
			
			break;
		}
		case 40090024:{	//显示奖品信息		
			mIsRewardDialogShowing = false;
			break;
		}

		}
	}
	
	public void initSignInPlugin(){
		// Posted so it runs later on the UI thread; it only ever enables the button, and missing
		// sign-in info counts as one sign-in left.
		mSignInDaysView.getSignInBtn().post(new Runnable() {
			
			@Override
			public void run() {
				SignInInfo signInInfo = SignInManager.getSignInInfo();
				// 没有签到信息时按1处理
				int replenishCount = signInInfo!=null?signInInfo.getReplenishSignCount():1;
				if (replenishCount != 0){
					mSignInDaysView.getSignInBtn().setEnabled(true);
				}
			}
		});
		mSignInDaysView.getSignInBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps; re-enabled when there is no network, or when a
				// later message refreshes the view.
				mSignInDaysView.getSignInBtn().setEnabled(false);
				dailySignIn();
			}
		});
		updateSignInView();
		// The view is first filled from stored data, then fresh sign-in data is requested.
		SignInManager.querySignIn();
	}
	
	public void clear(){
		
		mActivity = null;
		MessageProxy.unregister(mMessages, mHandler);
	}
	
	private void dailySignIn() {
        if (!mActivity.showNetworkUnavailableIfNeed()) {
            SignInRequest.dailySignIn();
        } else {
            mSignInDaysView.getSignInBtn().setEnabled(true);
        }
    }
	
	private void updateSignInView() {
		
		mSignInDaysView.setAllSignInDays();
		SignInInfo signInInfo = SignInManager.getSignInInfo();
		// 没有签到信息时按1处理
		int replenishCount = signInInfo!=null?signInInfo.getReplenishSignCount():1;
		mSignInDaysView.getSignInRewardInfo().setVisibility(View.VISIBLE);
		// Zero means today is done and disables the button, one shows the plain sign-in text, and
		// more show the replenish text with one less: a count of 3 shows 2.
		if (replenishCount == 0) {
			mSignInDaysView.getSignInBtn().setEnabled(false);
			mSignInDaysView.getSignInBtn().setText(R.string.task_sign_in_today_finish);
		} else if (replenishCount == 1) {
			mSignInDaysView.getSignInBtn().setEnabled(true);
			mSignInDaysView.getSignInBtn().setText(R.string.task_sign);
		}else if(replenishCount >=1){
			mSignInDaysView.getSignInBtn().setEnabled(true);
			mSignInDaysView.getSignInBtn().setText(String.format(mActivity.getString(R.string.task_replenish_sign),signInInfo.getReplenishSignCount()-1));
		}

		int continuousDays = signInInfo!=null? signInInfo.getAttendDays():0;
		String number = String.valueOf(continuousDays);
		String allDesc = AppUtils.getContext().getString(R.string.task_sign_in_continue_day, continuousDays);
		// The first place the day number appears in the formatted text is enlarged 1.35 times and
		// coloured; the text must contain the number, or indexOf gives -1 and setSpan rejects the
		// range.
		int start = allDesc.indexOf(number);
		int length = number.length();
		
		SpannableString spanText = new SpannableString(allDesc);
		spanText.setSpan(new RelativeSizeSpan(1.35f), start,
				start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(0xffffd832), start,
				start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSignInDaysView.getSignInRewardInfo().setText(spanText);
	}
	
	
	//每日签到成功后显示签到分享卡片
	
	private void showDailySignCard(){
		// The share card needs both a live activity and a non-empty image URL.
		if(mActivity!=null
				&&!TextUtils.isEmpty(SignInManager.getDailyImageUrl())){
			
			DailySignShare dailySignShare = new DailySignShare(mActivity, SignInManager.getDailyImageUrl());
			dailySignShare.shareNow();
		}
	}
}
