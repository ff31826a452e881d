/*
 * Shows a couple's detail page: both partners' avatars and names, days together, accompany
 * minutes, praise count, background image, check-in calendar and a shared pet house. Launch extras
 * give the viewed user and partner ids, and isOwner decides which controls the signed-in user
 * gets. Data arrives asynchronously as messages for the ids in handledMessageIds. handleMessage
 * routes each one to a handler that checks it matches this couple before storing it in coupleInfo,
 * petHouseInfo or petInfo. The couple info message is central: it stores coupleInfo and fires the
 * pet state query, whose reply then decides between the pet house and the pulsing "receive a pet"
 * icon.
 */
package couple;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.AvatarBackgroundApi;
import api.cpp.request.Couple;
import api.cpp.request.PetRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import chatroom.common.util.TimeFormatter;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import common.ApiUrls;
import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.HybridUI;

import couple.relation.CoupleMessageFactory;
import couple.relation.CoupleMessageSender;
import couple.relation.CoupleState;
import couple.relation.CropHelper;
import couple.relation.MessageGuard;
import couple.model.CoupleCheckinResult;
import couple.model.CoupleDaysInfo;
import couple.model.CoupleInfo;
import couple.model.CoupleMessageContent;
import couple.model.IdNamePair;
import couple.model.NameTimePair;
import couple.widget.BottomDialogItem;
import couple.widget.BottomNormalDialog;
import couple.widget.CalenderDialog;
import couple.widget.StokeTextView;

import friend.FriendHomeUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.data.Message2;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetActionRequest;
import pet.model.PetDetailInfo;
import pet.model.PetEventInfo;
import pet.model.PetFeedInfo;
import pet.model.PetLevelInfo;
import pet.widget.PetHouseLayout;

import profile.ProfileAccompanyUI;
import profile.SetupEditTextUI;

/**
 * 伴侣信息主页
 */

public class CoupleDetailsUI extends BaseActivity implements View.OnClickListener {

    private ImageView rightNextView;

    /**
     * Accompany value shown in whole minutes; updated by onAccompanyValueUpdate and read by the
     * pet icon click to choose the store scene.
     */
    private TextView accompanyValueView;
    private int accompanyValue = 0;
    private RecyclingImageView headFirstView;
    private RecyclingImageView headSecondView;
    private TextView nameFirstView;
    private TextView nameSecondView;
    private TextView daysView;
    private ImageView punchIcon;
    private StokeTextView praiseView;

    private LinearLayout accompanyLayout;
    private LinearLayout coupleBgLayout;
    private RecyclingImageView coupleBgImage;

    private ImageOptions imageOptions;

    /**
     * Set from the launch extras; the names below keep their own comments.
     */
    private int userId;//用户ID
    /**
     * Starts as the launch extra but is filled from coupleInfo's partner id when launched with 0,
     * so accompany replies can be matched.
     */
    private int jumpOtherId;//对方ID
    private int jumpFrom;//跳转来源
    private CoupleInfo coupleInfo;
    /**
     * 1 when the viewed user is the signed-in user, otherwise 0; gates the header menu, punch
     * icon, help icon, pet controls and praise behaviour.
     */
    private int isOwner;

    /**
     * Kept so a check-in result can update the open calendar and showCalendarDialog can avoid
     * opening a second one.
     */
    private CalenderDialog calenderDialog;

    //房子+宠物
    private PetHouseLayout petHouseLayout;
    private PetFeedInfo petHouseInfo;//宠物投食详情
    private PetDetailInfo petInfo;
    private RelativeLayout petRelativeLayout;//宠物icon容器
    private ImageView petIconView;//宠物icon
    private ImageView petReceiveIcon;//领宠物气泡
    /**
     * Pulse set is created once and reused; the enter and exit sets are rebuilt on each bubble
     * show and kept only so stopAnimations can cancel them.
     */
    private AnimatorSet petPulseAnimator;
    private AnimatorSet receiveEnterAnimator;
    private AnimatorSet receiveExitAnimator;
    /**
     * Delayed hide of the receive bubble; held so stopAnimations can remove it from the handler
     * before it fires.
     */
    private Runnable hideReceiveRunnable;

    /**
     * Message ids registered in onInitView; handleMessage switches on these, and an id without a
     * case there falls through to return false.
     */
    private int[] handledMessageIds = new int[]{
            40710001,
            40710006,
            40710007,
            40710008,
            40710009,
            40710010,
            40710011,
            40710012,
            40710015,
            40320001,
            40320002,
            40320010,
            40320011,
            40320012,
            40320018,
            40320020
    };


    /**
     * Convenience launcher that passes jumpFrom 0, which makes onInitData report with the
     * single-argument call.
     */
    public static void start(Context context, int userId, int otherId) {
        start(context, userId, otherId, 0);
    }

