/*
 * Invitation hub screen: a scrolling horn banner of recent invitation events, a recruit-apprentice
 * button driven by task states, a grid of invited users, an invite-code entry and a rank strip
 * that opens the full leaderboard. onInitData prepares InvitationConfig and the rank loaders,
 * starts a load of the rank-type-1 leaderboard, then fills every section. From then on, messages
 * whose ids are in registeredMessages reach handleMessage, which calls the matching refresh method
 * for each id. A one-stream SoundPool plays a coin sound for one message id, unless one of the
 * checks in playReceiveSound blocks it.
 */
package invitation.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.InviteRequest;
import api.cpp.request.MessageRequest;

import chatroom.core.manager.ChatRoomManager;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.withu.model.AccompanyInfo;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;

import home.widget.RenlaliaRankFlipper;

import invitation.adapter.InvitationListAdapter;
import invitation.listener.CodeValidator;
import invitation.listener.InvitationConfig;
import invitation.listener.RankLoaderCache;
import invitation.listener.InvitationRankLoader;
import invitation.model.RewardItem;
import invitation.model.RewardItemImpl;
import invitation.model.item.InvitationGift;
import invitation.model.item.InvitationRank;
import invitation.share.ShareParams;
import invitation.ui.widget.InputCodeDialog;

import java.util.HashMap;
import java.util.List;

import message.ChatUI;

import moment.widget.MomentViewerLayout;

import task.data.RookieInfo;
import task.manager.TaskListManager;

import werewolf.event.WerewolfManager;

