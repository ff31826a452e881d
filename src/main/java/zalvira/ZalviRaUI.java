/*
 * Runs a chat hall screen and routes each server event to a view update. Events come in through
 * handleMessage and are sent back out through ZalviRaManager and PublicRoom. Same-city rooms
 * (roomType 1) resolve the city first and then join. Other rooms load the user honor and join at
 * once. The message list is rebuilt from ZalviRaManager.getMessageList() on every change, and gift
 * broadcasts play one at a time through a queue guarded by the animating flag. The notice dialog
 * is kept open until the server reports success or a price change.
 */
package zalvira;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalvira.adapter.ZalviRaAdapter;
import zalvira.data.Countdown;
import zalvira.hall.ZalviRaManager;
import zalvira.widget.GiftAnimRankingLayer;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.daodao.text.SpanInputFilter;
import chatroom.daodao.text.TagSpan;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ObservableListView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import common.model2.MockProperty;
import common.config.MockPropertyConfig;
import common.image.AvatarOrnamentHelper;
import common.location.LocationGuard;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationListener2;
import common.location.LocationPermissions;
import common.location.LocationSwitchListener;
import common.location.LocationSwitchMonitor;
import common.prefs.UserSettings;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserViewHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.NumSelectorView;
import common.widget.TimerText;
import common.widget.dialog.CustomDialog;
import common.widget.dialog.CustomDialogController;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.ChatInputNewBox;
import common.widget.inputbox.InputSmoothSwitchRoot;
import common.widget.inputbox.TextSpanInfo;
import common.widget.inputbox.TypicalInputBox;
import common.widget.inputbox.core.FunctionButton;

import friend.FriendHomeUI;

import gift.image.GiftImageLoader;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.SpreadGiftSetUI;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import gift.widget.FallingGiftAnimator;

import home.widget.MaxLengthFilter;

import message.data.AltData;
import message.data.EmojiData;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.ShareLinkData;
import message.data.TextData;
import message.data.VoiceAttachmentData;
import message.manager.MessageImageUtils;
import message.manager.VoicePlayerManager;
import message.widget.VoiceTipsBar;

import api.cpp.request.PublicRoom;
import api.request.MessageWebApi;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

import setting.AccountSafetyUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat hall UI
 */