    public static void start(Context context, int userId, int otherId, int jumpFrom) {
        // Null context is ignored silently, so nothing starts and no error is raised.
        if (context == null) return;
        Intent intent = new Intent(context, CoupleDetailsUI.class);
        intent.putExtra("jump_user_id", userId);
        intent.putExtra("jump_other_id", otherId);
        intent.putExtra("jump_from", jumpFrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_cp_details);
    }

    @Override
    protected void onInitView() {
        // Missing extras default to 0; a zero user or partner id stops onInitView before the names
        // are filled.
        userId = getIntent().getIntExtra("jump_user_id", 0);
        jumpOtherId = getIntent().getIntExtra("jump_other_id", 0);
        jumpFrom = getIntent().getIntExtra("jump_from", 0);
        // Compares against the signed-in id, so opening your own couple page gives owner mode.
        isOwner = userId == MasterManager.getMasterId() ? 1 : 0;
        // Order matters: initHeaderViews sets rightNextView and findViews sets punchIcon and
        // praiseView, and updateViewVisibility reads all three.
        initHeaderViews();
        findViews();
        updateViewVisibility();
        registerMessages(handledMessageIds);
        imageOptions = buildImageOptions();
        // With either id unknown the names wait for onCoupleInfoLoaded, which always fills them
        // from coupleInfo.
        if (userId == 0 || jumpOtherId == 0) return;
        UserCard userCard = UserCardManager.requestCard(userId, null);
        nameFirstView.setText(userCard.getUserName());
        UserCard otherUserCard = UserCardManager.requestCard(jumpOtherId, null);
        nameSecondView.setText(otherUserCard.getUserName());
    }

    private void initHeaderViews() {
        $(R.id.v5_common_header).setBackgroundResource(R.color.transparent);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getLeftIconView().setImageResource(R.drawable.cp_details_back);
        getHeader().getRightIconView().setImageResource(R.drawable.cp_details_more);
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        rightNextView = $(R.id.common_right_next);
        rightNextView.setImageResource(R.drawable.cp_details_explain);
        rightNextView.setOnClickListener(this);
    }

    private void updateViewVisibility() {
        // Owner-only controls are hidden with GONE for visitors; the praise counter moves from the
        // right edge to the centre so the layout stays balanced.
        getHeader().getRightIconView().setVisibility(isOwner == 1 ? View.VISIBLE : View.GONE);
        punchIcon.setVisibility(isOwner == 1 ? View.VISIBLE : View.GONE);
        rightNextView.setVisibility(isOwner == 1 ? View.VISIBLE : View.GONE);
        // The cast assumes the praise view sits in a FrameLayout, because only those layout params
        // have gravity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) praiseView.getLayoutParams();
        layoutParams.gravity = isOwner == 1 ? Gravity.RIGHT : Gravity.CENTER;
        praiseView.setLayoutParams(layoutParams);
    }

    private void findViews() {
        accompanyValueView = $(R.id.tv_accompany_value);
        headFirstView = $(R.id.head_first);
        headSecondView = $(R.id.head_second);
        nameFirstView = $(R.id.tv_name_first);
        nameSecondView = $(R.id.tv_name_second);
        daysView = $(R.id.tv_days);
        punchIcon = $(R.id.iv_punch);
        praiseView = $(R.id.tv_praise);
        accompanyLayout = $(R.id.ll_accompany);
        coupleBgLayout = $(R.id.ll_cp_bg);
        coupleBgImage = $(R.id.iv_cp_bg);
        petHouseLayout = $(R.id.pet_layout);
        petIconView = $(R.id.iv_details_pet);
        petRelativeLayout = $(R.id.rl_details_pet);
        petReceiveIcon = $(R.id.iv_pet_receive);
    }

    @Override
    protected void onInitData() {
        // A launch source of 1 passes an extra 1 to the honor report; every other source uses the
        // plain call.
        if (jumpFrom == 1)
            CoupleState.reportHonor(userId, 1);
        else
            CoupleState.reportHonor(userId);
        // Skipped when the partner is unknown; onCoupleInfoLoaded issues the same query once it
        // learns the partner id.
        if (jumpOtherId != 0)
            Couple.queryCoupleAccompanyFrequency(userId, jumpOtherId);
        bindClickListeners();
    }

    private void bindClickListeners() {
        punchIcon.setOnClickListener(this);
        accompanyLayout.setOnClickListener(this);
        headFirstView.setOnClickListener(this);
        headSecondView.setOnClickListener(this);
        petIconView.setOnClickListener(this);
        // Views get listeners here rather than in onInitView; the praise view is wired only after
        // couple info arrives, since its behaviour depends on praise state.
        setupPetHouseListener();
    }

