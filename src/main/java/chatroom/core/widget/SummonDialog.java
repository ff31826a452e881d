/*
 * Shows a summon dialog with a spinning icon, the remaining free summons, the gold cost and the
 * number of people reached. Creation starts the rotation and queries the beckon counts. The reply
 * message stores a BeckonInfo and refreshes the texts and the button. A second message shows a
 * success toast and closes the dialog. The handler is registered in onCreate, and stopAndDismiss
 * removes it after cancelling the animator.
 */
package chatroom.core.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.BeckonInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.VersionHelper;

import com.transitionseverywhere.utils.FloatProperty;

import common.widget.YWBaseDialog;

import shop.wallet.CoinManager;

public class SummonDialog extends YWBaseDialog implements View.OnClickListener, MessageListener {
    /**
     * Registered in onCreate and unregistered in stopAndDismiss with the same array.
     */
    private int[] messageIds = {40120291, 40120292};

    private Handler handler = new WeakHandler(this);

    private View rootView;
    private TextView goldView; //金币数量
    private ImageView animView; //旋转图标
    private ImageView speedCoinView; //核减金币标识
    private TextView peopleView; //受召唤人数
    private LinearLayout goBackLayout; //召唤按钮父布局
    private TextView goBackView; //召唤按钮
    private TextView surplusView; //剩余召唤次数
    private ObjectAnimator rotateAnimator;

    private boolean busy;
    /**
     * Stays null until the first count reply arrives; the update methods and the summon button do
     * nothing while it is null.
     */
    private BeckonInfo summonInfo;

    /**
     * The type is kept only so that the summon click can pass it to getMyRoomList.
     */
    public SummonDialog(Context context,int type) {
        super(context, R.style.RecommendDialogStyle);
        this.summonType = type;
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.dialog_summon_all_people);
        setCanceledOnTouchOutside(true);
        busy = false;

        initViews();
        initData();

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 40120291:
                // Each reply replaces the stored info, and then the counts and button are redrawn
                // from it.
                summonInfo = (BeckonInfo) msg.obj;
                updateCounts();
                updateGoBackButton();
                break;
            case 40120292:
                AppUtils.showToast(getContext().getString(R.string.common_summon_beck_on_success_tips));
                dismiss();
                break;
        }
    }

    public static void showSummon(Context context,int summonType){
        // This timestamp is separate from the other dialog's, with the same 1200 ms window; unlike
        // that dialog, no activity check is made before showing.
        if(System.currentTimeMillis() - lastShowTime > 1200l){
            lastShowTime = System.currentTimeMillis();

            SummonDialog summonDialog = new SummonDialog(context,summonType);
            summonDialog.show();
        }
    }

    private static long lastShowTime;
    private int summonType;

    private void initViews() {

        rootView = findViewById(R.id.root_layout);

        goldView = (TextView) findViewById(R.id.summon_gold);
        animView = (ImageView) findViewById(R.id.summon_amin_view);
        speedCoinView = (ImageView) findViewById(R.id.summon_speed_coin);
        peopleView = (TextView) findViewById(R.id.summon_people);
        surplusView = (TextView) findViewById(R.id.summon_surplus);
        goBackView = (TextView) findViewById(R.id.summon_go_back_on_user);
        goBackLayout = (LinearLayout) findViewById(R.id.summon_go_back_on_user_layout);
        goBackLayout.setOnClickListener(this);
        findViewById(R.id.chat_room_summon_dialog_close).setOnClickListener(this);

    }

    private void initData() {
        startRotation();
        // The answer is expected as the first registered message id, which then fills the counts.
        ChatRoomRequest.queryBeckonCnt();
    }

    private void updateCounts() {
        if (summonInfo != null) {
            surplusView.setText(String.valueOf(summonInfo.getSurplusCount()));
            goldView.setText(String.valueOf(summonInfo.getGoldCost()));
            peopleView.setText(String.valueOf(summonInfo.getPeopleCount()));
        }
    }

    private void updateGoBackButton() {
        if (summonInfo != null) {
            // With free summons left, the button reads as free and the coin marker is hidden. With
            // none left, the gold cost is formatted into the label, so a cost of 50 is shown in
            // the string resource, and the background turns red with the coin marker shown.
            if (summonInfo.getSurplusCount() > 0) {
                goBackView.setText(getContext().getString(R.string.common_summon_free_beck_on));
                goBackLayout.setBackgroundResource(R.drawable.bg_summon_yellow);
                speedCoinView.setVisibility(View.GONE);
            } else {
                String beckonStr = String.format(getContext()
                        .getString(R.string.common_summon_beck_on),summonInfo.getGoldCost());
                goBackView.setText(beckonStr);
                goBackLayout.setBackgroundResource(R.drawable.bg_summon_red);
                speedCoinView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void startRotation() {
        // The custom FloatProperty sets the rotation directly. Running from 0 to 360 over 5000 ms
        // with a linear interpolator and infinite restart gives a steady 72 degrees per second.
        rotateAnimator = ObjectAnimator.ofFloat(animView, new FloatProperty<ImageView>() {
            @SuppressLint("Override")
            @Override
            public void setValue(ImageView object, float v) {
                object.setRotation(v);
            }
        }, 0, 360);

        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setDuration(5000);
        rotateAnimator.start();
    }

    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the root view and closing the window are posted to run after the exit
                // animation's callback has finished.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setVisibility(View.INVISIBLE);
                        stopAndDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(animation);
    }

    /**
     * The animator is nulled after cancel so that a second call skips it. The handler is
     * unregistered before the window is closed.
     */
    private void stopAndDismiss() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        MessageProxy.unregister(messageIds, handler);

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is made here, in onCreate, and it is paired with the unregister in
        // stopAndDismiss.
        MessageProxy.register(messageIds, handler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.chat_room_summon_dialog_close:
                dismiss();
                break;
            case R.id.summon_go_back_on_user_layout:
                // Nothing happens before the counts arrive. With free summons left, the request is
                // sent with summonType and the room owner's id. With none left, the request is
                // sent only when checkCoinEnough returns false.
                if (summonInfo != null) {
                    if (summonInfo.getSurplusCount() > 0) {
                        ChatRoomRequest.getMyRoomList(summonType, ChatRoomManager.getRoomInfo().getOwnerId());
                    } else if (!CoinManager.checkCoinEnough(getContext(), summonInfo.getGoldCost())) {
                        ChatRoomRequest.getMyRoomList(summonType, ChatRoomManager.getRoomInfo().getOwnerId());
                    }
                }
                break;
        }
    }
}
