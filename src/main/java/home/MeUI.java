/*
 * Builds and keeps current the signed-in user's own page: profile card, wallet totals, gift,
 * moment, follow and visitor counts, red dots, the daily sign-in mark, a pet panel and links to
 * other screens. onCreateView binds the views, registers the message codes this screen reacts to,
 * then fills everything once through initData. Later refreshes come from two paths: refreshAll
 * runs whenever the fragment is resumed or unhidden, and onHandleMessage redraws single parts when
 * a matching message arrives. The visible flag is shared by the lifecycle callbacks and the
 * gift-animation case, so that case only acts while the fragment is started or resumed.
 */
package home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.Payment;
import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.IntentHelper;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;

import common.ApiUrls;
import common.config.CoinsDiscountConfig;
import common.image.AvatarOrnamentHelper;
import common.prefs.AppSettings;
import common.prefs.RedDotSettings;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.config.table.ConfigTableManager;
import common.ui.BaseFragment;
import common.ui.BrowserUI;
import common.util.AnalyticsEventQueue;
import common.util.BadgeManager;
import common.util.LogTraceHelper;
import common.util.OperationGuard;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.util.VersionManager;
import common.widget.OrnamentAvatarView;
import common.widget.RedDotView;

import database.FunctionDb;
import database.group.GiftNotifyTable;

import friend.FavoriteUI;
import friend.FriendHomeUI;
import friend.MyTrackUI;
import friend.manager.FriendManager;

import gift.GiftAnimationUI;
import gift.MyGiftUI;
import gift.manager.GiftManager;

import home.support.GiftHolder;

import invitation.ui.InvitationMainUI;
import invitation.ui.InvitationUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moment.UserMomentUI;
import moment.data.MomentManager;

import ornament.OrnamentNewUI;
import ornament.model.FrameStyle;

import pet.manager.PetUiHelper;
import pet.model.PetEventInfo;
import pet.widget.PetPageMeLayout;

import privilege.event.PrivilegeManager;

import profile.VisitorNewUI;

import setting.SettingUI;

import shop.BuyCoinActUI;
import shop.wallet.ShopGoodsManager;

import task.TaskUI;
import task.manager.TaskListManager;

import vip.VipOrderUI;

/**
 * Also serves as the click listener for every tappable row, so each new row needs a case in
 * onClick.
 */
public class MeUI extends BaseFragment implements View.OnClickListener {
    /**
     * Set true in onStart and onResume, and false on attach, pause, invisibility, stop and view
     * destruction; the gift-animation message case reads it.
     */
    private boolean visible = false;
    private OrnamentAvatarView avatarOrnament;
    private ImageView superAccountIcon, walletIcon;
    private TextView nameText, idText, locationText, wealthInfoText, signInMark;
    private RedDotView settingsRedDot, taskRedDot, giftRedDot, followRedDot,
            invitationRedDot, visitorRedDot;
    /**
     * Both are built in onCreate from the same builder; only the second has grayscale turned on.
     */
    private ImageOptions avatarOptions, grayscaleAvatarOptions;
    private TextView visitorText;
    private TextView visitorCountText, giftCountText, momentCountText, invitationText;
    private TextView followCountText;
    private PetPageMeLayout petLayout;
    /**
     * Held so showMarketGradeDialog can detect a dialog that is still showing; both button
     * handlers set it back to null.
     */
    private Dialog gradeDialog;
    /**
     * Last discount result from refreshBuyState; it keeps its old value when that method gets a
     * result other than 0 or 1.
     */
    private boolean buyState;

    /**
     * Handed to registerMessages in onCreateView, so onHandleMessage only receives these codes,
     * plus the one that requestSignInCheck adds later. A case added to onHandleMessage also needs
     * its code here, or it is never reached.
     */
    private int[] messageCodes = {40020001, 40000003, 40030002, 40030005, 40090003, 40000024, 40030003, 40140016, 40140026,
            40090010, 40150009, 40000017, 40150002, 40000040, 40030036, 40090008, 40320002, 40200052};


