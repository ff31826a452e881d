/*
 * Runs the full-screen chat-room shake dialog, which shows a tree view that can wobble, up to
 * eight avatars taken from the seat manager's queue, a countdown and tips that depend on whether
 * the user owns the room. prepareLayout builds the views, starts the timer, registers the seat
 * message codes and then a shake listener. A physical shake vibrates, sends a response and wobbles
 * the tree, while incoming messages replay the wobble, refresh the avatars, run the exit animation
 * or dismiss. show and showIfNotShowing use the same DialogUtil key, so showIfNotShowing does
 * nothing while one instance is registered as showing, and the shake listener is dropped when the
 * window detaches.
 */
package chatroom.core.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.shake.manager.ShakeHelper;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseCustomDialog;
import common.widget.TimerText;

import java.util.List;

/**
 * 摇一摇换位弹窗
 */

public class ShakeChangeSeatDialog extends BaseCustomDialog {

    /**
     * Every code handleMessage reacts to must be in this array, because registerMessages in
     * prepareLayout subscribes only to these.
     */
    private int[] seatMessageCodes = {40120257,
            40120258, 40120254, 40120255,
            40120259, 40120260, 40120016};
    /**
     * Kept in a field because each method reference makes a new object, and onDetachedFromWindow
     * must unregister the same instance that was registered.
     */
    private ShakeHelper.OnShakeListener shakeListener;
    private RecyclingImageView[] avatars;
    private TimerText timer;
    private TextView tipsView;
    private View treeView;
    private ImageOptions imageOptions;

    public ShakeChangeSeatDialog(Context context) {
        super(context);
    }

    /**
     * 显示弹窗
     */
    public static void showIfNotShowing(Context context) {
        // The key must match the one show() passes to dialogWillShow, or this check never sees the
        // open dialog.
        if (DialogUtil.isDialogShowing("ShakeChangeSeatDialog")) {
            return;
        }
        new ShakeChangeSeatDialog(context).show();
    }

