/*
 * Runs the in-call screen for a matched game voice call. Numbered messages registered in onCreate
 * arrive in handleMessage, which switches the layout between a connecting view, where two matched
 * role avatars bounce inside callingStateLayout, and a talking view with header, controls and a
 * bouncing role avatar. onInitData relies on userId set in onPreInitView and picks the first view
 * from MatchGameCallManager state. Taps on the role avatar send a heart request behind a 3000 ms
 * guard, and two reply messages either move the avatar to the center and flip it to the partner's
 * own avatar or show a tip until a cool-down ends. Short tips and the network warning share
 * netStateText.
 */
package call.matchgame;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.MaskedBallRequest;

import call.callcontrol.CallManager;
import call.callcontrol.CallViewHelper;
import call.matchgame.controller.MatchGameCallManager;
import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.HeartProgressItem;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;
import call.matchgame.widget.BounceMover;
import call.matchgame.widget.FlipAnimation;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;

import common.audio.AudioDeviceUtils;
import common.audio.interrupt.AudioSessionManager;
import common.gallery_new.loader.GalleryImageLoader;
import common.header.StatusBarUtils;
import common.ui.ProximitySensorActivity;
import common.widget.SoundWaveView;

import friend.FriendHomeUI;

public class MatchGameCallUI extends ProximitySensorActivity implements View.OnClickListener {

    /**
     * Bounce the two matched role avatars in the connecting view; they are created only in
     * showConnected's global-layout callback, so they stay null until that layout pass has run.
     */
    private BounceMover leftAvatarFlipper;
    private BounceMover rightAvatarFlipper;
    /**
     * Bounces avatarRoleView in the talking view; it is created in a runnable posted by
     * showTalkingState, so it can still be null when finish runs, which is why finish checks it.
     */
    private BounceMover roleAvatarFlipper;

    private RecyclingImageView matchedLeftAvatar;
    private RecyclingImageView matchedRightAvatar;

    /**
     * Partner's user id, taken from the intent extra and falling back to the like user of the
     * master's match record, or 0 when there is no record.
     */
    private int userId;

    private RecyclingImageView avatarRoleView;
    private RecyclingImageView avatarNormalView;
    private RelativeLayout avatarLayout;
    private TextView timerText;
    private TextView muteText;
    private TextView handsFreeText;
    private TextView titleText;
    private SoundWaveView soundWave;
    private ImageView toggleButton;
    private TextView callingTipText;
    private RelativeLayout headerLayout;
    private LinearLayout functionLayout;
    private RelativeLayout callLayout;
    private RelativeLayout callingStateLayout/*匹配成功的布局*/;
    private TextView netStateText;//网络状态

    /**
     * Both options are built in onInitData; every role avatar load in this class uses
     * roundedOptions.
     */
    private ImageOptions roundedOptions;
    private ImageOptions grayscaleOptions;

    /**
     * Set only by minimizeCall; when true, finish plays the push-down exit transition. The delayed
     * close in handleMessage clears it, so that path keeps the default transition.
     */
    private boolean finishing;

    /**
     * Time when the last heart reply was handled in the lose-tip branch; onRoleAvatarTapped
     * ignores taps within 3000 ms of it.
     */
    private long lastHeartTime;
    /**
     * Blocks a second heart request until a reply with nonzero arg1 or the reset task clears it.
     */
    private boolean heartSent = false;

    /**
     * Runnable that hides netStateText 3000 ms after showTip; it is kept so that a newer tip or a
     * network loss can cancel it.
     */
    private Runnable hideTipTask;
    /**
     * Restores the like tip after a cool-down. It is removed when the round reaches its final
     * phase, so it cannot write over the tip that was hidden there.
     */
    private Runnable likeTipResetTask;

    /**
     * Message ids registered in onCreate and dispatched to handleMessage.
     */
    private int[] messageIds = new int[]{
            40250024, 40250019, 40250017,
            40250029, 40000025, 48
            , 40250020, 40250018, 40250031, 40250030,
            40120352};


