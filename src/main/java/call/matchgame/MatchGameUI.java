/*
 * Activity for the match-game room screen. It reacts to the numeric codes it registers in
 * onCreate: handleMessage sends each code to a seat, tip, gift, danmaku or exit routine, and click
 * handlers pass user actions to MatchGameManager. Seats form a grid that getSeatView reads through
 * each member's UI x/y, so most handlers look a member up in MatchGameManager and then act on its
 * RoleView. Gift notices play one at a time: the giftPlaying flag gates playNextGiftNotice, and
 * the gift layer's finish callback removes the finished message from the queue and starts the
 * next. onInitData reads many view fields that onInitView assigns, so it has to run after
 * onInitView.
 */
package call.matchgame;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.MaskedBallRequest;

import call.model.MessageItem;
import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.adapter.MatchGameDanmakuDirector;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameSeatState;
import call.matchgame.widget.ChangeRoomCountdownView;
import call.matchgame.widget.MatchGameMemberDialog;
import call.matchgame.widget.MatchGameSeatView;
import call.matchgame.widget.NotifySizeChangeRelativeLayout;
import call.matchgame.widget.RoleView;
import call.widget.TipDialog;

import chatroom.core.widget.RoomGiftAnimLayer;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.transitionseverywhere.TransitionManager;

import common.access.ChannelInfo;
import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.operation.OperationActivityManager;
import common.operation.model.OperationActivityInfo;
import common.prefs.UserSettings;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.widget.UnspecifiedRelativeLayout;
import common.widget.danmaku.DanmakuView;
import common.widget.dialog.YWAlertDialog;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

import message.data.GiftNotifyData;

/**
 * 匹配游戏界面
 */