    private void setupPetHouseListener() {
        petHouseLayout.setOnPetClickListener(new PetHouseLayout.OnPetClickListener() {
            @Override
            public void onFeedClick() {
                //喂食
                if (petInfo == null || !ActivityHelper.isActivityRunning(CoupleDetailsUI.this)) return;
                // When total is at or above pending, a type-2 feed tip is shown in place of the
                // feed flow; only a lower total goes on to the feed check.
                if (petInfo.getTotal() >= petInfo.getPending()) {
                    petHouseLayout.showFeedTip(2, userId);
                } else {
                    PetUiHelper.checkPetFeed(CoupleDetailsUI.this, petInfo, userId);
                }
            }

            @Override
            public void onPetWidgetClick() {
                //宠物点击
                if (petHouseInfo == null) return;
                // Owners open the diary (only when coupleInfo is known), switch the house to owner
                // mode and redraw it. Visitors get a pet card dialog built from the feed info plus
                // both user ids.
                if (isOwner == 1) {
                    if (coupleInfo != null) {
                        PetUiHelper.showPetDiaryWithCp(petHouseInfo.getFoodId(), userId, coupleInfo.getCpId());
                    }
                    petHouseLayout.switchToOwnerMode();
                    petHouseLayout.refreshPet(petHouseInfo, petInfo);
                } else {
                    if (ActivityHelper.isActivityRunning(CoupleDetailsUI.this))
                        PetUiHelper.showPetCardDialog(new PetActionRequest(CoupleDetailsUI.this, petHouseInfo.getFoodId(), petHouseInfo.getFeedTime(), 1002, 1, userId, jumpOtherId));
                }
            }

            @Override
            public void onRoomClick() {
                if (petHouseInfo == null || petInfo == null) return;
                // Joining the room needs both feed and pet info and a positive getHunger(); a zero
                // or negative value makes the click do nothing.
                if (petHouseInfo.getHunger() > 0) {
                    JoinRoom joinRoom = new JoinRoom(petHouseInfo.getHunger(), 42, petInfo.getPetId(), petInfo.getRemark()
                    );
                    RoomJoinManager.checkAndJoinRoom((Activity) getContext(), joinRoom);
                }
            }
        });
    }

    /**
     * Reached only by owners, since updateViewVisibility hides the right icon for visitors.
     */
    @Override
    public void onHeaderRightButtonClick(View view) {
        final BottomNormalDialog dialog = new BottomNormalDialog();
        List<BottomDialogItem> dialogItems = new ArrayList<>();
        dialogItems.add(new BottomDialogItem(R.string.cp_change_bg));
        dialogItems.add(new BottomDialogItem(R.string.cp_change_details_title));
        dialogItems.add(new BottomDialogItem(R.string.cp_release_cp));
        // The fourth item has no case in onBottomMenuSelected, so choosing it just closes the
        // menu.
        dialogItems.add(new BottomDialogItem(R.string.cp_cancel_do));
        dialog.setItems(dialogItems);
        dialog.setItemClickListener(index -> onBottomMenuSelected(index));
        dialog.showSafely(CoupleDetailsUI.this, "BottomNormalDialog");
    }

    private void onBottomMenuSelected(int index) {
        switch (index) {
            case 0:
                changeBackground();
                break;
            case 1:
                editDetails();
                break;
            case 2:
                // Release needs coupleInfo because the confirm button deletes by the partner id.
                if (coupleInfo != null)
                    showReleaseDialog();
                break;
        }
    }