    /**
     * Dispatches registered messages on the activity handler and always returns false; an id
     * without a case does nothing.
     */
    @Override
    protected boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 48:
                // msg.obj must be a Boolean here, because unboxing null or casting another type
                // throws.
                boolean insert = (boolean) msg.obj;
                applyAudioRoute(insert);
                break;
            case 40250018: {
                // Both connecting-view bouncers exist only after showConnected's layout callback
                // has run; stopping them precedes the switch to the talking view.
                showTip(R.string.message_call_connect);
                leftAvatarFlipper.stop();
                rightAvatarFlipper.stop();
                MatchGameCallManager.setCallConnected(true);
                showTalkingState();

                break;
            }
            case 40250020: {

                showConnectFailed();

                break;
            }
            case 40250017:
            case 40250019:
                // The network-loss wording is chosen only when the visible tip is exactly the
                // poor-quality text, which onInitView and onNetworkChanged set while offline.
                if (netStateText.getVisibility() == View.VISIBLE && netStateText.getText().equals(getString(R.string.message_call_quality_not_good))) {
                    showTip(R.string.message_call_close_because_network_abnormal);
                } else {
                    showTip(R.string.message_call_close);
                }
                // Closes after 3000 ms, the same lifetime as the tip. finishing is cleared first
                // so finish skips the minimize transition.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MatchGameManager.resetMatchState();
                        finishing = false;
                        finish();
                    }
                }, 3000);
                break;
            case 40250029:
                if (MatchGameCallManager.isTaInterrupt()) {
                    titleText.setText(R.string.call_interrupting);
                } else {
                    titleText.setText(R.string.call_talking);
                }
                break;
            case 40120352:
                showTip(R.string.other_message_call_quality_not_good);
                break;
            case 40250024:
                // msg.obj carries already formatted timer text, which is shown as is.
                String s = (String) msg.obj;
                timerText.setText(s);
                break;
            case 40250030:
                // Only arg1 0 runs the phase logic; any other value just clears heartSent, so the
                // next tap can send again.
                if (msg.arg1 == 0) {
                    MatchGameRoundInfo currentRoom = MatchGameCallManager.getCurrentRoom();
                    if (currentRoom != null) {
                        // Round equal to phase is the final step: the pending reset is dropped,
                        // bouncing stops, and the role avatar moves to the center and flips.
                        // Otherwise the first lose tip is shown and bouncing pauses.
                        if (currentRoom.getRound() == currentRoom.getPhase()) {
                            getHandler().removeCallbacks(likeTipResetTask);
                            roleAvatarFlipper.stop();
                            //直接滑动到中间并且翻转头像
                            moveAvatarsToCenter();
                            callingTipText.setVisibility(View.GONE);
                        } else {
                            callingTipText.setText(getString(R.string.match_game_call_like_lose_tip_one));
                            roleAvatarFlipper.stop();
                            //跳动一下动画
                            avatarRoleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating_little));
                            // Starts the 3000 ms tap guard that onRoleAvatarTapped checks.
                            lastHeartTime = System.currentTimeMillis();
                            final HeartProgressItem progressItem = MatchGameCallManager.findPlayerById(MasterManager.getMasterId());
                            if (progressItem != null) {
                                // This reset resumes the bounce, restores the like tip and
                                // re-enables tapping; the field is reassigned so a later
                                // final-phase message can cancel it.
                                likeTipResetTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        roleAvatarFlipper.resume();
                                        callingTipText.setText(getString(R.string.match_game_call_like_tip));
                                        heartSent = false;
                                    }
                                };
                                // getCoolDown is passed to postDelayed, so it is read as
                                // milliseconds; the delay uses the master's own cool-down.
                                getHandler().postDelayed(likeTipResetTask, progressItem.getCoolDown());
                            }
                        }
                    }
                } else {
                    heartSent = false;
                }
                break;
            case 40250031:
                // Same final-phase handling as the case above. Otherwise the second lose tip is
                // shown, and the like tip returns after the other player's cool-down, without
                // pausing the bounce or touching heartSent.
                if (msg.arg1 == 0) {
                    MatchGameRoundInfo currentRoom = MatchGameCallManager.getCurrentRoom();
                    if (currentRoom != null) {
                        if (currentRoom.getRound() == currentRoom.getPhase()) {
                            getHandler().removeCallbacks(likeTipResetTask);
                            roleAvatarFlipper.stop();
                            //直接滑动到中间并且翻转头像
                            moveAvatarsToCenter();
                            callingTipText.setVisibility(View.GONE);
                        } else {
                            callingTipText.setText(getString(R.string.match_game_call_like_lose_tip_two));
                            final HeartProgressItem findPlayerById2 = MatchGameCallManager.findOtherPlayer(MasterManager.getMasterId());
                            if (findPlayerById2 != null) {

                                likeTipResetTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        callingTipText.setText(getString(R.string.match_game_call_like_tip));
                                    }
                                };
                                getHandler().postDelayed(likeTipResetTask, findPlayerById2.getCoolDown());
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    public static void start(Context context, int userId) {
        // The partner id goes under the "userId" key that onPreInitView reads back.
        Intent intent = new Intent(context, MatchGameCallUI.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_random_match_game_call);
        // Without this registration, handleMessage would receive none of the call events.
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // The fallback lets an intent without the extra still target the liked user; it is 0 when
        // the master has no match record.
        MatchGameMember memberInfo = MatchGameManager.findMatchUser(MasterManager.getMasterId());
        int defaultUserId = 0;
        if (memberInfo != null) {
            defaultUserId = memberInfo.getLikeUser();
        }
        userId = getIntent().getIntExtra("userId", defaultUserId);
        // Volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }


    @Override
    protected void onNetworkChanged(boolean hasNet) {
        // Regained network only hides the warning. A loss cancels any toast and pending tip, then
        // shows the poor-quality text, which stays until the network returns or another tip
        // replaces it.
        if (hasNet) {
            netStateText.setVisibility(View.GONE);
        } else {
            AppUtils.cancelOldToast();
            hideTip();
            netStateText.setVisibility(View.VISIBLE);
            netStateText.setText(R.string.message_call_quality_not_good);
        }
    }

    public void showTip(int word) {
        // Cancels the previous tip's hide task first, so an older timer cannot hide this tip
        // before its own 3000 ms have passed.
        hideTip();
        netStateText.setText(word);
        netStateText.setVisibility(View.VISIBLE);
        hideTipTask = new Runnable() {
            @Override
            public void run() {
                netStateText.setVisibility(View.GONE);
            }
        };
        getHandler().postDelayed(hideTipTask, 3000);
    }

    public void hideTip() {
        // Does nothing before the first showTip, because there is no task to cancel yet.
        if (hideTipTask != null) {
            netStateText.setVisibility(View.GONE);
            getHandler().removeCallbacks(hideTipTask);
        }
    }


    @Override
    protected void onInitView() {
        /*通话界面 状态*/
        titleText = (TextView) findViewById(torvedor.base.R.id.title);
        /*角色头像*/
        avatarRoleView = (RecyclingImageView) findViewById(R.id.avatarRole);
        /*对方个人头像*/
        avatarNormalView = (RecyclingImageView) findViewById(R.id.avatarNormal);
        /*包围角色头像的布局*/
        avatarLayout = (RelativeLayout) findViewById(R.id.avatarLayout);
        /*声波背景*/
        soundWave = (SoundWaveView) findViewById(R.id.calling_wave);
        /*通话时间*/
        timerText = (TextView) findViewById(R.id.timer_text);
        /*静音*/
        muteText = (TextView) findViewById(R.id.mute);
        /*免提*/
        handsFreeText = (TextView) findViewById(R.id.hands_free);
        /*点赞提示*/
        callingTipText = (TextView) findViewById(R.id.calling_tip);
        /*缩小通话界面*/
        toggleButton = (ImageView) findViewById(R.id.ui_toggle);

        /*顶部布局*/
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        //Android 6.0 及以上为状态栏留出顶部边距
        if (Build.VERSION.SDK_INT >= 23) {
            // The existing params are changed and then set again so the header is laid out with
            // the status-bar offset.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            lp.topMargin = StatusBarUtils.statusBarOffset;
            headerLayout.setLayoutParams(lp);
        }
        callLayout = (RelativeLayout) findViewById(R.id.call_layout);
        functionLayout = (LinearLayout) findViewById(R.id.call_layout_function);

        matchedLeftAvatar = (RecyclingImageView) findViewById(R.id.matched_left_avatar);
        matchedRightAvatar = (RecyclingImageView) findViewById(R.id.matched_right_avatar);
        callingStateLayout = (RelativeLayout) findViewById(R.id.calling_state);

        netStateText = (TextView) findViewById(R.id.tv_call_net_state);

        if (!NetworkHelper.isConnected(this)) {
            netStateText.setVisibility(View.VISIBLE);
            netStateText.setText(R.string.message_call_quality_not_good);
        }

        // Partner avatar, role layout and controls start hidden; showConnected or showTalkingState
        // decide what becomes visible.
        avatarNormalView.setVisibility(View.INVISIBLE);

        avatarLayout.setVisibility(View.INVISIBLE);
        functionLayout.setVisibility(View.GONE);

        avatarNormalView.setOnClickListener(this);
        avatarRoleView.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        muteText.setOnClickListener(this);
        handsFreeText.setOnClickListener(this);

        // All clickable views share onClick, which switches on the view id.
        findViewById(R.id.hang_up).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        //对头像设置不同模式
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Builds two fully rounded styles, and the second one is also grayscale.
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        roundedOptions = builder.build();

        ImageOptions.Builder builder1 = new ImageOptions.Builder();
        builder1.isRounded(true);
        builder1.RoundedType(ImageOptions.RoundedType.Full);
        builder1.isGrayscale(true);
        grayscaleOptions = builder1.build();

        loadAvatars(userId);

        // If the call manager already reports the call UI, the talking view is shown directly;
        // otherwise the connecting view is shown.
        if (MatchGameCallManager.isInCallUI()) {
            showTalkingState();
        } else {
            showConnected();
        }
        if (MatchGameCallManager.isTaInterrupt()) {
            titleText.setText(R.string.call_interrupting);
        } else {
            titleText.setText(R.string.call_talking);
        }
    }


    /**
     * 显示成功匹配的连接的状态
     */
    private void showConnected() {
        // Puts the partner's role image on the left and the master's on the right, but only when
        // both match records exist.
        MatchGameCallManager.log("\u5339\u914d\u6210\u529f\u8fde\u63a5\u72b6\u6001    matchState:" + MatchGameManager.getMatchState());
        MatchGameMember playerInfoLeft = MatchGameManager.findMatchUser(userId);
        MatchGameMember playerInfoRight = MatchGameManager.findMatchUser(MasterManager.getMasterId());

        if (playerInfoLeft != null && playerInfoRight != null) {
            GalleryImageLoader.displayImage(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), playerInfoLeft.getRoleId()), matchedLeftAvatar, roundedOptions);
            GalleryImageLoader.displayImage(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), playerInfoRight.getRoleId()), matchedRightAvatar, roundedOptions);
        }


        // BounceMover needs callingStateLayout's measured size, so the movers are built after the
        // first layout pass; the listener removes itself so it runs once.
        callingStateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                callingStateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                leftAvatarFlipper = new BounceMover(matchedLeftAvatar, callingStateLayout, true);
                rightAvatarFlipper = new BounceMover(matchedRightAvatar, callingStateLayout, true);
                matchedLeftAvatar.setVisibility(View.VISIBLE);
                matchedRightAvatar.setVisibility(View.VISIBLE);
            }
        });

        callingTipText.setVisibility(View.VISIBLE);

        soundWave.setVisibility(View.VISIBLE);
        soundWave.start();

        callingStateLayout.setVisibility(View.VISIBLE);
        // The connecting view hides the header, role layout and controls that the talking view
        // shows.
        headerLayout.setVisibility(View.GONE);

        avatarLayout.setVisibility(View.INVISIBLE);
        functionLayout.setVisibility(View.GONE);
    }


    private void showConnectFailed() {
        // Assumes the connecting bouncers were created by showConnected's layout callback.
        leftAvatarFlipper.stop();
        rightAvatarFlipper.stop();

        callingTipText.setText(R.string.common_connect_failed);
        callingTipText.setTextSize(15f);
        titleText.setText(R.string.common_other_network_worse);
        titleText.setTextSize(12f);
        headerLayout.setVisibility(View.GONE);
        avatarLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        toggleButton.setVisibility(View.GONE);

        // Closes after 2500 ms through Dispatcher rather than the activity handler, leaving the
        // failure text visible until then.
        Dispatcher.delayRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2500);
    }


    /**
     * 加载头像
     */
    private void loadAvatars(int userId) {
        // Loads the role image for userId into avatarRoleView and the member's own avatar into
        // avatarNormalView; nothing changes when no match record exists.
        MatchGameMember info = MatchGameManager.findMatchUser(userId);
        if (info != null) {
            GalleryImageLoader.displayImage(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), info.getRoleId()), avatarRoleView, roundedOptions);
            /*普通头像的话加载，对方个人头像*/
            CallViewHelper.loadRoundAvatar(avatarNormalView, info.getMark(), false);
        }
    }


    private void playFlipAnimation() {
        // First half of the flip: avatarLayout turns from 0f to 90f around its center for 1000 ms,
        // and fillAfter holds that end state until the listener starts the second half.
        Animation flipAnimation = new FlipAnimation(0f, 90f, avatarLayout.getWidth() / 2f, avatarLayout.getHeight() / 2f, 50.5f, true);
        flipAnimation.setAnimationListener(new FlipAnimationListener());
        flipAnimation.setDuration(1000);
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        avatarLayout.startAnimation(flipAnimation);
    }


    /**
     * Starts the second half of the flip, where the role avatar is swapped for the partner avatar
     * and the turn from 270f to 360f is played.
     */
    private class FlipAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 角色头像已隐藏时只显示普通头像
            if (avatarRoleView.getVisibility() == View.INVISIBLE) {
                avatarNormalView.setVisibility(View.VISIBLE);
                return;
            }
            avatarRoleView.setVisibility(View.INVISIBLE);
            avatarNormalView.setVisibility(View.VISIBLE);
            Animation reverseAnimation = new FlipAnimation(270f, 360f, avatarLayout.getWidth() / 2f, avatarLayout.getHeight() / 2f, 50.5f, false);
            reverseAnimation.setDuration(1000);
            reverseAnimation.setFillAfter(true);
            reverseAnimation.setInterpolator(new AccelerateInterpolator());
            avatarLayout.startAnimation(reverseAnimation);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * 显示通话时的状态
     */
    private void showTalkingState() {
        // Fills the timer right away from the call manager instead of waiting for the next timer
        // message.
        timerText.setText(MatchGameCallManager.getCallInfo());

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With a headset or Bluetooth device connected, the speaker is forced off and its toggle
        // cleared. Otherwise handset mode is the opposite of MatchGameManager.isAudioEnabled.
        if (AudioDeviceUtils.isHeadsetConnected(audioManager) || AudioDeviceUtils.isBluetoothConnected(audioManager)) {
            setHandsetMode(false);
            handsFreeText.setSelected(false);
            if (MatchGameManager.isAudioEnabled()) {
                MatchGameManager.toggleAudio();
            }
        } else {
            if (MatchGameManager.isAudioEnabled()) {
                setHandsetMode(false);
            } else {
                setHandsetMode(true);
            }
        }

        // Both toggles mirror the managers' state, so the controls match the call when this view
        // is reopened.
        muteText.setSelected(MatchGameCallManager.isMicMuted());
        handsFreeText.setSelected(MatchGameManager.isAudioEnabled());

        callingTipText.setText(getString(R.string.match_game_call_like_tip));
        soundWave.stop();
        soundWave.setVisibility(View.GONE);

        matchedLeftAvatar.setVisibility(View.GONE);
        matchedRightAvatar.setVisibility(View.GONE);
        callingStateLayout.setVisibility(View.GONE);

        headerLayout.setVisibility(View.VISIBLE);


        functionLayout.setVisibility(View.VISIBLE);
        // A null room, or a round that differs from phase, means play goes on and the role avatar
        // bounces; the mover is created in a posted runnable, after this method returns. In the
        // final phase the partner avatar is shown at once and the tip is hidden.
        MatchGameRoundInfo currentRoom = MatchGameCallManager.getCurrentRoom();
        if (currentRoom != null) {
            if (currentRoom.getRound() != currentRoom.getPhase()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        roleAvatarFlipper = new BounceMover(avatarRoleView, avatarLayout, false);
                        avatarLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                avatarNormalView.setVisibility(View.VISIBLE);
                avatarLayout.setVisibility(View.VISIBLE);
                callingTipText.setVisibility(View.GONE);
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    roleAvatarFlipper = new BounceMover(avatarRoleView, avatarLayout, false);
                    avatarLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarNormal:
                //好友个人主页
                MatchGameMember partner = MatchGameManager.findMatchUser(userId);
                if (partner != null) {
                    FriendHomeUI.start(this, partner.getMark(), 18, 13, MatchGameCallUI.class.getSimpleName());
                }
                break;
            case R.id.avatarRole:
                //点赞的逻辑
                onRoleAvatarTapped();
                break;
            case R.id.hands_free: // 免提设置
                // Speaker state is toggled first and the toggle then shows the new state; handset
                // mode only changes while a call is active.
                MatchGameManager.toggleAudio();
                handsFreeText.setSelected(MatchGameManager.isAudioEnabled());
                if (CallManager.isCallActive()) {
                    if (MatchGameManager.isAudioEnabled()) {
                        setHandsetMode(false);
                    } else {
                        setHandsetMode(true);
                    }
                }
                break;
            case R.id.hang_up:
                hangUp();
                break;
            case R.id.mute:
                // Toggles the mic, then updates the button and the toast from the new state.
                MatchGameCallManager.toggleMic();
                muteText.setSelected(MatchGameCallManager.isMicMuted());
                if (MatchGameCallManager.isMicMuted()) {
                    AppUtils.showToast(R.string.chat_room_toggle_mute_on);
                } else {
                    AppUtils.showToast(R.string.chat_room_toggle_mute_off);
                }
                break;
            case R.id.ui_toggle:
                minimizeCall();
                break;
        }
    }

    private void onRoleAvatarTapped() {

        // Sends a heart only when none is pending and more than 3000 ms have passed since the last
        // handled reply. For example, lastHeartTime 10000 and now 12500 give 2500, so the tap is
        // ignored.
        if (!heartSent && System.currentTimeMillis() - lastHeartTime > 3000) {
            MaskedBallRequest.addHeartProgress();// 点赞
            heartSent = true;
        }
    }

    /**
     * 把角色头像移动到布局中间，然后翻转成普通头像
     */
    private void moveAvatarsToCenter() {
        // Target positions center the role avatar in avatarLayout. A layout 300 wide with an
        // avatar 100 wide gives X (300 - 100) / 2 = 100; integer division rounds an odd gap down.
        ObjectAnimator rightAvatarMoveX = ObjectAnimator.ofFloat(avatarRoleView,
                "X", avatarRoleView.getX(), (avatarLayout.getWidth() - avatarRoleView.getWidth()) / 2);
        ObjectAnimator rightAvatarMoveY = ObjectAnimator.ofFloat(avatarRoleView, "Y", avatarRoleView.getY(), (avatarLayout.getHeight() - avatarRoleView.getHeight()) / 2);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playFlipAnimation();
            }
        });
        // The move starts after 1000 ms and lasts 1000 ms, and the flip then adds 1000 ms for each
        // half.
        animatorSet2.setStartDelay(1000);
        animatorSet2.setDuration(1000);
        animatorSet2.play(rightAvatarMoveX).with(rightAvatarMoveY);
        animatorSet2.start();
    }

    /**
     * 选择响声的路由选择
     */
    protected void applyAudioRoute(boolean toHandset) {
        // Receives the Boolean from message 48. Outside an active call it only resets the audio
        // session. Inside one, false resets it and turns the speaker off, and true turns the
        // speaker toggle on; both paths call setHandsetMode(false).
        if (CallManager.isCallActive()) {
            if (!toHandset) {
                AudioSessionManager.getInstance().handleEvent("reset");
                setHandsetMode(false);
                handsFreeText.setSelected(false);
                if (MatchGameManager.isAudioEnabled()) {
                    MatchGameManager.toggleAudio();
                }
            } else {
                setHandsetMode(false);
                handsFreeText.setSelected(true);
                if (!MatchGameManager.isAudioEnabled()) {
                    MatchGameManager.toggleAudio();
                }
            }
        } else {
            AudioSessionManager.getInstance().handleEvent("reset");
        }
    }

    @Override
    protected void onNear() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Base proximity handling runs only when neither a headset nor a Bluetooth device is
        // connected.
        if (AudioDeviceUtils.isHeadsetConnected(audioManager) || AudioDeviceUtils.isBluetoothConnected(audioManager)) {
            // do not set to handset now
        } else {
            super.onNear();
        }
    }


    private void hangUp() {
        // Only asks the call manager to hang up; the activity does not finish here.
        MatchGameCallManager.hangup();
    }

    private void minimizeCall() {
        // Setting finishing makes finish play the push-down transition; the calling note is sent
        // before the screen closes.
        finishing = true;
        MatchGameCallManager.sendCallingNote(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it cannot close the screen; the other ways out are hang-up
        // handling, minimize and the delayed closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Sends message 40190019 on every finish, the delayed closes included.
        MessageProxy.sendEmptyMessage(40190019);
        super.finish();
        // Calling overridePendingTransition right after super.finish replaces the default exit
        // animation.
        if (finishing) {
            overridePendingTransition(0, R.anim.push_room_down_out);
        }

        // Stops the talking-view bounce if it was ever created.
        if (roleAvatarFlipper != null) {
            roleAvatarFlipper.stop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