public class MatchGameUI extends BaseActivity implements View.OnClickListener,
        RoomGiftAnimLayer.RoomGiftAnimationListener {
    /**
     * 启动匹配游戏界面
     *
     * @param context 之前的界面
     */
    public static void startMatchGame(Context context) {
        // NEW_TASK allows a non-activity context such as a service or the application to launch
        // this screen. CLEAR_TOP means an instance already in the task is brought forward and the
        // activities above it are removed, instead of a second copy being stacked.
        Intent intent = new Intent(context, MatchGameUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Alias for startMatchGame with the same flags.
     */
    public static void start(Context context) {
        startMatchGame(context);
    }

    /**
     * 礼物动画层
     */
    private RoomGiftAnimLayer giftAnimLayer;
    /**
     * 礼物Image View
     */
    private RecyclingImageView giftImageView;
    /**
     * 奖励显示Text View
     */
    private TextView giftAwardText;
    /**
     * 弹幕显示View
     */
    private DanmakuView danmakuView;
    /**
     * Tips Text View
     */
    private TextView tipsView;
    /**
     * 匹配界面View
     */
    private View matchRootView;

    /**
     * 匹配界面文本View
     */
    private TextView matchTipText;
    /**
     * 匹配界面匹配用户头像
     */
    private ImageView matchAvatar;

    /**
     * 匹配界面同意图标View
     */
    private ImageView matchYesButton;
    /**
     * 匹配界面拒绝图标View
     */
    private ImageView matchNoButton;
    /**
     * 运营活动图片
     */
    private ImageView activityImage;


    /**
     * 音效播放相关变量
     */
    private SoundPool soundPool;
    /**
     * Sample id returned by soundPool.load in onPreInitView; playMatchSuccess uses it to stop and
     * replay the success sound.
     */
    private int successSoundId;
    /**
     * 座位容器View
     */
    private UnspecifiedRelativeLayout seatContainer;
    /**
     * 座位View列表
     */
    private MatchGameSeatView[] seatViews;
    /**
     * 弹幕控制器
     */
    private MatchGameDanmakuDirector danmakuDirector;

    /**
     * 变声器PopupWindow
     */
    private PopupWindow voicePopup;
    /**
     * 静音提示View
     */
    private TextView muteTipsView;

    /**
     * 弹幕框文本控制器
     */
    private TextWatcherBinder textLimitHelper;
    /**
     * 静音提示动画
     */
    ObjectAnimator muteTipsAnimator;
    /**
     * 场景图片配置
     */
    private ImageOptions.Builder sceneOptions;
    /**
     * 头像图片配置
     */
    private ImageOptions.Builder avatarOptions;
    /**
     * 座位号对应的ID
     */
    private int[] seatIds = {R.id.match_game_user_1, R.id.match_game_user_2, R.id.match_game_user_3,
            R.id.match_game_user_4, R.id.match_game_user_5, R.id.match_game_user_6};
    /**
     * 注册消息
     */
    private int[] messageCodes = new int[]{
            40250008, 40250009, 40250028, 40250012, 40250032, 40250014, 40250007, 40250026, 40250002,
            40250021, 40250025, 40250023, 40250010, 40250006, 40250003, 40250033, 40250013, 40250034, 48, 40250027,
            40280001, 40280002, 40280003, 40280004, 40250039, 40250040, 40250044, 40250045, 40250046
    };


    /**
     * Handles each code listed in messageCodes. Each case reads arg1, arg2 and obj in whatever
     * shape that code delivers them, so a cast fails if the sender's payload does not match. Every
     * path returns false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 48:
                // The cast unboxes msg.obj to a boolean, so code 48 must carry a non-null Boolean
                // or this line throws.
                syncHandsFree((boolean) msg.obj);
                break;
            case 40250002: {
                // 重置房间，再次开始匹配
                dismissWaitingDialog();
                // With arg1 0 the room is reused: every seat is cleared and onInitData runs again
                // to reload the background and members and to re-post its delayed messages. Any
                // other arg1 shows a toast and closes the screen.
                if (msg.arg1 == 0) {
                    // 清理座位状态
                    for (MatchGameSeatView seatView : seatViews) {
                        seatView.reset();
                    }
                    onInitData();
                    break;
                }
                showToast(R.string.random_match_more_failed_tip_2);
                super.finish();
                break;
            }
            case 40250003:
                // Auto-match is set by the change_room click before it exits the match. When this
                // code arrives afterwards, a waiting dialog opens and startCall rejoins with the
                // current scene id, so the screen stays open. Without auto-match the screen closes
                // unless arg2 is 2.
                if (MatchGameManager.isAutoMatch()) {
                    showWaitingDialog(R.string.chat_room_joining);
                    MatchGameManager.startCall(MatchGameManager.getSceneId());
                } else {
                    if (msg.arg2 != 2) {
                        super.finish();
                    }
                }
                break;
            case 40250006:
                refreshAllSeats();
                break;
            case 40250007: {
                // 匹配成功
                List<MatchGameMember> matchList = (List<MatchGameMember>) msg.obj;
                MatchGameMember memberA;
                MatchGameMember memberB;
                // The member pair comes from the message when it holds at least two entries.
                // Otherwise it falls back to the first two entries of
                // MatchGameManager.getMatchList, which then has to contain two items for get(1) to
                // succeed.
                if (matchList != null && matchList.size() > 1) {
                    memberA = MatchGameManager.findUserById(matchList.get(0).getUserId());
                    memberB = MatchGameManager.findUserById(matchList.get(1).getUserId());
                } else {
                    memberA = MatchGameManager.findUserById(MatchGameManager.getMatchList().get(0).getUserId());
                    memberB = MatchGameManager.findUserById(MatchGameManager.getMatchList().get(1).getUserId());
                }
                // Each matched member's card is hidden before the success overlay plays. A null
                // member skips its seat, and playMatchSuccess then returns without animating.
                if (memberA != null) {
                    RoleView seatA = getSeatView(memberA.getUiX(), memberA.getUiY());
                    if (seatA != null) {
                        seatA.hideCard();
                    }
                }
                if (memberB != null) {
                    RoleView seatB = getSeatView(memberB.getUiX(), memberB.getUiY());
                    if (seatB != null) {
                        seatB.hideCard();
                    }
                }
                playMatchSuccess(memberA, memberB, onMatchSuccessEnd);
                break;
            }
            case 40250008: {
                // 成员进入房间
                MatchGameMember enterMember = (MatchGameMember) msg.obj;
                showMemberEnter(enterMember);
                break;
            }
            case 40250009: {
                MatchGameMember member1 = (MatchGameMember) msg.obj;
                // The seat is cleared before the check. The leave tip is skipped while match state
                // is 4, the state onMatchSuccessEnd sets just before it exits the match.
                clearMemberSeat(member1);

                if (member1 != null && MatchGameManager.getMatchState() != 4) {
                    int roundId = MatchGameManager.getRoundStatus();
                    String roleName = MatchGameDataCache.getLocalizedTextById(roundId, member1.getRoleId());
                    String matchName = MatchGameDataCache.getLocalizedText(roundId);
                    showTip(String.format(getString(R.string.match_game_leave_tip), roleName, matchName), false);
                }
                break;
            }
            case 40250010: {
                // 说话状态更新
                List<Integer> userIds = (List<Integer>) msg.obj;
                updateSpeakingSeats(userIds);
                break;
            }
            case 40250012: {
                MatchGameMember leaveMember = (MatchGameMember) msg.obj;
                handleMemberLeave(leaveMember, msg.arg1);
                break;
            }
            case 40250013:
                // A non-zero arg2 shows the server-failure toast with the code appended, for
                // example "(7)". The single exception is arg2 3 when the master user id is 0.
                // After that the match is exited and the screen closes whatever arg2 was.
                if (msg.arg2 != 0) {
                    if (msg.arg2 != 3 || MasterManager.getMaster().getUserId() != 0) {
                        AppUtils.showToast(getString(R.string.random_match_more_server_failed) +
                                "(" + msg.arg2 + ")");
                    }
                }
                MatchGameManager.exitMatch();
                super.finish();
                break;
            case 40250014:
                // The highlight has to be removed before swapSeats moves anyone, because
                // setSelfSeatHighlight finds the seat from the local member's current UI position.
                // After the move it would look at the new seat and leave the old one lit.
                setSelfSeatHighlight(false);
                swapSeats(msg.arg1, msg.arg2);
                break;
            case 40250021: {
                List<MatchGameSeatState> stateList = (List<MatchGameSeatState>) msg.obj;
                applySeatStates(stateList);
                break;
            }
            case 40250023:
                playNextGiftNotice();
                break;
            case 40250025: {
                final int action = msg.arg1;
                final MessageItem item = (MessageItem) msg.obj;
                // Queueing runs on the common thread, not the UI thread. Action 1 puts the item at
                // the front of the danmaku queue; any other value appends it.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示弹幕信息
                        if (action == 1) {
                            danmakuDirector.enqueueTop(item);
                        } else {
                            danmakuDirector.enqueue(item);
                        }
                    }
                });
                break;
            }
            case 40250026:
                refreshChangeRoomButton();
                break;
            case 40250027:
                handsFreeButton.setSelected(MatchGameManager.isAudioEnabled());
                break;
            case 40250028:
                // Only arg1 0 changes the voice state; other values leave it untouched.
                if (msg.arg1 == 0) {
                    MatchGameManager.setVoiceState(true);
                }
                break;
            case 40250032: {
                MatchGameMember likeMember = (MatchGameMember) msg.obj;
                // needsLikeConfirm opens its own confirmation dialog when it returns true. The
                // member dialog is shown only when it returns false.
                if (likeMember != null && !needsLikeConfirm(likeMember)) {
                    showMemberDialog(likeMember);
                }
                break;
            }
            case 40250033:
                // showTip posts this code 5000 ms after showing a plain tip, and removes any
                // earlier pending copy first, so the plain tip hides 5 s after the most recent
                // one.
                tipsView.setVisibility(View.GONE);
                break;
            case 40250044:
                // arg1 holds a user id, and 0 means nothing is shown. With arg2 0 the first toast
                // appears unless that user is blocked. Any other arg2 shows the second toast.
                if (msg.arg1 != 0) {
                    if (msg.arg2 == 0) {
                        if (!MatchGameManager.isBlocked(msg.arg1)) {
                            AppUtils.showToastInCenter(R.string.match_game_you_unrequited_love);
                        }
                        break;
                    }
                    AppUtils.showToastInCenter(R.string.match_game_unrequited_love_you);
                }
                break;
            case 40250045:
                // onInitData sends this code with arg1 2 after 8000 ms, and the mute click sends
                // it with arg1 1. Both hide the mute tip. arg1 2 also turns off the self-seat
                // highlight. arg1 1 stores 4 as the tip count, and since the tip checks require a
                // count below 3, the tip stays hidden on later launches.
                muteTipsView.setVisibility(View.INVISIBLE);
                if (msg.arg1 == 2) {
                    setSelfSeatHighlight(false);
                }
                if (msg.arg1 == 1) {
                    UserSettings.setMatchGameMuteTips(4);
                }
                break;
            case 40250046: {
                MatchGameMember kickMember = (MatchGameMember) msg.obj;
                if (kickMember != null) {
                    // Locks the seat at the kicked member's current UI position.
                    getSeatView(kickMember.getUiX(), kickMember.getUiY()).setLocked(true);
                }
                break;
            }
            case 40280001:
                // Operation-activity codes either show the image, when OperationActivityManager
                // matches scene 2, or animate it in or out.
                OperationActivityManager.showIfSceneMatches(getHandler(), activityImage, 2);
                break;
            case 40280002://运营活动图片显示
                OperationActivityManager.showAnimation(activityImage);
                break;
            case 40280003://运营活动图片隐藏
                OperationActivityManager.hideAnimation(activityImage);
                break;
            case 40280004:
                OperationActivityManager.hideAnimation(activityImage);
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted up here and down in onDestroy, so MatchGameManager can tell whether this screen
        // is alive.
        MatchGameManager.adjustUiCount(true);

        // Registration happens before setContentView, so codes arriving during layout inflation
        // already reach handleMessage.
        registerMessages(messageCodes);
        // With clipping turned off on the root, children such as the flying cards and gift sprites
        // can draw outside their parents' bounds.
        getRootView().setClipChildren(false);
        setContentView(R.layout.ui_match_game);
        useTranslucentStatusBar();
    }

    @Override
    protected void setStatusBar() {
        initStatusBar();
    }

    @Override
    protected void setStatusBarLowVersion() {
        initStatusBar();
    }


    @Override
    protected void onPreInitView() {
        // 音量键控制通话音量
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // On API 21 and later SoundPool is built with media-usage attributes; older releases use
        // the legacy constructor on the music stream. Both allow one stream at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes
                            .USAGE_MEDIA).setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // SoundPool loads the sample asynchronously, so a play call made before loading finishes
        // may produce no sound.
        successSoundId = soundPool.load(this, R.raw.match_game_success_sound, 1);

    }

    @Override
    protected void onInitView() {
        rootView = findViewById(R.id.a_root);
        seatContainer = (UnspecifiedRelativeLayout) findViewById(R.id.seat_container);
        backgroundImage = (ImageView) findViewById(R.id.background);
        selfAvatar = (ImageView) findViewById(R.id.self_avatar);
        noticeBar = (LinearLayout) findViewById(R.id.match_game_notice_bar);
        noticeText = (TextView) findViewById(R.id.match_game_notice_text);
        noticeIcon = (RecyclingImageView) findViewById(R.id.match_game_notice_icon);
        inputRootView = (NotifySizeChangeRelativeLayout) findViewById(R.id.input_root_view);
        inputEditText = (EditText) findViewById(R.id.input);
        // The input filter caps entry at 20, and the counter in afterTextChanged measures with
        // MaxLengthFilter.getByteLength against the same 20.
        inputEditText.setFilters(new InputFilter[]{new MaxLengthFilter(20)});
        textNumView = (TextView) findViewById(R.id.text_num);
        inputSendButton = (ImageView) findViewById(R.id.input_send);
        changeRoomView = (ChangeRoomCountdownView) findViewById(R.id.change_room);
        // The countdown view's maximum is 30; refreshChangeRoomButton feeds it the remaining
        // value.
        changeRoomView.setMaxValue(30);
        muteButton = (ImageView) findViewById(R.id.mute);
        handsFreeButton = (ImageView) $(R.id.hands_free);
        exitButton = findViewById(R.id.exit);
        matchSuccessView = findViewById(R.id.match_success);
        leftAvatar = (ImageView) findViewById(torvedor.base.R.id.left);
        rightAvatar = (ImageView) findViewById(torvedor.base.R.id.right);
        successHeart = (ImageView) findViewById(R.id.success_heart);
        busImage = (ImageView) findViewById(R.id.bus);
        giftAnimLayer = (RoomGiftAnimLayer) findViewById(R.id.gift_anim_layer);
        giftImageView = giftAnimLayer.getGiftImageView();
        giftAwardText = (TextView) findViewById(R.id.gift_award_text);
        tipsView = (TextView) findViewById(R.id.tips);
        matchRootView = findViewById(R.id.match_root_view);
        matchAvatar = (ImageView) findViewById(R.id.match_avatar);
        matchTipText = (TextView) findViewById(R.id.match_tip);
        matchYesButton = (ImageView) findViewById(R.id.match_yes);
        matchNoButton = (ImageView) findViewById(R.id.match_no);
        muteTipsView = (TextView) $(R.id.mute_tips);
        activityImage = (ImageView) findViewById(R.id.match_game_operating_activities_imgs);
        activityImage.setVisibility(View.GONE);
        // The click goes through OnSingleClickListener with 5000 and then reaches onClick's
        // operating-activity case.
        activityImage.setOnClickListener(OnSingleClickListener.wrap(5000, this));
        danmakuDirector = new MatchGameDanmakuDirector(this);
        danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        danmakuView.setDanmakuDirector(danmakuDirector);
        /*
         * 绑定输入框文本变化监听器
         */
        textLimitHelper = new TextWatcherBinder();
        textLimitHelper.bindInputWithCallback(inputEditText, 20, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Send stays disabled for empty or whitespace-only text, because the length check
                // runs on the trimmed string.
                if (inputEditText.getText().toString().trim().length() > 0) {
                    inputSendButton.setEnabled(true);
                } else {
                    inputSendButton.setEnabled(false);
                }
                // 统计字符个数
                int count = MaxLengthFilter.getByteLength(inputEditText.getText().toString());
                textNumView.setText(count + "/" + 20);
                int colorIds;
                if (count >= 20) {
                    colorIds = R.color.v5_theme_color;
                } else {
                    colorIds = cn.velmeria.lmkit.R.color.v5_font_level_2_color;
                }
                textNumView.setTextColor(getResources().getColor(colorIds));
            }
        });


        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action sends the message and hides the keyboard. Returning
                // true consumes every editor action, including the ones ignored here.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendChatMessage();
                    ActivityHelper.hideSoftInput(MatchGameUI.this);
                }
                return true;
            }
        });

        inputRootView.setOnSizeChangedListener(new NotifySizeChangeRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // A height drop of more than 50 px is read as the soft keyboard opening: mute,
                // hands-free and change-room hide, and the counter and send button appear. A rise
                // of more than 50 px reverses this. For example, 1800 to 1000 takes the first
                // branch, and a change of 50 or less does nothing. Posting moves the visibility
                // changes out of the current size-change pass.
                if (oldh - h > 50) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置自定义动效
                            com.transitionseverywhere.Transition customSlide = new com.transitionseverywhere.AutoTransition();
                            // Each toggle animates its layout change over 200 ms with an
                            // accelerate-decelerate curve, through a delayed transition on
                            // inputRootView.
                            customSlide.setDuration(200L);
                            customSlide.setInterpolator(new AccelerateDecelerateInterpolator());
                            TransitionManager.beginDelayedTransition(inputRootView, customSlide);
                            muteButton.setVisibility(View.GONE);
                            handsFreeButton.setVisibility(View.GONE);
                            changeRoomView.setVisibility(View.GONE);
                            textNumView.setVisibility(View.VISIBLE);
                            inputSendButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                if (h - oldh > 50) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置自定义动效
                            com.transitionseverywhere.Transition customSlide = new com.transitionseverywhere.AutoTransition();
                            customSlide.setDuration(200L);
                            customSlide.setInterpolator(new AccelerateDecelerateInterpolator());
                            TransitionManager.beginDelayedTransition(inputRootView, customSlide);
                            muteButton.setVisibility(View.VISIBLE);
                            handsFreeButton.setVisibility(View.VISIBLE);
                            changeRoomView.setVisibility(View.VISIBLE);
                            textNumView.setVisibility(View.GONE);
                            inputSendButton.setVisibility(View.GONE);
                            // Focus moves back to the container when the keyboard closes, so the
                            // edit text no longer holds focus.
                            inputRootView.requestFocus();
                        }
                    });
                }
            }
        });

        // Six seat views, one for each id in seatIds; getSeatView indexes this array with its
        // first argument (0 to 5).
        seatViews = new MatchGameSeatView[6];
        for (int i = 0; i < seatIds.length; i++) {
            seatViews[i] = (MatchGameSeatView) findViewById(seatIds[i]);
        }
        rootView.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        handsFreeButton.setOnClickListener(this);
        changeRoomView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        inputSendButton.setOnClickListener(this);
        matchYesButton.setOnClickListener(this);
        matchNoButton.setOnClickListener(this);
        giftAnimLayer.setOnRoomGiftAnimationListener(this);
        // The listener removes itself first, so it runs once. It stretches the gift layer and
        // background to the measured root height, and returns false to cancel that frame's draw so
        // the next frame uses the new layout params.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams lp = giftAnimLayer.getLayoutParams();
                lp.height = rootView.getHeight();
                giftAnimLayer.setLayoutParams(lp);

                ViewGroup.LayoutParams bp = backgroundImage.getLayoutParams();
                bp.height = rootView.getHeight();
                backgroundImage.setLayoutParams(bp);
                return false;
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View voicePopupView = inflater.inflate(R.layout.match_game_voice_changer, null);
        noVoiceView = (TextView) voicePopupView.findViewById(R.id.no_voice);
        sisterVoiceView = (TextView) voicePopupView.findViewById(R.id.sister_voice);
        uncleVoiceView = (TextView) voicePopupView.findViewById(R.id.uncle_voice);
        kidVoiceView = (TextView) voicePopupView.findViewById(R.id.kid_voice);
        noVoiceView.setOnClickListener(this);
        sisterVoiceView.setOnClickListener(this);
        uncleVoiceView.setOnClickListener(this);
        kidVoiceView.setOnClickListener(this);
        // A focusable, outside-touchable popup with a background drawable closes when the user
        // taps outside it. The content is measured up front so its measured size is available
        // before it is shown.
        voicePopup = new PopupWindow(voicePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        voicePopup.setFocusable(true);
        voicePopup.setOutsideTouchable(true);
        voicePopup.setBackgroundDrawable(new ColorDrawable(0));
        voicePopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        sceneOptions = new ImageOptions.Builder();
        sceneOptions.showImageOnLoading(R.drawable.match_game_scene_loading);
        sceneOptions.showImageOnFail(R.drawable.match_game_scene_loading);
        sceneOptions.isRounded(false);

        avatarOptions = new ImageOptions.Builder();
        avatarOptions.isRounded(false);

        // The bobbing mute tip starts only while the stored tip count is below 3 and the speaker
        // is off; otherwise the tip is hidden and its animator cancelled.
        if (UserSettings.getMatchGameMuteTips() < 3 && !MatchGameManager.isSpeakerOn()) {
            startMuteTipsAnim();
        } else {
            hideMuteTips();
        }
    }

    @Override
    protected void onInitData() {
        // inputMode starts out true, so the first call shows the input bar and starts danmaku
        // rendering.
        setInputMode(inputMode);
        // The scene background is decoded to fit the screen width by 640 dp, using the URL from
        // the data cache for the current round. If the bitmap is null the loading placeholder is
        // shown.
        Bitmap bitmap = MatchGameManager.loadBitmap(
                MatchGameDataCache.getAvatarUrlById(MatchGameManager.getRoundStatus()),
                ScreenHelper.getWidth(this), ViewHelper.dp2px(this, 640));
        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
        } else {
            backgroundImage.setImageResource(R.drawable.match_game_scene_loading);
        }

        // The local member's role image path comes from the data cache for this round and role. If
        // the file does not load, a placeholder is chosen by gender: type 1 gets the male image
        // and anything else the female one.
        MatchGameMember member = MatchGameManager.findUserById(MasterManager.getMasterId());
        if (member != null) {
            int roundId = MatchGameManager.getRoundStatus();
            String fileName = MatchGameDataCache.getTextValue(roundId, member.getRoleId());
            Bitmap avatar = MatchGameManager.loadBitmapFile(fileName);
            if (avatar != null) {
                selfAvatar.setImageBitmap(avatar);
            } else {
                int genderType = UserCardManager.requestCard(member.getUserId(), null).getGenderType();
                if (genderType == 1) {
                    selfAvatar.setImageResource(R.drawable.match_game_male_avatar_loading);
                } else {
                    selfAvatar.setImageResource(R.drawable.match_game_female_avatar_loading);
                }
            }

        }

        // Every selected member is seated again. showMemberEnter skips seats that already hold the
        // same member object, so running this a second time does not duplicate anyone.
        for (MatchGameMember roleMember : MatchGameManager.getSelectedUsers()) {
            showMemberEnter(roleMember);
        }
        selectVoiceOption(MatchGameManager.getVoiceMode());

        // The mute button mirrors the speaker state, and a matching toast appears every time data
        // is initialised.
        muteButton.setSelected(MatchGameManager.isSpeakerOn());
        if (MatchGameManager.isSpeakerOn()) {
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
        }
        handsFreeButton.setSelected(MatchGameManager.isAudioEnabled());
        refreshChangeRoomButton();

        // 显示下一条礼物消息
        playNextGiftNotice();

        // The gift notice bar is hidden on each init; showGiftNotice makes it visible again for
        // the next gift.
        if (noticeBar.getVisibility() == View.VISIBLE) {
            noticeBar.setVisibility(View.GONE);
        }

        // 运营活动显示图片加载
        OperationActivityManager.refresh();
        // First refresh runs after 7200 × 1000 ms, which is two hours. heartbeatTask then re-posts
        // itself, and onDestroy removes it.
        getHandler().postDelayed(heartbeatTask, 7200 * 1000);
        // The tip count goes up on each init while it is below 3, so the tip appears on at most
        // three inits: 0, 1 and 2 lead to 3, and then it stops.
        if (UserSettings.getMatchGameMuteTips() < 3 && !MatchGameManager.isSpeakerOn()) {
            muteTipsView.setVisibility(View.VISIBLE);
            UserSettings.setMatchGameMuteTips(UserSettings.getMatchGameMuteTips() + 1);
        } else {
            muteTipsView.setVisibility(View.INVISIBLE);
        }

        setSelfSeatHighlight(true);

        // Code 40250045 arrives with arg1 2 after 8000 ms. It hides the mute tip and the self-seat
        // highlight that the line above turned on.
        MessageProxy.sendMessageDelay(40250045, 2, 8000);
    }

    /**
     * 显示进入房间的成员
     *
     * @param member 成员
     */
    private void showMemberEnter(MatchGameMember member) {
        // The member must not be null, since its UI position is read here. A missing seat, or a
        // seat already holding this exact member, makes the call do nothing.
        RoleView seatView = getSeatView(member.getUiX(), member.getUiY());
        if (seatView == null || seatView.getMember() == member) {
            return;
        }

        if (seatView.getMember() != null) {
            int currentUserId = seatView.getMember().getUserId();
            // The seat still holds a member whose id equals the join state, which playKickOut and
            // playLeaveOut clear to 0 only when their animation ends. The newcomer is parked in
            // the seat view's tag, and the animation-end callback seats it later.
            if (currentUserId == MatchGameManager.getJoinState()) {
                // 座位动画未结束，先记下新成员
                seatView.getView().setTag(member);
                return;
            }
        }
        seatView.reset();
        seatView.setMember(member);
        seatView.getView().setVisibility(View.VISIBLE);
        int roundId = MatchGameManager.getRoundStatus();
        String roleName = MatchGameDataCache.getLocalizedTextById(roundId, member.getRoleId());
        String matchName = MatchGameDataCache.getLocalizedText(roundId);
        // A non-zero UI y sets state 2 directly. For y 0, the join effect plays only if more than
        // 3000 ms have passed since the call started: a member entering at 1500 ms gets no effect,
        // and one at 4000 ms does.
        if (member.getUiY() != 0) {
            seatView.setState(2);
        } else {
            if (System.currentTimeMillis() - MatchGameManager.getCallStartTime() > 3000) { // 通话开始3秒内进入的不显示动画
                playJoinEffect(seatView.getRoleImageView());
            }

        }
        // The enter tip needs both the role name and the round's match name to be non-empty.
        if (!TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(matchName)) {
            showTip(String.format(getString(R.string.match_game_enter_tip), roleName, matchName), false);
        }


    }

    /**
     * 清理成员相关的界面元素
     *
     * @param member 成员
     */
    private void clearMemberSeat(MatchGameMember member) {
        // Two seats are reset: the one at (seat − 1, 0), taken from the member's 1-based seat
        // number, and the one at the member's UI position. They may be the same seat, and a seat
        // number of 0 yields index −1, for which getSeatView returns null.
        RoleView currentAppointSeat = getSeatView(member.getSeat() - 1, 0);
        if (currentAppointSeat != null) {
            currentAppointSeat.reset();
        }
        RoleView seat = getSeatView(member.getUiX(), member.getUiY());
        if (seat != null) {
            seat.reset();
        }
        // With no current user left to answer, the match prompt layer and its flag are cleared
        // together.
        if (MatchGameManager.getCurrentUser() == null) {
            matchTipShowing = false;
            matchRootView.setVisibility(View.GONE);
        }
    }

    /**
     * 处理某人离开
     *
     * @param member 成员
     * @param reason 原因
     */
    private void handleMemberLeave(MatchGameMember member, int reason) {
        if (member == null) {
            return;
        }
        // Other members: reason 6 shows a kicked toast and the flip animation, reason 5 plays the
        // leave animation, and any other reason shows the leave tip and clears the seat at once.
        // For the local user, reason 4 shows the forbidden tip, 5 returns to the enter screen, 6
        // turns a running speaker off and closes, and anything else shows the failure text with
        // the reason, for example "(2)".
        if (member.getUserId() != MasterManager.getMasterId()) {
            int roundId = MatchGameManager.getRoundStatus();
            String roleName = MatchGameDataCache.getLocalizedTextById(roundId, member.getRoleId());
            String matchName = MatchGameDataCache.getLocalizedText(roundId);
            if (reason == 6) {
                showToast(String.format(getString(R.string.match_game_kicked_tip_2), roleName));
                playKickOut(member);
            } else if (reason == 5) {
                playLeaveOut(member);
            } else {
                showTip(String.format(getString(R.string.match_game_leave_tip), roleName, matchName), false);
                // 清理座位
                clearMemberSeat(member);
            }

            if (MatchGameManager.getCurrentUser() == null) {
                matchTipShowing = false;
                matchRootView.setVisibility(View.GONE);
            }
        } else { //如果是自己
            if (reason == 4) {
                showFinishTip(getString(R.string.random_match_more_forbidden_tip));
            } else if (reason == 5) {
                backToEnterUI();
            } else if (reason == 6) {
                if (MatchGameManager.isSpeakerOn()) {
                    MatchGameManager.toggleSpeaker();
                }
                AppUtils.showToast(R.string.random_match_more_kicked_tip_1);
                super.finish();
            } else {
                showFinishTip(getString(R.string.random_match_more_server_failed) + "(" + reason + ")");
            }
        }
    }

    /**
     * 播放踢出动画
     *
     * @param member 成员
     */
    private void playKickOut(MatchGameMember member) {
        if (member == null) {
            return;
        }
        final RoleView seat = getSeatView(member.getUiX(), member.getUiY());
        if (seat == null) {
            return;
        }
        // The member is detached before the animation, so nothing else treats the seat as occupied
        // while it plays. An odd UI x flips left to right: x 3 gives true and x 2 gives false.
        seat.clearMember();
        boolean leftToRight = member.getUiX() % 2 == 1;
        seat.setState(3);
        playFlipAnimation(seat, leftToRight, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Join state is reset when the animation ends, so showMemberEnter stops holding
                // back newcomers. A member parked in the tag during the animation is seated now;
                // otherwise the seat is emptied.
                MatchGameManager.setJoinState(0);
                // 清理座位
                if (seat != null) {
                    if (seat.getView() != null) {
                        if (seat.getView().getTag() != null && seat.getView().getTag() instanceof MatchGameMember) {
                            showMemberEnter((MatchGameMember) seat.getView().getTag());
                        } else {
                            seat.reset();
                        }
                    } else {
                        seat.reset();
                    }
                }
            }
        });
    }

    /**
     * 播放离开动画
     *
     * @param member 成员
     */
    private void playLeaveOut(MatchGameMember member) {
        if (member == null) {
            return;
        }
        // The seat at (seat − 1, 0), found from the member's seat number, is cleared straight
        // away; the seat at the member's UI position plays the flip first.
        int appointIndex = member.getSeat();
        RoleView currentAppointSeat = getSeatView(appointIndex - 1, 0);
        if (currentAppointSeat != null) {
            currentAppointSeat.reset();
        }
        final RoleView leavingSeat = getSeatView(member.getUiX(), member.getUiY());
        boolean leftToRight = true;
        // Direction follows the second grid index. Values 2 and 4 flip right to left. Value 5
        // flips right to left when UI x is odd, so (x 1, y 5) gives false and (x 2, y 5) gives
        // true. Any other value flips left to right.
        switch (member.getUiY()) {
            case 2:
            case 4:
                leftToRight = false;
                break;

            case 5:
                if (member.getUiX() % 2 == 1) {
                    leftToRight = false;
                }
                break;
        }
        leavingSeat.setState(3);
        playFlipAnimation(leavingSeat, leftToRight, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                MatchGameManager.setJoinState(0);
                // 清理座位
                if (leavingSeat != null) {
                    if (leavingSeat.getView() != null) {
                        if (leavingSeat.getView().getTag() != null && leavingSeat.getView().getTag() instanceof MatchGameMember) {
                            showMemberEnter((MatchGameMember) leavingSeat.getView().getTag());
                        } else {
                            leavingSeat.reset();
                        }
                    } else {
                        leavingSeat.reset();
                    }
                }

            }
        });
        // Same prompt cleanup as in clearMemberSeat, applied at once rather than after the
        // animation.
        if (MatchGameManager.getCurrentUser() == null) {
            matchTipShowing = false;
            matchRootView.setVisibility(View.GONE);
        }

    }

    /**
     * 进行角色选择后的位置移动动画
     *
     * @param sourceUserId 源用户ID
     * @param targetUserId 目标用户ID
     */
    private void swapSeats(int sourceUserId, int targetUserId) {
        // Moves the chooser (source) into a free slot of the target's seat view, passing the
        // target's UI x as the first getSeatView index. Nothing happens if either member or seat
        // is missing, if the target already likes the source, or if findFreeSlot returns a
        // negative value.
        MatchGameManager.log("作出选择的用户ID::" + sourceUserId + "     被选择的用户ID::" + targetUserId + "       当前的状态::" + MatchGameManager.getMatchState());
        final MatchGameMember sourceMember = MatchGameManager.findUserById(sourceUserId);
        final MatchGameMember targetMember = MatchGameManager.findUserById(targetUserId);
        if (sourceMember == null || targetMember == null) {
            return;
        }
        // 被选择的用户已经喜欢作出选择的用户时不处理
        if (targetMember.getLikeUser() == sourceUserId) {
            return;
        }
        final RoleView sourceSeat = getSeatView(sourceMember.getUiX(), sourceMember.getUiY());
        final RoleView targetSeat = getSeatView(targetMember.getUiX(), targetMember.getUiY());
        if (sourceSeat == null || targetSeat == null) {
            return;
        }
        int newY = targetMember.getUiX();
        int newX = MatchGameManager.findFreeSlot(targetMember.getUiX());
        if (newX < 0) {
            return;
        }

        final RoleView seat = getSeatView(newY, newX);
        // Both seats are reset before the source is attached. placeOnGrid and the two setters then
        // record the new position in the manager and on the member, so later getSeatView lookups
        // find the moved seat.
        sourceSeat.reset();
        seat.reset();
        seat.setMember(sourceMember);

        MatchGameManager.placeOnGrid(newY, newX, sourceMember);
        sourceMember.setUiX(newY);
        sourceMember.setUiY(newX);

        // The old seat fades out, and only when that ends does the new seat fade in. State 2 is
        // applied after the fade-in ends.
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                seat.getView().setVisibility(View.VISIBLE);
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                fadeIn.setInterpolator(new LinearInterpolator());
                fadeIn.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        seat.setState(2);
                    }
                });
                seat.getView().startAnimation(fadeIn);
            }
        });
        sourceSeat.getView().startAnimation(fadeOut);

        // When the local user is the one chosen, the chooser's role image and a like prompt open
        // the match layer, which stays up until yes, no or a cleanup hides it. A null avatar
        // clears the image view.
        if (targetUserId == MasterManager.getMasterId()) {
            int roundId = MatchGameManager.getRoundStatus();
            String fileName = MatchGameDataCache.getTextValue(roundId, sourceMember.getRoleId());
            Bitmap avatar = MatchGameManager.loadBitmapFile(fileName);

            matchAvatar.setImageBitmap(avatar);
            String sourceRoleName = MatchGameDataCache.getLocalizedTextById(roundId, sourceMember.getRoleId());
            String tips = String.format(getString(R.string.match_game_like_tip), sourceRoleName);
            showTip(tips, true);
        }
    }

    /**
     * 刷新更换房间按钮状态
     */
    private void refreshChangeRoomButton() {
        // A countdown above 0 disables the button and shows the seconds left; 0 or less enables
        // it. Both branches pass the value to the countdown view.
        int countdown = MatchGameManager.getCountdown();
        getString(R.string.match_game_rematch);
        if (countdown > 0) {
            changeRoomView.setEnabled(false);
            changeRoomView.setRemindValue(countdown);
        } else {
            changeRoomView.setEnabled(true);
            changeRoomView.setRemindValue(countdown);
        }
    }

    /**
     * 刷新座位界面
     */
    private void refreshAllSeats() {
        // Stops the floating motion on every selected member's seat that getSeatView can resolve.
        for (MatchGameMember update : MatchGameManager.getSelectedUsers()) {
            RoleView seatView = getSeatView(update.getUiX(), update.getUiY());
            if (seatView != null) {
                seatView.stopFloating();
            }
        }
    }

    /**
     * 应用座位状态
     *
     * @param stateList 状态列表
     */
    private void applySeatStates(List<MatchGameSeatState> stateList) {
        if (stateList != null) {
            for (MatchGameSeatState state : stateList) {
                RoleView seatView = getSeatView(state.getSeatX(), state.getSeatY());

                if (seatView != null) {
                    seatView.setLikeCount(state.getLikeCount());
                }
            }
        }
    }

    /**
     * 更新发言状态
     *
     * @param speakerUserIds 说话者列表
     */
    private void updateSpeakingSeats(List<Integer> speakerUserIds) {
        // Speaking updates are ignored while match state is 3.
        if (MatchGameManager.getMatchState() == 3) {
            return;
        }

        // The list is copied so that removing speakers does not change the manager's list.
        // removeAll compares with equals, so a member returned by findUserById has to equal the
        // one held in getSelectedUsers to be left out of the silent set.
        List<MatchGameMember> silents = new ArrayList<>(MatchGameManager.getSelectedUsers());
        List<MatchGameMember> speakers = new ArrayList<>();

        for (int userId : speakerUserIds) {
            MatchGameMember member = MatchGameManager.findUserById(userId);
            if (member != null) {
                RoleView seatView = getSeatView(member.getUiX(), member.getUiY());
                if (seatView != null) {
                    seatView.setLiked(true);
                }
                speakers.add(member);
            }
        }
        silents.removeAll(speakers);
        for (MatchGameMember silent : silents) {
            RoleView seatView = getSeatView(silent.getUiX(), silent.getUiY());
            if (seatView != null) {
                seatView.setLiked(false);
            }
        }
    }

    /**
     * 获取位置View
     *
     * @param y 座位行
     * @param x 座位内位置
     * @return 座位
     */
    private RoleView getSeatView(int y, int x) {
        // Both indices must lie in 0 to 5. The first picks the seat view and the second the role
        // inside it, for example (2, 1) gives seatViews[2].getRole(1). Anything outside that
        // range, such as (6, 0) or (−1, 0), returns null, which most callers check.
        if (y >= 0 && y <= 5 && x >= 0 && x <= 5) {
            return seatViews[y].getRole(x);
        }
        return null;
    }

    /**
     * 设置输入模式
     *
     * @param value 输入状态
     */
    private void setInputMode(boolean value) {
        // Entering input mode shows the bar, clears the text, disables send and starts the danmaku
        // render thread. Leaving it hides the keyboard and the bar and stops rendering.
        inputMode = value;
        if (inputMode) {
            inputRootView.setVisibility(View.VISIBLE);
            inputEditText.setText("");
            inputSendButton.setEnabled(false);
            danmakuView.startRenderThread();
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            inputEditText.requestFocus();
            ActivityHelper.hideSoftInput(this);
            inputRootView.setVisibility(View.INVISIBLE);
            danmakuView.stopRendering();
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Danmaku rendering pauses and the items on screen are cleared, so anything displayed
        // before the pause is dropped rather than resumed.
        danmakuView.pauseRendering();
        danmakuView.clearAll();
        ActivityHelper.hideSoftInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        danmakuView.resumeRendering();
        // Rendering resumes and the audio player is told the screen is in front again.
        AudioPlayerManager.getInstance().onUiResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Views are released before super.onDestroy. soundPool is set to null so that a later
        // playMatchSuccess skips its sound block.
        if (danmakuView != null) {
            danmakuView.release();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        hideMuteTips();
        // The highlight is removed while MatchGameManager still knows where the local member sits.
        setSelfSeatHighlight(false);
        super.onDestroy();
        // Matches adjustUiCount(true) in onCreate. The voice mode returns to 0 so the next session
        // starts without a voice changer.
        MatchGameManager.adjustUiCount(false);
        MatchGameManager.setVoiceMode(0);

        // Scheduled activity work and the two-hour heartbeat are both removed from this handler,
        // so neither runs after the activity is gone.
        OperationActivityManager.cancelScheduled(getHandler());

        //运营活动
        OperationActivityManager.hideAnimation(activityImage);
        getHandler().removeCallbacks(heartbeatTask);
        OperationActivityManager.clear();

        if (textLimitHelper != null) {
            // Unbinds the watcher attached by textLimitHelper in onInitView.
            textLimitHelper.unbind(inputEditText);
        }
    }

    /**
     * 取消选择
     *
     * @return 是否有座位被取消选择
     */
    private boolean cancelSeatSelection() {
        // Walks all 36 index pairs and calls clearMember on each seat whose isEmpty() is true.
        // Returns true if at least one seat matched.
        boolean cancelled = false;
        for (int x = 0; x <= 5; x++) {
            for (int y = 0; y <= 5; y++) {
                RoleView seat = getSeatView(x, y);
                if (seat != null && seat.isEmpty()) {
                    seat.clearMember();
                    cancelled = true;
                }
            }
        }
        return cancelled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed on key down. The exit dialog opens only when cancelSeatSelection
        // finds nothing to clear.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelSeatSelection()) {
                showExitConfirm();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute:
                // Turning the speaker on also posts code 40250045 with arg1 1, which hides the
                // mute tip and stores a count of 4 so it stays hidden later.
                MatchGameManager.toggleSpeaker();
                muteButton.setSelected(MatchGameManager.isSpeakerOn());
                if (MatchGameManager.isSpeakerOn()) {
                    MessageProxy.sendMessage(40250045, 1);
                    AppUtils.showToast(R.string.chat_room_toggle_mute_on);
                } else {
                    AppUtils.showToast(R.string.chat_room_toggle_mute_off);
                }
                break;
            case R.id.change_room:
                // Auto-match is set before exitMatch, so when code 40250003 arrives this screen
                // rejoins a new room instead of closing.
                hideTips();
                MatchGameManager.setAutoMatch(true);
                MatchGameManager.exitMatch();
                break;
            case R.id.exit:
                showExitConfirm();
                break;
            case R.id.hands_free:
                MatchGameManager.toggleAudio();
                handsFreeButton.setSelected(MatchGameManager.isAudioEnabled());
                if (MatchGameManager.isAudioEnabled()) {
                    AppUtils.showToast(R.string.chat_room_toggle_speaker_on);
                } else {
                    AppUtils.showToast(R.string.chat_room_toggle_speaker_off);
                }
                break;
            case R.id.a_root:
                // 隐藏键盘
                ActivityHelper.hideSoftInput(this);
                cancelSeatSelection();
                break;
            case R.id.input_send:
                sendChatMessage();
                break;
            case R.id.match_yes:
                // Yes requests the current user as partner and closes the prompt; nothing happens
                // when no current user is set.
                MatchGameMember currentMember = MatchGameManager.getCurrentUser();
                if (currentMember != null) {
                    MatchGameManager.requestPartner(currentMember.getUserId());
                    matchTipShowing = false;
                    matchRootView.setVisibility(View.GONE);
                }
                break;
            case R.id.match_no:
                matchTipShowing = false;
                matchRootView.setVisibility(View.GONE);

                break;
            case R.id.no_voice:
                // Each voice option writes the same number to the manager, the sound pitch and the
                // noop request, then marks only its own view as selected. The numbers are: no
                // change 0, uncle 1, sister 2, kid 3. The popup closes after voiceMenuDelay (100
                // ms) through the UI thread, and only if it is still showing.
                MatchGameManager.setVoiceMode(0);
                ChatRoomRequest.setSoundPitch(0);
                MaskedBallRequest.maskedBallNoop(0);
                noVoiceView.setSelected(true);
                sisterVoiceView.setSelected(false);
                uncleVoiceView.setSelected(false);
                kidVoiceView.setSelected(false);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (voicePopup.isShowing()) {
                                    voicePopup.dismiss();
                                }
                            }
                        });
                    }
                }, voiceMenuDelay);

                break;
            case R.id.sister_voice:
                MatchGameManager.setVoiceMode(2);
                ChatRoomRequest.setSoundPitch(2);
                MaskedBallRequest.maskedBallNoop(2);
                noVoiceView.setSelected(false);
                sisterVoiceView.setSelected(true);
                uncleVoiceView.setSelected(false);
                kidVoiceView.setSelected(false);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (voicePopup.isShowing()) {
                                    voicePopup.dismiss();
                                }
                            }
                        });
                    }
                }, voiceMenuDelay);
                break;
            case R.id.uncle_voice:
                MatchGameManager.setVoiceMode(1);
                ChatRoomRequest.setSoundPitch(1);
                MaskedBallRequest.maskedBallNoop(1);
                noVoiceView.setSelected(false);
                sisterVoiceView.setSelected(false);
                uncleVoiceView.setSelected(true);
                kidVoiceView.setSelected(false);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (voicePopup.isShowing()) {
                                    voicePopup.dismiss();
                                }
                            }
                        });
                    }
                }, voiceMenuDelay);
                break;
            case R.id.kid_voice:
                MatchGameManager.setVoiceMode(3);
                ChatRoomRequest.setSoundPitch(3);
                MaskedBallRequest.maskedBallNoop(3);
                noVoiceView.setSelected(false);
                sisterVoiceView.setSelected(false);
                uncleVoiceView.setSelected(false);
                kidVoiceView.setSelected(true);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (voicePopup.isShowing()) {
                                    voicePopup.dismiss();
                                }
                            }
                        });
                    }
                }, voiceMenuDelay);
                break;
            case R.id.match_game_operating_activities_imgs://点击运营活动
                // Opens the current operation activity's URL in the browser screen; nothing opens
                // when no activity is set.
                OperationActivityInfo activityInfo = OperationActivityManager.getCurrentActivity();
                AppLogger.i("MatchGameUI:", "点击运营活动");
                if (activityInfo != null) {
                    AppLogger.i("MatchGameUI:", "点击运营活动==" + activityInfo.toString());
                    //点击跳转到配置的网页界面
                    BrowserUI.startBrowser(this, activityInfo.getActivityUrl(), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示退出确认
     */
    private void showExitConfirm() {
        YWAlertDialog.AlertBuilder alert = new YWAlertDialog.AlertBuilder();
        alert.setTitle(R.string.common_prompt);
        alert.setMessage(R.string.random_match_exit);
        alert.setNegativeButton(R.string.common_cancel, null);
        alert.setPositiveButton(R.string.common_ok, new YWAlertDialog.OptionClickListener() {
            @Override
            public void onClick(View v, boolean checked) {
                // The dialog's OK closes this screen first and then exits the match in the
                // manager.
                finish();
                MatchGameManager.exitMatch();
            }
        });
        alert.build(true).showSafely(this, "exitMatchGame-Alert");
    }

    private void backToEnterUI() {
        // The match state is reset before the enter screen opens. Auto-match is set so the enter
        // screen can start matching again, and this screen closes.
        MatchGameManager.resetMatchState();
        MatchGameEnterUI.start(this);
        MatchGameManager.setAutoMatch(true);
        finish();
    }

    /**
     * 显示结束提示
     *
     * @param text 提示文本
     */
    private void showFinishTip(String text) {
        // Builds a non-cancelable tip whose button dismisses it and closes the screen through the
        // superclass. The tip is shown only while the activity is running.
        final TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.setMessage(text);
        final TipDialog tipDialog = builder.create();
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_i_known, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                MatchGameUI.super.finish();
            }
        });
        if (ActivityHelper.isActivityRunning(this)) {
            tipDialog.show();
        }
    }

    /**
     * 检测是否要喜欢前确认
     *
     * @param likeMember 喜欢的成员
     * @return bool
     */
    private boolean needsLikeConfirm(MatchGameMember likeMember) {
        MatchGameMember member = MatchGameManager.findUserById(MasterManager.getMasterId());
        if (likeMember.getLikeUser() == MasterManager.getMasterId() &&
                member != null && member.getLikeUser() != likeMember.getUserId()) {
            showLikeConfirm(likeMember);
            return true;
        }
        return false;
    }

    /**
     * 显示喜欢确认
     *
     * @param likeMember 喜欢的成员
     */
    private void showLikeConfirm(final MatchGameMember likeMember) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(getString(R.string.match_game_like_confirm));
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the partner request for the liked member and closes the match
                // prompt, the same as the yes button.
                MatchGameManager.requestPartner(likeMember.getUserId());
                matchTipShowing = false;
                matchRootView.setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    /**
     * 显示Tips
     *
     * @param text         文本
     * @param isMatchLayer 是否匹配层
     */
    private void showTip(String text, boolean isMatchLayer) {
        // Plain tips are suppressed while the match layer is up. The match layer sets the flag and
        // hides any plain tip.
        if (!isMatchLayer && matchTipShowing) {
            return;
        }
        if (isMatchLayer) {
            matchTipShowing = true;
            matchRootView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            matchTipText.setText(text);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(text);
            tipsView.setBackgroundResource(R.drawable.match_game_tips_bg);
            tipsView.setTextColor(getResources().getColor(R.color.v5_theme_color));
        }

        // The pending auto-hide is cleared on every call. Only plain tips schedule a new 5000 ms
        // hide, so the match layer has no timeout.
        getHandler().removeMessages(40250033);
        if (!isMatchLayer) {
            getHandler().sendEmptyMessageDelayed(40250033, 5000);
        }
    }

    /**
     * 隐藏Tips
     */
    private void hideTips() {
        matchTipShowing = false;
        matchRootView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
    }

    /**
     * 发送聊天消息
     */
    private void sendChatMessage() {
        // Trimmed empty text is ignored. When the manager refuses to send, the text is kept and
        // the too-often toast appears; on success the box is cleared and send disabled.
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (MatchGameManager.sendChatMessage(text)) {
            inputEditText.setText("");
            inputSendButton.setEnabled(false);
        } else {
            showToast(getText(R.string.common_send_msg_too_often));
        }
    }

    /**
     * 同步免提状态
     *
     * @param handsFree 是否免提
     */
    protected void syncHandsFree(boolean handsFree) {
        // 将免提按钮状态进行同步
        if (MatchGameManager.isSupported()) {
            // Audio is toggled only when the requested state differs from the current one, so
            // repeated messages with the same value change nothing.
            if (handsFree != MatchGameManager.isAudioEnabled()) {
                MatchGameManager.toggleAudio();
                handsFreeButton.setSelected(MatchGameManager.isAudioEnabled());
            }
        } else {
            // When MatchGameManager reports no support, the audio session is sent a "reset"
            // command instead.
            AudioSessionManager.getInstance().sendCommand("reset");
        }
    }

    /**
     * 播放拍打动画效果
     *
     * @param seat          角色卡片
     * @param leftToRight   是否从左到右
     * @param updateListner 监听事件
     */
    private void playFlipAnimation(final RoleView seat, final boolean leftToRight, final Animator.AnimatorListener updateListner) {
        // Three stages: a hand image slides toward the card for 500 ms, then it swaps frame and
        // the card starts floating, then the card spins, shrinks and flies off along an arc.
        // Cancelling or ending the set restores the card's transforms, removes the hand and calls
        // the caller's onAnimationEnd.
        final View roleImageView = seat.getRoleImageView();
        // 获取屏幕尺寸
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // 飞行动画
        final AnimatorSet flipSet = new AnimatorSet();

        // The hand sits 15 dp beside the card on the side given by the direction; the offset is
        // negative for right-to-left.
        int offset = leftToRight ? ViewHelper.dp2px(this, 15.0f) : -ViewHelper.dp2px(this, 15.0f);

        final ImageView flipView = new ImageView(this);
        flipView.setImageResource(R.drawable.match_game_flip_1);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 水平翻转图片
        if (leftToRight) {
            // A scaleX of −1 mirrors the hand so it faces the card when flipping left to right.
            flipView.setScaleX(-1);
        }
        seatContainer.addView(flipView, lp);

        int[] roleLocation = new int[2];
        roleImageView.getLocationInWindow(roleLocation);
        // Left to right, the hand goes past the card's right edge. Otherwise it goes 23.33 dp left
        // of the card's left edge, plus the negative offset. Vertically it lines up with the
        // card's top.
        if (leftToRight) {
            flipView.setX(roleLocation[0] + roleImageView.getWidth() + offset);
        } else {
            flipView.setX(roleLocation[0] - ViewHelper.dp2px(this, 23.33f) + offset);
        }
        flipView.setY(roleLocation[1]);

        // translationX moves from the hand's x toward x minus 1.2 × offset, truncated. With an
        // offset of 30 px it travels from x to x − 36, so the hand swings back toward the card.
        ValueAnimator slideView = ObjectAnimator.ofFloat(flipView, "translationX",
                flipView.getX(),
                flipView.getX() - ((int) (offset * 1.2))).setDuration(500);
        slideView.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipView.setImageResource(R.drawable.match_game_flip_2);
                // 开始抖动动画
                seat.startFloating();


                // 开始旋转扔出动画
                flipSet.start();
            }
        });
        ValueAnimator rotateView = ObjectAnimator.ofFloat(roleImageView, "rotation",
                0, leftToRight ? 359 : -359)
                .setDuration(700);
        // Each full spin takes 700 ms and repeats while the shrink and arc play.
        rotateView.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                roleImageView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)).setDuration(2000);
        // The arc ends one screen width away: negative x for left to right, positive otherwise.
        // Its control point is 250 dp above and halfway across, giving a parabolic throw.
        int nextX = leftToRight ? -size.x : size.x;
        final int[] loc = new int[2];
        roleImageView.getLocationOnScreen(loc);
        // Distance at which the card has left the screen. On a 1080 px screen with the card at x
        // 200 and width 150, left to right gives 350 (right edge past 0) and the other way gives
        // 880 (left edge past 1080).
        final int endPos = leftToRight ? loc[0] + roleImageView.getWidth() : size.x - loc[0];
        int nextY = 0;

        Path motionPath = new Path();
        motionPath.quadTo(nextX / 2, -ViewHelper.dp2px(getContext(), 250.0f), nextX, nextY);
        // 开始抛物线动画
        ValueAnimator arc = com.transitionseverywhere.utils.PathAnimatorCompat
                .ofPointF(roleImageView, new com.transitionseverywhere.utils.PointFProperty() {

                    public PointF pointOf(View view) {
                        return new PointF(view.getTranslationX(), view.getTranslationY());
                    }

                    public void applyPoint(View target, PointF point) {
                        target.setTranslationX(point.x);
                        target.setTranslationY(point.y);
                    }

                    @Override
                    public PointF get(Object target) {
                        return pointOf((View) target);
                    }

                    @Override
                    public void set(Object target, Object point) {
                        applyPoint((View) target, (PointF) point);
                    }

                }, motionPath).setDuration(2000);
        final int limitX = endPos;
        arc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the card's horizontal translation reaches that distance, the whole set is
                // cancelled through a handler post, so the cancel happens outside this update
                // callback.
                if (Math.abs(roleImageView.getTranslationX()) >= limitX) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            flipSet.cancel();
                        }
                    });
                }
            }
        });

        flipSet.playTogether(rotateView, scaleDown, arc);
        flipSet.setInterpolator(new LinearInterpolator());
        if (updateListner != null) {
            // The caller's start callback runs immediately with a null animator, before the slide
            // even begins.
            updateListner.onAnimationStart(null);
        }
        flipSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                roleImageView.setTranslationX(0);
                roleImageView.setTranslationY(0);
                roleImageView.setScaleX(1);
                roleImageView.setScaleY(1);
                roleImageView.setRotation(0);
                seatContainer.removeView(flipView);
                if (updateListner != null) {
                    updateListner.onAnimationEnd(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                roleImageView.setTranslationX(0);
                roleImageView.setTranslationY(0);
                roleImageView.setScaleX(1);
                roleImageView.setScaleY(1);
                roleImageView.setRotation(0);
                seatContainer.removeView(flipView);
                if (updateListner != null) {
                    updateListner.onAnimationEnd(null);
                }
            }
        });
        slideView.start();
    }

    /**
     * 成功进入的动画
     *
     * @param view View
     */
    private void playJoinEffect(final View view) {
        // Lays a star overlay on the role image, fades the image in, and removes the overlay when
        // the fade ends or after 5000 ms, whichever comes first.
        final ImageView av1 = new ImageView(this);
        av1.setImageResource(R.drawable.match_game_join1);
        // 创建与头像同样区域的动画

        ViewParent viewParent = view.getParent();
        // An image not yet laid out (width 0) gets the overlay with default params, and the
        // one-shot global-layout listener later sizes and positions it. Otherwise the overlay gets
        // the image's size and position straight away.
        if (viewParent instanceof ViewGroup) {
            // 尚未布局时直接添加，布局完成后再调整位置
            if (view.getWidth() == 0) {
                ((ViewGroup) viewParent).addView(av1);
            } else {
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                        view.getWidth(), view.getHeight());
                ((ViewGroup) viewParent).addView(av1, llp);
                av1.setX(view.getX());
                av1.setY(view.getY());
            }
        }
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 5秒后移除动效
                ViewHelper.removeViewFromParent(av1);
            }
        }, 5000);

        // 当View布局完成后再根据位置布局动画
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 只调用一次
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                                view.getWidth(), view.getHeight());
                        av1.setLayoutParams(llp);
                        av1.setX(view.getX());
                        av1.setY(view.getY());
                    }
                });

        // The cast assumes match_game_join_star is an AnimationDrawable; starting it runs its
        // frames while the fade plays.
        av1.setImageResource(R.drawable.match_game_join_star);
        ((AnimationDrawable) av1.getDrawable()).start();
        // 开始进入动画
        Animation fadeIn = AnimationUtils.loadAnimation(this,
                R.anim.match_game_join_fade_in_anim);
        fadeIn.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        av1.setImageResource(R.drawable.match_game_join_star);
                        Drawable drawable = av1.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).stop();
                        }
                        // 动效播放完后移除动效

                        ViewHelper.removeViewFromParent(av1);

                    }
                });
            }
        });
        view.startAnimation(fadeIn);
    }


    /**
     * Runs when the success overlay ends. If the local user is among the matched, match state
     * becomes 4, which silences the leave tips in code 40250009, and the match is exited.
     */
    Animation.AnimationListener onMatchSuccessEnd = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (MatchGameManager.isMatched(MasterManager.getMasterId())) {
                MatchGameManager.setMatchState(4);
                MatchGameManager.exitMatch();
            }
        }
    };

    /**
     * 播放匹配成功效果
     *
     * @param memberA 成员A
     * @param memberB 成员B
     */
    private void playMatchSuccess(MatchGameMember memberA, MatchGameMember memberB, final Animation.AnimationListener listener) {
        // Needs both members. Their role images are decoded from the paths in the data cache and
        // shown only if both decode, with member B on the left and A on the right.
        if (memberA == null || memberB == null) {
            return;
        }
        matchSuccessView.setVisibility(View.VISIBLE);
        Bitmap bitmapA = BitmapFactory.decodeFile(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), memberA.getRoleId()));
        Bitmap bitmapB = BitmapFactory.decodeFile(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), memberB.getRoleId()));
        if (bitmapA != null && bitmapB != null) {
            leftAvatar.setImageBitmap(bitmapB);
            rightAvatar.setImageBitmap(bitmapA);
        }
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.match_game_fade_in);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        Animation move = AnimationUtils.loadAnimation(this, R.anim.match_game_move);
        move.setInterpolator(new LinearInterpolator());
        // The overlay hides when the bus animation ends, and the caller's listener gets that
        // event; the heart and avatar animations run alongside it.
        move.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                matchSuccessView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.match_game_left_pop_out);
        leftOut.setInterpolator(new LinearInterpolator());
        Animation rightOut = AnimationUtils.loadAnimation(this, R.anim.match_game_right_pop_out);
        rightOut.setInterpolator(new LinearInterpolator());
        successHeart.startAnimation(fadeIn);
        busImage.startAnimation(move);
        leftAvatar.startAnimation(leftOut);
        rightAvatar.startAnimation(rightOut);
        if (soundPool != null) {
            // Stopping before play restarts the sound. It plays at full left and right volume,
            // priority 1, no loop, normal rate.
            soundPool.stop(successSoundId);
            soundPool.play(successSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 播放下一条礼物消息
     */
    private void playNextGiftNotice() {
        // Only one gift plays at a time. The message is peeked, not removed, and stays at the head
        // of the queue until finishGiftAnim polls it.
        if (giftPlaying) {
            return;
        }
        GiftNotifyData gift = MatchGameManager.peekMessage();
        if (gift == null) {
            return;
        }
        giftPlaying = true;
        showGiftNotice(gift);
        playGiftAnimation(gift);
    }

    /**
     * 显示礼物公告
     *
     * @param gift 礼物数据
     */
    private void showGiftNotice(GiftNotifyData gift) {
        MatchGameMember giver = MatchGameManager.findUserById(gift.getGiverId());
        MatchGameMember receiver = MatchGameManager.findUserById(gift.getReceiverId());
        // The notice bar appears only when both users are found and both role names are non-empty;
        // the text is also stored as the manager's pending text.
        if (giver == null || receiver == null) {
            return;
        }
        int roundId = MatchGameManager.getRoundStatus();
        String giverName = MatchGameDataCache.getLocalizedTextById(roundId, giver.getRoleId());
        String receiverName = MatchGameDataCache.getLocalizedTextById(roundId, receiver.getRoleId());
        if (giverName.equals("") || receiverName.equals("")) {
            return;
        }
        String noticeTipText = String.format(getString(R.string.match_game_notice), giverName, receiverName);
        noticeText.setText(noticeTipText);
        GiftImageLoader.loadProductIcon2(gift.getProductId(), noticeIcon);
        noticeBar.setVisibility(View.VISIBLE);
        MatchGameManager.setPendingText(noticeTipText);


    }

    /**
     * 播放礼物动画
     *
     * @param gift 礼物数据
     */
    private void playGiftAnimation(GiftNotifyData gift) {
        giftAnimLayer.setVisibility(View.VISIBLE);
        // 开始播放礼物动画
        Point giver = toGiftLayerPoint(getSeatPoint(gift.getGiverId()));
        Point room = toGiftLayerPoint(getScreenCenterPoint());
        Point receiver = toGiftLayerPoint(getSeatPoint(gift.getReceiverId()));
        if (GiftCache.getProp(gift.getProductId()) != null) {

            GiftImageLoader.loadProductIcon2(gift.getProductId(), giftImageView);
            giftAnimLayer.playGiftSequence(gift, giver, room, receiver);
        }
    }

    /**
     * 得到礼物动画层点
     *
     * @param location 点
     * @return 返回位置
     */
    private Point toGiftLayerPoint(Point location) {
        // Subtracts the gift image's screen position. For example, (500, 900) with the image at
        // (0, 100) becomes (500, 800). A null point passes through as null.
        if (location == null) {
            return null;
        }
        Point layerOnScreen = ViewHelper.getLocationOnScreen(giftImageView);
        return new Point(location.x - layerOnScreen.x, location.y - layerOnScreen.y);
    }

    /**
     * 获取屏幕中心位置
     *
     * @return 返回位置
     */
    private Point getScreenCenterPoint() {
        int w = ChannelInfo.getScreenWidth();
        int h = ChannelInfo.getScreenHeight();
        // Top-left corner that centres the gift image on the screen. On 1080 × 1920 with a 120 ×
        // 120 image this is (480, 900).
        return new Point((w - giftImageView.getWidth()) / 2, (h - giftImageView.getHeight()) / 2);
    }

    /**
     * 得到座位点
     *
     * @param userId 用户ID
     * @return 返回位置
     */
    private Point getSeatPoint(int userId) {
        MatchGameMember member = MatchGameManager.findUserById(userId);
        if (member != null) {
            // Top-left corner that centres the gift image over the member's seat view. An unknown
            // user gives null, and toGiftLayerPoint passes that along.
            View view = getSeatView(member.getUiX(), member.getUiY()).getView();
            Point viewLocation = ViewHelper.getLocationOnScreen(view);
            int centerX = viewLocation.x + (view.getWidth() - giftImageView.getWidth()) / 2;
            int centerY = viewLocation.y + (view.getHeight() - giftImageView.getHeight()) / 2;
            return new Point(centerX, centerY);
        }
        return null;
    }

    @Override
    public void onAnimationFinished(boolean success, GiftNotifyData message) {
        // A failed gift animation whose message carries points or charm above 0 shows the award
        // text first; every other case moves straight on to the next gift.
        if (message != null && !success && (message.getProductPoint() > 0 || message.getProductCharm() > 0)) {
            showGiftAward(message);
        } else {
            finishGiftAnim(message);
        }
    }

    /**
     * 完成
     *
     * @param message 礼物消息体
     */
    private void finishGiftAnim(GiftNotifyData message) {
        // The queue head is removed only when it is the same object that just finished. This keeps
        // a message that arrived at the head in the meantime, then starts the next gift.
        resetGiftAnim();
        GiftNotifyData peeked = MatchGameManager.peekMessage();
        if (peeked != null && peeked == message) {
            MatchGameManager.pollMessage();
        }
        playNextGiftNotice();
    }

    /**
     * 显示礼物奖励
     *
     * @param message 礼物消息体
     */
    private void showGiftAward(final GiftNotifyData message) {
        try {
            String text = "";
            // Point text comes first, then charm text. When both are above 0 the colour ends up
            // purple, because the second setTextColor wins.
            if (message.getProductPoint() > 0) {
                text += getString(R.string.chat_room_daodao_gift_notify_suffix_format_point, message.getProductPoint());
                giftAwardText.setTextColor(getResources().getColor(R.color.gift_red));
            }
            if (message.getProductCharm() > 0) {
                text += getString(R.string.chat_room_daodao_gift_notify_suffix_format_charm, message.getProductCharm());
                giftAwardText.setTextColor(getResources().getColor(R.color.gift_purple));
            }
            giftAwardText.setText(text);
            giftAwardText.setVisibility(View.VISIBLE);
            MatchGameMember receiver = MatchGameManager.findUserById(message.getReceiverId());
            // With no receiver there is nowhere to float the text, so the gift finishes at once.
            if (receiver == null) {
                finishGiftAnim(message);
                return;
            }
            View view = getSeatView(receiver.getUiX(), receiver.getUiY()).getView();
            Point viewLocation = ViewHelper.getLocationOnScreen(view);
            int centerX = viewLocation.x + (view.getWidth() - giftAwardText.getWidth()) / 2;
            int centerY = viewLocation.y + view.getHeight() / 2;

            giftAwardText.setX(centerX);
            // The text starts at the seat's vertical centre and rises 50 dp while alpha drops from
            // 1 to 0.3 over 1000 ms; when it ends, finishGiftAnim runs.
            PropertyValuesHolder animation1 = PropertyValuesHolder.ofFloat("translationY", centerY, centerY + ViewHelper.dp2px(this, -50));
            PropertyValuesHolder animation2 = PropertyValuesHolder.ofFloat("alpha", 1, 0.3f);
            ObjectAnimator award = ObjectAnimator.ofPropertyValuesHolder(giftAwardText, animation1, animation2).setDuration(1000);
            award.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finishGiftAnim(message);
                }
            });
            award.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the award resets the layer and moves on without polling
            // the message.
            resetGiftAnim();
            playNextGiftNotice();
        }
    }

    /**
     * 重置送礼动画
     */
    private void resetGiftAnim() {
        // Clears the busy flag so playNextGiftNotice can run, hides both layers and moves the
        // award text back to 0, 0.
        giftPlaying = false;
        giftAnimLayer.setVisibility(View.INVISIBLE);
        giftAwardText.setVisibility(View.INVISIBLE);
        giftAwardText.setX(0);
        giftAwardText.setY(0);
    }

    /**
     * 选择音声类型
     *
     * @param voice 音声类型
     */
    private void selectVoiceOption(int voice) {
        // Marks one option selected without clearing the others: 1 uncle, 2 sister, 3 kid, and 0
        // or any unknown value selects no change.
        switch (voice) {
            case 0:
                noVoiceView.setSelected(true);
                break;
            case 1:
                uncleVoiceView.setSelected(true);
                break;
            case 2:
                sisterVoiceView.setSelected(true);
                break;
            case 3:
                kidVoiceView.setSelected(true);
                break;
            default:
                noVoiceView.setSelected(true);
                break;
        }
    }

    /**
     * 显示用户对话框
     *
     * @param member 成员
     */
    private void showMemberDialog(MatchGameMember member) {
        MatchGameMemberDialog memberDialog = new MatchGameMemberDialog(this);
        memberDialog.setMember(member);
        memberDialog.show();
    }

    /**
     * 设置自己座位高亮状态
     *
     * @param value 高亮状态
     */
    private void setSelfSeatHighlight(boolean value) {
        // Does nothing when the local user is not among the members or its seat is out of range.
        MatchGameMember self = MatchGameManager.findUserById(MasterManager.getMasterId());
        if (self == null) {
            return;
        }
        RoleView seat = getSeatView(self.getUiX(), self.getUiY());
        if (seat != null) {
            seat.setHighlighted(value);
        }
    }

    private void startMuteTipsAnim() {
        muteTipsView.setVisibility(View.VISIBLE);
        // Bobs the mute tip 15 px up and down, 1000 ms each way, reversing without end until
        // hideMuteTips cancels it.
        muteTipsAnimator = ObjectAnimator.ofFloat(muteTipsView, new com.transitionseverywhere.utils.FloatProperty<View>() {

            @Override
            public void setValue(View target, float value) {
                target.setTranslationY(value);
            }
        }, muteTipsView.getY(), muteTipsView.getY() + 15);

        muteTipsAnimator.setInterpolator(new LinearInterpolator());
        muteTipsAnimator.setDuration(1000);
        muteTipsAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        muteTipsAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        muteTipsAnimator.start();
    }

    public void hideMuteTips() {
        muteTipsView.setVisibility(View.INVISIBLE);
        // The animator field is set to null after cancel, so a second call only hides the view.
        if (muteTipsAnimator != null) {
            muteTipsAnimator.cancel();
            muteTipsAnimator = null;
        }
    }

    private View rootView; // 根视图
    private ImageView backgroundImage; // 背景图片框
    private ImageView selfAvatar; // 自己的角色头像
    private TextView noVoiceView; // 无变声选项
    private TextView sisterVoiceView; // 姐姐选项
    private TextView uncleVoiceView; // 大叔选项
    private TextView kidVoiceView; // 小屁孩选项
    private LinearLayout noticeBar; // 公告栏
    private TextView noticeText; // 公告文本框
    private RecyclingImageView noticeIcon; // 公告图标
    /**
     * Its size changes tell onInitView's listener when the soft keyboard opens or closes.
     */
    private NotifySizeChangeRelativeLayout inputRootView; // 输入框
    private EditText inputEditText; // 输入框控件
    private TextView textNumView; // 统计字符个数的控件
    private ImageView inputSendButton; // 发送按钮
    /**
     * Disabled while the countdown from MatchGameManager is above 0; see refreshChangeRoomButton.
     */
    private ChangeRoomCountdownView changeRoomView; // 换房间
    private ImageView muteButton; // 静音
    private ImageView handsFreeButton; // 扬声器
    private View exitButton; // 退出
    private View matchSuccessView; // 匹配成功
    private ImageView leftAvatar; // 匹配成功时 左侧头像
    private ImageView rightAvatar; // 匹配成功时 右侧头像
    private ImageView successHeart; // 匹配成功时 心形的图片
    private ImageView busImage; // 匹配成功时 汽车的图片

    /**
     * 是否处于输入模式
     */
    private boolean inputMode = true;
    /**
     * 是否正在播放礼物动画
     */
    private boolean giftPlaying = false;
    /**
     * 是否显示Tips层
     */
    private boolean matchTipShowing = false;
    /**
     * 变声器延迟
     */
    private int voiceMenuDelay = 100;
    /**
     * 定时刷新运营活动
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Refreshes operation activities, then re-posts itself for another 7,200,000 ms, which
            // is two hours.
            OperationActivityManager.refresh();
            getHandler().postDelayed(this, 7200 * 1000);
        }
    };


}