    private void changeBackground() {
        // Both change actions check the network first and show the same toast when it is down, so
        // no gallery or editor opens offline.
        if (NetworkHelper.isAvailable(CoupleDetailsUI.this)) {
            CropHelper.openCropGallery(CoupleDetailsUI.this);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    private void editDetails() {
        if (NetworkHelper.isAvailable(CoupleDetailsUI.this)) {
            if (coupleInfo != null) {
                SetupEditTextUI.start(CoupleDetailsUI.this, 32763, coupleInfo.getCoupleName(), coupleInfo.getCpId());
            }
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful upload only the request is sent; the waiting dialog is dismissed later
        // by the 40710008 reply. Each failure branch dismisses it here, including a null
        // coupleInfo.
        CropHelper.onCropResult(requestCode, resultCode, data, CoupleDetailsUI.this, new AvatarBackgroundApi.UploadCallback() {
            @Override
            public void onCompleted(boolean isSuccess, String url) {
                if (isSuccess && !TextUtils.isEmpty(url)) {
                    if (coupleInfo != null) {
                        Couple.setCoupleBackground(url, coupleInfo.getCpId());
                    } else {
                        AppUtils.showToast(R.string.update_failed);
                        dismissWaitingDialog();
                    }
                } else {
                    AppUtils.showToast(R.string.update_failed);
                    dismissWaitingDialog();
                }
            }
        });
    }

    private void showReleaseDialog() {
        // 解除关系
        if (coupleInfo == null) return;
        // The warning text depends on whether a pet exists (positive food id), so pet owners see
        // the pet-specific message.
        boolean isRelease = petHouseInfo != null && petHouseInfo.getFoodId() > 0;
        android.app.AlertDialog.Builder builder = new AlertDialogEx.Builder(CoupleDetailsUI.this)
                .setTitle(R.string.common_prompt)
                .setMessage(isRelease ? R.string.cp_release_cp_pet : R.string.cp_release_confirm)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The page itself does not close here; it finishes when the 40710007 reply
                        // names this partner.
                        Couple.deleteCouple(coupleInfo.getPartnerId());
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_first:
                //点击用户头像
                openFriendHome(userId);
                break;
            case R.id.head_second:
                //点击伴侣头像
                openPartnerHome();
                break;
            case R.id.iv_punch:
                punchCheckin();
                break;
            case R.id.ll_accompany:
                openAccompanyProfile();
                break;
            case R.id.tv_praise:
                // The same praise view opens the praise list for owners but sends a praise for
                // visitors; visitors only get a listener when praise state is 1.
                if (isOwner == 1) {
                    if (coupleInfo != null)
                        CouplePraiseUI.launch(CoupleDetailsUI.this, coupleInfo.getCpId());
                } else {
                    praiseCouple();
                }
                break;
            case R.id.common_right_next:
                openHelp(CoupleDetailsUI.this);
                break;
            case R.id.iv_details_pet:
                //跳转商店
                if (coupleInfo != null) {
                    // Thresholds come from config with defaults of 7 days and 9999. Scene is 1
                    // only when days reach the threshold, accompanyValue is strictly above it and
                    // no pet exists. Example: 7 days, 10000 minutes and no pet gives 1; 9999
                    // minutes gives 0.
                    int getDays = ConfigKey.getInt(ConfigKey.CP_PET_GET_DAYS, 7);
                    int getAcc = ConfigKey.getInt(ConfigKey.CP_PET_GET_ACCOMPANY_VALUE, 9999);
                    int scene = coupleInfo.getDays() >= getDays && accompanyValue > getAcc && (petHouseInfo == null || petHouseInfo.getFoodId() <= 0) ? 1 : 0;
                    PetUiHelper.showCpStore(CoupleDetailsUI.this, coupleInfo.getCpId(), scene);
                }
                break;
            default:
                break;
        }
    }

    private void praiseCouple() {
        if (coupleInfo == null) return;
        Couple.praiseCouple(coupleInfo.getCpId());
    }

    private void punchCheckin() {
        if (coupleInfo == null) return;
        // A punch state of 0 opens the calendar. Any other value clocks in with the couple id and
        // 0.
        if (coupleInfo.getPunchState() == 0) {
            showCalendarDialog();
        } else {
            CoupleState.reportHonorLong(coupleInfo.getCpId(), 0L);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40710001:
                //获取到情侣信息
                if (msg.arg1 == 0) {
                    // Success replies also go through MessageGuard, and onCoupleInfoLoaded drops
                    // info whose user id is not this page's user.
                    if (MessageGuard.canHandleMessage(CoupleDetailsUI.this, msg))
                        onCoupleInfoLoaded((CoupleInfo) msg.obj);
                }
                break;
            case 40710006:
                //更新陪伴值
                if (msg.arg1 == 0)
                    onAccompanyValueUpdate((CoupleDaysInfo) msg.obj);
                break;
            case 40710008:
                // The waiting dialog from the background upload is closed whether the change
                // succeeded or not.
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    onBackgroundChanged(msg);
                } else {
                    AppUtils.showToast(R.string.update_failed);
                }
                break;
            case 40710009:
                onPraiseSuccess(msg);
                break;
            case 40710010:
                onPunchResult(msg);
                break;
            case 40710007:
                if (msg.arg1 == 0) {
                    onCoupleReleased(msg.arg2);
                }
                break;
            case 40710012:
                onBackgroundLoaded(msg);
                break;
            case 40710015:
                if (msg.arg1 == 0) {
                    onCoupleNameChanged(msg.obj);
                }
                break;
            case 40320001: {
                //获取到宠物详情，用于判断是否显示宠物投喂，跳转等功能
                PetFeedInfo feedInfo = (PetFeedInfo) msg.obj;
                // A feed reply belongs to this page only when its getFeedTime() equals the couple
                // id; replies for other couples stop the animations.
                if (feedInfo != null && coupleInfo != null && feedInfo.getFeedTime() == coupleInfo.getCpId()) {
                    if (msg.arg1 == 0) {
                        petHouseInfo = feedInfo;
                        // A live pet (positive food id) stops the receive animations and loads the
                        // pet, and the break skips the hiding below. A failed reply or no pet
                        // hides the house and lets updatePetReceiveState decide whether to pulse.
                        if (petHouseInfo.getFoodId() > 0) {
                            stopAnimations();
                            onPet(petHouseInfo.getFoodId());
                            break;
                        }
                    }
                    petHouseLayout.setVisibility(View.GONE);
                    updatePetReceiveState();
                } else {
                    stopAnimations();
                }
                break;
            }
            case 40320002:
                // Only the owner's page reacts to pet events, and only reason 0 triggers a fresh
                // pet state query.
                if (coupleInfo == null || isOwner != 1)
                    return false;
                PetEventInfo petEventInfo = (PetEventInfo) msg.obj;
                if (petEventInfo != null && petEventInfo.getReason() == 0)
                    PetRequest.queryPetState(coupleInfo.getCpId());
                break;
            case 40320011:
                // arg1 0 is success and refreshes the pet numbers; 1020056 shows the travelling
                // toast and 1020055 shows the type-2 feed tip, the same tip as the full-feed case
                // in onFeedClick.
                if (msg.arg1 == 0)
                    onPetFeedResult((PetLevelInfo) msg.obj);
                else if (msg.arg1 == 1020056)
                    AppUtils.showToast(R.string.pet_feed_traveling);
                else if (msg.arg1 == 1020055) {
                    if (petHouseLayout != null)
                        petHouseLayout.showFeedTip(2, userId);
                }
                break;
            case 40320012:
                if (coupleInfo != null)
                    PetRequest.queryPetState(coupleInfo.getCpId());
                break;
            case 40320018:
                // Re-query only when the event names this page's user, so events for other users
                // are ignored.
                if (userId == msg.arg1 && coupleInfo != null) {
                    PetRequest.queryPetState(coupleInfo.getCpId());
                }
                break;
            case 40320010:
                showPetView();
                break;
            case 40320020:
                // Redraws with the cached feed and pet info rather than querying again.
                if (msg.arg1 == userId) {
                    petHouseLayout.refreshPet(petHouseInfo, petInfo);
                }
                break;
        }
        // Every handled message returns false; only the non-owner early return above leaves a case
        // before the switch ends.
        return false;
    }

    private void onPet(int foodId) {
        //根据foodId获取宠物基础信息
        PetInfoCache.loadPetInfoWithRefresh(foodId, true, detail -> {
            if (detail != null && petHouseInfo != null) {
                petInfo = detail;
                // An amount of 2 shows the pet at once. Otherwise the resource check runs: a true
                // result starts a download with the energy and level, and a false result shows the
                // view. Once downloading, the view appears when message 40320010 calls
                // showPetView.
                if (petHouseInfo.getAmount() == 2) {
                    //直接显示
                    showPetView();
                } else {
                    //校验资源
                    PetResManager.checkResReady(petHouseInfo.getEnergy(), petInfo.getLevel(), (ready -> {
                        if (ready) {
                            //发起下载
                            PetResManager.downloadPetRes(petHouseInfo.getEnergy(), detail.getLevel());
                        } else {
                            showPetView();
                        }

                    }));
                }
            }
        });
    }

    /**
     * 获取到情侣信息
     */
    private void onCoupleInfoLoaded(CoupleInfo coupleInfo) {
        // Info for another user is dropped, so a reply meant for a different page never overwrites
        // this one.
        if (coupleInfo.getUserId() != userId) return;
        this.coupleInfo = coupleInfo;
        // Asked early because the 40320001 handler needs coupleInfo set to match the reply's feed
        // time against the couple id.
        PetRequest.queryPetState(coupleInfo.getCpId());
        if (!TextUtils.isEmpty(coupleInfo.getCoupleName())) {
            getHeader().getTitleView().setText(coupleInfo.getCoupleName());
        }
        loadBackground(coupleInfo.getBackground());
        // Launches without a partner id learn it here and run the accompany query that onInitData
        // skipped.
        if (jumpOtherId == 0) {
            jumpOtherId = coupleInfo.getPartnerId();
            Couple.queryCoupleAccompanyFrequency(coupleInfo.getUserId(), coupleInfo.getPartnerId());
        }
        AvatarOrnamentHelper.loadAvatar(userId, headFirstView, imageOptions);
        AvatarOrnamentHelper.loadAvatar(coupleInfo.getPartnerId(), headSecondView, imageOptions);
        // Names are set again from the cards, covering launches where onInitView returned before
        // filling them.
        UserCard userCard = UserCardManager.requestCard(userId, null);
        nameFirstView.setText(userCard.getUserName());
        UserCard otherUserCard = UserCardManager.requestCard(coupleInfo.getPartnerId(), null);
        nameSecondView.setText(otherUserCard.getUserName());
        showDaysText(coupleInfo);
        praiseView.setText(String.valueOf(coupleInfo.getPraiseCount()));
        if (isOwner == 1) {
            praiseView.setBackgroundResource(R.drawable.cp_details_praise);
            praiseView.setOnClickListener(this);
        } else {
            // For visitors, praise state 1 gives the unpraised drawable and a click listener; any
            // other state shows the praised drawable and leaves the view unclickable.
            praiseView.setBackgroundResource(coupleInfo.getPraiseState() == 1 ? R.drawable.cp_details_praise : R.drawable.cp_details_praised);
            if (coupleInfo.getPraiseState() == 1) {
                praiseView.setOnClickListener(this);
            }
        }
    }

    private void showDaysText(CoupleInfo coupleInfo) {
        // Only the day number gets the 24sp size span; the suffix string keeps the view's own
        // size. Example: 12 days gives a large "12" followed by normal-size text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(String.valueOf(coupleInfo.getDays()));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(ViewHelper.sp2px(getContext(), 24));
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        ssb.append(getString(R.string.cp_days));
        daysView.setText(ssb);
    }

    private void onAccompanyValueUpdate(CoupleDaysInfo accompanyInfo) {
        // Replies are matched on both ids, so jumpOtherId must already be set when the reply
        // arrives.
        if (userId != accompanyInfo.getUserId() || jumpOtherId != accompanyInfo.getPartnerId())
            return;
        // Seconds are rounded up to whole minutes: 125 seconds gives 125/60 = 2.08, shown as 3; 0
        // seconds gives 0.
        accompanyValue = (int) Math.ceil(accompanyInfo.getTotalSeconds() / 60d);
        accompanyValueView.setText(String.valueOf(accompanyValue));
    }

    /**
     * Finishes only when the released partner matches this couple, so a release of another pair
     * leaves the page open.
     */
    private void onCoupleReleased(int partnerId) {
        if (coupleInfo == null) return;
        if (partnerId == coupleInfo.getPartnerId()) {
            finish();
        }
    }

    public static void openHelp(Context context) {
        // The query string carries the signed-in user id, a fixed 1, the minimum version code and
        // the session id, formatted with the device's default locale.
        String url = ApiUrls.getClientUrl() + "/help/cp_room?";
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(String.format(Locale.getDefault(), "ywuid=%d&c_type=%d&ywver=%d&ywsid=%s", MasterManager.getMasterId(), 1, VersionManager.getMinVersionCode(), MasterManager.getSessionId()));
        HybridUI.openUrlWithProgress(context, sb.toString(), false);
    }

    /**
     * Avatars are drawn fully rounded, with the same fallback drawable while loading and on
     * failure.
     */
    private ImageOptions buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    private void openAccompanyProfile() {
        // Visitors and pages without couple info ignore the tap.
        if (isOwner != 1 || coupleInfo == null) return;
        ProfileAccompanyUI.start(getContext(), coupleInfo.getPartnerId());
    }

    private void onBackgroundChanged(Message msg) {
        IdNamePair data = (IdNamePair) msg.obj;
        // When the changed id is this couple's, a tip message naming the signed-in user is built
        // for the partner and saved on the common thread, off the UI thread. The returned image
        // path is loaded in either case.
        if (data.getId() == coupleInfo.getCpId()) {
            String content = String.format(getResources().getString(R.string.cp_cp_background_changed), MasterManager.getMasterName());
            CoupleMessageContent messageContent = new CoupleMessageContent(content);
            final Message2 message2 = CoupleMessageFactory.createTipMessage(coupleInfo.getPartnerId(), messageContent, -1, 1201, true);
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    CoupleMessageSender.saveAndNotify(message2);
                }
            });
        }
        loadBackground(data.getName());
    }

    private void onPraiseSuccess(Message msg) {
        // The payload is the couple id as a boxed long; praises for other couples are ignored.
        long cpId = (long) msg.obj;
        if (coupleInfo == null || cpId != coupleInfo.getCpId()) return;
        // The count shown comes from arg1, and the view is made unclickable so the same visitor
        // cannot praise twice.
        praiseView.setText(String.valueOf(msg.arg1));
        praiseView.setClickable(false);
        praiseView.setBackgroundResource(R.drawable.cp_details_praised);
        AppUtils.showToast(R.string.cp_thanks_for_praise);
    }

    private void onPunchResult(Message msg) {
        CoupleCheckinResult data = (CoupleCheckinResult) msg.obj;
        if (coupleInfo == null) return;
        // On success, status 0 always shows the "second" toast. Any other status shows the plain
        // success toast when the timestamp is today; otherwise it shows the "second" toast and
        // records the day as state "5". Status 0 records a past day as "4". Timestamps are
        // seconds, hence the multiply by 1000 for the day check.
        if (msg.arg1 == 0) {
            if (data.getStatus() == 0) {
                AppUtils.showToast(String.format(getResources().getString(R.string.cp_cp_punch_success_second), data.getDays()));
                if (!TimeFormatter.isSameDay(data.getTimestamp() * 1000L)) {
                    recordPunch(data, "4");
                }
            } else {
                if (TimeFormatter.isSameDay(data.getTimestamp() * 1000L)) {
                    AppUtils.showToast(String.format(getResources().getString(R.string.cp_cp_punch_success), data.getDays()));
                } else {
                    AppUtils.showToast(String.format(getResources().getString(R.string.cp_cp_punch_success_second), data.getDays()));
                    recordPunch(data, "5");
                }
            }
            // After success the accompany value is refreshed and punch state reset to 0, so the
            // next punch tap opens the calendar; error 1020055 resets the state as well.
            Couple.queryCoupleAccompanyFrequency(coupleInfo.getUserId(), coupleInfo.getPartnerId());
            coupleInfo.setPunchState(0);
        } else if (msg.arg1 == 1020055) {
            coupleInfo.setPunchState(0);
        }
        // Runs for every result, but showCalendarDialog does nothing while a calendar is already
        // showing.
        showCalendarDialog();
    }

    private void recordPunch(CoupleCheckinResult data, String state) {
        int punchCount = coupleInfo.getPunchCount();
        // The remaining count never drops below zero: 2 becomes 1, and 0 stays 0.
        if (punchCount > 0) {
            punchCount--;
            coupleInfo.setPunchCount(punchCount);
        }
        // Without an open calendar only the count in coupleInfo is updated.
        if (calenderDialog != null) {
            calenderDialog.setSupplementTimes(punchCount);
            calenderDialog.addPunch(data.getTimestamp(), state);
        }
    }

    private void showCalendarDialog() {
        if (coupleInfo == null) return;
        // Skips creating a second dialog while one is visible; a closed or never-shown dialog is
        // replaced by a fresh one built from coupleInfo.
        if (calenderDialog != null && calenderDialog.getDialog() != null && calenderDialog.getDialog().isShowing())
            return;
        calenderDialog = new CalenderDialog();
        calenderDialog.setCoupleInfo(coupleInfo);
        calenderDialog.showSafely(CoupleDetailsUI.this, "CalenderDialog");
    }

    private void loadBackground(String backgroundUrl) {
        // An empty path shows the default background. Otherwise the path is appended to the CDN
        // base after a fixed 7046 segment: "a.jpg" gives base + "7046/a.jpg", with the same
        // default drawable while loading and on failure.
        if (TextUtils.isEmpty(backgroundUrl)) {
            coupleBgImage.setImageResource(R.drawable.cp_details_bg);
        } else {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.cp_details_bg);
            builder.showImageOnFail(R.drawable.cp_details_bg);
            builder.isRounded(false);
            String url = ApiUrls.getCdnBaseUrl() + 7046 + "/" + backgroundUrl;
            ImageDisplay.display(null, coupleBgImage, url, builder.build());
        }
    }

    private void openPartnerHome() {
        if (coupleInfo != null) {
            openFriendHome(coupleInfo.getPartnerId());
        }
    }

    private void openFriendHome(int userId) {
        // Used for both avatars; the parameter shadows the field, so the tapped user's id is
        // passed.
        FriendHomeUI.start(this, userId, 0, 2);
    }

    private void onBackgroundLoaded(Message msg) {
        if (coupleInfo == null) return;
        // Only backgrounds reported for this couple's partner, carried in arg1, are applied.
        if (msg.arg1 != coupleInfo.getPartnerId()) return;
        loadBackground((String) msg.obj);
    }

    private void onCoupleNameChanged(Object obj) {
        if (coupleInfo == null || obj == null) return;
        NameTimePair data = (NameTimePair) obj;
        // The couple id is matched against getTime() of the pair; a null name clears the title
        // instead of showing "null".
        if (coupleInfo.getCpId() == data.getTime()) {
            coupleInfo.setCoupleName(data.getName());
            getHeader().getTitleView().setText(data.getName() == null ? "" : data.getName());
        }
    }

    /**
     * 展示宠物相关控件
     */
    private void showPetView() {
        AppLogger.e("user card fragment show pet view");
        // Needs both feed and pet info; with either missing the house stays as it was.
        if (petHouseInfo != null && petInfo != null) {
            petHouseLayout.setVisibility(View.VISIBLE);
            if (coupleInfo != null) {
                petHouseLayout.bindPet(petHouseInfo, petInfo, 1, coupleInfo.getCpId());
            }
            if (isOwner == 1)
                petHouseLayout.switchToOwnerMode();
            else
                petHouseLayout.switchToGuestMode();
        }
    }

    /**
     * 喂食成功
     */
    private void onPetFeedResult(PetLevelInfo petLevelInfo) {
        // The reply applies only when getMinLevel() equals the current pet id. It then copies
        // getMaxLevel() into total and getCurrentLevel() into pending before redrawing and showing
        // the type-1 tip.
        if (petLevelInfo == null || petInfo == null || petInfo.getPetId() != petLevelInfo.getMinLevel())
            return;
        petInfo.setTotal(petLevelInfo.getMaxLevel());
        petInfo.setPending(petLevelInfo.getCurrentLevel());
        petHouseLayout.updatePetDetail(petInfo);
        petHouseLayout.showFeedTip(1, userId);
    }

    /**
     * 开启脉冲动画
     */
    private void startPetPulse() {
        if (petIconView == null)
            return;
        petRelativeLayout.setVisibility(View.VISIBLE);
        // 创建缩放动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(petIconView, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(petIconView, "scaleY", 0.8f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        // The set is built once and only restarted if not already running, so repeated pet replies
        // do not stack pulses.
        if (petPulseAnimator == null) {
            petPulseAnimator = new AnimatorSet();
            petPulseAnimator.setInterpolator(new LinearInterpolator());
            petPulseAnimator.setDuration(1000);
            petPulseAnimator.playTogether(scaleX, scaleY);
        }
        if (!petPulseAnimator.isRunning()) {
            petPulseAnimator.start();
        }
        // The bubble is scheduled on every call, including when the pulse was already running.
        playPetReceiveAnimation();
    }


    /**
     * 关闭动画
     */
    private void stopAnimations() {
        petRelativeLayout.setVisibility(View.GONE);
        petReceiveIcon.setVisibility(View.GONE);
        if (petPulseAnimator != null && petPulseAnimator.isRunning())
            petPulseAnimator.cancel();
        if (receiveEnterAnimator != null && receiveEnterAnimator.isRunning())
            receiveEnterAnimator.cancel();
        if (receiveExitAnimator != null && receiveExitAnimator.isRunning())
            receiveExitAnimator.cancel();
        petReceiveIcon.clearAnimation();
        // Removing the pending hide keeps the exit animation from running after the bubble was
        // hidden or the page destroyed.
        getHandler().removeCallbacks(hideReceiveRunnable);
    }

    private void playPetReceiveAnimation() {
        // The bubble appears 500 ms after the pulse starts and grows from 0 to full size in 500
        // ms. The pivot sits 102dp in from the left at the top edge, so it grows from that point.
        petReceiveIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                petReceiveIcon.setVisibility(View.VISIBLE);
                petReceiveIcon.setPivotX(ViewHelper.dp2px(getContext(), 102));
                petReceiveIcon.setPivotY(0);
                receiveEnterAnimator = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(petReceiveIcon, "scaleX", 0f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(petReceiveIcon, "scaleY", 0f, 1f);
                receiveEnterAnimator.setDuration(500);
                receiveEnterAnimator.setInterpolator(new DecelerateInterpolator());
                receiveEnterAnimator.play(scaleX).with(scaleY);
                receiveEnterAnimator.start();
                hideReceiveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The exit shrinks toward the bubble's right top corner, using its
                        // measured width as the pivot.
                        petReceiveIcon.setPivotX(petReceiveIcon.getWidth());
                        petReceiveIcon.setPivotY(0);
                        receiveExitAnimator = new AnimatorSet();
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(petReceiveIcon, "scaleX", 1f, 0f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(petReceiveIcon, "scaleY", 1f, 0f);
                        receiveExitAnimator.setDuration(500);
                        receiveExitAnimator.setInterpolator(new DecelerateInterpolator());
                        receiveExitAnimator.play(scaleX).with(scaleY);
                        receiveExitAnimator.start();
                    }
                };
                // The hide is posted on the activity handler, not the view, so stopAnimations can
                // cancel it with removeCallbacks.
                getHandler().postDelayed(hideReceiveRunnable, 3000);
            }
        }, 500);
    }


    /**
     * 页面销毁关闭动画
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pulse and the bubble sets and drops the pending hide once the page is
        // destroyed.
        stopAnimations();
    }

    /**
     * 处理宠物领取气泡动画展示
     */
    private void updatePetReceiveState() {
        // Visitors and pages without couple info never get the pulse or bubble.
        if (coupleInfo == null || isOwner != 1) {
            return;
        }
        // A pet with a positive food id stops the receive prompt; no feed info or no pet starts
        // it.
        if (petHouseInfo != null && petHouseInfo.getFoodId() > 0)
            stopAnimations();
        else
            startPetPulse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries pet state each time an owner returns to the page, so pet changes made
        // elsewhere are picked up through the 40320001 handler.
        if (coupleInfo != null && isOwner == 1) {
            PetRequest.queryPetState(coupleInfo.getCpId());
        }
    }
}