public class ZalviRaUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ZalviRaAdapter.MessageActionListener, ZalviRaAdapter.MenuVisibilityListener,
        GiftAnimRankingLayer.AnimatorEndListener, OnRefreshListener, LocationSwitchListener,
        ChatInputBox.SendListener, TypicalInputBox.ShortCutClickListener, TypicalInputBox.RecorderListener {

    /**
     * City name sent with the join request and shown in the header; it stays "" for rooms that are
     * not same-city and is reset to "" when location is switched off.
     */
    private String locationName = "";
    /**
     * Set while a gift ranking animation is playing, so that showNextGiftAnim waits; cleared in
     * onAnimatorEnd.
     */
    private boolean animating = false;
    private boolean autoScroll = true; // Disable automatic scroll to bottom when menu is showing
    private ChatInputNewBox chatInputBox;
    private PtrWithListView refreshLayout;
    private ObservableListView listView;
    private View waitingProgress;
    private int roomId;
    private int roomType;
    private ZalviRaAdapter adapter;
    private TextView bindPhoneMask;
    private GiftAnimRankingLayer rankingAnimLayer;
    private ImageOptions imageOptions;
    private View bestGiftLayout;
    private RecyclingImageView bestGiftSenderAvatar;
    private RecyclingImageView bestGiftReceiverAvatar;
    private RecyclingImageView bestGiftImage;
    private TextView bestGiftSenderName;
    /**
     * Adapter count saved when the item menu opens, so onMenuVisibilityChanged can measure how
     * many messages arrived while it was open.
     */
    private int lastCount;
    private View commonLayout;
    private View locationErrorView;
    private View altLayout;
    private RecyclingImageView altAvatar;
    /**
     * Notice message behind the avatar banner; cleared by hidePublishBanner, after which tapping
     * the banner finds no row to jump to.
     */
    private Message2 publishMessage;
    private ViewGroup publishLayout;
    private TimerText publishTimer;
    private RecyclingImageView publishAvatar;
    private TextView publishContent;
    private FallingGiftAnimator giftAnimController = new FallingGiftAnimator();
    private VoiceTipsBar voiceTipsBar;

    private LocationSwitchMonitor locationManager; // 地址管理
    private LocationListener2 locationListener; // 定位回调

    private InputSmoothSwitchRoot inputSwitchRoot;

    /**
     * Handles every hall event; returns false in all cases. Several cases check msg.arg1 or
     * msg.arg2 against roomId, so replies for other rooms are ignored.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40220001: // Join the chat hall
                if (msg.arg2 == roomId) {
                    // A non-zero arg1 is a join failure. The progress bar is hidden and the screen
                    // closes with a toast chosen by room type.
                    if (msg.arg1 != 0) {
                        waitingProgress.setVisibility(View.GONE);
                        if (roomType == 1) {
                            showToast(R.string.chat_hall_same_city_join_failed);
                        } else {
                            showToast(R.string.chat_hall_join_failed);
                        }
                        finish();
                    }
                    // Runs for every join reply that matches this room, whatever arg1 holds, so
                    // shared text is queued once the join has answered.
                    handleShareText();
                }
                break;

            case 40220002: // Chat hall message list changed
                refreshMessageList();
                break;
            case 40220003: // Chat hall history loaded
                waitingProgress.setVisibility(View.GONE);
                // Ends the pull-to-refresh before the list is rebuilt, passing whether the list is
                // still empty.
                refreshLayout.onRefreshComplete(adapter.isEmpty());
                refreshMessageList();
                // arg1 is taken as the count of history rows added at the top. Selecting arg1 - 1
                // plus the header count keeps the newest of them at the top of the view. Example:
                // 20 rows and 1 header give position 20.
                listView.setSelection(msg.arg1 - 1 + listView.getHeaderViewsCount());
                break;
            case 40220006: // Send a message to the chat hall
                // Only non-zero results are handled. The list is refreshed and error code 1100021
                // gets the forbidden-to-speak toast instead of the generic failure toast.
                if (msg.arg1 != 0) {
                    refreshMessageList();
                    if (msg.arg1 == 1100021) {
                        showToast(R.string.chat_hall_forbid_speak);
                    } else {
                        showToast(R.string.chat_hall_send_message_failed);
                    }
                }
                break;
            case 40220007: // The chat hall was closed
                showToast(R.string.chat_hall_close);
                finish();
                break;
            case 40220008: // Chat hall gift broadcast
                refreshMessageList();
                // Queued gifts start playing only if no animation is running; otherwise
                // onAnimatorEnd picks them up later.
                showNextGiftAnim();
                break;
            case 40220009:
                refreshMessageList();
                break;
            case 40220005: // Best gift changed
                updateBestGift();
                break;
            case 40220010: // Get the public notice
                // The instanceof check also rejects a null obj, so the banner is never shown
                // without a message.
                if (msg.obj instanceof Message2) {
                    publishMessage = (Message2) msg.obj;
                    showPublishBanner(publishMessage);
                }
                break;
            case 40220012: // Show the notice publish dialog
                showPublishDialog();
                break;
            case 40070011:
            case 40070012:
                // These two events only redraw rows from the adapter's current items, without
                // rebuilding the list from the manager.
                adapter.notifyDataSetChanged();
                break;
            case 40220013: // Refresh the notice bar
                updatePublishBar();
                break;
            case 40220011: // Group gift spread in this room
                if (msg.arg1 == roomId) {
                    GiftSpreadData giftSpreadData = (GiftSpreadData) msg.obj;
                    if (giftSpreadData != null) {
                        // The falling animation is drawn inside the content RelativeLayout; a null
                        // payload is skipped.
                        giftAnimController.startDrop(giftSpreadData, (RelativeLayout) $(R.id.content));
                    }
                }
                break;
            case 40150011: // Group gift grab result
                GrabGiftEntity entity = (GrabGiftEntity) msg.obj;
                // A dialog is opened only for a successful result (arg1 0) with flag 3 whose start
                // time ZalviRaManager accepts as the current room. If the grab record holds gifts,
                // the result screen opens; otherwise the ready-to-grab dialog opens.
                if (msg.arg1 == 0 && entity.getFlag() == 3 && ZalviRaManager.isCurrentRoom(entity.getStartTime())) {
                    if (!entity.getGrabRecord().getGifts().isEmpty()) {
                        SpreadGiftResultUI.openResult(this, entity.getSpreadUserId(), entity.getStartTime(), entity.getPostscript());
                    } else {
                        ReadyGrabFlowerDialog.show(this, entity.getSpreadUserId(), entity.getStartTime(), entity.getPostscript(), entity.getCurState(), entity.getFlag());
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Events registered in onCreate for the whole life of the activity. 40150011 is also
     * registered in onResume and removed in onPause by the gift helpers below.
     */
    private int[] registeredMessageIds = new int[]{
            40220001, 40220002, 40220004, 40220003, 40220005, 40220006, 40070011, 40070012,
            40220007, 40220008, 40220009, 40220010, 40220012, 40150011, 40220011, 40220013
    };

    /**
     * The extra keys must match those read in onPreInitView.
     */
    public static void start(Context context, int roomId, int roomType) {
        Intent intent = new Intent(context, ZalviRaUI.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_room_type", roomType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_public_room);
        // Registration comes after setContentView, so the views exist before any event can be
        // handled.
        registerMessages(registeredMessageIds);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra falls back to room 1 and type 0, which gives the non-city layout and the
        // best-gift and notice bars.
        roomId = getIntent().getIntExtra("extra_room_id", 1);
        roomType = getIntent().getIntExtra("extra_room_type", 0);

        // Shared by every avatar this screen loads: fully rounded, with the same placeholder while
        // loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        // Only same-city rooms get a right header text slot, which updateLocationHeader later
        // fills with the city.
        if (roomType == 1) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        }

        MockPropertyConfig mockPropertyConfig = ConfigTableManager.getTable(MockPropertyConfig.class);
        MockProperty property = null;
        if (mockPropertyConfig != null) {
            property = mockPropertyConfig.getProperty(1);
        }

        // The title comes from the first of these that applies: the same-city string, the name of
        // config property 1 when it is non-empty, then the default hall title.
        if (roomType == 1) {
            getHeader().getTitleView().setText(R.string.chat_hall_same_city_title);
        } else if (property != null && !TextUtils.isEmpty(property.getName())) {
            getHeader().getTitleView().setText(property.getName());
        } else {
            getHeader().getTitleView().setText(R.string.chat_hall_title);
        }

        inputSwitchRoot = (InputSmoothSwitchRoot) $(R.id.input_smooth_switch_root);
        rankingAnimLayer = (GiftAnimRankingLayer) $(R.id.ranking_anim_layer);
        rankingAnimLayer.setOnAnimatorEndListener(this);
        // Tapping the ranking icon joins the room whose id comes from getTicketBonus of the gift
        // being shown.
        rankingAnimLayer.getIconView().setOnClickListener(ui -> {
            enterRoom(rankingAnimLayer.getGiftData().getTicketBonus());
        });

        voiceTipsBar = (VoiceTipsBar) $(R.id.voice_tips_bar);
        waitingProgress = $(R.id.waiting_progressbar);
        refreshLayout = (PtrWithListView) $(R.id.list_message);
        publishTimer = (TimerText) $(R.id.public_room_publish_timer);
        // Format 6 is passed to TimerText as it stands.
        publishTimer.setFormat(6);
        publishAvatar = (RecyclingImageView) $(R.id.public_room_publish_avatar);
        publishContent = (TextView) $(R.id.public_room_publish_content);
        publishLayout = (ViewGroup) $(R.id.public_room_publish_layout);
        commonLayout = $(R.id.public_room_common_layout);
        locationErrorView = $(R.id.location_error);
        $(R.id.ptr_with_list_view_location_open).setOnClickListener(this);
        // A same-city room without location access shows only the error view with its open button.
        // The list and input reappear when the location listener or onLocationSwitch confirms
        // access.
        if (roomType == 1 && !LocationPermissions.isLocationAvailable()) {
            locationErrorView.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);
        } else {
            locationErrorView.setVisibility(View.GONE);
            commonLayout.setVisibility(View.VISIBLE);
        }
        refreshLayout.setOnRefreshListener(this);
        // Load-more, empty and loading views are turned off. History is only fetched by pulling
        // down, which is why onLoadMore is empty.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setEmptyViewEnabled(false);
        refreshLayout.setLoadingViewEnabled(false);
        PtrSimpleProgressHeader progressHeader = new PtrSimpleProgressHeader(this);
        refreshLayout.setPtrHeaderView(progressHeader);
        refreshLayout.setPtrUIHandler(progressHeader);
        listView = refreshLayout.getListView();
        listView.setSelector(android.R.color.transparent);
        bindPhoneMask = (TextView) $(R.id.bind_phone_mask);
        bestGiftLayout = $(R.id.public_room_best_gift);
        bestGiftSenderAvatar = (RecyclingImageView) $(R.id.best_gift_sender_avatar);
        bestGiftSenderName = (TextView) $(R.id.best_gift_sender_name);
        bestGiftReceiverAvatar = (RecyclingImageView) $(R.id.best_gift_receiver_avatar);
        bestGiftImage = (RecyclingImageView) $(R.id.best_gift);
        publishAvatar.setOnClickListener(ui -> {
            // The value from getDuration is used as the user id for the notice publisher's
            // profile; 0 means no profile is opened.
            int friendId = ZalviRaManager.getZalviRaInfo().getDuration();
            if (friendId != 0) {
                FriendHomeUI.start(getContext(), friendId, 0, 10, ZalviRaUI.class.getSimpleName());
            }
        });
        publishLayout.setOnClickListener(ui -> {
            showPublishDialog();
        });
        listView.setOnTouchListener(this);
        listView.setOnSizeChangedListener(new ObservableListView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // adapter is assigned in onInitData, and this listener reads it. The jump to the
                // last row is posted so it runs after the resize layout, keeping the newest
                // message visible when the list shrinks.
                if (!adapter.isEmpty()) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    });
                }
            }
        });
        altLayout = findViewById(R.id.layout_alt);
        altAvatar = findViewById(R.id.alt_avatar);
        // When the timer reaches its maximum it stops and the notice bar hides itself, so
        // updatePublishBar does not need to poll.
        publishTimer.setOnReachMax(new TimerText.ReachMaxListener() {
            @Override
            public void onReachMaxDuration(int reachMaxDuration) {
                publishTimer.stopTimer();
                publishLayout.setVisibility(View.GONE);
            }
        });
        // Starts with the avatar banner hidden and no notice message held.
        hidePublishBanner();
        initInputBox();
    }


    private void initInputBox() {
        chatInputBox = (ChatInputNewBox) $(R.id.chat_input_new_box);
        List<TextSpanInfo> funcList = new ArrayList<>();
        // The input panel gets a single function entry, id 7, labelled as the notice action.
        funcList.add(new TextSpanInfo(7, R.drawable.icon_input_func_notice, getResources().getString(R.string.chat_input_func_notice)));
        chatInputBox.setVoiceShow(false);

        chatInputBox.setFuncList(funcList);
        chatInputBox.setOnSendListener(this);
        chatInputBox.setPageType(3);
        inputSwitchRoot.setInputBox(chatInputBox);

        final View contentView = $(R.id.content);
        // tryShow pins the content area to its current pixel height with weight 0, so the panel
        // opening below takes space without squeezing the list. tryHide restores height 0 with
        // weight 1, so the content fills the rest of the layout again.
        chatInputBox.setInputNewBoxListener(new ChatInputNewBox.InputNewBoxListener() {
            @Override
            public void tryShow() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                lp.height = contentView.getHeight();
                lp.weight = 0.0f;
                contentView.setLayoutParams(lp);
            }

            @Override
            public void tryHide() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                lp.height = 0;
                lp.weight = 1.0f;
                contentView.setLayoutParams(lp);
            }

            @Override
            public void setInputEnabled(boolean enabled) {
            }
        });
        // Returning true from this intercept lets the list consume a tap that closes the input
        // panel.
        listView.setOnInterceptTouchListener(event -> shouldHideInputOnTouch(event));
        // In same-city rooms the input box is switched to city chat and opened at once.
        if (roomType == 1) {
            chatInputBox.setCityChat(true);
            chatInputBox.tryShow();
        }
    }


    /**
     * Returns true only for ACTION_DOWN when the box is visible on screen, the touch point lies
     * outside its global rectangle, and onTouchOutside reports that it closed. A null or hidden
     * box gives false.
     */
    private boolean shouldHideInputOnTouch(MotionEvent event) {
        boolean shouldHide = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect parentRect = new Rect();
            if (chatInputBox != null && chatInputBox.getGlobalVisibleRect(parentRect)) {
                if (!parentRect.contains((int) event.getX(), (int) event.getY())) {
                    if (chatInputBox.onTouchOutside()) {
                        shouldHide = true;
                    }
                }
            }
        }
        return shouldHide;
    }


    @Override
    protected void onInitData() {
        // The adapter must exist before anything that refreshes the list or reads its count runs.
        adapter = new ZalviRaAdapter(getContext());
        adapter.setActionListener(this);
        adapter.setMenuListener(this);
        listView.setAdapter(adapter);
        initTextLimit();
        updatePullToRefresh();
        onPublishPriceSet(UserSettings.getVoicePlayMode());
        updateBestGift();
        refreshState();
        updatePublishBar();
        // Opening the hall clears its red-dot flag.
        if (UserSettings.isShowRedDotOnZalviRa()) {
            UserSettings.setShowRedDotOnZalviRa(false);
        }
        // Same-city rooms wait for a city before loadUserCard and the join. Other rooms join
        // straight away with an empty city.
        if (roomType == 1) {
            requestLocation();
        } else {
            loadUserCard();
        }
    }

    private void initTextLimit() {
        // The filter limits typing at 500 characters and shows the limit toast. The watcher below
        // applies the same 500 limit again after every change.
        MaxLengthFilter maxLengthFilter = new MaxLengthFilter(500, new MaxLengthFilter.OnBeyondListener() {
            @Override
            public void onBeyond() {
                showToast(getString(R.string.common_max_input_tips, "500"));
            }
        });

        // Replaces any filters already set on the field, so only the length filter and the span
        // filter apply.
        chatInputBox.getEditText().setFilters(new InputFilter[]{maxLengthFilter, new SpanInputFilter()});

        chatInputBox.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                MaxLengthFilter.limitText(chatInputBox.getEditText(), 500, new MaxLengthFilter.OnBeyondListener() {
                    @Override
                    public void onBeyond() {
                        showToast(getString(R.string.common_max_input_tips, "500"));
                    }
                });
            }
        });
    }

    private void updatePullToRefresh() {
        // Pull-to-refresh follows ZalviRaManager.canSend(), and is re-checked after every list
        // rebuild.
        refreshLayout.setPullToRefreshEnabled(ZalviRaManager.canSend());
    }

    private void refreshMessageList() {
        // Decided before the items are swapped. The list counts as at the bottom when the last
        // visible row is within two of the last item and no menu is open. Example: 50 rows with
        // row 47 visible gives 47 >= 47, so it scrolls.
        boolean shouldBeAtBottom = autoScroll && listView.getLastVisiblePosition() >= adapter.getCount() - 3;
        if (shouldBeAtBottom) {
            // Posted so the selection runs after notifyDataSetChanged. getCount() is read inside
            // run(), so it uses the new count.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
        }
        // The adapter list is fully replaced by the manager's list each time, so the manager holds
        // the message state.
        adapter.getItems().clear();
        adapter.getItems().addAll(ZalviRaManager.getMessageList());
        adapter.notifyDataSetChanged();

        updatePullToRefresh();
    }

    private void showGiftAnim(Message2 message) {
        if (animating) {
            return;
        }

        // The flag is set before the data check, so a message without gift data also blocks later
        // calls until onAnimatorEnd. showNextGiftAnim only passes messages that carry gift data.
        animating = true;
        if (message != null && message.getDataOf(GiftNotifyData.class) != null) {
            GiftNotifyData giftNotifyData = message.getDataOf(GiftNotifyData.class);
            rankingAnimLayer.setViewResource(giftNotifyData);
            rankingAnimLayer.playShowAnimation();
            // The played message leaves the pending queue only once its animation has started.
            ZalviRaManager.removePendingMessage(message);
        }
    }

    /**
     * Plays the first pending gift message; a head without gift data is dropped and the next one
     * tried. Once showGiftAnim has set animating the recursive call returns at once, so the rest
     * of the queue waits for onAnimatorEnd.
     */
    private void showNextGiftAnim() {
        if (animating) {
            return;
        }

        if (ZalviRaManager.getPendingMessages() == null) {
            return;
        }

        if (ZalviRaManager.getPendingMessages().size() <= 0) {
            return;
        }

        // Reached only when nothing is animating and the queue is non-empty.
        AppLogger.i(getClass().getSimpleName(), "SendGiftAnimMsgList === " + ZalviRaManager.getPendingMessages().size());
        Message2 message = ZalviRaManager.getPendingMessages().get(0);

        if (message != null && message.getDataOf(GiftNotifyData.class) != null) {
            showGiftAnim(message);
        } else {
            ZalviRaManager.getPendingMessages().remove(0);
        }

        showNextGiftAnim();
    }

    private void updateBestGift() {
        Message2 message = ZalviRaManager.getDisplayedMsg();
        // The best-gift strip applies only to rooms of type 0 whose displayed message carries gift
        // data; in every other case it is hidden and its avatar clicks are removed.
        if (roomType == 0 && message != null && message.getDataOf(GiftNotifyData.class) != null) {
            final GiftNotifyData gift = message.getDataOf(GiftNotifyData.class);
            bestGiftLayout.setVisibility(View.VISIBLE);
            // Pet ids load pet art through PetResManager. Other ids load the avatar and a display
            // name resolved from the giver id and name.
            if (PetInfoCache.isPetId(gift.getGiverId())) {
                PetResManager.showPetImage(gift.getGiverId(), bestGiftSenderName, bestGiftSenderAvatar, imageOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(gift.getGiverId(), bestGiftSenderAvatar, imageOptions);
                String name = UserViewHelper.resolveDisplayName(gift.getGiverId(), null, gift.getGiverName());
                bestGiftSenderName.setText(name);
            }

            if (PetInfoCache.isPetId(gift.getReceiverId())) {
                PetResManager.showPetImage(gift.getReceiverId(), bestGiftReceiverAvatar, imageOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(gift.getReceiverId(), bestGiftReceiverAvatar, imageOptions);
            }
            GiftImageLoader.loadProductIcon(gift.getProductId(), bestGiftImage);
            // The listeners capture this gift, so they must be replaced on each update; the else
            // branch clears them.
            bestGiftSenderAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PetInfoCache.isPetId(gift.getGiverId())) {
                        PetUiHelper.showPetPrompt(ZalviRaUI.this, gift.getReceiverId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(ZalviRaUI.this, gift.getGiverId(), 0, 2, ZalviRaUI.class.getSimpleName());
                    }
                }
            });
            bestGiftReceiverAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PetInfoCache.isPetId(gift.getReceiverId())) {
                        PetUiHelper.showPetPrompt(ZalviRaUI.this, gift.getReceiverId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(ZalviRaUI.this, gift.getReceiverId(), 0, 2, ZalviRaUI.class.getSimpleName());
                    }
                }
            });
        } else {
            bestGiftLayout.setVisibility(View.GONE);
            bestGiftSenderAvatar.setOnClickListener(null);
            bestGiftReceiverAvatar.setOnClickListener(null);
        }
    }

    /**
     * When share text is passed in, send it to the chat hall as a link message, or as plain text if it cannot be parsed
     */
    private void handleShareText() {
        // The extra is read again in the catch block, so a parse failure still sends the raw text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_share_text"))) {
            try {
                String shareLink = getIntent().getStringExtra("extra_share_text");
                // Splits on '#', taking part 1 as the title and part 2 as the body. The
                // description is the body before the first "http" and the URL is the rest.
                // Example: "a#T#Read httpZ" gives title "T", description "Read " and URL "httpZ".
                String linkTitle = shareLink.split("#")[1];
                String linkText = shareLink.split("#")[2];
                String linkDesc = linkText.substring(0, linkText.indexOf("http"));
                String linkUrl = linkText.substring(linkText.indexOf("http"));

                ShareLinkData data = new ShareLinkData();
                data.setLinkTitle(linkTitle);
                data.setLinkDescription(linkDesc);
                data.setLinkUrl(linkUrl);

                Message2 message = new Message2();
                message.setMsgType(4);
                message.addData(data);

                ZalviRaManager.addMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                String shareText = getIntent().getStringExtra("extra_share_text");
                Message2 message = new Message2();
                message.addData(new TextData(shareText));
                ZalviRaManager.addMessage(message);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_mask:
                AccountSafetyUI.start(this);
                break;
            case R.id.ptr_with_list_view_location_open:
                LocationGuard.getInstance().checkAndPrompt();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the list's own scroll and click handling untouched.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerGiftMessages and onPause below limit grab-result dialogs to the time this screen
        // is in the foreground.
        refreshState();
        registerGiftMessages();
    }

    private void refreshState() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterGiftMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice playback and unregisters the location monitor when the screen is
        // destroyed.
        VoicePlayerManager.getInstance().stopPlayback();
        if (locationManager != null) {
            locationManager.unregister();
        }
    }

    @Override
    public void finish() {
        // Every path that closes the screen, including join failure and hall close, leaves the
        // room in the manager and on the server here.
        super.finish();
        ZalviRaManager.leaveRoom();
        // exit the chat hall
        PublicRoom.exitPublicRoom(roomId);
        if (chatInputBox != null) {
            ActivityHelper.hideSoftInput((Activity) getContext(), chatInputBox.getEditText());
        }
    }

    @Override
    public void onItemAction(int userId, String userName) {
        // Mentions are kept as a run of tag spans at the start of the input. The new one is
        // inserted after the furthest span end. Example: spans ending at 4 and 9 put it at 9.
        Editable text = chatInputBox.getEditText().getText();
        TagSpan[] spans = MessageImageUtils.getMentionSpans(text);
        int i = 0;
        if (spans != null) {
            for (TagSpan span : spans) {
                // The value getWidth returns on a span is compared with userId; a match means the
                // user is already mentioned, so nothing is added.
                if (userId == span.getWidth()) {
                    return;
                }

                int index = text.getSpanEnd(span);
                if (index > i) {
                    i = index;
                }
            }
        }
        // The mention is drawn in grey (0xff808080).
        text.insert(i, MessageImageUtils.buildMentionSpan(this, userId, userName, 0xff808080));
    }

    @Override
    public void onTextSend(CharSequence text) {
        if (!checkUserNameLegal()) {
            return;
        }
        // The text argument is not read; the content comes from the edit field's spans and
        // characters.
        Editable editable = chatInputBox.getEditText().getText();
        TagSpan[] spans = MessageImageUtils.getMentionSpans(editable);

        AltData altData = new AltData();
        int i = 0;
        if (spans != null) {
            for (TagSpan span : spans) {
                // Spans whose getWidth value is 0 carry no user, so they add no AltData item but
                // still count toward the end offset.
                if (span.getWidth() != 0) {
                    AltData.AltItem altItem = new AltData.AltItem();
                    altItem.attachId = span.getWidth();
                    altItem.name = span.getText();
                    altData.addItem(altItem);
                }

                int index = editable.getSpanEnd(span);
                if (index > i) {
                    i = index;
                }
            }
        }

        // Only the characters after the last mention are sent as content, with line breaks
        // removed. A message holding only mentions or spaces is refused with the empty-content
        // toast.
        String content = editable.subSequence(i, editable.length()).toString();
        content = MessageImageUtils.removeLineBreaks(content);
        if (TextUtils.isEmpty(content.trim())) {
            showToast(R.string.message_toast_content_empty);
            return;
        }

        final Message2 message = new Message2();
        message.addData(altData);

        // Copied into a final local so the save callback can tell whether mentions came before the
        // text.
        final int beginIndex = i;
        // Long text is saved to a timestamped file first and sent as an attachment from the
        // callback, so the input is only cleared once the save and send succeed.
        if (MessageImageUtils.isLongText(content)) {
            MessageImageUtils.saveTextToFile(content, StoragePaths.getZalviRaTextFile(String.valueOf(System.currentTimeMillis())), new MessageImageUtils.TextSaveCallback() {
                @Override
                public void onSaved(String path, String title, String showText) {
                    message.setMediaType(3);
                    LongTextAttachmentData attachmentData = new LongTextAttachmentData();
                    attachmentData.setText(showText);
                    attachmentData.setFilePath(path);
                    attachmentData.setSummary(title);
                    message.addData(attachmentData);

                    if (sendMessage(message)) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // With mentions present, only the text after them is deleted, so
                                // the mentions stay for the next message. Without mentions the
                                // whole field is cleared.
                                if (beginIndex > 0) {
                                    editable.delete(beginIndex, editable.length());
                                } else {
                                    chatInputBox.getEditText().setText("");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            message.setMediaType(0);
            message.addData(new TextData(content));

            // The short-text path clears the whole field, mentions included, once the manager
            // accepts the message.
            if (sendMessage(message)) {
                chatInputBox.getEditText().setText("");
            }
        }
    }

    @Override
    public void onEmojiSend(EmojiInfo emoji) {
        if (!checkUserNameLegal()) {
            return;
        }
        Message2 message = new Message2();
        message.setMediaType(4);
        EmojiData emojiData = new EmojiData();
        // The pack is stored as the emoji id and the emoji id as the count, as EmojiData receives
        // them here.
        emojiData.setEmojiId(emoji.getPack());
        emojiData.setEmojiCount(emoji.getEmojiId());
        message.addData(emojiData);
        sendMessage(message);
    }

    public boolean checkUserNameLegal() {
        // Called before text and emoji sends; an illegal master name shows a toast and returns
        // false, so the caller stops.
        boolean isLegal = MasterManager.getMaster().isNameIsLegal();
        if (!isLegal) {
            showToast(R.string.common_username_illegal);
        }
        return isLegal;
    }

    @Override
    public void onRecordFinishedWithDuration(String path, String url, int duration) {
        // Voice messages skip the name check and carry the duration with both the local and the
        // uploaded path.
        final Message2 message = new Message2();
        message.setMediaType(1);
        VoiceAttachmentData attachmentData = new VoiceAttachmentData();
        attachmentData.setDuration(duration);
        attachmentData.setLocalPath(path);
        attachmentData.setWebPath(url);
        message.addData(attachmentData);

        sendMessage(message);
    }

    @Override
    public void onRecordFinished(String localPath, String webPath) {
        // Passes the paths to ZalviRaManager.editMessageText instead of building a new message.
        ZalviRaManager.editMessageText(localPath, webPath);
    }

    private boolean sendMessage(final Message2 message) {
        // The manager's result decides whether callers clear the input; false leaves the typed
        // text in place.
        return ZalviRaManager.sendMessage(message);
    }

    @Override
    public String getVoicePath(String fileName) {
        // The recorder asks for its file path and upload URL through these two callbacks.
        return StoragePaths.getZalviRaVoiceFile(fileName);
    }

    @Override
    public String getVoiceUrl(String localPath) {
        return MessageWebApi.getVoiceUploadUrl(localPath);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Finish the refresh at once when no history request was started
        if (showNetworkUnavailableIfNeed() || !ZalviRaManager.loadPublicRoomHistory()) {
            // Posted so the completion runs after this refresh callback returns. The normal
            // completion is the 40220003 history event.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.onRefreshComplete(adapter.isEmpty());
                }
            });
        }
    }

    @Override
    public void onAnimatorEnd(Animator animation) {
        // Clearing the flag before the next call lets the queue advance; each animation end starts
        // at most one more.
        animating = false;
        showNextGiftAnim();
    }

    private void enterRoom(int roomId) {
        BaseActivity activity = (BaseActivity) getContext();
        // Checks run in order: network, online state, then an active phone call. The first failure
        // shows its toast and stops the join.
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }

        if (PhoneHelper.isSystemCalling(activity)) {
            activity.showToast(R.string.message_sys_tel_be_used);
            return;
        }
        // Only the room id varies; the other JoinRoom arguments stay fixed for joins started from
        // the ranking layer.
        RoomJoinManager.requestJoinRoom(activity, new JoinRoom(roomId, 32, 1, ""));
    }

    /**
     * @param message public banner message
     */
    private void showPublishBanner(Message2 message) {
        altLayout.setVisibility(View.VISIBLE);
        altLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Message2> messages = adapter.getItems();
                // The tap reads the field publishMessage, not the parameter, so it uses whichever
                // notice is current when tapped. A missing row leaves the scroll as it is, but the
                // banner still hides.
                int index = indexOfMessage(publishMessage, messages);
                if (index > -1) {
                    listView.setSelection(index);
                }
                hidePublishBanner();
            }
        });
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), altAvatar, imageOptions);
    }

    private void showPublishDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.chat_hall_publish_num_selector, null);
        NumSelectorView numSelectorView = view.findViewById(R.id.num_selector);
        // The lowest selectable amount starts at ZalviRaManager.getMaxMessageCount(); event
        // 40220014 can raise it while the dialog is open.
        numSelectorView.setMinNum(ZalviRaManager.getMaxMessageCount());
        new CustomDialog.Builder(this)
                .setTitle(R.string.chat_hall_publish_title)
                .setCancelable(true)
                .setWidth(ViewHelper.dp2px(getContext(), 270))
                .setKeepOpen(true)
                .addEditText(R.string.chat_input_hint_publish, new CustomDialogController.EditTextElement(getContext())
                        .setHeight(ViewHelper.dp2px(getContext(), 55))
                        .setGravity(Gravity.START)
                        .setMaxLength(20)
                        .setKey("content")
                        .setTextChangeListener((text, controller) -> onPublishTextChanged(text, controller)))
                .addElement(new CustomDialogController.ViewElement(this, view)
                        .setMargins(0, ViewHelper.dp2px(getContext(), 13), 0, ViewHelper.dp2px(getContext(), 10))
                        .setKey("num_select"))
                .addText(getString(R.string.chat_input_publish_describe), false, new CustomDialogController.TextViewElement(getContext())
                        .setTextColor(0xFFCCCCCC)
                        .setMargins(0, ViewHelper.dp2px(getContext(), 10), 0, ViewHelper.dp2px(getContext(), 5))
                        .setTextSize(12.0F))
                .addButtonFirst(R.string.common_cancel, dialog -> onPublishCancelled(dialog))
                .addButton(getString(R.string.common_ok), false, dialog -> onPublishConfirmed(dialog))
                .setEventListener((controller, type, value) -> onEditChanged(controller, type, value))
                .setMessageListener((dialog, message) -> onPublishDialogMessage(dialog, message), new int[]{40220014, 40220015})
                .show(this, "");
    }

    private static void onPublishTextChanged(String text, CustomDialogController controller) {
        // Text changes become "edit_change" events, which onEditChanged uses to enable the OK
        // button.
        controller.dispatchEvent("edit_change", text);
    }

    private void onPublishCancelled(CustomDialog dialog) {
        CustomDialogController.DialogElement element = dialog.getController().findElement("content");
        if (element != null) {
            // The keyboard is hidden through the content field before the dialog is dismissed.
            ActivityHelper.hideSoftInput((Activity) getContext(), element.getView());
        }
        dialog.dismiss();
    }

    private void onPublishConfirmed(CustomDialog dialog) {
        NumSelectorView selectorView = (NumSelectorView) dialog.findView(R.id.num_selector);
        final EditText editText;
        String text = "";
        // Without the content element the text stays "" and the notice is still sent if a selector
        // exists.
        CustomDialogController.DialogElement element = dialog.getController().findElement("content");
        if (element != null) {
            editText = (EditText) element.getView();
            text = editText.getText().toString();
            ActivityHelper.hideSoftInput((Activity) getContext(), element.getView());
        }
        if (selectorView != null) {
            int num = selectorView.getSelectedNum();
            // Sends the notice under the master's user name with the selected amount; success and
            // price changes come back as dialog events.
            PublicRoom.noticeRoom(1, UserCardManager.getMasterCard().getUserName(), text, num);
        }
    }

    private static void onEditChanged(CustomDialogController controller, String eventType, Object value) {
        if ("edit_change".equals(eventType)) {
            if (controller.getPositiveView() != null) {
                controller.getPositiveView().setEnabled(false);
            }
            // After the edit_change event the OK button ends up enabled only for non-empty text;
            // null or "" leaves it disabled.
            if (value == null || TextUtils.isEmpty((String) value)) {
                if (controller.getPositiveView() != null) {
                    controller.getPositiveView().setEnabled(false);
                }
            } else {
                if (controller.getPositiveView() != null) {
                    controller.getPositiveView().setEnabled(true);
                }
            }
        }
    }

    private static void onPublishDialogMessage(CustomDialog dialog, Message message) {
        switch (message.what) {
            case 40220014:
                // The new minimum is the server amount plus 10. Example: arg1 50 raises the
                // selector minimum to 60, and a toast reports the price change.
                int minNum = message.arg1 + 10;
                NumSelectorView selectorView = (NumSelectorView) dialog.findView(R.id.num_selector);
                if (selectorView != null) {
                    selectorView.setMinNum(minNum);
                }
                AppUtils.showToast(R.string.chat_hall_publish_price_changed);
                break;
            case 40220015:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void onPublishPriceSet(int num) {
    }

    private void updatePublishBar() {
        // Stopping and resetting first keeps repeated updates from running two countdowns.
        publishTimer.stopTimer();
        publishTimer.reset();
        // Shown only in rooms of type 0 with positive remaining seconds. The avatar id comes from
        // getDuration and the text from getName.
        if (roomType == 0 && ZalviRaManager.getZalviRaInfo() != null && ZalviRaManager.getZalviRaInfo().getRemainingSeconds() > 0) {
            Countdown d = ZalviRaManager.getZalviRaInfo();
            publishLayout.setVisibility(View.VISIBLE);
            AvatarOrnamentHelper.loadFullRoundedAvatar(d.getDuration(), publishAvatar);
            publishContent.setText(d.getName());

            // Max is 3600 and the current value starts at the remaining seconds; when it reaches
            // the max, the listener from onInitView hides the bar.
            publishTimer.setMaxDuration(3600);
            publishTimer.setCurrentDuration(d.getRemainingSeconds());
            publishTimer.startTimer();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_down);
            publishLayout.startAnimation(animation);
        } else {
            // The exit animation starts but visibility is set to GONE straight away, even when the
            // bar is already hidden.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit_up);
            publishLayout.startAnimation(animation);
            publishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hide public banner message
     */
    private void hidePublishBanner() {
        altLayout.setVisibility(View.GONE);
        publishMessage = null;
    }

    private int indexOfMessage(Message2 message2, List<Message2> messages) {
        if (message2 != null) {
            // Searches from the end, so the last equal message in the list wins. Returns -1 for a
            // null message or no match.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (message2.equals(messages.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onMenuVisibilityChanged(boolean visibility) {
        // An open menu turns off auto-scroll, so new messages do not move the list under it.
        autoScroll = !visibility;
        if (visibility) {
            lastCount = adapter.getCount();
        } else if (adapter.getCount() - lastCount < 3) { // Only a few new messages arrived while the menu was shown
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public boolean onShortCutClick(TypicalInputBox box, FunctionButton btn) {
        switch (btn.getConfig().getId()) {
            // Shortcut id 12 opens the group gift setup screen. Every path returns false.
            case 12:
                SpreadGiftSetUI.openSet(getContext(), 3, 1);
                return false;
        }
        return false;
    }

    /**
     * Remove group gift receiving notifications
     */
    private void unregisterGiftMessages() {
        unregisterMessages(40150011);
    }

    /**
     * Add group gift to receive notifications
     */
    private void registerGiftMessages() {
        registerMessages(40150011);
    }

    /**
     * location service
     */
    private void requestLocation() {
        // The monitor and listener are created once and reused on later calls, including from
        // onLocationSwitch.
        if (locationManager == null) {
            locationManager = new LocationSwitchMonitor(getContext(), this);
        }
        if (locationListener == null) {
            locationListener = new LocationListener2() {
                @Override
                public void onLocationChanged(LocationInfo info) {
                    String cityName = LocationHelper.getInstance().getCityName();
                    // A change is accepted only with a non-empty city and location available. It
                    // shows the content, fills the header and then starts the join through
                    // loadUserCard.
                    if (!TextUtils.isEmpty(cityName) && LocationPermissions.isLocationAvailable()) {
                        locationName = cityName;
                        locationErrorView.setVisibility(View.GONE);
                        commonLayout.setVisibility(View.VISIBLE);
                        updateLocationHeader();
                        loadUserCard();
                    }
                }
            };
        }

        if (LocationHelper.getInstance().getLocationInfo() == null) {
            // With no location yet, the listener is set only when the "requestLocation"
            // transaction is not a repeat, so repeated calls do not attach it again.
            if (!TransactionManager.newTransaction("requestLocation", null, 15000L, 1500L, null).isRepeated()) {
                LocationHelper.getInstance().setListener(locationListener);
            }
        }
        else if (LocationPermissions.isLocationAvailable() && !TextUtils.isEmpty(LocationHelper.getInstance().getCityName())) {
            locationName = LocationHelper.getInstance().getCityName();
            updateLocationHeader();
            loadUserCard();
        }
    }

    private void updateLocationHeader() {
        if (!TextUtils.isEmpty(locationName)) {
            getHeader().getRightTextView().setVisibility(View.VISIBLE);
            getHeader().getRightTextView().setText(locationName);
            getHeader().getRightTextView().setTextSize(12);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_chat_room_list_location);
            // The location icon is given a 10 by 12 dp box to the left of the city text. The view
            // is disabled, so it shows the city but does not act on taps.
            drawable.setBounds(0, 0, ViewHelper.dp2px(getContext(), 10), ViewHelper.dp2px(getContext(), 12));
            getHeader().getRightTextView().setCompoundDrawables(drawable, null, null, null);
            getHeader().getRightTextView().setCompoundDrawablePadding(ViewHelper.dp2px(getContext(), 4));
            getHeader().getRightTextView().setEnabled(false);
        } else {
            getHeader().getRightTextView().setVisibility(View.GONE);
        }
    }

    private void loadUserCard() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        // The progress bar stays visible until a join failure or a history load event hides it.
        waitingProgress.setVisibility(View.VISIBLE);
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (u, h) -> onUserCardLoaded(u, h), false);
    }

    private void onUserCardLoaded(UserCard u, UserHonor honor) {
        // A missing honor is replaced by an empty UserHonor, so the join is still sent.
        if (honor == null) {
            honor = new UserHonor();
        }
        // Same-city rooms send the resolved city here, and other rooms send "".
        PublicRoom.joinPublicRoom(roomId, locationName, VersionManager.getMinVersionCode(), honor);
    }

    @Override
    public void onLocationSwitch(boolean enable) {
        if (enable) {
            locationErrorView.setVisibility(View.GONE);
            commonLayout.setVisibility(View.VISIBLE);
            // Turning location on restores the content. A location request is started only when
            // none is known and the "gpsSwitchState" transaction is not a repeat.
            if (LocationHelper.getInstance().getLocationInfo() == null
                    && !TransactionManager.newTransaction("gpsSwitchState", null, 15000L, 120000L, null).isRepeated()) {
                LocationHelper.getInstance().setListener(locationListener);
            }
        } else {
            // Turning location off clears the city and its header text and hides the list and
            // input behind the error view.
            locationName = "";
            updateLocationHeader();
            commonLayout.setVisibility(View.GONE);
            locationErrorView.setVisibility(View.VISIBLE);
        }
    }
}