    /**
     * Every field read by the refresh methods is assigned here, so those methods must not run
     * before this point; initData is called last for that reason.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_me, container, false);

        // The spacer is shown on Android 6.0 (API 23) and above and removed on older versions.
        View headerPadding = view.findViewById(R.id.header_padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headerPadding.setVisibility(View.VISIBLE);
        } else {
            headerPadding.setVisibility(View.GONE);
        }


        avatarOrnament = view.findViewById(R.id.my_avatar_ornament);
        superAccountIcon = view.findViewById(R.id.my_super_account_icon);
        nameText = view.findViewById(R.id.my_name);
        idText = view.findViewById(R.id.my_id);
        locationText = view.findViewById(R.id.my_location);
        wealthInfoText = view.findViewById(R.id.current_wealth_info);
        settingsRedDot = view.findViewById(R.id.me_settings_red_dot);
        taskRedDot = view.findViewById(R.id.me_task_red_dot);
        signInMark = view.findViewById(R.id.me_sign_in_mark);
        giftRedDot = view.findViewById(R.id.my_gift_red_dot);
        followRedDot = view.findViewById(R.id.my_follow_red_dot);
        invitationRedDot = view.findViewById(R.id.my_invitation_red_dot);
        invitationText = view.findViewById(R.id.invitation_text_content);
        walletIcon = view.findViewById(R.id.my_wallet_preferential_icon);
        giftCountText = view.findViewById(R.id.gift_num);
        momentCountText = view.findViewById(R.id.moment_num);
        followCountText = view.findViewById(R.id.follow_num);
        visitorText = view.findViewById(R.id.my_visitor_text);
        visitorCountText = view.findViewById(R.id.visitor_num);
        visitorRedDot = view.findViewById(R.id.my_visitor_red_dot);
        petLayout = view.findViewById(R.id.pet_page_me_layout);


        view.findViewById(R.id.my_visitor_rl).setOnClickListener(this);
        view.findViewById(R.id.my_follow_rl).setOnClickListener(this);
        view.findViewById(R.id.my_info_layout).setOnClickListener(this);
        view.findViewById(R.id.my_task).setOnClickListener(this);
        view.findViewById(R.id.my_album).setOnClickListener(this);
        view.findViewById(R.id.my_gift).setOnClickListener(this);
        view.findViewById(R.id.layout_buy_coin).setOnClickListener(this);
        view.findViewById(R.id.my_setting).setOnClickListener(this);
        view.findViewById(R.id.invitation).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.ornament).setOnClickListener(this);
        view.findViewById(R.id.track).setOnClickListener(this);
        view.findViewById(R.id.invitation_main).setOnClickListener(this);
        view.findViewById(R.id.vip_center).setOnClickListener(this);
        signInMark.setOnClickListener(this);

        // Registration comes before initData, so replies to requests made in initData, such as the
        // first-buy query, can reach onHandleMessage.
        registerMessages(messageCodes);
        initData();

        return view;
    }

    /**
     * Does the first fill of the page from local data and starts the network requests whose
     * replies come back as messages. It runs once per created view; refreshAll repeats most of
     * this work later.
     */
    private void initData() {
        refreshSuperAccountIcon();
        loadUserCard();
        refreshWalletInfo();
        refreshGiftCount();
        refreshPetLayout();
        refreshMomentCount();

        // The master id is passed as both arguments. The reply code is registered, and its case
        // reloads the wallet text and asks for a fresh card.
        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
        // The stored first-buy value selects the path. For -1 or 1, the server is asked again and
        // the reply is handled by the 40090010 case. Any other value, such as 0, goes straight to
        // refreshBuyState.
        int first = UserSettings.getHasFirstBuy();
        AppLogger.d("first================" + first);
        if (first == -1 || first == 1) {
            Payment.isFirstBuyCoin();
        } else {
            refreshBuyState(first);
        }
    }

