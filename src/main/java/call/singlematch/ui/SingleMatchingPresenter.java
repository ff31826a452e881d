/*
 * Drives the random-matching screen: showMatchingView inflates the layout, sets matchCountSnapshot
 * to 2 and posts bindAndStart, which binds views, starts the looping animations, the match request
 * and the cue sound. Server messages registered in collectMessages pass through onMessage, which
 * drops them before the view exists, after an exit, or once the snapshot leaves 2. Most server
 * outcomes end in endMatching or jumpToTalking, which share the hasExited guard, reset the match
 * UI, run cleanup and post a message. A lost network starts a one-second timer that ends matching
 * after about sixteen seconds offline.
 */
package call.singlematch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import anim.listener.ViewAnimatorListener;

import api.cpp.request.SingleMatchRequest;

import call.singlematch.manager.SingleMatchHelper;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.widget.SingleMatchBgLayout;
import call.singlematch.widget.SingleMatchButtonView;
import call.singlematch.widget.SingleMatchDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;
import common.prefs.UserSettings;
import common.util.LogTraceHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.UserViewHelper;
import common.widget.SoundWaveView;
import common.widget.dialog.YWAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import message.manager.HomeListener;

import moment.manager.MomentPlayRecordHelper;

import share.OnShareResultListener;

import shop.BuyCoinActUI;

/**
 * UI 表现层
 */
public class SingleMatchingPresenter extends SubPresenter<SingleMatchNewUI> implements View.OnClickListener, OnShareResultListener {
    private FrameLayout mFlMatchingContainerUnused;
    //匹配界面对应的 view
    private View mMatchingView;
    private TextView mTitle;
    private TextView mTvOnlineCount;
    private ImageView mIvCancelMatch;
    private ImageView mLeftBg;
    private RecyclingImageView mLeftAlphaImg;
    private View mSpeedupLayout;
    private SingleMatchButtonView mSpeedupBtn;
    private TextView mSpeedupTv;
    private ImageOptions mOptions;
    private SoundWaveView mRightSoundWave;
    private ImageView mIvStar1;
    private ImageView mIvStar2;
    private ImageView mIvStar3;
    private TextView mNetProblem;
    private View mExitBtn;
    //属性动画集合
    private ArrayList<WeakReference<ObjectAnimator>> mAnimators;
    //加速提示框
    private SingleMatchDialog mSpeedDialog;
    //星星动画集合
    private ArrayList<WeakReference<AnimatorSet>> mRotateAnimator;
    //已退出匹配界面的标记
    private boolean hasExited = false;
    //随机匹配页面网络状态
    private volatile boolean mNetState;
    //断网等待秒数
    private volatile int mTimerSeconds;
    //是否开始定时器
    private volatile boolean mTimerStart;
    //定时器
    private Timer mTimer;
    /**
     * Created in startTimer and set back to null by stopTimer, so each offline period gets a fresh
     * task counting from mTimerSeconds 0.
     */
    private TimerTask mTimerTask;
    //匹配提示音路径
    private String mPlayIndex;
    //加速次数
    private int mSpeedUpCount = 0;
    //加速消耗多少钻石
    private int mSpeedUpCoin = 0;
    //钻石不足标记
    private boolean mSpeedFlag = false;
    private final int startModel = 0;
    private final int currentModel = 2;
    /**
     * 是否已请求加速
     */
    private boolean isSpeedUpRequest = false;
    //按过 Home 键，返回时需要重新播放提示音
    private boolean mHomePressed = false;

    /**
     * Host frame that showMatchingView empties and refills with the inflated matching layout.
     */
    private FrameLayout flMatchUI;

    /**
     * An intent extra current_page_sate of 2 opens straight onto the matching view; any other
     * value, or none (default 0), leaves the frame as it is.
     */
    public SingleMatchingPresenter(SingleMatchNewUI container) {
        super(container);
        flMatchUI = (FrameLayout) findView(R.id.single_match_conent);
        if (container.getIntent()
                .getIntExtra("current_page_sate", 0) == 2) {
            showMatchingView();
        }
    }

