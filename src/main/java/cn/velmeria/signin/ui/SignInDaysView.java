/*
 * Shows the sign-in card: a header counting the days to the next gift, the nested progress bar, a
 * reward text and sign button that callers fill in, a coin pop-up animation and a note on how long
 * gold beans stay valid. setAllSignInDays pulls state from SignInManager into the header and the
 * progress view. It must run before the help page opens, because the help link carries the stored
 * day count.
 */
package cn.velmeria.signin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.signin.manager.SignInManager;

import common.ApiUrls;
import common.config2.ConfigKey;
import common.ui.BrowserUI;
import common.ui.SignWechatUI;
import common.util.UserCardManager;
import common.util.VersionManager;

public class SignInDaysView extends RelativeLayout {

    private TextView mNextGiftDayNumber;
    private TextView mSignInRewardInfo;
    private SignInProgressView mSignInProgressView;
    private TextView mSignBtn;
    private TextView mRewardCoin;
    private TextView mGoldBeanValid;
    /**
     * This stays zero until setAllSignInDays runs, and it is sent as the sign_days parameter of
     * the help page.
     */
    private int mAllSignInDays;
    private int mCanSignDayNum;

    public SignInDaysView(Context context) {
        this(context, null);
    }
    public SignInDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initViews, because every lookup there searches this
        // view's children.
        inflate(context, R.layout.view_task_sign_in, this);
        initViews();
    }

    public void setAllSignInDays(){
        mAllSignInDays = SignInManager.getSignInDays();
        mCanSignDayNum = SignInManager.getSignInInfo().getReplenishSignCount();
        updateAllDays();
        // The make-up count passed here is read from SignInManager again, not taken from the field
        // just stored.
        mSignInProgressView.setSignInDays(mAllSignInDays, SignInManager.getSignInInfo().getReplenishSignCount());
    }
    private void updateAllDays(){
        int calcBeforeGiftDays = SignInManager.calcBeforeGiftDays();
        // A result of zero selects the congratulation text; any other value, such as 3, is
        // formatted into the countdown string as "3".
        if (calcBeforeGiftDays ==0){
            mNextGiftDayNumber.setText(R.string.task_sign_gift_congratulations);
        }else {
            String days = String.valueOf(calcBeforeGiftDays);
            String string = AppUtils.getContext().getString(R.string.task_sign_get_gift_before_day, days);
            mNextGiftDayNumber.setText(string);
        }
    }
    private void initViews(){
        mNextGiftDayNumber = (TextView) findViewById(R.id.sign_in_count);
        mSignInRewardInfo = (TextView) findViewById(R.id.sign_in_reward_info);
        mSignInProgressView = (SignInProgressView) findViewById(R.id.sign_in_progress);
        mSignBtn = (TextView) findViewById(R.id.sign_in_btn);
        mRewardCoin = (TextView) findViewById(R.id.sign_in_coin);
        mGoldBeanValid = (TextView) findViewById(R.id.task_gold_bean_valid);

        // The gift icon sits inside the progress view, so it is looked up there and given the same
        // help action as the help icon.
        mSignInProgressView.findViewById(R.id.gift_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignInHelp();
            }
        });
        findViewById(R.id.help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignInHelp();
            }
        });
        findViewById(R.id.wechat_sign_in_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWechatSignInHelp();
            }
        });
        updateGoldValidTip();
    }

    private void showWechatSignInHelp() {
        SignWechatUI.start(getContext());
    }

    private void showSignInHelp() {
        // For example, with 12 stored days this appends /help/GoldsEarnExplain?sign_days=12 to the
        // client base URL.
        String url = ApiUrls.getClientUrl() + "/help/GoldsEarnExplain"+"?sign_days="+mAllSignInDays;
        BrowserUI.startBrowser(getContext(), url, false,true,
                VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }
    private void updateGoldValidTip(){
        // When the config key has no value, the default "6" is used as the month count in the tip.
        String tip = AppUtils.getContext().getString(R.string.task_get_gold_vaild_tip, ConfigKey.getString(ConfigKey.COINS_EXPIRE_MONTH, "6"));
        mGoldBeanValid.setText(tip);
    }

    public TextView getSignInRewardInfo(){
        return mSignInRewardInfo;
    }
    public TextView getSignInBtn(){
        return mSignBtn;
    }

    /**
     * The label's text and visibility are set when the animation starts, so coinNum 5 shows "+5".
     * When it ends the label turns INVISIBLE, which keeps its layout space.
     */
    public void showGetCoinAnim(final int coinNum) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_up_task_coin);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRewardCoin.setText("+" + String.valueOf(coinNum));
                mRewardCoin.setVisibility(VISIBLE);
                // Each time the animation starts, this also posts an empty message with a fixed id
                // through MessageProxy.
                MessageProxy.sendEmptyMessage(40140040);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRewardCoin.setVisibility(INVISIBLE);
            }
        });
        mRewardCoin.startAnimation(anim);
    }
}