    /**
     * Runs before onCreateView, so the avatar options are ready when the view is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One builder makes both option sets: round avatars with the same loading and failure
        // image.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();

        // Grayscale is switched on only after avatarOptions was built, so avatarOptions stays in
        // color.
        builder.isGrayscale(true);
        grayscaleAvatarOptions = builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        StatsHelper.onFragmentResume(this);
        // A hidden fragment is not refreshed here; onHiddenChanged(false) does the refresh once it
        // is shown.
        if (!isHidden()) {
            refreshAll();
        }

        // Runs even when the fragment is hidden, so the label matches the current stored and
        // server tokens.
        refreshNewOrnamentLabel();
    }

    /**
     * Shows the ornament "new" label when the locally stored token is below the server value. For
     * example, stored 3 and server 5 show it. Tapping the ornament row stores 5, so the next check
     * compares 5 with 5 and hides it.
     */
    private void refreshNewOrnamentLabel() {
        int userToken = UserSettings.getNewLabelToken(1);
        int serverToken = OperationGuard.getValue(1);
        $(R.id.me_ornament_new_label).setVisibility(userToken < serverToken ? View.VISIBLE : View.GONE);
    }

    /**
     * Only calls onHidden when the fragment is not already hidden, so that hook runs once each
     * time the page leaves the screen by either route.
     */
    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        StatsHelper.onFragmentPause(this);
        if (!isHidden()) {
            onHidden();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        visible = false;
    }


    /**
     * Showing the fragment again repeats the full refreshAll, the same work onResume does for a
     * visible fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHidden();
        } else {
            refreshAll();
        }
    }

    /**
     * Hook for leaving the screen, called from onPause and from onHiddenChanged(true); it
     * currently does nothing.
     */
    public void onHidden() {
    }


    /**
     * Redraws every section from cached data and starts the network checks. It can show the rating
     * dialog and the gift animation, so it must run only while an activity is attached.
     */
    public void refreshAll() {
        showMarketGradeDialog();
        loadAvatarOrnament();
        refreshRedDots();
        prefetchResources();
        requestSignInCheck();
        refreshSignIn();
        refreshTaskRedDot();
        loadUserCard();
        refreshGiftCount();
        refreshFollowCount();
        showGiftAnimation();
        refreshMomentCount();
        refreshVisitorCount();
        refreshPetLayout();
        // Same first-buy branching as in initData: a stored -1 or 1 asks the server again, and any
        // other value is shown at once.
        int first = UserSettings.getHasFirstBuy();
        AppLogger.d("first================" + first);
        if (first == -1 || first == 1) {
            Payment.isFirstBuyCoin();
        } else {
            refreshBuyState(first);
        }
    }

    /**
     * The total is read and shown before FriendManager.resetAll() runs, so the count on screen is
     * taken from the data as it was before the reset.
     */
    private void refreshFollowCount() {
        followCountText.setText("" + FriendManager.getFocusCategory().getTotal());
        FriendManager.resetAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        visible = false;
    }