    /**
     * Can run again to rebuild the screen: the frame is emptied before inflating, network state
     * and the offline count are reset, and volume keys are pointed at the music stream, the same
     * stream SingleMatchAudioPlayer plays the cue on. Setting the snapshot to 2 here is what lets
     * onMessage, onResume and jumpToTalking act.
     */
    public void showMatchingView() {
        //不存在背景动画，则需要重新设置
        SingleMatchBgLayout bgLayout = (SingleMatchBgLayout) findView(R.id.single_match_bg);
        if (bgLayout.isAnimationStopped()) {
            bgLayout.restartAnimation();
        }
        //标记网络状态
        mNetState = true;
        mTimerSeconds = 0;
        //标记当前处于匹配界面
        SingleMatchManager.matchCountSnapshot = 2;
        //显示头部
        findView(R.id.header_layout).setVisibility(View.VISIBLE);
        mExitBtn = findView(R.id.single_match_title_exit);
        mExitBtn.setVisibility(View.VISIBLE);
        mExitBtn.setOnClickListener(this);
        flMatchUI.removeAllViews();
        mMatchingView = LayoutInflater.from(getContainer()).inflate(R.layout.single_matching_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flMatchUI.addView(mMatchingView, params);
        // Binding, state reset and animations are posted to the handler, so they run after this
        // call returns with the new layout already in the frame.
        mMatchingView.requestLayout();
        //重置状态
        getHandler().post(this::bindAndStart);
        //设置音量键调整媒体音量
        getContainer().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * If a call is already up once the state is reset, the screen moves to the talking page at
     * once; jumpToTalking's own guards still apply.
     */
    private void bindAndStart() {
        //绑定 View
        bindViews();
        //初始化状态
        resetState();
        //如果已经通话
        if (SingleMatchManager.isInCall()) {
            jumpToTalking();
        }
    }

    /**
     * 首次绑定界面控件
     */
    public void bindViews() {
        // Views are looked up after the layout is attached; the speed-up row stays invisible until
        // onSpeedupCountQuery decides its visibility.
        mTitle = (TextView) findView(R.id.tv_single_match_text);
        mTvOnlineCount = (TextView) findView(R.id.single_match_count);
        mIvCancelMatch = (ImageView) findView(R.id.iv_single_matching_close);
        mLeftBg = (ImageView) findView(R.id.iv_single_chat_sex_bg);
        mLeftAlphaImg = (RecyclingImageView) findView(R.id.rv_single_chat_sex_albg);
        mRightSoundWave = (SoundWaveView) findView(R.id.rv_single_matching);
        mSpeedupLayout = findView(R.id.single_match_speedup_lay);
        mSpeedupBtn = (SingleMatchButtonView) findView(R.id.single_matching_speedup_action);
        mSpeedupTv = (TextView) findView(R.id.single_match_speedup_txt);

        mIvStar1 = (ImageView) findView(R.id.iv_single_match_star1);
        mIvStar2 = (ImageView) findView(R.id.iv_single_match_star2);
        mIvStar3 = (ImageView) findView(R.id.iv_single_match_star3);

        mNetProblem = (TextView) findView(R.id.tv_call_net_state);
        findView(R.id.btn_exit).setOnClickListener(this);
        //设置点击事件
        mSpeedupBtn.setClickListener(this);
        //设置加速按钮不可见，查询到加速次数后再更新
        mSpeedupLayout.setVisibility(View.INVISIBLE);

        mIvCancelMatch.setOnClickListener(this);
        // Registers this presenter so onActivityResult receives the container's results.
        getContainer().addActivityResultCallback(this);
        // 当加速按钮动画结束时，将标题文字改变
        mSpeedupBtn.setAnimListener(new ViewAnimatorListener<TextView>(mTitle) {
            // The title is held weakly; when the button animation started by startSpeedup ends,
            // the title switches to the accelerating text, and showDefaultTitle puts the normal
            // title back after a failure.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TextView txt = viewRef.get();
                if (txt != null) {
                    txt.setText(R.string.single_matching_accelerate);
                }
            }
        });
    }

    /**
     * 初始状态
     */
    public void resetState() {
        //匹配界面
        hasExited = false;
        // Both animator lists start this session empty; onViewClick, startAlphaAnimation and
        // animateStarScale add to them, and cleanup cancels what they still reference.
        if (mAnimators == null) {
            mAnimators = new ArrayList<>();
        } else {
            mAnimators.clear();
        }
        //星星动画
        if (mRotateAnimator == null) {
            mRotateAnimator = new ArrayList<>();
        } else {
            mRotateAnimator.clear();
        }
        // The speed-up latch is reopened only here, so each matching session allows one speed-up
        // request from this screen.
        isSpeedUpRequest = false;
        mSpeedupBtn.showWithFade();
        //设置性别图片
        updateSexImage();
        //开始匹配
        if (!SingleMatchManager.isInCall() && !SingleMatchManager.isMatching()) {
            // Matching and the cue start only when neither a call nor a match is running, so
            // returning to a running match sends no second request and does not replay the cue.
            SingleMatchManager.startMatch();
            prepareSession();
        }
        updateOnlineCount();
        //重置音频播放状态
        MomentPlayRecordHelper.resetPlayback();
        //背景图片抖动
        onViewClick(mLeftBg);
        //配置图片加载需要的参数
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        mOptions = builder.build();
        // 显示一张透明的开心宇航员
        final String imgUrl = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.single_match_left_cosmonaut_alpha_bg)).build().toString();
        // Builds a res URI whose path is the drawable id and loads it rounded into the overlay
        // that startAlphaAnimation then fades.
        ImageDisplay.display(getContainer(), mLeftAlphaImg, imgUrl, mOptions);
        //背景图片隐现闪动
        startAlphaAnimation(mLeftAlphaImg);
        //声音波动
        mRightSoundWave.start();
        //星星
        startStarAnimations();
    }

    /**
     * 抖动动画
     *
     * @param view 实现抖动动画的view
     */
    public void onViewClick(View view) {
        // 设置属性（alpha、rotation等）和移动目标值
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -20f, 20f, -20f);
        // 设置每次动画的时长
        animator.setDuration(1500);
        // 设置动画重复次数（这里-1代表无限）
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // 设置动画重复模式（这里RESTART表示从头开始）
        animator.setRepeatMode(ValueAnimator.RESTART);
        // 设置差值器
        animator.setInterpolator(new LinearInterpolator());
        // 启动动画
        animator.start();
        // Bobs the view from -20 to 20 and back to -20 pixels every 1500 ms at linear speed,
        // repeating forever; only a weak reference is kept, so cleanup cancels it if it is still
        // reachable.
        mAnimators.add(new WeakReference<>(animator));
    }

    /**
     * 隐现闪动投影图片的效果
     */
    public void startAlphaAnimation(View view) {
        // Fades between full and half opacity, 1 to 0.5 to 1 each second, forever, until cleanup
        // cancels it.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f, 1f);
        oa.setDuration(1000);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setRepeatMode(ValueAnimator.RESTART);
        oa.start();
        mAnimators.add(new WeakReference<>(oa));
    }

    /**
     * Losing the network starts the offline timer, which does nothing if already running and
     * otherwise sends a match-exit request, and shows the error text; regaining it stops the
     * timer, which hides that text and zeroes the count.
     */
    public void onNetworkStateChanged(boolean available) {
        mNetState = available;
        if (!mNetState) {
            startTimer();
            AppUtils.cancelOldToast();
            // 在页面底部显示网络异常
            if (mNetProblem != null) {
                mNetProblem.setVisibility(View.VISIBLE);
                mNetProblem.setText(R.string.common_network_error_2);
            }
        } else {
            stopTimer();
        }
    }

    /**
     * 三个星星漂浮
     */

    private void startStarAnimations() {
        //第一颗星直接浮现
        animateStarScale(mIvStar1);
        // Staggers the stars: the first starts now, the second after 1000 ms and the third after
        // 2000 ms; each then loops on its own through animateStarScale's listener.
        getHandler().postDelayed(this::animateStar2, 1000);
        getHandler().postDelayed(this::animateStar3, 2000);
    }


    /**
     * 使ImageView变化到随机的另一个资源
     */
    class StarBlinkListener<E extends AnimatorSet> extends ViewAnimatorListener<ImageView> {
        // 图片资源
        protected int[] starImageIds = {
                R.drawable.start_single_match_yellow, R.drawable.start_single_match_blue,
                R.drawable.start_single_match_white};

        /**
         * Held weakly; the restart in onAnimationEnd checks the set is still there before starting
         * it again.
         */
        protected final WeakReference<E> animatorSetRef;
        protected Random random = new Random();

        public StarBlinkListener(E animatorSet, ImageView iv) {
            super(iv);
            animatorSetRef = new WeakReference<>(animatorSet);
        }

    }

    /**
     * 第二颗动画
     */
    private void animateStar2() {
        animateStarScale(mIvStar2);
    }

    private void animateStar3() {
        animateStarScale(mIvStar3);
    }

    /**
     * 星星漂动动画
     *
     * @param view 星星
     */
    private void animateStarScale(ImageView view) {
        // Both axes scale 0 to 1 to 0 together over 1000 ms, so the star grows and shrinks once
        // per run.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        // This listener makes the loop: each end swaps in a random one of the three star drawables
        // and restarts the same set with a 2000 ms start delay, so a star appears about every 3000
        // ms (2000 delay plus 1000 run) until cleanup removes the listener.
        animatorSet.addListener(new StarBlinkListener<AnimatorSet>(animatorSet, view) {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ImageView imageView = viewRef.get();
                if (viewRef != null && imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ImageView imageView = viewRef.get();
                if (viewRef != null && imageView != null) {
                    imageView.setImageResource(starImageIds[random.nextInt(3)]);
                }
                AnimatorSet animatorSet = animatorSetRef.get();
                if (animatorSetRef != null && animatorSet != null) {
                    animatorSet.setStartDelay(2000);
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();
        // Tracked weakly so cleanup can strip the listener and cancel the set.
        mRotateAnimator.add(new WeakReference<AnimatorSet>(animatorSet));
    }

    @Override
    protected boolean onMessage(Message msg) {
        //当 view 还没初始化完成即 contentView 进行赋值
        if (mMatchingView == null) {
            // Returning true without calling super keeps the message from every handler in
            // collectMessages; this covers the time before the layout is inflated, after hasExited
            // is set, and any snapshot other than 2, for example after exitMatching sets it to 0.
            return true;
        }
        if (hasExited) {
            //已经执行了退出操作，不接受服务器返回的信息
            return true;
        }
        if (SingleMatchManager.matchCountSnapshot != 2) {
            //当前不在随机匹配那一个界面
            return true;
        }
        return super.onMessage(msg);
    }

    private void updateSexImage() {
        // A gender type of 0 on the cached card triggers a user info query for the master id and
        // the image is set from its callback; otherwise the cached value is used directly.
        if (UserCardManager.getMasterCard().getGenderType() == 0) {
            UserViewHelper.queryUserInfo(MasterManager.getMasterId(), new UserInfoCallback() {
                @Override
                public void onQueryUserInfo(UserCard userCard, UserHonor userHonorInfo) {
                    setSexImage(userCard.getGenderType());
                }
            });
        } else {
            setSexImage(UserCardManager.getMasterCard().getGenderType());
        }
    }

    /**
     * Type 2 selects the girl drawable; every other value, including 0 and 1, falls back to the
     * boy drawable.
     */
    public void setSexImage(int sex) {
        if (sex == 2) {
            mLeftBg.setImageResource(R.drawable.single_match_girl_left_cosmonaut);
        } else {
            mLeftBg.setImageResource(R.drawable.single_match_boy_left_cosmonaut);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only acts on the matching screen. The cue is replayed with a new random sound only when
     * matching still runs, no call is up, nothing is playing and Home was pressed since the
     * previous resume.
     */
    @Override
    protected void onResume() {
        if (SingleMatchManager.matchCountSnapshot != 2) {
            //如果不是匹配状态，直接返回
            return;
        }
        //播放提示音
        if (!SingleMatchManager.isInCall() && SingleMatchManager.isMatching()) {
            if (!SingleMatchAudioPlayer.getInstance().isPlaying()) {
                //提示音没有播放
                if (mHomePressed) {
                    //按过 Home 键后返回
                    mHomePressed = false;
                    prepareSession();
                }
            }
        }
        // A new HomeListener is registered on each resume and unregistered in onReady; a press
        // sets mHomePressed for the next onResume.
        homeListener = new HomeListener(getContainer());
        homeListener.registerListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                mHomePressed = true;
            }
        });
    }

    @Override
    protected void onReady() {
        // Stops the Home key tracking started in onResume, but only while the snapshot is 2.
        if (SingleMatchManager.matchCountSnapshot != 2) {
            //不是匹配状态直接返回
            return;
        }
        //停止监听 Home 键
        if (homeListener != null) {
            homeListener.unregister();
        }
    }

    private HomeListener homeListener;

    /**
     * 播放匹配提示音
     */
    private void prepareSession() {
        // A fresh random sound path is chosen each time and kept in mPlayIndex, which endMatching,
        // jumpToTalking and exitMatching pass to resetMatchUi.
        mPlayIndex = SingleMatchManager.getRandomSoundPath();
        SingleMatchAudioPlayer.getInstance().setPlaybackSource(true, mPlayIndex);
        SingleMatchAudioPlayer.getInstance().replaceAndPlay(mPlayIndex);
    }

    /**
     * Four buttons: speed-up, the title exit (confirmation dialog), the close icon (stops matching
     * unless already exited or in a call) and btn_exit, which sets STATE_CONNECTED and finishes
     * without stopMatch or endMatching.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.bt_single_match_acc) {//火箭加速
            //如果获取的钻石不足以加速
            mSpeedFlag = MasterManager.getMaster().getTotalCoinCount() < mSpeedUpCoin;
            // Example: 5 coins against a cost of 10 with 0 free speed-ups opens the recharge
            // dialog; the same balance with 1 free speed-up goes on. With enough coins this dialog
            // is never shown here.
            if (mSpeedFlag && mSpeedUpCount == 0) {
                showSpeedupDialog(2);
                return;
            }
            if (!isSpeedUpRequest) {
                // The one-time cost prompt appears only while the stored flag is unset and no free
                // speed-up is left; otherwise startSpeedup runs directly. Both dialog buttons set
                // the flag, so the prompt shows at most once.
                boolean isFirst = !UserSettings.getBooleanByKey("first_use_coin_speedup", false) && mSpeedUpCount == 0;
                if (isFirst) {
                    showSpeedupDialog(0);
                } else {
                    startSpeedup();
                }
            }
        } else if (id == R.id.single_match_title_exit) {
            showExitDialog();
        } else if (id == R.id.iv_single_matching_close) {
            if (hasExited) {
                return;
            }
            if (SingleMatchManager.isInCall()) {
                //已经进入通话,取消操作无效
                return;
            }
            LogTraceHelper.logTraceTemp(64);
            SingleMatchManager.stopMatch();
            endMatching();
        } else if (id == R.id.btn_exit) {
            SingleMatchManager.setMatchType(SingleMatchManager.STATE_CONNECTED);
            getContainer().finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Maps each message id to its handler; every one, the two static handlers included, is
        // filtered by onMessage first.
        return builder.add(40260002, this::onRandomEnterFailed)//匹配失败
                .add(40260003, this::onRandomEnterExit)//匹配退出
                .add(40260005, this::onCallBeginTalk)//接听通话
                .add(40260008, this::onInCallingTips)//通话中状态
                .add(40260009, this::onInChatRoomTips)//聊天室中状态
                .add(40260007, SingleMatchingPresenter::onRandomRepeat)//可以重复匹配
                .add(40260021, this::onOrderChange)//在线人数变化
                .add(40000026, this::onConnectionState)//连接状态发生变化
                .add(40260033, this::onRandomSpeedup)//广播加速信息
                .add(40260034, this::onSpeedupCountQuery)//收到查询到的可加速次数
                .add(40260035, this::onSpeedupFail)//加速失败
                .add(40020001, SingleMatchingPresenter::onLoginResult)//登录结果
                .add(40260051, this::onFinishRequest)//结束页面
                .getMessages();
    }

    private void onRandomEnterFailed(Message msg) {
        /**
         * 匹配失败
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_ENTER_FAILD");
        // This error code adds its own toast, but the generic failure toast and endMatching still
        // follow whenever no call is up.
        if (msg.arg1 == 1050006) {
            showToast(R.string.single_match_random_forbiden_tip);
        }
        if (!SingleMatchManager.isInCall()) {
            //当前没有进入通话，则一切操作有效
            showToast(R.string.single_match_random_enter_faild);
            endMatching();
        }
        //当前已经进入通话，则一切操作无效
    }

    private void onRandomEnterExit(Message msg) {
        /**
         * 匹配退出
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_ENTER_EXIT");
        endMatching();
    }

    private void onCallBeginTalk(Message msg) {
        /**
         * 接听通话（进入聊天界面）
         */
        AppLogger.e("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_CALL_BEGIN_TALK");
        // Jumps to the talking page only when the manager says matching cannot restart; otherwise
        // the message is ignored here.
        if (!SingleMatchManager.canRestartMatch()) {
            jumpToTalking();
        }
    }

    private void onInCallingTips(Message msg) {
        /**
         * 当前正在通话
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_IN_CALLING_TIPS");
        showToast(R.string.common_toast_calling_not_operate);
        endMatching();
    }

    private void onInChatRoomTips(Message msg) {
        /*
         * 当前正在聊天室
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_IN_CHATROOM_TIPS");
        // arg1 of 1 selects the in-room tip, anything else the general chat-room tip; matching
        // ends either way.
        if (msg.arg1 == 1) {// in room tips
            showToast(R.string.werewolf_in_room_tips);
        } else {
            showToast(R.string.common_toast_in_chat_room_not_operate);
        }
        endMatching();
    }

    private static void onRandomRepeat(Message msg) {
        /*
         * 可以重复匹配
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_REPEAT");
        // Static, so it only touches the manager: a new match request goes out without changing
        // this screen's state.
        SingleMatchManager.startMatch();//重新发送随机匹配请求
    }

    private void onOrderChange(Message msg) {
        /**
         * 匹配队列变化，更新在线人数
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_ORDER_CHANGE");
        updateOnlineCount();
    }

    private void onConnectionState(Message msg) {
        AppLogger.d("SingleMatchingPresenter", "-->UPDATE_CONNECTION_STATE");
        // Only network loss is handled; the timer stops again through onNetworkStateChanged(true)
        // or the timer task once mNetState is true.
        if (!NetworkHelper.isAvailable(getContainer().getContext())) {
            mNetState = false;
            startTimer();
        }
    }

    private void onRandomSpeedup(Message msg) {
        /*
         * 广播加速信息
         * Server -> client
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_SPEEDUP");
        // arg1 carries the remaining speed-up count, which decides whether the label shows the
        // count text or the coin cost.
        mSpeedUpCount = msg.arg1;
        updateSpeedupText();
    }

    private void onSpeedupCountQuery(Message msg) {
        /*
         * 收到查询到的可加速次数
         * Server -> client
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_QUERY_SPEEDUP_COUNT");
        // Visibility is settled before the values are stored; arg1 is the free speed-up count and
        // arg2 the coin cost used by onClick and the dialogs.
        updateSpeedupButton();

        mSpeedUpCount = msg.arg1;
        mSpeedUpCoin = msg.arg2;
        updateSpeedupText();
    }

    private void onSpeedupFail(Message msg) {
        /*
         * 加速失败
         * Server -> client
         */
        AppLogger.d("SingleMatchingPresenter", "-->SINGLE_MATCH_RANDOM_SPEEDUP_FAIL");
        // The flag records whether this error code came back: it opens the recharge dialog, any
        // other code shows a failure toast, and in both cases the default title and cost label
        // return.
        mSpeedFlag = msg.arg1 == 1020017;
        if (mSpeedFlag) {//钻石不足，提示充值
            showSpeedupDialog(2);
        } else {
            AppUtils.showToast(R.string.single_match_random_speedup_fail);
        }
        showDefaultTitle();
    }

    private static void onLoginResult(Message msg) {
        /*
         * 重新登录后，如仍在匹配界面则重新发起匹配
         */
        AppLogger.d("SingleMatchingPresenter", "-->LOGIN_RESULT");
        // After a login on the matching screen the matching flag is cleared before startMatch,
        // then matching is started again.
        if (SingleMatchManager.matchCountSnapshot == 2) {
            SingleMatchManager.setMatching(false);
            SingleMatchManager.startMatch();
        }
    }

    private void onFinishRequest(Message msg) {
        getContainer().finish();
    }


    /**
     * 取消匹配
     */
    public void cancelMatch() {
        // The exit request is sent only while a match is running; endMatching runs either way, so
        // screen cleanup does not depend on the request.
        if (SingleMatchManager.isMatching()) {
            SingleMatchRequest.randomExit();
        }
        endMatching();
    }

    public void startTimer() {
        if (mTimerStart) {
            return;
        }
        // One exit request per offline period, since mTimerStart makes later calls return at once
        // until stopTimer clears it.
        SingleMatchRequest.randomExit();//发送取消匹配请求
        mTimerStart = true;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // Runs on the Timer thread every 1000 ms from now, reading the volatile mNetState and
            // mTimerSeconds and posting UI work to the UI thread.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // When the network is back, the UI thread checks mNetState again before
                    // stopping the timer, because it can change between the two reads.
                    if (mNetState) {
                        Dispatcher.runOnUiThread(() -> {
                            if (mNetState) {
                                SingleMatchingPresenter.this.stopTimer();
                            }
                        });
                        return;
                    }
                    // Trace: ticks seeing 0 through 15 only increment; the tick near 16 s sees 16
                    // and posts endMatchingOnUi. Later ticks may post again before it runs, but
                    // endMatching's hasExited guard lets only the first end the screen.
                    if (!mNetState && mTimerSeconds > 15) {
                        Dispatcher.runOnUiThread(this::endMatchingOnUi);
                    }
                    mTimerSeconds++;
                }

                // Stops the timer first so no further ticks post more work.
                private void endMatchingOnUi() {
                    stopTimer();
                    SingleMatchManager.stopMatch();
                    endMatching();
                }
            };
        }
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Also hides the network error text, so it serves as the recovery path; timer and task are
     * nulled so the next startTimer builds both anew.
     */
    public void stopTimer() {
        if (mNetProblem != null) {
            mNetProblem.setVisibility(View.GONE);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimerSeconds = 0;
        mTimerStart = false;
    }

    /**
     * 结束匹配
     */
    public void endMatching() {
        if (hasExited) {
            return;
        }
        // Makes this run once per session and also blocks later jumpToTalking calls and close
        // clicks; only resetState clears it.
        hasExited = true;
        SingleMatchManager.resetMatchUi(mPlayIndex);
        cleanup();
        MessageProxy.sendMessage(40260036);
    }

    /**
     * 清除状态，Activity 不可见或者结束需要清除状态，防止内存泄漏
     */
    public void cleanup() {
        //停止定时器以及网络状态
        stopTimer();
        //停止波形图动画
        if (mRightSoundWave != null) {
            mRightSoundWave.stop();
            mRightSoundWave.clearAnimation();
        }
        //加速按钮动画
        if (mSpeedupBtn != null) {
            mSpeedupBtn.stopAll();
        }
        // Only animators still reachable through their weak references are cancelled; the list is
        // then emptied.
        if (mAnimators != null && mAnimators.size() > 0) {
            //移除属性动画
            for (WeakReference<ObjectAnimator> weakReference : mAnimators) {
                ObjectAnimator animator = weakReference.get();
                if (animator != null) {
                    animator.cancel();
                }
            }
            mAnimators.clear();
        }
        //移除加速对话框
        if (mSpeedDialog != null) {
            mSpeedDialog.dismiss();
        }
        //星星动画
        if (mRotateAnimator != null && mRotateAnimator.size() > 0) {
            for (WeakReference<AnimatorSet> weakReference : mRotateAnimator) {
                AnimatorSet set = weakReference.get();
                if (set != null) {
                    // Listeners go before cancel, because cancelling a set still calls
                    // onAnimationEnd, which would otherwise restart the star loop.
                    set.removeAllListeners();
                    set.cancel();
                }
            }
            mRotateAnimator.clear();
        }
    }

    /**
     * Runs the same cleanup as ending the match, without setting hasExited or sending any message.
     */
    @Override
    protected void release() {
        super.release();
        cleanup();
    }

    /**
     * 跳转到连接成功
     */
    public void jumpToTalking() {
        // Needs the matching screen and no earlier exit, so it runs at most once per session and
        // never after exitMatching; it then mirrors endMatching but sends 40260038.
        if (SingleMatchManager.matchCountSnapshot != 2) {
            //已经不是匹配界面
            return;
        }
        if (hasExited) {
            return;
        }
        hasExited = true;
        SingleMatchManager.resetMatchUi(mPlayIndex);
        cleanup();
        AppLogger.e("try jump to talking page");
        MessageProxy.sendMessage(40260038);
    }

    /**
     * 更新在线人数
     */
    private void updateOnlineCount() {
        // Example: 37 shows 37, 0 is shown as 1, and a negative value hides the label.
        int startCount = SingleMatchManager.getStartCount();
        if (startCount > 0) {
            mTvOnlineCount.setText(getContainer().getString(R.string.single_matching_online_num, startCount));
            mTvOnlineCount.setVisibility(View.VISIBLE);
        } else if (startCount == 0) {
            mTvOnlineCount.setText(getContainer().getString(R.string.single_matching_online_num, 1));
            mTvOnlineCount.setVisibility(View.VISIBLE);
        } else {
            mTvOnlineCount.setVisibility(View.INVISIBLE);
        }
    }

    private void showDefaultTitle() {
        mTitle.setText(R.string.single_matching);
        mSpeedupTv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the speed-up row only for gender type 1 when the match was not stopped manually; the
     * title and cost label are reset either way.
     */
    private void updateSpeedupButton() {
        boolean isMale = UserCardManager.getMasterCard().getGenderType() == 1;
        boolean isSelf = SingleMatchManager.manualStop;
        //男性用户可加速，并且没有主动结束
        if (isMale && !isSelf) {
            mSpeedupLayout.setVisibility(View.VISIBLE);
        } else {
            mSpeedupLayout.setVisibility(View.INVISIBLE);
        }
        showDefaultTitle();
    }

    /**
     * With any free speed-ups left the fixed count text is shown; at zero the label shows the coin
     * cost from mSpeedUpCoin.
     */
    private void updateSpeedupText() {
        if (mSpeedUpCount > 0) {
            mSpeedupTv.setText(getContainer().getString(R.string.single_match_speedup_num));
        } else {
            mSpeedupTv.setText(getContainer().getString(R.string.single_match_speedup_coin, mSpeedUpCoin));
        }
    }


    /**
     * 显示中途退出对话框
     */
    public void showExitDialog() {
        // Touching outside does not close the dialog; only the positive button calls exitMatching,
        // the negative one just closes it.
        YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
        builder.setOutsideCancelable(false);
        builder.setMessage(R.string.single_match_exit_tips);
        builder.setPositiveButton(R.string.common_ok, (View v, boolean ischeck) -> {
            exitMatching(v, ischeck);
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.build(false).showSafely(getContainer(), "ExitSingleMatchPrompt");
    }

    /**
     * 退出随机匹配
     * 停止匹配，设置匹配状态为结束状态，结束整个 Activity
     */
    private void exitMatching(View v, boolean ischeck) {
        SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
        // Moving the snapshot off 2 makes onMessage, onResume, onReady and jumpToTalking ignore
        // anything arriving while the activity finishes.
        SingleMatchManager.matchCountSnapshot = 0;
        SingleMatchManager.stopMatch();
        if (SingleMatchManager.isInCall()) {
            // A call already in progress is hung up before the match UI is reset and the activity
            // finishes.
            SingleMatchManager.hangUp();
        }
        SingleMatchManager.resetMatchUi(mPlayIndex);
        getContainer().finish();
    }


    /**
     * 显示加速对话框的不同内容
     * 2：钻石不足，提示充值；0：首次使用钻石加速的提示
     */
    public void showSpeedupDialog(int mType) {
        // Type 2 opens the recharge dialog whose confirm starts the coin purchase screen; type 0
        // opens the one-time prompt with the cost in HTML text; any other value shows nothing.
        // mSpeedDialog keeps the last dialog so cleanup can dismiss it.
        if (mType == 2) {
            mSpeedDialog = new SingleMatchDialog.SingleMatchDialogBuilder(getContainer(), 1)
                    .setListener(new SingleMatchDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            mSpeedDialog.dismiss();
                            BuyCoinActUI.start((Context) getContainer());
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).create();
            mSpeedDialog.show();
        } else if (mType == 0) {
            String text = getContainer().getString(R.string.single_match_speedup_dialog_tip, mSpeedUpCoin);
            mSpeedDialog = new SingleMatchDialog.SingleMatchDialogBuilder(getContainer(), 2)
                    .setSpannedContent(Html.fromHtml(text))
                    .setListener(new SingleMatchDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            mSpeedDialog.dismiss();
                            //加速功能钻石消耗提示只显示一次
                            UserSettings.setBooleanByKey("first_use_coin_speedup", true);
                            startSpeedup();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling also sets the flag, so declining still counts as having
                            // seen the prompt.
                            UserSettings.setBooleanByKey("first_use_coin_speedup", true);
                        }
                    }).create();
            mSpeedDialog.show();
        }
    }


    /**
     * Marks the request as sent, hides the cost label, plays the button animation and spends one
     * free speed-up locally if any remain; at zero the count stays 0 and the coin cost applies.
     */
    private void startSpeedup() {
        isSpeedUpRequest = true;
        mSpeedupTv.setVisibility(View.INVISIBLE);
        //开始动画
        mSpeedupBtn.playAll();

        //更新加速按钮状态
        if (mSpeedUpCount > 0) {
            mSpeedUpCount--;
            updateSpeedupText();
        }
        // The request goes out 500 ms later through a static method, so the delayed callback holds
        // no reference to this presenter.
        getHandler().postDelayed(SingleMatchingPresenter::onSpeedupWarmupDone, 500);
    }

    private static void onSpeedupWarmupDone() {
        SingleMatchManager.requestSpeedUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 20088 uploads the file at the single-match background
        // path; other results are ignored.
        if (requestCode == 20088 && resultCode == Activity.RESULT_OK) {
            String path = StoragePaths.getSingleMatchBgPath();
            AppLogger.i("SingleMatchTalkUI photo crop :", path);
            SingleMatchHelper.uploadFile(path);
        }
    }
}
