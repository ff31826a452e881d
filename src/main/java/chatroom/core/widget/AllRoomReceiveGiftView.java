/*
 * Shows one gift at a time as a card that slides in from the right, waits at the center and slides
 * out to the left, taking gifts from RoomTaskQueue. showNextGift peeks at the queue and calls
 * playGiftAnim, which binds the gift and starts the slide-in. The slide-in's start pops that entry
 * and its end posts GiftHideTask to run 5 seconds later; the slide-out's end clears isPlaying and
 * calls showNextGift again, so queued gifts play one after another. Callers can set the shared
 * isPlaying flag through setPlayingAnim, and stopAnims drops both animators so the next play
 * builds them again.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomTaskQueue;
import chatroom.core.model.GiftMessage;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.transitionseverywhere.utils.FloatProperty;

import common.image.AvatarOrnamentHelper;
import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import friend.FriendHomeUI;
import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

public class AllRoomReceiveGiftView extends RelativeLayout {

    private RelativeLayout contentLayout;
    private RelativeLayout giverLayout, receiverLayout;
    private RecyclingImageView giverAvatar,receiverAvatar;
    private TextView giverName,receiverName;
    private TextView giftName;
    private RecyclingImageView giftImage;

    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;

    private FloatProperty<RelativeLayout> translationXProperty;

    private int screenWidth;
    /**
     * The 310dp card width in pixels; together with the screen width it fixes the start, center
     * and end X of both slides.
     */
    private int cardWidth;

    /**
     * Created at the first slide-in end and reused; stopAnims removes any pending post of it and
     * sets it to null.
     */
    private GiftHideTask hideTask;

    private boolean isPlaying = false; //表明当前是否有礼物动画在展示

    public AllRoomReceiveGiftView(Context context) {
        this(context, null);
    }

    public AllRoomReceiveGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllRoomReceiveGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_room_receive_gift_danmaku, this);

        giverAvatar = ViewHelper.findView(this, R.id.gift_giver_avatar);
        receiverAvatar = ViewHelper.findView(this, R.id.gift_receiver_avatar);
        giverName = ViewHelper.findView(this, R.id.gift_giver_name);
        receiverName = ViewHelper.findView(this, R.id.gift_receiver_name);
        giftImage = ViewHelper.findView(this, R.id.gift_view);
        giverLayout = ViewHelper.findView(this, R.id.giver_layout);
        receiverLayout = ViewHelper.findView(this, R.id.receiver_layout);

        contentLayout = ViewHelper.findView(this, com.torvedor.pushlib.R.id.content_layout);
        giftName = ViewHelper.findView(this, R.id.gift_name);

        screenWidth = ViewHelper.getDefaultDisplayWidth(getContext());
        cardWidth = ViewHelper.dp2px(getContext(), 310);//card宽度为310dp
    }

    /**
     * A null message leaves the previous content in place. Pet ids get pet images and taps on them
     * do nothing, while other ids load avatars and open the profile page. The listeners are
     * replaced on each bind, so they always refer to the current gift.
     */
    public void bindGift(GiftMessage giftMessage) {
        if (giftMessage != null) {
            giftName.setText(GiftCache.getPropName(giftMessage.getGiftId()));
            giverName.setText(giftMessage.getGiverName());
            receiverName.setText(giftMessage.getReceiverName());

            if(PetInfoCache.isPetId(giftMessage.getGiverId())){
                PetResManager.showPetImage(giftMessage.getGiverId(), giverAvatar);
            }else {
                AvatarOrnamentHelper.loadAvatar(giftMessage.getGiverId(), giverAvatar, ChatRoomHelper.getAvatarOptions());
            }

            if(PetInfoCache.isPetId(giftMessage.getReceiverId())){
                PetResManager.showPetImage(giftMessage.getReceiverId(), receiverAvatar);
            }else {
                AvatarOrnamentHelper.loadAvatar(giftMessage.getReceiverId(), receiverAvatar, ChatRoomHelper.getAvatarOptions());
            }

            GiftImageLoader.loadProductIcon(giftMessage.getGiftId(), giftImage);

            giverLayout.setOnClickListener(view -> onGiverClick(giftMessage, view));
            receiverLayout.setOnClickListener(view -> onReceiverClick(giftMessage, view));
        }
    }

    private void onGiverClick(GiftMessage giftMessage, View v) {
        if(PetInfoCache.isPetId(giftMessage.getGiverId())){
            return;
        }

        FriendHomeUI.start(getContext(), giftMessage.getGiverId(), 0, 4, getContext().getClass().getSimpleName());
    }

    private void onReceiverClick(GiftMessage giftMessage, View v) {
        if(PetInfoCache.isPetId(giftMessage.getReceiverId())){
            return;
        }

        FriendHomeUI.start(getContext(), giftMessage.getReceiverId(), 0, 4, getContext().getClass().getSimpleName());
    }

    public void playGiftAnim(GiftMessage giftMessage) {
        bindGift(giftMessage);

        /** 动画分为两段：slideIn耗时2s，结束后延迟5s执行slideOut。 */

        if (translationXProperty==null) {
            translationXProperty = new FloatProperty<RelativeLayout>() {
                @Override
                public void setValue(RelativeLayout object, float value) {
                    object.setTranslationX(value);
                }
            };
        }

        if (slideInAnimator == null) {
            // Built once and reused. X moves from screenWidth+cardWidth to the center, computed
            // with int division; on a 1080px screen with a 930px card that is 2010 to 540-465=75.
            slideInAnimator = ObjectAnimator.ofFloat(contentLayout, translationXProperty, screenWidth+cardWidth,
                    screenWidth/2-cardWidth/2);

            slideInAnimator.addListener(new SimpleAnimatorListener(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isPlaying = true;
                    setVisibility(View.VISIBLE);

                    // Popping here matches the peek in showNextGift, so the shown gift leaves the
                    // queue once its slide begins.
                    RoomTaskQueue.pop();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(hideTask == null){
                        hideTask = new GiftHideTask();
                    }
                    Dispatcher.delayRunOnUiThread(hideTask, 5000L);//延迟5s后执行一段动画
                }
            });

            slideInAnimator.setDuration(2000L);//调整动画持续时间
            slideInAnimator.setRepeatCount(0);
            slideInAnimator.setInterpolator(new LinearInterpolator());
        }

        if (slideOutAnimator == null) {
            // Moves from the same center X to -cardWidth, fully past the left edge; for example,
            // 75 to -930.
            slideOutAnimator = ObjectAnimator.ofFloat(contentLayout, translationXProperty, screenWidth/2-cardWidth/2,
                    0-cardWidth);

            slideOutAnimator.setDuration(1500L);//调整动画持续时间
            slideOutAnimator.setRepeatCount(0);
            slideOutAnimator.setInterpolator(new LinearInterpolator());

            slideOutAnimator.addListener(new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isPlaying = false;
                    setVisibility(View.GONE);
                    // Plays the next queued gift; isPlaying is cleared first, or showNextGift
                    // would return at once.
                    showNextGift();
                    MessageProxy.sendEmptyMessage(40120312);
                }
            });
        }

        slideInAnimator.start();
    }

    public void stopAnims() {
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        if(translationXProperty != null){
            translationXProperty = null;
        }

        // Runs after both cancels: cancelling a running slide-in calls its end listener, which
        // posts a hide, and this removal also takes away that post.
        if(hideTask != null){
            // The queued hide task is removed from the dispatcher's handler it was posted to.
            Dispatcher.getMainHandler().removeCallbacks(hideTask);
            hideTask = null;
        }

    }

    /**
     * Does nothing while a card is showing or the queue is empty; the entry is only peeked at here
     * and is popped when the slide-in starts.
     */
    public void showNextGift() {
        if (isPlaying) { //正在展示中，不继续轮询
            return;
        }
        GiftMessage giftMessage = RoomTaskQueue.peek();
        if (giftMessage == null) { //无队列
            return;
        }
        playGiftAnim(giftMessage);
    }

    /**
     * Lets callers block or release showNextGift without running an animation.
     */
    public void setPlayingAnim(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnims();
    }

    private class GiftHideTask implements Runnable{
        @Override
        public void run() {
            // Starts the slide-out only if stopAnims has not dropped it in the meantime.
            if(slideOutAnimator != null){
                slideOutAnimator.start();
            }
        }
    }
}