    /**
     * Most cases log a trace number and queue an analytics event before opening the next screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.my_info_layout: {
                LogTraceHelper.logTraceTemp(50);
                AnalyticsEventQueue.addEvent(401);
                FriendHomeUI.start(getActivity(), MasterManager.getMasterId(), 0, 1, MeUI.class.getSimpleName());
                BadgeManager.onMomentRead();
                refreshPetLayout();
                break;
            }
            case R.id.my_visitor_rl: {
                LogTraceHelper.logTraceTemp(54);
                AnalyticsEventQueue.addEvent(404);
                VisitorNewUI.start(getActivity(), 0);
                break;
            }
            case R.id.my_task: {
                LogTraceHelper.logTraceTemp(55);
                AnalyticsEventQueue.addEvent(405);
                StatsHelper.onEvent(getActivity(), "event_me_ui_task_click", "点击我界面任务");
                // When the network check returns true, a toast is shown and the method returns at
                // once, so neither the task screen nor the red-dot refresh runs.
                if (showNetworkUnavailableIfNeed()) {
                    showToast(R.string.common_network_unavailable);
                    return;
                }
                TaskUI.start(getActivity());
                refreshRedDots();
                break;
            }
            case R.id.my_album: {
                LogTraceHelper.logTraceTemp(51);
                AnalyticsEventQueue.addEvent(402);
                StatsHelper.onEvent(getActivity(), "event_me_ui_gallery_click", "点击我界面相册");
                UserMomentUI.startUser(getActivity(), MasterManager.getMasterId());
                break;
            }
            case R.id.my_gift: {
                LogTraceHelper.logTraceTemp(52);
                AnalyticsEventQueue.addEvent(403);
                StatsHelper.onEvent(getActivity(), "event_me_ui_flower_click", "点击我界面鲜花");
                MyGiftUI.start(getActivity());
                break;
            }
            case R.id.layout_buy_coin: {
                LogTraceHelper.logTraceTemp(56);
                AnalyticsEventQueue.addEvent(406);
                StatsHelper.onEvent(getActivity(), "event_me_ui_wallet_click", "点击我界面钱包");
                BuyCoinActUI.start(getActivity());
                break;
            }
            // Uses the activity's network check; the daily sign-in request is sent only when that
            // check returns false.
            case R.id.me_sign_in_mark: {
                if (!getBaseActivity().showNetworkUnavailableIfNeed()) {
                    SignInRequest.dailySignIn();
                }
                break;
            }
            case R.id.my_setting: {
                LogTraceHelper.logTraceTemp(63);
                AnalyticsEventQueue.addEvent(412);
                SettingUI.start(getActivity());
                break;
            }
            case R.id.my_follow_rl: {
                LogTraceHelper.logTraceTemp(53);
                AnalyticsEventQueue.addEvent(409);
                startActivity(new Intent(getActivity(), FavoriteUI.class));
                break;
            }
            case R.id.invitation: {
                LogTraceHelper.logTraceTemp(59);
                AnalyticsEventQueue.addEvent(413);
                InvitationUI.start(getActivity());
                break;
            }
            case R.id.invitation_main: {
                LogTraceHelper.logTraceTemp(62);
                AnalyticsEventQueue.addEvent(414);
                startActivity(new Intent(getActivity(), InvitationMainUI.class));
                break;
            }
            case R.id.help: {
                LogTraceHelper.logTraceTemp(61);
                AnalyticsEventQueue.addEvent(411);
                openHelpPage();
                break;
            }
            case R.id.track: {
                LogTraceHelper.logTraceTemp(60);
                AnalyticsEventQueue.addEvent(410);
                MyTrackUI.start(getActivity());
                break;
            }
            case R.id.ornament: {
                LogTraceHelper.logTraceTemp(58);
                AnalyticsEventQueue.addEvent(407);
                startActivity(new Intent(getContext(), OrnamentNewUI.class));
                // Stores the current server token so the "new" label is hidden by the next
                // refreshNewOrnamentLabel call.
                UserSettings.setNewLabelToken(1, OperationGuard.getValue(1));
                break;
            }
            case R.id.vip_center:{
                LogTraceHelper.logTraceTemp(57);
                VipOrderUI.start(getActivity());
                break;
            }
            default:
                break;

        }
    }

    /**
     * Always returns false. Each case only redraws the part of the page tied to its code.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        // arg1 holds the result code for the cases that read it.
        int resultCode = msg.arg1;
        switch (msg.what) {
            case 40000003:
            case 40020001:
                loadAvatarOrnament();
                break;

            case 40000017:
                loadUserCard();
                break;

            case 40000024:
                refreshRedDots();
                break;

            case 40000040:
                refreshNewOrnamentLabel();
                break;

            case 40030002:
                if (resultCode == 0) {
                    // arg2 is an int, widened to long before it is compared with the master id.
                    // The card and super-account icon are reloaded only on result 0 and only for
                    // the master user.
                    long toUserId = msg.arg2;
                    if (toUserId == MasterManager.getMasterId()) {
                        loadUserCard();
                        refreshSuperAccountIcon();
                    }
                }
                break;

            case 40030003:
                // A result of 0 is ignored; any other result shows the failure toast.
                if (msg.arg1 == 0) {
                    break;
                }
                showToast(R.string.call_setting_handle_failed);
                break;

            case 40030005:
                loadAvatarOrnament();
                break;

            case 40030036:
                followCountText.setText("" + FriendManager.getFocusCategory().getTotal());
                break;

            case 40090003:
                refreshWalletInfo();
                UserCardManager.requestCardWithOptions(MasterManager.getMasterId(), null, true, true);
                break;

            case 40090008:
                refreshSignIn();
                break;

            // This code is not in messageCodes; it is delivered only after requestSignInCheck has
            // registered it.
            case 40090009:
                refreshSignIn();
                break;

            // arg1 carries the first-buy result from the request made in initData or refreshAll.
            case 40090010:
                refreshBuyState(msg.arg1);
                AppLogger.d("msg.arg1================" + msg.arg1);
                break;

            case 40150002:
                // The animation starts only when all three conditions hold: the current tab is 5,
                // GiftHolder is not enabled, and this fragment is visible.
                if (FrameworkUI.getCurrentTab() == 5 && !GiftHolder.isEnabled() && visible) {
                    showGiftAnimation();
                }
                break;

            case 40150009:
                refreshGiftCount();
                break;

            case 40200052:
                refreshMomentCount();
                break;

            case 40320002:
                refreshPetLayout();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Shows the sign-in mark with its reward text when signing in is possible, and hides it
     * otherwise. Without sign-in info, only the plain label is shown.
     */
    private void refreshSignIn() {
        TaskListManager.hasBonusOrPending();
        if (SignInManager.canSignIn()) {
            String prefix;
            if (SignInManager.getSignInInfo() != null) {
                // A replenish count above 1 picks the replenish label; a count of 0 or 1 uses the
                // normal label. Both get " +" and the reward count added, for example "label +5".
                if (SignInManager.getSignInInfo().getReplenishSignCount() > 1) {
                    prefix = getAppString(R.string.task_sign_replenish) + " +" + SignInManager.getSignInInfo().getRewardCount();
                } else {
                    prefix = getAppString(R.string.task_sign) + " +" + SignInManager.getSignInInfo().getRewardCount();
                }
            } else {
                prefix = getAppString(R.string.task_sign);
            }
            // The coin icon is set to 14dp by 14dp before use, because setCompoundDrawables draws
            // the drawable at its bounds.
            Drawable drawable = getResources().getDrawable(R.drawable.buy_coin_coins);
            int dp = ViewHelper.dp2px(getContext(), 14.0F);
            drawable.setBounds(0, 0, dp, dp);
            signInMark.setCompoundDrawables(null, null, drawable, null);
            signInMark.setText(prefix);
            signInMark.setVisibility(View.VISIBLE);
        } else {
            signInMark.setVisibility(View.GONE);
        }
    }