    /*---------------------------------------- 消息处理 ----------------------------------------*/
    @Override
    public void handleMessage(Message msg) {
        // Each case runs on the dialog's handler after registerMessages, so the views and
        // imageOptions already exist.
        switch (msg.what) {
            case 40120257:
                playShakeAnimation();
                break;
            case 40120258:
                playExitAnimation();
                break;
            case 40120255:
                if (msg.arg2 == 0) {
                    dismiss();
                }
                break;
            case 40120254:
                // This code dismisses only when both arguments are zero, while 40120255 below
                // looks at arg2 alone.
                if (msg.arg1 == 0 && msg.arg2 == 0) {
                    dismiss();
                }
                break;
            case 40120260:
                // A fresh copy is needed because showAvatars empties the list it is given.
                showAvatars(ChatRoomManager.getSeatManager().getQueueCopy());
                break;
            case 40120016:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepared() {
        // Stretches the window to fill the screen in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // The back key and outside taps do nothing, so the dialog closes through the close button,
        // a dismissing message code or the exit animation.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.chat_room_shake_change_seat);

        treeView = findView(R.id.tree);
        timer = (TimerText) findView(R.id.shake_change_seat_time);
        tipsView = (TextView) findView(R.id.shake_change_seat_tips);
        // The size 8 fixes how many queue entries showAvatars can display, and the default
        // background stays until an image loads.
        avatars = new RecyclingImageView[8];
        avatars[0] = (RecyclingImageView) findView(R.id.avatar1);
        avatars[1] = (RecyclingImageView) findView(R.id.avatar2);
        avatars[2] = (RecyclingImageView) findView(R.id.avatar3);
        avatars[3] = (RecyclingImageView) findView(R.id.avatar4);
        avatars[4] = (RecyclingImageView) findView(R.id.avatar5);
        avatars[5] = (RecyclingImageView) findView(R.id.avatar6);
        avatars[6] = (RecyclingImageView) findView(R.id.avatar7);
        avatars[7] = (RecyclingImageView) findView(R.id.avatar8);
        for (RecyclingImageView avatar : avatars) {
            avatar.setBackgroundResource(R.drawable.profile_default_avatar_icon);
        }

        // 初始化计时
        timer.setFormat(0);
        // The maximum duration is one second more than the remaining seconds the seat manager
        // reports at the moment the dialog is built.
        timer.setMaxDuration(ChatRoomManager.getSeatManager().getRemainSeconds() + 1);
        timer.reset();
        timer.resetAndStart();
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            tipsView.setText(R.string.shake_change_seat_owner_tips);
        } else {
            tipsView.setText(R.string.shake_change_seat_member_tips);
        }

        // 显示头像
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posting delays this until prepareLayout has returned, by which time imageOptions
                // below has been built and can be passed to loadAvatar.
                showAvatars(ChatRoomManager.getSeatManager().getQueueCopy());
            }
        });

        ImageOptions.Builder builder = new ImageOptions.Builder();
        //设置加载过程中的图片
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        //设置加载失败的图片
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        //设置是否图片圆角显示
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = builder.build();

        // Registered after every view and imageOptions are set, since the handlers use treeView,
        // avatars and imageOptions.
        registerMessages(seatMessageCodes);

        // Closing sends a 0 to the server before dismissing, through chatroomShake for the owner
        // and shakeResponse for everyone else.
        findView(R.id.close).setOnClickListener(this::onCloseClick);
        registerShakeListener();
    }

    private void onCloseClick(View view) {
        // 关闭摇一摇
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            ChatRoomRequest.chatroomShake(0);
        } else {
            ChatRoomRequest.shakeResponse(0);
        }
        dismiss();
    }

    /*---------------------------------------- 摇一摇相关 ----------------------------------------*/

    /**
     * 注册摇一摇监听
     */
    private void registerShakeListener() {
        shakeListener = this::onShake;
        // The Interval of 1000 ms goes to ShakeHelper together with the listener.
        ShakeHelper.registerOnShakeListener(shakeListener, new Interval(1000L));
    }

    private void onShake() {
        Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 400 ms, then reports the shake with value 1 and wobbles the tree locally
        // without waiting for a server message.
        vibrator.vibrate(400);
        ChatRoomRequest.shakeResponse(1);
        // 摇一摇动画
        playShakeAnimation();
    }

    /**
     * 摇一摇动画
     */
    private void playShakeAnimation() {
        treeView.clearAnimation();
        // Swings from -5 to +5 degrees around a point at half the width and 60% of the height, and
        // clearAnimation above makes a new shake restart the swing instead of stacking on top of
        // it.
        RotateAnimation rotateAnimation = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
        rotateAnimation.setDuration(50);
        // Three repeats in REVERSE mode give four 50 ms swings, about 200 ms in all, and the view
        // returns to its normal pose afterwards because fillAfter is not set.
        rotateAnimation.setRepeatCount(3);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        treeView.startAnimation(rotateAnimation);
    }

    /**
     * 显示头像
     *
     * @param shakeUserIds 用户Id列表
     */
    private void showAvatars(List<Integer> shakeUserIds) {
        for (RecyclingImageView avatar : avatars) {
            // Slots fill in order until the ids run out, so ids past the eighth are ignored and
            // slots beyond the list keep whatever they showed before.
            if (avatar != null && !shakeUserIds.isEmpty()) {
                // Removing from the front consumes the caller's list, which is why both callers
                // pass getQueueCopy().
                Integer userId = shakeUserIds.remove(0);
                avatar.setTag(R.id.tag_room_shake_avatar_user_id, userId);
                avatar.setVisibility(View.VISIBLE);
                AvatarOrnamentHelper.loadAvatar(userId, avatar, imageOptions);
            }
        }
    }

    /**
     * 动态效果隐藏
     */
    private void playExitAnimation() {
        treeView.clearAnimation();
        int delay = 450;
        // Delays run 400, 350, … 50 ms for avatars 0 to 7, so the last avatar moves first, and the
        // slowest one ends at 400 + 700 = 1100 ms.
        for (RecyclingImageView avatar : avatars) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(avatar,
                    PropertyValuesHolder.ofFloat("translationY", 0f, ViewHelper.dp2px(getContext(), 120)),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
            animator.setInterpolator(new DecelerateInterpolator(1));
            animator.setDuration(700);
            delay -= 50;
            animator.setStartDelay(delay);
            animator.start();
        }

        // The 1200 ms delay lets the slowest avatar finish at 1100 ms before the dialog closes.
        Dispatcher.delayRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1200);
    }

    @Override
    public void show() {
        super.show();
        // Registers after super.show() so that showIfNotShowing can find this instance.
        DialogUtil.dialogWillShow("ShakeChangeSeatDialog", this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops shake callbacks from reaching a dialog that has left the screen.
        ShakeHelper.unregisterOnShakeListener(shakeListener);
    }
}
