/*
 * Shows a user's ranking of the four people who keep them company, plus, on the viewer's own
 * ranking, the people who have dropped off it since the last change. onInitData loads the owner's
 * avatar, asks WithuRequest for the list after a one-second delay and starts two looping star
 * animations. The reply arrives as message 40030020 in handleMessage, which passes it to updateUI.
 * For the viewer's own ranking, updateUI compares the new list with four "today" and four
 * "yesterday" IDs kept in UserSettings to mark newcomers and leavers, and it rewrites those IDs
 * when the ranking changed. Clicks on avatars open profile screens using the user ID stored in
 * each view's tag.
 */
package cn.velmeria.withu.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuInfo;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import profile.ProfileAccompanyUI;

/**
 * 陪伴榜
 */
public class WithuRankUI extends BaseActivity implements View.OnClickListener {

    public static final String MASTER_ID = "master_id";

    // 打开自己的陪伴榜
    public static void startActivity(Context context) {
        // Uses the logged-in user's ID, so the screen opens in "own ranking" mode: help button,
        // master-avatar click and leaver tracking are enabled.
        WithuRankUI.startActivity(context, MasterManager.getMasterId());
    }

    // 打开指定用户的陪伴榜
    public static void startActivity(Context context, int masterId) {
        Intent intent = new Intent(context, WithuRankUI.class);
        // Read back in onPreInitView; without this extra the screen falls back to the logged-in
        // user.
        intent.putExtra(MASTER_ID, masterId);
        context.startActivity(intent);
    }

    // toolbar
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageButton mHelpButton;
    private TextView mTitle;
    private RecyclingImageView mAvatarMaster;
    /**
     * Last list delivered by message 40030020; kept only as a field, while updateUI receives it as
     * an argument.
     */
    private List<WithuInfo> mList;

    //top4
    private RelativeLayout mRankTop4Frame;
    private RelativeLayout mAccompanyTop4;
    private RecyclingImageView mAvatarRank1;
    private TextView mUserNameRank1;
    private RecyclingImageView mAvatarRank2;
    private TextView mUserNameRank2;
    private RecyclingImageView mAvatarRank3;
    private TextView mUserNameRank3;
    private RecyclingImageView mAvatarRank4;
    private TextView mUserNameRank4;

    // 离榜的人
    private LinearLayout mAccompanyLeaveAvatar;
    private ImageView mAccompanyLeaveButton;
    private TextView mLeaveText;
    private RecyclingImageView mAvatarLeave1;
    private RecyclingImageView mAvatarLeave2;
    private RecyclingImageView mAvatarLeave3;
    private RecyclingImageView mAvatarLeave4;
    /**
     * Set while a slide animation of the leaver row runs and cleared in its end listener, so
     * repeated taps cannot start a second animation on the same view.
     */
    private boolean mLeaveButtonLock = false;

    private Animation mFlowingStarAnimation1;
    private Animation mFlowingStarAnimation2;
    /**
     * True after updateUI finds at least one leaver; showLeaveMan and hideLeaveMan do nothing
     * while it is false.
     */
    private boolean mHasLeave = false;

    private ImageOptions mAvatarOpts;
    /**
     * Owner of the ranking shown; compared with MasterManager.getMasterId() throughout to tell the
     * viewer's own ranking from someone else's.
     */
    private int mMasterId;

    // 列表返回、完成、流光1、流光2
    private int[] mMsg = new int[]{
            40030020,
            40030021,
            40030024,
            40030025
    };

