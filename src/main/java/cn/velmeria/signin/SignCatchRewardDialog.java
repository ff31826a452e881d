/*
 * Shows a full-screen treasure box that must be opened before the dialog can close, then shows the
 * rewards it held. Tapping the box plays its opening frames, asks SignInRequest.cashGiftCoupon for
 * the rewards and starts a 1.6 s timer. The reward list arrives separately, as message 40090024
 * through MessageProxy. Whichever of the two ends last reveals the reward grid: handleMessage
 * checks whether the box is already hidden, and the timer checks mIsShowGift. Dismissing clears
 * SignInManager.sIsSignRewardWaiting.
 */
package cn.velmeria.signin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.adapter.CatchRewardAdapter;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.widget.YWBaseDialog;

import java.util.List;

public class SignCatchRewardDialog extends YWBaseDialog implements View.OnClickListener,MessageListener{
	private static final int REWARD_GRID_NUM_COLUMN = 4;
	private int[] mMessages = new int[]{40090024};
	
	private View mRewardBoxContainer;// 宝箱容器
	private ImageView mRewardBoxImage;// 宝箱图片
	private View mArrow;// 宝箱箭头提示
	private View mCongratulationText;// 恭喜拿到礼物提示
	private View mRewardContainer;// 奖品视图容器
	private GridView mRewardGridView;
	
	private Handler mHandler = new WeakHandler(this);
	/**
	 * Set once the reward list has arrived; the timer reads it to decide whether the grid can be
	 * shown yet.
	 */
	private boolean mIsShowGift = false;// 是否显示礼包
	/**
	 * Set when the box is tapped; until then the close button does nothing.
	 */
	private boolean mIsGiftGet = false;//是否已经拿到了礼包
	
	public SignCatchRewardDialog(Context context) {
		super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// msg.obj is cast unchecked, so the sender must post a List of SignInRewardInfo under this
		// id.
		if(msg.what == 40090024){
			List<SignInRewardInfo> lstReward = (List<SignInRewardInfo>)msg.obj;
			showGiftList(lstReward);
			mIsShowGift = true;
			// If the timer has already hidden the box, the rewards are shown now; otherwise the
			// timer's onFinish shows them.
			if(mRewardBoxContainer.getVisibility() == View.GONE){
				mRewardContainer.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sign_catch);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		// Back cannot close the dialog until the box is opened, which turns cancelling back on.
		setCancelable(false);
		
		mRewardBoxContainer = findViewById(R.id.reward_box);
		mRewardBoxImage = (ImageView)findViewById(R.id.reward_box_image);
		mArrow = findViewById(R.id.reward_box_arrow);
		mCongratulationText = findViewById(R.id.reward_box_text);
		mRewardContainer = findViewById(R.id.reward_item);
		mRewardGridView = (GridView)findViewById(R.id.reward_list);
		
		mRewardBoxImage.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sign_in_reward_shake);
		mRewardBoxImage.startAnimation(animation);
		
		// Registered in onCreate and removed on detach, so messages posted before the dialog is
		// created are missed.
		MessageProxy.register(mMessages, mHandler);
	}
	
	//显示礼包列表
	private void showGiftList(List<SignInRewardInfo> lstReward){
		CatchRewardAdapter adapter = new CatchRewardAdapter(getContext(), lstReward);
		mRewardGridView.setAdapter(adapter);
		// One column per reward, at most four; the grid gets 44 dp per column plus 4 dp between
		// columns, so three rewards give 3 times 44 plus 2 times 4 = 140 dp, and six rewards give
		// 4 columns at 188 dp.
		int gridNum = lstReward.size() < REWARD_GRID_NUM_COLUMN ? lstReward.size(): REWARD_GRID_NUM_COLUMN;
		// The cast requires the grid to sit inside a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRewardGridView.getLayoutParams();
		layoutParams.width = ViewHelper.dp2px(getContext(), 44)* gridNum + (gridNum-1)*ViewHelper.dp2px(getContext(), 4);
		mRewardGridView.setLayoutParams(layoutParams);
		mRewardGridView.setNumColumns(gridNum);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MessageProxy.unregister(mMessages, mHandler);
	}
	
	@Override
	public void show() {
		// Showing is skipped for a finishing activity, and any exception from the base show is
		// only printed, so in either case the dialog simply does not appear.
		if(getContext() instanceof Activity &&((Activity)getContext()).isFinishing()){
			return ;
		}
		try{
			super.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_box_image:{
			mIsGiftGet = true;
			// Opening the box is what allows back and the close button to dismiss the dialog.
			setCancelable(true);
			 // 开箱拿礼包,请求礼包并开启定时器,结束后显示奖品
			mArrow.setVisibility(View.INVISIBLE);
			mCongratulationText.setVisibility(View.INVISIBLE);
			// The drawable resource must be an AnimationDrawable for the cast on the next line to
			// work.
			mRewardBoxImage.setImageResource(R.drawable.sign_in_reward_anim);
			((AnimationDrawable)mRewardBoxImage.getDrawable()).start();
			// Disabled so a second tap cannot send a second reward request.
			mRewardBoxImage.setEnabled(false);
			SignInRequest.cashGiftCoupon();
			
			// The box container is hidden when this timer ends, about 1.6 s after the tap, which
			// gives the opening frames time to play.
			new CountDownTimer(1600,500) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					if(millisUntilFinished < 500){
						try{
							
							mRewardBoxImage.setImageResource(R.drawable.sign_in_reward_box4);
							
						}catch(Exception e){
							e.printStackTrace();
							this.cancel();
						}
						
					}
				}
				
				@Override
				public void onFinish() {
					try{
						mRewardBoxImage.setEnabled(false);
						// Hides the box; the rewards appear here only if the list came in first,
						// otherwise handleMessage shows them when it arrives.
						mRewardBoxContainer.setVisibility(View.GONE);
						if(mIsShowGift){
							mRewardContainer.setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
						e.printStackTrace();
						this.cancel();
					}
					
				}
			}.start();			
			break;
		}
		case R.id.close:{
			if(mIsGiftGet){// 拿到礼包才能关闭
				dismiss();	
			}
			
			break;
		}
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// SignInPlugin sets this flag when it opens the dialog; clearing it here covers every
		// dismiss, the close button included.
		SignInManager.sIsSignRewardWaiting = false;
	}
}