    private void refreshTaskRedDot() {
        ViewHelper.setViewVisibility(taskRedDot, RedDotSettings.isTask());
    }

    /**
     * The frame is drawn at 1.3 times its size in both directions around the avatar.
     */
    private void loadAvatarOrnament() {
        AvatarOrnamentHelper.setOrnament(MasterManager.getMasterId(), avatarOrnament, avatarOptions, FrameStyle.newBuilder().setLabel("MeUI").setScaleX(1.3F).setScaleY(1.3F).build());
    }

    /**
     * The icon is shown for any super-account value other than 0.
     */
    private void refreshSuperAccountIcon() {
        if (UserHonorCache.getHonor(MasterManager.getMasterId()).getSuperAccount() != 0) {
            superAccountIcon.setVisibility(View.VISIBLE);
        } else {
            superAccountIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the card returned right away, then draws it again when the callback brings a newer
     * card. A timeout leaves the first draw on screen.
     */
    private void loadUserCard() {
        refreshUserCard(UserCardManager.requestMasterCard(new Callback() {
            @Override
            public void onCallback(int result, int id, Object data) {
                onCardLoaded(result, id, (UserCard) data);
            }

            public void onCardLoaded(int result, int id, UserCard data) {
                refreshUserCard(data);
            }

            @Override
            public void onTimeout(int id) {
                // do nothing
            }
        }));
    }

    /**
     * Fills the name, the apprentice label, the id and the location from one card. The name is
     * parsed for emoji and shortened to fit 170 units of width.
     */
    private void refreshUserCard(UserCard card) {
        SpannableStringBuilder stringBuilder = ParseIOSEmoji.getContainFaceString(getActivity(), card.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(nameText, stringBuilder, 170.0F);
        // A gender type of 1 picks the sister label; any other value picks the brother label.
        if (card.getGenderType() == 1) {
            invitationText.setText(getString(R.string.apprentice_trick_sister));
        } else {
            invitationText.setText(getString(R.string.apprentice_trick_brother));
        }

        idText.setText("ID:" + card.getUserId());
        String area = card.getArea();
        // With location services enabled, an empty card area falls back to the master's location.
        // If the area is still empty, the text is hidden with INVISIBLE, which keeps its space in
        // the layout.
        if (UserSettings.isEnableLbs() && TextUtils.isEmpty(area)) {
            area = MasterManager.getMaster().getLocation();
        }
        if (TextUtils.isEmpty(area)) {
            locationText.setVisibility(View.INVISIBLE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(area);
        }
    }

    /**
     * Builds one line with the coin count and its unit, a slash, then the gold-bean count and its
     * unit. The coin total is cast to int before formatting.
     */
    private void refreshWalletInfo() {
        String coinUnit = getAppString(R.string.my_wallet_coin_num);
        String coinCount = PrivilegeManager.formatCount((int) MasterManager.getMaster().getTotalCoinCount());
        String goldBeanUnit = getString(R.string.shop_gold_beans_meui);

        // Gold beans are formatted with thousands separators; coins go through
        // PrivilegeManager.formatCount instead.
        String text = coinCount + coinUnit + "/" + ShopGoodsManager.addThousandsSeparators(String.valueOf(MasterManager.getMaster().getGoldBeanCount())) + goldBeanUnit;
        SpannableStringBuilder wealthInfo = new SpannableStringBuilder(text);
        wealthInfoText.setText(wealthInfo);
    }

    private void refreshGiftCount() {
        int count = GiftManager.getGiftTotal(MasterManager.getMasterId());
        giftCountText.setText(PrivilegeManager.formatCount(count));
    }

    private void refreshMomentCount() {
        momentCountText.setText(PrivilegeManager.formatCount(MomentManager.getMomentCount()));
    }

    /**
     * Shows the stored visitor number, then hands the same view to
     * PrivilegeManager.startPeriodicRefresh.
     */
    private void refreshVisitorCount() {
        visitorCountText.setText(PrivilegeManager.formatCount(UserSettings.getVisitorNum()));
        PrivilegeManager.startPeriodicRefresh(visitorCountText);
    }

    /**
     * The pet panel is shown only when the pet red-dot setting is on and a pet config exists; if
     * either is missing, it is hidden.
     */
    private void refreshPetLayout() {
        if (RedDotSettings.isPet()) {
            PetEventInfo info = PetUiHelper.getPetConfig();
            if (info != null) {
                petLayout.setVisibility(View.VISIBLE);
                petLayout.setPetInfo(info);
            } else {
                petLayout.setVisibility(View.GONE);
            }
        } else {
            petLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each dot follows its own red-dot setting. The task dot is handled through refreshTaskRedDot,
     * so the two places stay the same.
     */
    private void refreshRedDots() {
        settingsRedDot.setVisibility(RedDotSettings.isSettings() ? View.VISIBLE : View.GONE);
        giftRedDot.setVisibility(RedDotSettings.isGift() ? View.VISIBLE : View.GONE);
        followRedDot.setVisibility(RedDotSettings.isFollow() ? View.VISIBLE : View.GONE);
        visitorRedDot.setVisibility(RedDotSettings.isVisitor() ? View.VISIBLE : View.GONE);
        invitationRedDot.setVisibility(RedDotSettings.isInvite() ? View.VISIBLE : View.GONE);
        refreshTaskRedDot();
    }

    /**
     * Opens the help page, built from the client base URL, in the in-app browser. The minimum
     * version code, the master id and whether that id is a group user id are passed along.
     */
    private void openHelpPage() {
        String url;
        url = ApiUrls.getClientUrl() + "/help/TorvedorStrategy";
        BrowserUI.startBrowser(getActivity(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    /**
     * Loads pending gift notices on the common thread, then moves back to the UI thread to start
     * the animation screen. Nothing is started when the list is empty.
     */
    private void showGiftAnimation() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List notifies = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class).loadPendingNotifies();
                if (!notifies.isEmpty()) {
                    // The list is a raw type, so its elements must be Comparable for this sort to
                    // work; the sorted order is the order handed to the animation screen.
                    Collections.sort(notifies);
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GiftAnimationUI.start(getActivity(), (ArrayList) notifies);
                        }
                    });
                }

            }
        });
    }


    /**
     * The account info request is sent only when the device reports a connection.
     */
    private void prefetchResources() {
        if (NetworkHelper.isConnected(getActivity())) {
            UserRequest.queryAccountInfo();
        }
    }

    /**
     * When querySignIn returns true, this fragment also registers for the sign-in result code.
     * That case redraws the sign-in mark through refreshSignIn.
     */
    private void requestSignInCheck() {
        if (SignInManager.querySignIn()) {
            registerMessages(new int[]{40090009});
        }
    }


    /**
     * Shows the rating prompt only when every check passes. For example, an app start count of 12,
     * state 0, 1 reject and the shown flag off lets it show. Start counts such as 7, state 1, 2 or
     * more rejects, or the shown flag already set each stop it.
     */
    private void showMarketGradeDialog() {
        if (gradeDialog != null && gradeDialog.isShowing()) {
            return;
        }
        if (AppSettings.getMarketGradeAppStart() % 6 != 0) {
            return;
        }
        if (AppSettings.getMarketGradeState() == 1) {
            return;
        }
        if (AppSettings.getMarketGradeRejectTimes() >= 2) {
            return;
        }
        if (AppSettings.isMarketGradeHasShown()) {
            return;
        }
        // The shown flag is stored before the dialog appears, so this check blocks the prompt on
        // later refreshes even if the dialog is never answered.
        AppSettings.setMarketGradeHasShown(true);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setMessage(R.string.common_market_grade_msg);
        builder.setPositiveButton(R.string.common_market_grade_accept, (dialog, which) -> onMarketGradeAccepted(dialog, which));
        builder.setNegativeButton(R.string.common_market_grade_postpone, (dialog, which) -> dismissDialog(dialog, which));
        gradeDialog = builder.create();
        // The dialog cannot be cancelled or dismissed by touching outside it, so it closes only
        // through one of its two buttons, and each button records a choice.
        gradeDialog.setCancelable(false);
        gradeDialog.setCanceledOnTouchOutside(false);
        gradeDialog.show();
    }

    /**
     * Stores state 1, which blocks all later prompts, then opens the store page for this app's
     * package.
     */
    private void onMarketGradeAccepted(DialogInterface dialog, int which) {
        AppSettings.setMarketGradeState(1);
        IntentHelper.showMarket(getActivity(), getActivity().getPackageName());
        gradeDialog = null;
    }

    /**
     * Stores state 0 and counts one more reject. After the second reject, showMarketGradeDialog
     * never shows the prompt again.
     */
    private void dismissDialog(DialogInterface dialog, int which) {
        AppSettings.setMarketGradeState(0);
        AppSettings.incrementMarketGradeRejectTimes();
        gradeDialog = null;
    }
    /**
     * Decides whether the wallet's discount icon is shown from the discount config and the
     * first-buy result. If there is no config, the method returns and the icon stays as it was.
     */
    private void refreshBuyState(int result) {
        CoinsDiscountConfig config = ConfigTableManager.getTable(CoinsDiscountConfig.class);
        if (config == null) {
            return;
        }
        // Result 0 checks the discount with false and result 1 with true. Any other value keeps
        // the previous buyState, which is then applied to the icon again.
        if (result == 0) {
            buyState = config.hasActiveDiscount(false);
        } else if (result == 1) {
            buyState = config.hasActiveDiscount(true);
        }
        AppLogger.d("isBuy================" + buyState);
        ViewHelper.setViewVisibility(walletIcon, buyState);
    }
    /**
     * Resets the visibility flag on attach, before any of the start or resume callbacks set it
     * again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        visible = false;
    }

    /**
     * Sets visible to true on start, as onResume also does.
     */
    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }


    /**
     * Clears visible, so the gift-animation message case does nothing while the fragment is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }
}