public class InvitationUI extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from InvitationConfig's model in refreshInviteGrid and partly re-rendered in place by
     * refreshGridItem.
     */
    private InvitationListAdapter gridAdapter;
    private TextView recruitApprenticeButton;
    private TextView recruitApprenticeContent;
    private GridView inviteGrid;
    private RenlaliaRankFlipper hornFlipper;
    private TextView inviteFriendsButton;
    private MomentViewerLayout rankTopAvatar;
    private View hornRoot;
    private View rankRoot;
    private TextView inviteCodeView;
    private LinearLayout apprenticeTitleLayout;
    private SoundPool soundPool;
    /**
     * Returned by soundPool.load; playReceiveSound plays it.
     */
    private int soundId;
    /**
     * Shared rank-type-1 loader from RankLoaderCache, the same instance the leaderboard fragment
     * uses. It is null if the cache has none.
     */
    private InvitationRankLoader rankPresenter;

    /**
     * Registered in onCreate; each id here has a case in handleMessage, so an id added here does
     * nothing until a case is added there too.
     */
    private static int[] registeredMessages = {
            40060011,
            40400001,
            40400002,
            40400003,
            40400008,
            40400004,
            40400005,
            40400009,
            40140046,
            40140048,
            40140047,
            40030017
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, InvitationUI.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so a message can arrive before the views are found;
        // the handlers that touch views assume onInitView has already run.
        registerMessages(registeredMessages);
        setContentView(R.layout.ui_invitation);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // API 21 and above need the Builder with media AudioAttributes; older releases use the
        // deprecated constructor with the music stream. Both allow one stream at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setLegacyStreamType(AudioManager.STREAM_MUSIC).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading is asynchronous, so a play request before it finishes produces no sound.
        soundId = soundPool.load(getContext(), R.raw.task_receive_coin, 1);

    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleTextView().setText(R.string.invitation_title);
        getHeader().getRightTextView().setText(R.string.invitation_help);
        hornFlipper = (RenlaliaRankFlipper) findViewById(R.id.invitation_horn_flipper);
        hornRoot = findViewById(R.id.invitation_horn_root);
        recruitApprenticeButton = (TextView) findViewById(R.id.invitation_to_recruit_apprentice);
        recruitApprenticeContent = (TextView) findViewById(R.id.invitation_to_recruit_apprentice_content);
        inviteFriendsButton = (TextView) findViewById(R.id.invitation_invite_friends);
        rankRoot = findViewById(R.id.invitation_rank_root);
        rankTopAvatar = (MomentViewerLayout) findViewById(R.id.invitation_rank_top_avatar);
        apprenticeTitleLayout = (LinearLayout) findViewById(R.id.my_apprentice_title);
        inviteCodeView = (TextView) findViewById(R.id.invitation_invite_code);
        inviteGrid = (GridView) findViewById(R.id.invitation_grid);

        // All clickable views share this activity's onClick, which switches on the view id.
        findViewById(R.id.apprentice_title_content).setOnClickListener(this);
        recruitApprenticeButton.setOnClickListener(this);
        inviteFriendsButton.setOnClickListener(this);
        rankRoot.setOnClickListener(this);
        inviteCodeView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flipper is stopped and the pool released here; soundPool is nulled so a late
        // playReceiveSound call sees null and skips.
        hornFlipper.stopFlipping();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Order matters: the config engine and data, the loaders and the ranking list are set up
        // before the loader is fetched and before the horn and grid read from InvitationConfig.
        updateRecruitTips();
        InvitationConfig.initEngine();
        InvitationConfig.reloadData();
        RankLoaderCache.initLoaders();
        InvitationConfig.loadRanking();
        // Cancels any outstanding task request before the recruit button is built from
        // TaskListManager's task states.
        TaskListManager.cancelTaskRequest();
        gridAdapter = new InvitationListAdapter(this);
        inviteGrid.setAdapter(gridAdapter);
        rankPresenter = RankLoaderCache.getLoader(1);
        // The loader may still be missing, so the first load is guarded. Its completion later
        // shows up as a message that updateRankAvatars handles.
        if (rankPresenter != null) {
            rankPresenter.loadData(true, true);
        }
        refreshHornMessages();
        updateRecruitButton();
        refreshInviteGrid();
    }

    private void updateRecruitTips() {
        // Gender type 1 picks the female variant of the tip and any other value the male one. The
        // result is formatted into the recruit tips template.
        String tips = UserCardManager.getMasterCard().getGenderType() == 1 ?
                AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_female) :
                AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_male);
        String finalTips = String.format(AppUtils.getContext().getString(R.string.invitation_to_recruit_apprentice_tips), tips);
        recruitApprenticeContent.setText(finalTips);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        InvitationConfig.showHelp(getContext());
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060011:
                // Only arg1 0 refreshes. A missing or non-Friend obj throws inside the try and is
                // only printed.
                if (msg.arg1 == 0) {
                    try {
                        Friend obj = (Friend) msg.obj;
                        refreshGridItem(obj.getUserId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 40400001:
                refreshGridItem(msg.arg1);
                break;
            case 40400002:
                refreshInviteGrid();
                refreshInviteCode();
                break;
            case 40400003:
                // An arg1 of 0 skips the grid refresh, but the coin sound still plays.
                if (msg.arg1 != 0) {
                    refreshGridItem(msg.arg1);
                }
                playReceiveSound();
                break;
            case 40400008:
                // Only arg1 1 refreshes the rank avatars from the loader's current items.
                if (msg.arg1 == 1) {
                    updateRankAvatars();
                }
                break;
            case 40400004:
                refreshInviteCode();
                break;
            case 40400005:
                refreshInviteGrid();
                break;
            case 40400009:
                refreshHornMessages();
                break;
            case 40140046:
                // The task request is cancelled whatever the outcome. arg1 0 opens a chat that
                // starts calling the user id carried in obj; the two listed codes and any other
                // non-zero code each show a different toast.
                TaskListManager.cancelTaskRequest();
                if (msg.arg1 == 0) {
                    if (msg.obj != null) {
                        try {
                            ChatUI.startWithCalling(InvitationUI.this, (int) msg.obj, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.arg1 == 1020034) {
                    // Shows the "already done" message.
                    AppUtils.showToast(getString(R.string.invitation_fail_already_done));
                } else if (msg.arg1 == 1020050) {
                    // The tip text depends on whether the user's gender type is 1.
                    AppUtils.showToast(TaskListManager.getApprenticeNoDataTip
                            (UserCardManager.getMasterCard().getGenderType() == 1));
                } else {
                    AppUtils.showToast(getString(R.string.invitation_fail));
                }
                break;
            case 40140048:
                TaskListManager.cancelTaskRequest();
                break;
            case 40140047:
                updateRecruitButton();
                refreshInviteCode();
                break;
            case 40030017:
                // Updates the model's times for the user from the AccompanyInfo payload, then
                // redraws the visible grid cell for the user id in arg1. Nothing happens while the
                // model is null.
                if (InvitationConfig.getModel() != null) {
                    AccompanyInfo accompanyInfo = (AccompanyInfo) msg.obj;
                    InvitationConfig.getModel().updateItemTimes(accompanyInfo.getUserId(), accompanyInfo.getAccompanyValue());
                    refreshGridItem(msg.arg1);
                }
                break;
        }
        // Every case returns false, including ids not listed.
        return false;
    }

    private void refreshHornMessages() {
        List<InvitationGift> gifts = InvitationConfig.getRankingList();
        String content;
        int redFrom;
        // Each rank 1 or rank 0 gift adds a new TextView to the flipper. Gifts with any other rank
        // produce empty content and are skipped.
        for (InvitationGift gift : gifts) {
            String name = gift.getTitle();
            redFrom = 0;
            content = "";
            if (gift.getRank() == 1) {
                content = getString(R.string.invitation_horn_invite, name);
                // The highlight covers the last 4 characters for the invite template and the last
                // 5 for the recruit template. Example: a 20-character invite line is red from
                // index 16 to 20.
                redFrom = content.length() - 4;
            } else if (gift.getRank() == 0) {
                content = getString(R.string.invitation_horn_recruit_apprentice, name);
                redFrom = content.length() - 5;
            }

            if (!TextUtils.isEmpty(content)) {
                TextView message = new TextView(this);
                message.setGravity(Gravity.CENTER_VERTICAL);
                message.setTextColor(0xff323232);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                // Colours the first name.length() characters, so the template is expected to start
                // with the name.
                spannable.setSpan(new ForegroundColorSpan(0xfffc6577), 0, name.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(0xfffc6577), redFrom, content.length(), 0);
                message.setText(spannable);
                hornFlipper.addView(message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Visibility follows the gift count, even when no gift produced a view.
        if (gifts.size() > 0) {
            hornRoot.setVisibility(View.VISIBLE);
            hornFlipper.startFlipping();
        } else {
            hornFlipper.stopFlipping();
            hornRoot.setVisibility(View.GONE);
        }
    }

    private void updateRecruitButton() {
        List<RookieInfo> mRecruitTasks = TaskListManager.getTaskStates();
        int findCompleteNum = 0;
        for (RookieInfo task : mRecruitTasks) {
            // A step above 254 counts as complete; steps up to 254 are still in progress.
            if (task.getStep() > 254) {
                findCompleteNum++;
            }
        }
        int findCompleteResId = R.string.invitation_to_recruit_apprentice;
        int findResId = R.drawable.bg_apprentice_button_start_shape;
        // With 3 or more completed tasks the button keeps the default recruit text and background.
        if (findCompleteNum < 3) {
            if (mRecruitTasks.size() - findCompleteNum >= 1) {
                findCompleteResId = R.string.invitation_is_do_apprentice_task;
                findResId = R.drawable.bg_apprentice_button_ing_shape;
            }
            if (mRecruitTasks.size() > 0) {
                // Only the last task decides the give-up state, and its user id is kept for the
                // give-up request. Example: steps 255 then 100 with gender type 2 give one
                // complete and one pending. The text first becomes "doing", then the give-up text
                // because 1 < 100 <= 254.
                int step = mRecruitTasks.get(mRecruitTasks.size() - 1).getStep();
                pendingTaskId = mRecruitTasks.get(mRecruitTasks.size() - 1).getUserId();
                if (UserCardManager.getMasterCard().getGenderType() == 2 &&
                        step > 1 && step <= 254) {
                    findCompleteResId = R.string.invitation_give_up_task_high_light_tips;
                    findResId = R.drawable.bg_apprentice_button_ing_shape;
                }
            }
        }
        // The text set here also acts as state: onRecruitButtonClick picks its action by comparing
        // this text with the same string resources.
        recruitApprenticeButton.setText(findCompleteResId);
        recruitApprenticeButton.setBackgroundResource(findResId);
    }

    private void refreshInviteGrid() {
        // The grid is hidden when the model or its item list is missing or empty. The shared title
        // is recomputed after either refresh.
        if (hasInviteGridItems()) {
            inviteGrid.setVisibility(View.VISIBLE);
            gridAdapter.setItems(InvitationConfig.getModel().getItems());
            gridAdapter.notifyDataSetChanged();
        } else {
            inviteGrid.setVisibility(View.GONE);
        }
        updateTitleVisibility();
    }

    private void refreshInviteCode() {
        if (hasInviteCode()) {
            inviteCodeView.setVisibility(View.VISIBLE);
        } else {
            inviteCodeView.setVisibility(View.GONE);
        }
        updateTitleVisibility();
    }

    private void updateTitleVisibility() {
        // The apprentice title stays visible while at least one of the code entry or the grid has
        // something to show.
        if (hasInviteCode() || hasInviteGridItems()) {
            apprenticeTitleLayout.setVisibility(View.VISIBLE);
        } else {
            apprenticeTitleLayout.setVisibility(View.GONE);
        }
    }

    private void refreshGridItem(int userId) {
        if (inviteGrid != null) {
            // Only on-screen cells are searched; an item that is scrolled away is drawn with fresh
            // data when it scrolls back in.
            int start = inviteGrid.getFirstVisiblePosition();
            int end = inviteGrid.getLastVisiblePosition();
            int position;
            // When no visible item matches, the loop ends with position = end + 1 and nothing is
            // redrawn.
            for (position = start; position <= end; position++) {
                if (inviteGrid.getItemAtPosition(position) instanceof RewardItemImpl) {
                    RewardItemImpl gift = (RewardItemImpl) inviteGrid.getItemAtPosition(position);
                    if (userId == gift.getInfo().getUserId()) {
                        break;
                    }
                }
            }
            if (position <= end) {
                // The child index is relative to the first visible position. Example: start 4 and
                // a match at 6 give child 2. Passing that child to getView rebinds it in place
                // without notifying the whole adapter.
                View view = inviteGrid.getChildAt(position - start);
                gridAdapter.getView(position, view, inviteGrid);
            }
        }
    }

    private void playReceiveSound() {
        // The sound plays only when none of these checks report a blocking state, and only while
        // the pool exists.
        if (!ChatRoomManager.isSingleMatchBlocked()
                && !CallManager.isCallActive()
                && !SingleMatchManager.isMatching()
                && !MatchGameManager.isSupported()
                && !WerewolfManager.isJoining()) {
            if (soundPool != null) {
                // Full volume on both channels, priority 1, no loop, normal rate.
                soundPool.play(soundId, 1, 1, 1, 0, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apprentice_title_content:
                InvitationConfig.showHelp(getContext());
                break;
            case R.id.invitation_to_recruit_apprentice:
                onRecruitButtonClick();
                break;
            case R.id.invitation_invite_code:
                // The dialog only opens when hasInviteCode reports true.
                if (hasInviteCode()) {
                    showInviteCodeDialog();
                }
                break;
            case R.id.invitation_invite_friends:
                HashMap<String, Object> inviteParams =
                        ShareParams.buildParams(2, 1, 0, 1, "");
                Intent intent = new Intent(InvitationUI.this, InvitationMainUI.class);
                intent.putExtra("params", inviteParams);
                intent.putExtra("from", 4);
                startActivity(intent);
                break;
            case R.id.invitation_rank_root:
                InvitationRankUI.start(this);
                break;
            default:
                break;
        }
    }

    private boolean hasInviteCode() {
        return false;
    }

    /**
     * Set by updateRecruitButton from the last task's user id; 0 means no task, which blocks the
     * give-up request.
     */
    private int pendingTaskId;

    private void onRecruitButtonClick() {
        // Text that matches none of the three strings, or the give-up text while pendingTaskId is
        // 0, does nothing.
        String textName = recruitApprenticeButton.getText().toString();
        if (textName.equals(getString(R.string.invitation_to_recruit_apprentice))) {
            TaskListManager.onTaskClicked(21, this);
        } else if (textName.equals(getString(R.string.invitation_give_up_task_high_light_tips)) && pendingTaskId != 0) {
            MessageRequest.giveUpRookie(pendingTaskId);
        } else if (textName.equals(getString(R.string.invitation_is_do_apprentice_task))) {
            List<RookieInfo> mRecruitTasks = TaskListManager.getTaskStates();
            if (mRecruitTasks.size() > 0) {
                // Opens a calling chat with the user of the last task, the same task
                // updateRecruitButton used to choose this text.
                ChatUI.startWithCalling(this, mRecruitTasks.get(mRecruitTasks.size() - 1).getUserId(), false);
            }
        }
    }

    private boolean hasInviteGridItems() {
        if (InvitationConfig.getModel() == null) {
            return false;
        }
        // A null list and an empty list both count as no items.
        List<RewardItem> items = InvitationConfig.getModel().getItems();
        if (items == null || items.size() <= 0) {
            return false;
        }
        return true;
    }

    private void showInviteCodeDialog() {
        InputCodeDialog dialog = new InputCodeDialog(this);
        dialog.setListener(new InputCodeDialog.OnCodeSubmitListener() {
            @Override
            public void onCodeSubmit(String code) {
                // The two trailing true flags are passed through to CodeValidator unchanged. On
                // success, the invite list is requested again and the task request cancelled; the
                // grid and code views update later through messages.
                CodeValidator.checkCode(code, new CodeValidator.CodeRedeemCallback() {
                    @Override
                    public void onSkipped() {
                        showToast(getString(R.string.invitation_please_input_code));
                    }

                    @Override
                    public void onSuccess() {
                        // The refreshed list comes back as a message, which handleMessage turns
                        // into grid and code updates.
                        InviteRequest.getInviteList();
                        TaskListManager.cancelTaskRequest();
                    }

                    @Override
                    public void onFailed(int retCode, int stringResId) {
                        showToast(getString(stringResId));
                    }

                    @Override
                    public void onTimeout() {
                        showToast(getString(R.string.invitation_code_time_out));
                    }
                }, true, true);
            }
        });
        dialog.show();
    }

    private void updateRankAvatars() {
        if (rankPresenter != null) {
            List<InvitationRank> rankList = rankPresenter.getItems();
            // A null or empty list leaves the previously shown avatars in place. Otherwise the
            // user ids are passed in loader order.
            if (rankList != null && rankList.size() > 0) {
                int size = rankList.size();
                int[] avatars = new int[size];
                for (int i = 0; i < size; i++) {
                    avatars[i] = rankList.get(i).getUserId();
                }
                rankTopAvatar.setData(avatars);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the network again on each return to the screen and shows the offline notice if
        // needed.
        NetworkHelper.showNetworkUnavailableIfNeed(getContext());
    }
}
