/*
 * Builds a room like button with two modes chosen by RoomUIManager.getRoomStats().isOpen(). Open
 * mode shows a gift icon, the giver's avatar, a remaining-count label and floating tips; closed
 * mode shows a thumb that rocks while selected. A countdown drives it: setLikeInterval sets the
 * arc's maximum, and setProgress fills the arc and selects the view once the count reaches zero.
 * setSelected records that state in praising, which updateLikeState reads to decide whether the
 * gift icon shows. Animators are built lazily, reused, and cancelled on detach, with their
 * listeners held weakly.
 */
package chatroom.daodao.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.PraiseGiftCntModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.widget.circleprogress.ArcProgress;

import common.image.AvatarOrnamentHelper;
import common.widget.PraiseView;

import gift.image.GiftImageLoader;

import java.lang.ref.WeakReference;

public class DaodaoLikeView extends RelativeLayout {
    private ArcProgress progressView;
    private RecyclingImageView goodView;
    private RelativeLayout goodViewLayout;
    private RelativeLayout likeTextLayout;
    private RecyclingImageView flowerView;
    private RecyclingImageView flowerAvatar;
    private ImageView flowerCover;
    private View likeBg;
    private TextView oncePraiseText;
    private TextView likeTextView;
    private TextView tipsTextView;
    private RecyclingImageView oncePraiseImage;
    private PraiseView praiseView;

    /**
     * Maximum of the arc progress; setProgress subtracts the remaining count from it.
     */
    private int likeInterval;
    private final int defaultInterval = 1000;
    private ObjectAnimator floatAnimator;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator alphaAnimator;
    private PropertyValuesHolder alphaHolder;
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    private ImageView alphaView;
    /**
     * True while the view is selected, set only by setSelected; updateLikeState shows flowerView
     * in open mode only when this is true.
     */
    private boolean praising;
    /**
     * Strong references that keep the weakly wrapped animator listeners alive until
     * onDetachedFromWindow clears them.
     */
    private SimpleAnimatorListener floatListener;
    private SimpleAnimatorListener alphaListener;

    public DaodaoLikeView(Context context) {
        this(context, null);
    }

