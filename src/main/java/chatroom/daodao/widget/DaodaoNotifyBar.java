/*
 * A chat-room notification bar that alternates between an online/likes line and a room-notice
 * line, and can shrink to a single icon. A tap on any of its three child views toggles between the
 * full bar and the icon through collapseBar and restoreBar, which slide the online line sideways
 * with a property animator. While the full bar is shown and the bar is not frozen, setNotifyText
 * scales the notice in over the online line and swapNotifyViews scales the online line back. Three
 * flags coordinate this: animating drops taps mid-transition, collapsed gates the text swaps, and
 * frozen suspends them.
 */
package chatroom.daodao.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;

import java.util.List;

/**
 * @ClassName: DaodaoNotifyBar
 * @Description: 通知栏控件
 */
public class DaodaoNotifyBar extends RelativeLayout implements View.OnClickListener {

    //通知栏原型
    private boolean collapsed;
    //是否动画中
    private boolean animating;
    //是否冻结中
    private boolean frozen;

    //--------------------------子View相关--------------------------//
    //在线人数控件
    private TextView likeOnlineText;
    //房间通知控件
    private TextView roomNotifyText;
    //收起icon
    private View hideIcon;

    public DaodaoNotifyBar(Context context) {
        super(context);
        initViews();
    }

    public DaodaoNotifyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化方法
     */
    private void initViews() {
        // State starts as the full bar, with no transition running and text swaps allowed.
        frozen = false;
        collapsed = true;
        animating = false;

        setVerticalScrollBarEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as parent attaches the layout's children to the bar and returns
        // the bar itself, so the lookups below search its children.
        View root = inflater.inflate(R.layout.item_daodao_notify_bar, this);

        likeOnlineText = (TextView) root.findViewById(R.id.item_daodao_notify_like_online);
        roomNotifyText = (TextView) root.findViewById(R.id.item_daodao_notify_room_notify);
        hideIcon = root.findViewById(R.id.item_daodao_notify_hide_icon);

        // All three children share one handler, so a tap on any of them toggles the whole bar.
        likeOnlineText.setOnClickListener(this);
        roomNotifyText.setOnClickListener(this);
        hideIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // collapsed is true while the full bar is shown, so a tap then shrinks it to the icon;
        // otherwise the tap brings the full bar back.
        if (collapsed) {
            collapseBar();
        } else {
            restoreBar();
        }
    }

