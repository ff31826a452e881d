/*
 * Draws the sign-in progress track: a filled bar, a marker with the day count, an optional make-up
 * marker and a second bar, all ending at a gift icon placed at 85% of the screen width.
 * setSignInDays reads the reward schedule from SignInManager and reduces the day count to a step
 * within the current stage. It then turns that step into pixel margins and widths. Each call first
 * resets visibility and the gift image, so the view can be redrawn repeatedly.
 */
package cn.velmeria.signin.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.util.List;

public class SignInProgressView extends RelativeLayout{


    public static final String TAG = "SignInProgressView";
    private int mStart;
    private int mEnd;
    private int mReplenishRadius;
    private int mWidth;
    private TextView mCurrent;
    private View mProgressCurrent;
    private View mProgressWithNoReplenish;
    private TextView mReplenish;
    private ImageView mGiftImage;

    public SignInProgressView(Context context) {
        this(context, null);
    }
    public SignInProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_sign_in_progress, this);
        init();
    }

    private void init(){
        mCurrent = (TextView) findViewById(R.id.current);
        mProgressCurrent = findViewById(R.id.current_progress);
        mProgressWithNoReplenish = findViewById(R.id.wnr_progress);
        mGiftImage = (ImageView) findViewById(R.id.gift_image);
        mReplenish = (TextView) findViewById(R.id.replenish);
        int h = ViewHelper.dp2px(getContext(), 40.0F);
        setMinimumHeight(h);
        // The context must be an Activity, or this cast throws. The screen width, not the view's
        // own width, sets the track length.
        WindowManager wm = ((Activity) getContext()).getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mStart = h/2;
        mEnd = (int) (mWidth  * 0.85);
        mReplenishRadius = ViewHelper.dp2px(getContext(), 18.0F)/2;
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mGiftImage.getLayoutParams();
        layoutParams.setMargins(mEnd,0,0,0);
        mGiftImage.setLayoutParams(layoutParams);
    }

    public void setSignInDays(int days, int replenishCount){
        // With no schedule the method returns before touching any child view, so whatever was
        // drawn last stays on screen.
        if (SignInManager.getSignInRewardConfigTable()==null){
            return;
        }
        if (SignInManager.getSignInRewardConfigTable().size()==0){
            return;
        }
        mProgressCurrent.setVisibility(VISIBLE);
        mProgressWithNoReplenish.setVisibility(GONE);
        mCurrent.setVisibility(VISIBLE);
        mReplenish.setVisibility(GONE);
        mGiftImage.setImageResource(R.drawable.ic_sign_gift);
        SparseArray<List<SignInRewardInfo>> signInRewardConfigTable = SignInManager.getSignInRewardConfigTable();
        int signInNum = 0;
        // Finds the cycle length as the largest sign-in day among the first entries of the groups;
        // only the first entry of each group is checked.
        for (int i = 0; i < signInRewardConfigTable.size(); i++) {
            List<SignInRewardInfo> infoList = signInRewardConfigTable.valueAt(i);
            if (infoList != null && infoList.size() > 0){//只判断第一项即可
                SignInRewardInfo signInRewardInfo = infoList.get(0);
                if (signInRewardInfo !=null ){
                    int _signInNum = signInRewardInfo.getSignInNum();
                    if (_signInNum > signInNum){
                        signInNum = _signInNum;
                    }
                }
            }
        }
        int step = 0;
        if (signInNum > 0){
            int remainder = days % signInNum;
            // Maps days into the range 1 to cycle length, keeping 0 only for zero days. With a
            // 7-day cycle, 9 days gives 2, 14 gives 7 and 0 gives 0.
            step = remainder == 0 ? (days == 0 ? 0 : signInNum) : remainder;
        }
        //计算当前处于哪个阶段
        int totalStep = 1;
        boolean stageFound = false;
        // Walks the groups in SparseArray key order and stops at the first whose day is at least
        // step. Later stages take their length and step relative to the group before them. For
        // example, groups at days 3 and 7 with step 5 give totalStep 4 and step 2.
        for (int x = 0; x < signInRewardConfigTable.size(); x++) {
            List<SignInRewardInfo> list = signInRewardConfigTable.valueAt(x);
            if (list.size() > 0) {
                if ( list.get(0).getSignInNum() >= step) {
                    if (x == 0) {
                        totalStep = list.get(0).getSignInNum();
                    } else {
                        totalStep = list.get(0).getSignInNum() - signInRewardConfigTable.valueAt(x - 1).get(0).getSignInNum();
                        step = step - signInRewardConfigTable.valueAt(x-1).get(0).getSignInNum();//减去上一阶段的签到天数
                    }
                    stageFound = true;
                    break;
                }
            }
        }
        // 没有匹配的阶段时从头开始
        if (!stageFound) {
            step = 0;
        }
        List<SignInRewardInfo> list = signInRewardConfigTable.valueAt(0);
        if (list !=null && list.size()>0){
            // Once days is greater than the first group's day, both values drop by one. Continuing
            // the example with 5 days, totalStep becomes 3 and step becomes 1.
            if (days >list.get(0).getSignInNum()){//总共签到天数需要大于给出的最低签到天数
                totalStep = totalStep - 1;
                step = step -1;
            }
        }
        mCurrent.setBackgroundResource(R.drawable.ic_sign_unsign_current_days);
        mCurrent.setText(String.valueOf(days));
        android.widget.RelativeLayout.LayoutParams currentLp = (LayoutParams) mCurrent.getLayoutParams();
        // rate is the fraction of the track reached. In the example it is 1/(3-1) = 0.5, so the
        // marker's margin is half of mEnd minus twice mStart, and the bar is mStart wider than
        // that margin.
        double rate = step*1.0/(totalStep-1);
        currentLp.setMargins((int) (rate*(mEnd-mStart-mStart)), 0, 0, 0);
        mCurrent.setLayoutParams(currentLp);

        LayoutParams progressLp = (LayoutParams) mProgressCurrent.getLayoutParams();
        progressLp.width = mStart+(int) (rate * (mEnd - mStart-mStart));
        mProgressCurrent.setLayoutParams(progressLp);

        // With more than one make-up sign-in, the make-up marker replaces the day marker and
        // positions use half of 18dp instead of mStart. The second bar also reaches replenishCount
        // - 2 further steps. With step 1, totalStep 3 and 3 make-ups, noRep is 2/2 = 1, so that
        // bar is 3*mStart + mEnd wide.
        if (replenishCount > 1){
            mProgressWithNoReplenish.setVisibility(VISIBLE);
            mCurrent.setVisibility(GONE);
            mReplenish.setVisibility(VISIBLE);
            android.widget.RelativeLayout.LayoutParams replenishLp = (LayoutParams) mReplenish.getLayoutParams();
            replenishLp.setMargins((int) (rate*(mEnd-mReplenishRadius-mReplenishRadius)),0,0,0);
            mReplenish.setLayoutParams(replenishLp);

            progressLp.width = mReplenishRadius+(int) (rate * (mEnd - mReplenishRadius- mReplenishRadius));
            mProgressCurrent.setLayoutParams(progressLp);

            double noRep = (step+replenishCount-2)*1.0/(totalStep-1);

            LayoutParams noRepLp = (LayoutParams) mProgressWithNoReplenish.getLayoutParams();
            noRepLp.width = mStart+mStart+mStart+(int) (noRep * (mEnd));
            mProgressWithNoReplenish.setLayoutParams(noRepLp);
        }

        // Only a make-up count of zero switches the day marker to the other background.
        if (replenishCount == 0){
            mCurrent.setBackgroundResource(R.drawable.ic_sign_current_days);
        }

        // One day before the gift, the marker is hidden and the bar is stretched to mEnd + mStart,
        // past the gift icon's left margin. On the gift day the same happens and the gift image
        // also switches to its white version.
        if (step +1 == totalStep){//当离礼物剩余一天时
            mCurrent.setVisibility(GONE);
            LayoutParams progressRemainOne = (LayoutParams) mProgressCurrent.getLayoutParams();
            progressRemainOne.width = (mEnd+mStart);
            mProgressCurrent.setLayoutParams(progressRemainOne);
        }

        if (step == totalStep){//已达到领取礼物的天数时
            mCurrent.setVisibility(GONE);
            mGiftImage.setImageResource(R.drawable.ic_sign_gift_white);
            LayoutParams progressRemainOne = (LayoutParams) mProgressCurrent.getLayoutParams();
            progressRemainOne.width = (mEnd+mStart);
            mProgressCurrent.setLayoutParams(progressRemainOne);
        }
    }


}