    public DaodaoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_daodao_like, this);
        progressView = (ArcProgress) view.findViewById(R.id.daodao_like_progress);
        goodView = (RecyclingImageView) view.findViewById(R.id.daodao_like_good_view);
        goodViewLayout = (RelativeLayout) view.findViewById(R.id.daodao_like_good_view_layout);
        alphaView = (ImageView) view.findViewById(R.id.alpha_view);
        likeTextView = (TextView) view.findViewById(R.id.daodao_like_textview);
        flowerAvatar = (RecyclingImageView) view.findViewById(R.id.daodao_thumb_up_flower_avatar);
        tipsTextView = (TextView) view.findViewById(R.id.daodao_like_tips_textview);
        flowerCover = (ImageView) view.findViewById(R.id.daodao_thumb_up_flower_cover);
        likeBg = view.findViewById(R.id.daodao_like_bg);
        oncePraiseText = (TextView) view.findViewById(R.id.daodao_like_once_praise);
        oncePraiseImage = (RecyclingImageView) view.findViewById(R.id.daodao_like_once_praise_image);
        likeTextLayout = (RelativeLayout) view.findViewById(R.id.like_text_layout);
        // Looked up on this view rather than the inflated one; both work because the layout was
        // inflated into this view.
        praiseView = (PraiseView) findViewById(R.id.like_view_fly_anim);

        flowerAvatar.setVisibility(GONE);
        flowerCover.setVisibility(GONE);
        likeTextLayout.setVisibility(GONE);

        // flowerView must be found before updateLikeState runs, since both of its branches change
        // flowerView's visibility.
        flowerView = (RecyclingImageView) view.findViewById(R.id.daodao_like_flower_view);
        updateLikeState();
        addPraiseImages();

        // Turning off clipping lets child views such as alphaView, which the fade scales up to
        // 1.5x, draw past their bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void addPraiseImages() {
        praiseView.addResId(R.drawable.icon_room_like_blue);
        praiseView.addResId(R.drawable.icon_room_like_pink);
        praiseView.addResId(R.drawable.icon_room_like_red);
        praiseView.addResId(R.drawable.icon_room_like_yellow);
    }

    /**
     * Starts one random praise image per count, e.g. 3 starts three; zero or a negative count does
     * nothing.
     */
    public void flyPraise(int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                praiseView.showRandomPraise();
            }
        }
    }

    /**
     * Shows a single avatar praise of the given type, whatever positive count is passed.
     */
    public void flyPraiseType(int count, int praiseType) {
        if (count > 0) {
            praiseView.showPraiseAvatar(praiseType);
        }
    }

    /**
     * Open mode fills the labels and images from the room stats and shows the avatar side; closed
     * mode hides all of it, shows the thumb layout and stops the tips animation, which also clears
     * the show-tips flag.
     */
    public void updateLikeState() {
        if (RoomUIManager.getRoomStats().isOpen()) {
            int surplusNum = RoomUIManager.getRoomStats().getGiftCount();
            String praiseCountStr = "";
            // The label is a fixed prefix followed by the per-praise gift count, e.g. a count of 5
            // gives the prefix then "5".
            praiseCountStr = "1\u8d5e" + String.valueOf(RoomUIManager.getRoomStats().getOnceGiftCount());
            String surplusStr = "";
            // Counts of 1000 and above are shown as "999+", e.g. 1500 gives "999+" while 42 gives
            // "42".
            if (surplusNum >= 1000) {
                surplusStr = String.format(getContext().getResources().getString(R.string.chat_room_thumb_up_flower_surplus_tips), String.valueOf(999) + "+");
            } else {
                surplusStr = String.format(getContext().getResources().getString(R.string.chat_room_thumb_up_flower_surplus_tips), String.valueOf(surplusNum));
            }
            oncePraiseText.setText(praiseCountStr);
            likeTextView.setText(surplusStr);
            likeBg.setVisibility(View.GONE);
            GiftImageLoader.loadProductIcon(RoomUIManager.getRoomStats().getGiftId(), oncePraiseImage);
            AvatarOrnamentHelper.loadAvatar(RoomUIManager.getRoomStats().getPraiseGiveGiftUserId(), flowerAvatar, ChatRoomHelper.getAvatarOptions());
            if (RoomUIManager.getRoomStats() != null
                    && RoomUIManager.getRoomStats().isOpen()
                    && praising) {
                flowerView.setVisibility(View.VISIBLE);
                GiftImageLoader.loadProductIcon(RoomUIManager.getRoomStats().getGiftId(), flowerView);
            }  else {
                flowerView.setVisibility(View.GONE);
            }
            flowerAvatar.setVisibility(View.VISIBLE);
            flowerCover.setVisibility(View.VISIBLE);
            goodViewLayout.setVisibility(View.INVISIBLE);
            likeTextLayout.setVisibility(VISIBLE);
            // Tips appear only while RoomUIManager's show-tips flag is set; stopFloatAnim clears
            // that flag.
            showTips(RoomUIManager.isShowPraiseTips());
        } else {
            likeTextLayout.setVisibility(GONE);
            flowerAvatar.setVisibility(GONE);
            likeBg.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.GONE);
            goodViewLayout.setVisibility(View.VISIBLE);
            tipsTextView.setVisibility(GONE);
            flowerCover.setVisibility(GONE);
            stopFloatAnim();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Besides passing the selected state to the thumb, its layout and the avatar, this updates
        // praising and the animations; flowerView is hidden first so that only the selected
        // open-mode branch shows it again.
        super.setSelected(selected);
        goodView.setSelected(selected);
        goodViewLayout.setSelected(selected);
        flowerAvatar.setSelected(selected);
        flowerView.setVisibility(View.GONE);
        // Deselecting stops the thumb's rocking and resets its angle; selecting empties the arc,
        // then shows the gift icon in open mode or starts the rocking in closed mode.
        if (!selected) {
            progressView.setVisibility(VISIBLE);
            flowerCover.setActivated(false);
            cancelRotateAnim();
            praising = false;
        } else {
            progressView.setVisibility(VISIBLE);
            progressView.setProgress(0);
            flowerCover.setActivated(true);
            praising = true;
            if (RoomUIManager.getRoomStats() != null
                    && RoomUIManager.getRoomStats().isOpen()) {
                flowerView.setVisibility(View.VISIBLE);
                GiftImageLoader.loadProductIcon(RoomUIManager.getRoomStats().getGiftId(), flowerView);
            } else {
                startRotateAnim();
            }

        }
    }

    /**
     * The listener goes to four children rather than to this layout, since super is not called, so
     * taps on other parts of the view do not reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        goodViewLayout.setOnClickListener(l);
        flowerView.setOnClickListener(l);
        flowerAvatar.setOnClickListener(l);
        likeTextLayout.setOnClickListener(l);
    }

    /**
     * Names longer than six characters are cut, e.g. "abcdefgh" becomes "abcdef...", and the first
     * name.length() characters of the formatted text are colored; the result is applied on the UI
     * thread.
     */
    private void showTips(boolean isShow) {
        if (isShow) {
            PraiseGiftCntModel praiseGiftCntModel = RoomUIManager.getRoomStats();
            if (praiseGiftCntModel != null) {
                String name = praiseGiftCntModel.getMessage();
                if (name.length() > 6) {
                    name = name.substring(0, 6) + "...";
                }
                String text = String.format(getContext().getString(R.string.chat_room_thumb_up_flower_user_tips), name);
                final SpannableString ss = new SpannableString(text);
                ss.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Dispatcher.runOnUiThread(() -> showTipsText(ss));
            }
        }
    }

    /**
     * Each call schedules another HideTipsTask, which hides the tips and stops the float 8000 ms
     * later.
     */
    private void showTipsText(SpannableString ss) {
        likeTextLayout.setVisibility(VISIBLE);
        tipsTextView.setText(ss);
        tipsTextView.setVisibility(VISIBLE);
        startFloatAnim();
        Dispatcher.delayRunOnUiThread(new HideTipsTask(this), 8000);
    }

    public void replayFade() {
        startFadeAnim();

    }

    public void setLikeInterval(int likeInterval) {
        this.likeInterval = likeInterval;
        progressView.setMax(likeInterval);
    }

    /**
     * Progress is likeInterval - num + 1, e.g. with an interval of 10 a count of 10 gives 1 and a
     * count of 1 gives 10; at 0 or below, setSelected(true) then resets the arc to 0.
     */
    public void setProgress(int num) {
        progressView.setProgress(likeInterval - num + 1);
        if (num <= 0) {
            setSelected(true);
        } else {
            setSelected(false);
        }
    }

    /**
     * The animator's start and end values are fixed from likeTextLayout's Y when it is first
     * built, while the listener re-reads that Y at each start and end to place the text 5 above
     * it.
     */
    private void startFloatAnim() {
        if (floatAnimator == null) {
            floatAnimator = ObjectAnimator.ofFloat(tipsTextView
                    , new TranslateYProperty()
                    , likeTextLayout.getY() - 5
                    , likeTextLayout.getY() - 15);
            floatListener = new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    tipsTextView.setY(likeTextLayout.getY() - 5);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipsTextView.setY(likeTextLayout.getY() - 5);
                }
            };


            floatAnimator.addListener(new WeakListener(floatListener));
            floatAnimator.setInterpolator(new LinearInterpolator());
            floatAnimator.setDuration(1000);
            // Runs back and forth forever, one second each way, until stopFloatAnim or detach
            // cancels it.
            floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
            floatAnimator.setRepeatMode(ValueAnimator.REVERSE);
            floatAnimator.start();
        } else {
            floatAnimator.start();
        }

    }

    private void cancelRotateAnim() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            goodView.setRotation(0);
        }
    }

    /**
     * A single 500 ms pass fades alphaView out while scaling it from 1x to 1.5x; the listener
     * shows it at start and hides it at end, and later calls replay the same animator.
     */
    public void startFadeAnim() {
        if (alphaAnimator == null) {
            alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
            scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f);
            scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f);
            alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(alphaView, alphaHolder, scaleXHolder, scaleYHolder);
            alphaListener = new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    alphaView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    endFadeAnim();
                }
            };

            alphaAnimator.addListener(new WeakListener(alphaListener));
            alphaAnimator.setDuration(500);
            alphaAnimator.setRepeatCount(0);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);

        }
        alphaAnimator.start();
    }

    private void endFadeAnim() {
        if (alphaAnimator != null) {
            alphaView.setVisibility(INVISIBLE);
            alphaAnimator.cancel();
        }
    }

    /**
     * Cancels and drops the float and rotate animators so the next start builds fresh ones, and
     * clears the listener fields so their weak wrappers stop forwarding once those listeners are
     * collected.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (floatAnimator != null) {
            floatAnimator.cancel();
            floatAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        floatListener = null;
        alphaListener = null;
    }

    /**
     * Clearing the show-tips flag keeps updateLikeState from showing the tips again; the text is
     * then placed 5 above flowerAvatar's Y.
     */
    public void stopFloatAnim() {
        RoomUIManager.setShowPraiseTips(false);
        if (floatAnimator != null) {
            floatAnimator.cancel();
            tipsTextView.setY(flowerAvatar.getY() - 5);
        }
    }

    /**
     * Rocks goodView between -30 and 30 degrees, 1.5 s each way, until cancelled.
     */
    private void startRotateAnim() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(goodView, new RotationProperty(), -30, 30);
            rotateAnimator.setDuration(1500);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        rotateAnimator.start();
    }

    /**
     * Applies animated values as the view's rotation.
     */
    private static class RotationProperty extends com.transitionseverywhere.utils.FloatProperty<RecyclingImageView> {

        @Override
        public void setValue(RecyclingImageView view, float value) {
            view.setRotation(value);
        }
    }

    /**
     * Applies animated values as translationY, while the float listener sets Y directly.
     */
    private static class TranslateYProperty extends com.transitionseverywhere.utils.FloatProperty<TextView> {

        @Override
        public void setValue(TextView object, float value) {
            object.setTranslationY(value);
        }
    }

    // Forwards animator callbacks to a weakly held listener so the animator does not keep it alive.
    private static class WeakListener extends SimpleAnimatorListener {
        /**
         * Only start and end callbacks are forwarded to the wrapped listener.
         */
        private WeakReference<SimpleAnimatorListener> listenerRef;

        public WeakListener(SimpleAnimatorListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            SimpleAnimatorListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            SimpleAnimatorListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }
    }

    // Hides the tips text and stops its float animation if the view is still alive.
    static class HideTipsTask implements Runnable {
        /**
         * Static with a weak reference, so a pending delayed task does not keep a detached view
         * alive.
         */
        private WeakReference<DaodaoLikeView> viewRef;

        public HideTipsTask(DaodaoLikeView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            DaodaoLikeView view = viewRef.get();
            if (view != null) {
                view.tipsTextView.setVisibility(GONE);
                view.stopFloatAnim();
            }
        }
    }
}