    /**
     * Receives the message IDs in mMsg once onCreate has registered them, and always returns
     * false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030020:
                // arg2 carries the ranking owner's ID; the waiting dialog is only shown from
                // onCreate for other users' rankings, so it is dismissed only for those replies.
                if (msg.arg2 != MasterManager.getMasterId()) {
                    dismissWaitingDialog();
                }
                mList = (List<WithuInfo>) msg.obj;
                // arg1 is the result code: 0 draws the list, 1020054 shows a no-permission toast.
                // Replies for a different owner than mMasterId are ignored apart from storing the
                // list.
                if (msg.arg1 == 0 && msg.arg2 == mMasterId) {
                    updateUI(mList);
                } else if (msg.arg1 == 1020054 && msg.arg2 == mMasterId) {
                    showToast("没有相应权限！");
                }
                break;

            case 40030021:
                finish();
                break;
            case 40030024:
                // Each star message restarts its animation, and playStarFlowing1/2 post the same
                // message again, which forms an endless loop.
                playStarFlowing1();
                break;
            case 40030025:
                playStarFlowing2();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before the request in onInitData, or the list reply would never
        // reach handleMessage.
        registerMessages(mMsg);
        setContentView(R.layout.ui_accompany_rank);

        // Own ranking opens the welcome screen on top; another user's ranking shows a loading
        // dialog instead, but only when a network is available, since otherwise no reply would
        // arrive to dismiss it.
        if (mMasterId == MasterManager.getMasterId()) {
            WithuWelcomeUI.startActivity(this);
        } else if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.common_loading_data);
        }
    }

    @Override
    protected void onPreInitView() {
        // The logged-in user's ID is the default when the extra is missing.
        mMasterId = getIntent().getIntExtra(MASTER_ID, MasterManager.getMasterId());
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.profile_accompany);
        findViewById(R.id.accompany_rank).setBackgroundResource(R.drawable.profile_accompany_bg);
        findViewById(R.id.accompany_rank).setBackgroundResource(R.drawable.profile_accompany_bg);
        // 流光
        mStar1 = (ImageView) findViewById(R.id.accompany_star1);
        mStar2 = (ImageView) findViewById(R.id.accompany_star2);

        mHelpButton = (ImageButton) findViewById(R.id.accompany_rank_help_btn);
        mHelpButton.setOnClickListener(this);
        // The help button is only available on the viewer's own ranking.
        if (mMasterId != MasterManager.getMasterId()) {
            mHelpButton.setVisibility(View.GONE);
        }
        mTitle = (TextView) findViewById(R.id.accompany_rank_title);

        mAvatarMaster = (RecyclingImageView) findViewById(R.id.accompany_rank_master);
        // Only on the own ranking does the owner avatar react to taps; onClick then opens
        // FriendHomeUI for the ID stored as its tag.
        if (mMasterId == MasterManager.getMasterId()) mAvatarMaster.setOnClickListener(this);

        mRankTop4Frame = (RelativeLayout) findViewById(R.id.accompany_rank_top4);

        mAccompanyLeaveAvatar = (LinearLayout) findViewById(R.id.accompany_leave_avatar);
        mAccompanyLeaveButton = (ImageView) findViewById(R.id.accompany_leave_btn);
        mAccompanyLeaveButton.setOnClickListener(this);

        mAvatarLeave1 = (RecyclingImageView) findViewById(R.id.accompany_leave_1);
        mAvatarLeave2 = (RecyclingImageView) findViewById(R.id.accompany_leave_2);
        mAvatarLeave3 = (RecyclingImageView) findViewById(R.id.accompany_leave_3);
        mAvatarLeave4 = (RecyclingImageView) findViewById(R.id.accompany_leave_4);
        mLeaveText = (TextView) findViewById(R.id.accompany_leave_text);
    }

    @Override
    protected void onInitData() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        // Shared by every avatar on the screen: round images with the same placeholder for loading
        // and failure.
        mAvatarOpts = builder.build();

        //展示榜主头像
        AvatarOrnamentHelper.loadAvatar(mMasterId, mAvatarMaster, mAvatarOpts);
        // The tag holds the user ID that onClick reads when the avatar is tapped.
        mAvatarMaster.setTag(mMasterId);

        if (NetworkHelper.isConnected(getContext())) {
            // The request runs on a scheduled background thread after 1000 ms; its result comes
            // back through handleMessage, not here.
            Dispatcher.runOnScheduledThread(new Runnable() {
                @Override
                public void run() {
                    WithuRequest.queryNewAccompanyList(mMasterId, 4);
                }
            }, 1000, TimeUnit.MILLISECONDS);
        } else {
            showToast(getText(R.string.common_network_unavailable));
        }

        // 流光开启
        playStarFlowing1();
        playStarFlowing2();
    }

    /**
     * Draws the top four from the list and, for the viewer's own ranking, works out newcomers and
     * leavers against the IDs saved in UserSettings and updates those saved IDs.
     */
    void updateUI(List<WithuInfo> list) {
        int ranks = 4;
        boolean isMasterChanged = false;
        // With an empty list only the "no data" title is set; the top-four layout is not inflated
        // and, on the own ranking, the leaver button is hidden.
        if (list.size() == 0) {
            mTitle.setText(getTitle(mMasterId, false));
            if (mMasterId == MasterManager.getMasterId()) {
                mAccompanyLeaveButton.setVisibility(View.GONE);
            }
            return;
        }

        mTitle.setText(getTitle(mMasterId, true));

        // 已保存的4排名中有人不在新列表里，即榜单有变化
        if (mMasterId == MasterManager.getMasterId()) {
            isMasterChanged = false;

            {
                for (int j = 0; j < 4; j++) {
                    boolean isOld = false;
                    for (WithuInfo info : list) {
                        if (info.getUserId() == UserSettings.getProfileAccompanyRankToday(j)) {
                            isOld = true;
                            break;
                        }
                    }
                    if (!isOld) {
                        isMasterChanged = true;
                        break;
                    }
                }
            }
        }

        // On a change, the old "today" four become "yesterday"; this must run before the newcomer
        // and leaver checks below, which read "yesterday".
        if (isMasterChanged) {
            for (int j = 0; j < 4; j++) {
                int s = UserSettings.getProfileAccompanyRankToday(j);
                UserSettings.setProfileAccompanyRankYesterday(s, j);
            }
        }

        // 获取当天的4个头像
        int[] rankTdy = {0, 0, 0, 0};
        // At most four entries are taken; slots beyond the list size stay 0, and displayUserAvatar
        // hides a 0 slot.
        int todayCount = list.size() > ranks ? ranks : list.size();
        boolean[] isNewMan = {false, false, false, false};
        for (int i = 0; i < todayCount; i++) {
            rankTdy[i] = list.get(i).getUserId();

            boolean oldMan = false;
            for (int k = 0; k < 4; k++) {
                // A top-four user absent from the saved "yesterday" four counts as new. Example:
                // yesterday {11,12,13,14}, today's first four 11,12,13,15 marks only slot 4 as
                // new.
                if (list.get(i).getUserId() == UserSettings.getProfileAccompanyRankYesterday(k)) {
                    oldMan = true;
                    break;
                }
            }
            if (!oldMan) {
                // 判断4排名中 谁是新进任
                isNewMan[i] = true;
            }
        }

        // 获取离去的人
        int[] leaveId = {0, 0, 0, 0};
        // A leaver is a non-zero "yesterday" ID missing from the whole new list, not just from its
        // first four. With yesterday {11,12,13,14} and a list of 11,12,13,15, leaveId becomes
        // {0,0,0,14}.
        for (int M = 0; M < 4; M++) {
            boolean isLeave;
            if (UserSettings.getProfileAccompanyRankYesterday(M) == 0) {
                isLeave = false;
            } else {
                isLeave = true;
            }
            for (WithuInfo info : list) {
                if (UserSettings.getProfileAccompanyRankYesterday(M) == info.getUserId()) {
                    isLeave = false;
                    break;
                }
            }
            if (isLeave) {
                leaveId[M] = UserSettings.getProfileAccompanyRankYesterday(M);
            }
        }

        //更新4排名
        if (isMasterChanged) {
            for (int n = 0; n < 4; n++) {
                UserSettings.setProfileAccompanyRankToday(rankTdy[n], n);
            }
        }


        // 随机获取 top4 布局
        int ran = rankTdy[0] + rankTdy[1] + rankTdy[2] + rankTdy[3];
        Random rd = new Random(ran);
        // Math.abs of Integer.MIN_VALUE stays negative, so the remainder can be negative; the
        // default branch then uses layout 0.
        int rms = Math.abs(rd.nextInt()) % 6;     //6个布局

        switch (rms) {
            case 0:
                // With a non-null root the inflater attaches the layout to mRankTop4Frame and
                // returns that root, so mAccompanyTop4 is the frame and the lookups below search
                // inside it.
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_0, mRankTop4Frame);
                break;
            case 1:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_1, mRankTop4Frame);
                break;
            case 2:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_2, mRankTop4Frame);
                break;
            case 3:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_3, mRankTop4Frame);
                break;
            case 4:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_4, mRankTop4Frame);
                break;
            case 5:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_5, mRankTop4Frame);
                break;
            default:
                mAccompanyTop4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_profile_accompany_top4_0, mRankTop4Frame);
                break;
        }

        mAvatarRank1 = (RecyclingImageView) mAccompanyTop4.findViewById(R.id.accompany_rank_1);
        mUserNameRank1 = (TextView) mAccompanyTop4.findViewById(R.id.accompany_rank_1_user_name);
        // The last argument true gives the top-four avatars a frame even when they are not new.
        displayUserAvatar(mAvatarRank1, rankTdy[0], isNewMan[0], true);
        displayUserName(mUserNameRank1, rankTdy[0]);
        mAvatarRank2 = (RecyclingImageView) mAccompanyTop4.findViewById(R.id.accompany_rank_2);
        mUserNameRank2 = (TextView) mAccompanyTop4.findViewById(R.id.accompany_rank_2_user_name);
        displayUserAvatar(mAvatarRank2, rankTdy[1], isNewMan[1], true);
        displayUserName(mUserNameRank2, rankTdy[1]);
        mAvatarRank3 = (RecyclingImageView) mAccompanyTop4.findViewById(R.id.accompany_rank_3);
        mUserNameRank3 = (TextView) mAccompanyTop4.findViewById(R.id.accompany_rank_3_user_name);
        displayUserAvatar(mAvatarRank3, rankTdy[2], isNewMan[2], true);
        displayUserName(mUserNameRank3, rankTdy[2]);
        mAvatarRank4 = (RecyclingImageView) mAccompanyTop4.findViewById(R.id.accompany_rank_4);
        mUserNameRank4 = (TextView) mAccompanyTop4.findViewById(R.id.accompany_rank_4_user_name);
        displayUserAvatar(mAvatarRank4, rankTdy[3], isNewMan[3], true);
        displayUserName(mUserNameRank4, rankTdy[3]);

        // True when the four leave IDs sum above zero.
        mHasLeave = leaveId[0] + leaveId[1] + leaveId[2] + leaveId[3] > 0;
        // Leaver avatars are only filled on the own ranking; they get no frame and no new marker.
        if (mMasterId == MasterManager.getMasterId()) {
            if (mHasLeave) {
                mAccompanyLeaveButton.setVisibility(View.VISIBLE);
                displayUserAvatar(mAvatarLeave1, leaveId[0], false, false);
                displayUserAvatar(mAvatarLeave2, leaveId[1], false, false);
                displayUserAvatar(mAvatarLeave3, leaveId[2], false, false);
                displayUserAvatar(mAvatarLeave4, leaveId[3], false, false);
            }
        }
    }

    /**
     * Hides the view for ID 0; otherwise shows it, loads the avatar, stores the ID in the tag for
     * onClick and picks a background.
     */
    private void displayUserAvatar(RecyclingImageView avatar, int id, boolean isNew, boolean isFrame) {
        if (id != 0) {
            avatar.setVisibility(View.VISIBLE);
            avatar.setOnClickListener(this);
            // The "new" background applies only on the viewer's own ranking; it wins over isFrame.
            if (isNew && mMasterId == MasterManager.getMasterId()) {
                switch (avatar.getId()) {
                    // The fourth-place view gets 5.6 dp padding inside the new-marker background,
                    // all others 6.66 dp.
                    case R.id.accompany_rank_4:
                        avatar.setBackgroundResource(R.drawable.profile_accompany_rank_avatar_bg_new);
                        avatar.setPadding(ViewHelper.dp2px(this, 5.6f), ViewHelper.dp2px(this, 5.6f),
                                ViewHelper.dp2px(this, 5.6f), ViewHelper.dp2px(this, 5.6f));
                        break;
                    default:
                        avatar.setBackgroundResource(R.drawable.profile_accompany_rank_avatar_bg_new);
                        avatar.setPadding(ViewHelper.dp2px(this, 6.66f), ViewHelper.dp2px(this, 6.66f),
                                ViewHelper.dp2px(this, 6.66f), ViewHelper.dp2px(this, 6.66f));
                        break;
                }
            } else if (isFrame) {
                avatar.setBackgroundResource(R.drawable.profile_accompany_rank_avatar_bg);
                avatar.setPadding(ViewHelper.dp2px(this, 2.0f), ViewHelper.dp2px(this, 2.0f),
                        ViewHelper.dp2px(this, 2.0f), ViewHelper.dp2px(this, 2.0f));
            }
            AvatarOrnamentHelper.loadAvatar(id, avatar, mAvatarOpts);
            avatar.setTag(id);
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the leaver row in from one screen width off the left edge to its place, with an
     * overshoot, over 650 ms.
     */
    private void showLeaveMan() {
        if (mHasLeave) {
            if (!mLeaveButtonLock) {
                mLeaveButtonLock = true;
                // Made visible before the animation starts so the slide can be seen; onClick
                // decides between opening and closing by this visibility.
                mAccompanyLeaveAvatar.setVisibility(View.VISIBLE);
                ObjectAnimator openAnime = ObjectAnimator.ofFloat(mAccompanyLeaveAvatar, "translationX", -ScreenHelper.getWidth(this), 0);
                openAnime.setInterpolator(new OvershootInterpolator());
                openAnime.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLeaveButtonLock = false;
                    }
                });
                openAnime.setDuration(650);
                openAnime.start();
            }
        }
    }

    /**
     * Slides the leaver row back off the left edge over 650 ms without overshoot.
     */
    private void hideLeaveMan() {
        if (mHasLeave) {
            if (!mLeaveButtonLock) {
                mLeaveButtonLock = true;
                ObjectAnimator closeAnime = ObjectAnimator.ofFloat(mAccompanyLeaveAvatar, "translationX", 0, -ScreenHelper.getWidth(this));
                closeAnime.setDuration(650);
                closeAnime.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set only at the end of the slide, so the next tap opens the row again.
                        mAccompanyLeaveAvatar.setVisibility(View.INVISIBLE);
                        mLeaveButtonLock = false;
                    }
                });
                closeAnime.start();
            }
        }
    }

    private void playStarFlowing1() {
        // Any pending message is removed first so only one repeat is queued per loop, even when
        // playStarFlowing1 is called from both onInitData and handleMessage.
        if (getHandler().hasMessages(40030024)) {
            getHandler().removeMessages(40030024);
        }
        // Posting the next run before starting the animation makes star 1 repeat every 5 seconds.
        getHandler().sendEmptyMessageDelayed(40030024, 5000);
        mFlowingStarAnimation1 = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_star_flowing1);
        mStar1.startAnimation(mFlowingStarAnimation1);
    }

    private void playStarFlowing2() {
        if (getHandler().hasMessages(40030025)) {
            getHandler().removeMessages(40030025);
        }
        // Star 2 repeats every 10 seconds in the same way.
        getHandler().sendEmptyMessageDelayed(40030025, 10000);
        mFlowingStarAnimation2 = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_star_flowing2);
        mStar2.startAnimation(mFlowingStarAnimation2);
    }

    /**
     * Builds one of four titles, depending on whether the ranking is the viewer's own and whether
     * it has entries; the number-one phrase is always colored gold.
     */
    private SpannableString getTitle(int masterId, boolean hasRankList) {
        SpannableStringBuilder streamNameSB = new SpannableStringBuilder();
        if (masterId == MasterManager.getMasterId()) {
            if (hasRankList) {
                String me = getString(R.string.profile_accompany_rank_title_me);
                String then = getString(R.string.profile_accompany_rank_title_main);
                String acco = getString(R.string.profile_accompany_rank_title_no1);
                String exclamationMark = getString(R.string.profile_accompany_rank_exclamation);
                streamNameSB.append(me).append(then).append(acco).append(exclamationMark);
                // The gold span starts after the lengths of the first two parts and covers the
                // third. Example: parts of length 1, 3 and 2 give a span from 4 to 6.
                streamNameSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_gold)), me.length() + then.length(), me.length() + then.length() + acco.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String you = getString(R.string.profile_accompany_rank_title_you);
                String be = getString(R.string.profile_accompany_rank_no_data_title_main);
                String adore1 = getString(R.string.profile_accompany_rank_title_no1);
                String cu = getString(R.string.profile_accompany_rank_no_data_title_o);
                String exclamationMark = getString(R.string.profile_accompany_rank_exclamation);
                streamNameSB.append(you).append(be).append(adore1).append(cu).append(exclamationMark);
                streamNameSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_gold)), you.length() + be.length(), you.length() + be.length() + adore1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (hasRankList) {
                SpannableStringBuilder ta;
                // The friend name is preferred; without one, the user card's name is used, fetched
                // with no callback.
                String friendName = FriendManager2.getFriendName(masterId);
                if (!TextUtils.isEmpty(friendName)) {
                    ta = ParseIOSEmoji.getContainFaceString(getContext(), friendName, ParseIOSEmoji.EmojiType.SMALL);
                } else {
                    UserCard card = UserCardManager.requestCard(masterId, null);
                    ta = ParseIOSEmoji.getContainFaceString(getContext(), card.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
                }
                String then = getString(R.string.profile_accompany_rank_title_main);
                String acco = getString(R.string.profile_accompany_rank_title_no1);
                String exclamationMark = getString(R.string.profile_accompany_rank_exclamation);
                streamNameSB.append(ta).append(then).append(acco).append(exclamationMark);
                streamNameSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_gold)), ta.length() + then.length(), ta.length() + then.length() + acco.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For another user's ranking, the user's name at the start of the title is colored
                // gold as well.
                streamNameSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_gold)), 0, ta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String ta = getString(R.string.profile_accompany_rank_title_ta);
                String be = getString(R.string.profile_accompany_rank_no_data_title_main);
                String adore1 = getString(R.string.profile_accompany_rank_title_no1);
                String cu = getString(R.string.profile_accompany_rank_no_data_title_o);
                String exclamationMark = getString(R.string.profile_accompany_rank_exclamation);
                streamNameSB.append(ta).append(be).append(adore1).append(cu).append(exclamationMark);
                streamNameSB.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_gold)), ta.length() + be.length(), ta.length() + be.length() + adore1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        SpannableString spannableString = new SpannableString(streamNameSB);
        return spannableString;
    }

    /**
     * For ID 0 nothing happens, so the text view keeps its visibility from the layout.
     */
    private void displayUserName(final TextView textView, int id) {
        if (id == 0) {
            return;
        }

        textView.setVisibility(View.VISIBLE);
        String friendName = FriendManager2.getFriendName(id);
        if (!TextUtils.isEmpty(friendName)) {
            Spannable spannable = ParseIOSEmoji.getContainFaceString(getContext(), friendName, ParseIOSEmoji.EmojiType.SMALL);
            textView.setText(spannable);
        } else {
            // Without a friend name the name is loaded from the user card; the callback may run
            // off the main thread, so the text is set through Dispatcher.runOnUiThread.
            UserCardManager.requestCardWithOptions(id, new Callback<UserCard>() {
                @Override
                public void onCallback(int reqId, int state, final UserCard fData) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(ParseIOSEmoji.getContainFaceString(getContext(), fData.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
                        }
                    });
                }

                // On timeout the name view keeps whatever text it already has.
                @Override
                public void onTimeout(int reqId) {
                }
            }, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accompany_leave_btn:
                // Toggles the leaver row; a second tap during an animation is ignored by
                // mLeaveButtonLock.
                if (mAccompanyLeaveAvatar.getVisibility() == View.VISIBLE) {
                    hideLeaveMan();
                } else {
                    showLeaveMan();
                }
                break;
            case R.id.accompany_rank_help_btn:
                WithuRankHelpUI.startActivity(this);
                // Passing 0, 0 shows the help screen without a transition animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.accompany_leave_1:
            case R.id.accompany_leave_2:
            case R.id.accompany_leave_3:
            case R.id.accompany_leave_4:
            case R.id.accompany_rank_master:
                // The tag is set only by displayUserAvatar or onInitData, so this check skips
                // views that never received a user ID.
                if (v.getTag() != null) {
                    FriendHomeUI.start((Activity) getContext(), (int) v.getTag(), 0, 2, WithuRankUI.class.getSimpleName());
                }
                break;
            case R.id.accompany_rank_1:
            case R.id.accompany_rank_2:
            case R.id.accompany_rank_3:
            case R.id.accompany_rank_4:
                if (v.getTag() != null) {
                    // Rank avatars open ProfileAccompanyUI on the own ranking, and the user's home
                    // screen on someone else's.
                    if (mMasterId == MasterManager.getMasterId()) {
                        ProfileAccompanyUI.start(getContext(), (int) v.getTag());
                    } else {
                        FriendHomeUI.start(getContext(), (int) v.getTag(), 0, 2, WithuRankUI.class.getSimpleName());
                    }
                }
                break;
            default:
                break;
        }
    }
}