    /**
     * 获取显示动画
     *
     * @param view 目标view
     * @return 显示动画
     */
    private ScaleAnimation createShowAnimation(final View view) {
        // Grows from nothing to full size around the view's right edge and vertical centre over
        // 300 ms; the view is made VISIBLE only when the animation starts, so it can stay GONE
        // until then.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }
        });

        return scale;
    }

    /**
     * 获取隐藏动画
     *
     * @param view 目标view
     * @return 隐藏动画
     */
    private AnimationSet createHideAnimation(final View view) {
        // Passing false lets each child keep its own interpolator; both run 200 ms together, so
        // the view swells to 130% about its right edge while fading out, and the end listener then
        // sets it GONE.
        AnimationSet animationSet = new AnimationSet(false);

        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(200);

        animationSet.addAnimation(scale);
        animationSet.addAnimation(alpha);
        animationSet.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }
        });

        return animationSet;
    }

    /**
     * 在线人数控件是否可见
     */
    private boolean isLikeOnlineVisible() {
        // A view with an animation still attached counts as shown, so a GONE view waiting on its
        // show animation already reads as visible.
        return likeOnlineText.getVisibility() == View.VISIBLE || likeOnlineText.getAnimation() != null;
    }

    /**
     * 房间通知控件是否可见
     */
    private boolean isRoomNotifyVisible() {
        return roomNotifyText.getVisibility() == VISIBLE || roomNotifyText.getAnimation() != null;
    }

    /**
     * 恢复原型
     */
    public void restoreBar() {
        // Ignored while any bar transition runs, so rapid taps cannot start overlapping animators.
        if (animating) {
            return;
        }
        animating = true;

        // Clearing first stops any show or hide still running on the two text lines; the
        // visibilities are set after the clear so they decide the final state.
        likeOnlineText.clearAnimation();
        roomNotifyText.clearAnimation();

        likeOnlineText.setVisibility(View.VISIBLE);
        roomNotifyText.setVisibility(View.GONE);
        hideIcon.setVisibility(View.GONE);

        // Slides the online line back from one full width to the right into place, overshooting
        // slightly over 650 ms; a width of 240 px goes 240 to 0. Before layout getWidth() is 0 and
        // nothing moves.
        ObjectAnimator anim = ObjectAnimator.ofFloat(likeOnlineText, "translationX", likeOnlineText.getWidth(), 0);
        anim.setDuration(650);
        anim.setInterpolator(new OvershootInterpolator());
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // collapsed turns true only once the slide ends, so text swaps stay blocked until
                // the full bar is back in place.
                collapsed = true;
                animating = false;
            }
        });

        anim.start();
    }

    /**
     * 收缩成icon
     */
    public void collapseBar() {
        if (animating) {
            return;
        }
        animating = true;
        // Set at once, so setNotifyText and swapNotifyViews stop as soon as the bar starts
        // shrinking.
        collapsed = false;

        likeOnlineText.clearAnimation();
        roomNotifyText.clearAnimation();

        likeOnlineText.setVisibility(View.VISIBLE);
        roomNotifyText.setVisibility(View.GONE);

        // Pushes the online line right by its own width over 500 ms and then hides it, while the
        // icon fades in from 0.1 alpha over the same 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(likeOnlineText, "translationX", 0, likeOnlineText.getWidth());
        anim.setDuration(500);
        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                likeOnlineText.setVisibility(View.INVISIBLE);
            }
        });

        anim.start();

        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(500);

        hideIcon.setVisibility(View.VISIBLE);
        hideIcon.startAnimation(alpha);
    }

    /**
     * 切换显示的内容
     */
    public void swapNotifyViews() {
        // Runs only in the full bar when not frozen, and only if the notice line is the one
        // currently shown.
        if (frozen || !collapsed) {
            return;
        }

        if (isRoomNotifyVisible()) {
            likeOnlineText.clearAnimation();
            roomNotifyText.clearAnimation();

            likeOnlineText.startAnimation(createShowAnimation(likeOnlineText));
            roomNotifyText.startAnimation(createHideAnimation(roomNotifyText));
        }
    }

    /**
     * 设置通知文字
     */
    public void setNotifyText(CharSequence notifyText) {
        if (frozen || !collapsed) {
            return;
        }
        // The text is updated even when the notice is already showing; the scale swap runs only
        // when the online line is the one in view.
        roomNotifyText.setText(notifyText);
        if (isLikeOnlineVisible()) {
            likeOnlineText.clearAnimation();
            roomNotifyText.clearAnimation();

            likeOnlineText.startAnimation(createHideAnimation(likeOnlineText));
            roomNotifyText.startAnimation(createShowAnimation(roomNotifyText));
        }
    }

    /**
     * 设置在线人数和心数
     */
    public void setOnlineStatus(int onlineCount, int hearts, int day) {
        // The second format argument is the online count minus the seat count, so 30 online with 8
        // seats gives 22; if the seat list is null the text stays unchanged.
        List<MemberInfo> decorMemList = ChatRoomManagers.getMusicRoomManager().getSeats();
        if (decorMemList != null) {
            String likeStateText = getResources().getString(R.string.chat_room_online_status_format,
                    String.valueOf(onlineCount), String.valueOf(onlineCount - decorMemList.size()),
                    String.valueOf(hearts), String.valueOf(day));
            likeOnlineText.setText(likeStateText);
        }
    }

    /**
     * 冻结
     */
    public void freeze() {
        // Freezing blocks only setNotifyText and swapNotifyViews; taps, collapse, restore and
        // online-status updates still work.
        frozen = true;
    }

    public void unfreeze() {
        frozen = false;
    }
}
