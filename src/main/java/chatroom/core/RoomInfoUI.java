/*
 * Shows the current chat room's details: title, room image, owner name, room id, last open time,
 * intro text, favorite, like, online and heat figures, the top three contributors, the gift list
 * and a thumb-up toggle. Setup is deferred in stages: onCreateView registers only message
 * 40120250, and when that message arrives lazyInit binds the views, registers the messageIds group
 * and calls loadRoomInfo. loadRoomInfo reads the room from ChatRoomManager, fills the fixed text
 * and starts the refreshes. Results come back through onHandleMessage, through onCallback into
 * bindStats, through onCardLoaded, through OwnerInfoCallback, and through web API lambdas posted
 * to the UI thread. The fields roomInfo, roomId and isOwner are set by loadRoomInfo and are read
 * by the handlers and click listeners.
 */
package chatroom.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.RoomWebApi;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.GiftRequest;
import api.cpp.request.UserRequest;

import booter.BaseApplication;

import chatroom.common.util.HelpBrowser;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.FragmentCallback;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.widget.ThumbUpFlowerDialog;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteUI;
import chatroom.roomlist.manage.RoomImageHelper;
import chatroom.roomrank.RoomContributionUI;
import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.CallbackRef;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.audio.AudioPlayerManager;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.ShowAvatarUI;
import common.widget.EmptyViewHelper;
import common.widget.WrapHeightGridView;

import friend.FavoriteUI;
import friend.manager.FriendHelper;
import friend.manager.FriendManager;
import friend.model.FavoriteInfo;

import gift.adapter.GiftGridAdapter;
import gift.manager.GiftManager;

import java.lang.ref.WeakReference;
import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

import profile.VisitorNewUI;

import shop.BuyCoinActUI;

/**
 * Acts as the click listener for the info panel views, as the receiver of owner cards through
 * onCardLoaded, and as the Callback that fetchRoomInfo answers through onCallback.
 */
public class RoomInfoUI extends BaseFragment implements View.OnClickListener, ChatRoomHelper.UserCardCallback, Callback {

    /**
     * Kept from onCreateView because view binding waits until lazyInit runs, after message
     * 40120250 arrives.
     */
    private View rootView;
    private TextView titleText;
    /**
     * 头像
     */
    private RecyclingImageView roomAvatar;
    /**
     * 主持人昵称
     */
    private TextView ownerNameText;
    /**
     * 房间id
     */
    private TextView roomIdText;
    /**
     * 上次开房间的时间
     */
    private TextView lastOpenTimeText;
    /**
     * 房间简介
     */
    private TextView ownerIntroText;
    /**
     * 收藏
     */
    private TextView favoriteCountText;
    /**
     * 点赞数
     */
    private TextView likeCountText;
    /**
     * 在线
     */
    private TextView maxOnlineText;
    /**
     * 热度
     */
    private TextView maxHotText;

    private Button inviteButton;
    /**
     * 点赞排名
     */
    private TextView likeRankText;

    private RelativeLayout thumbUpLayout;//点赞信息layout
    private ImageView thumbUpCheckbox;//点赞信息按钮

    private TextView flowerCountText;//鲜花数量


    private TextView giftNumText;//礼物数量
    private WrapHeightGridView giftGridView;
    private GiftGridAdapter giftAdapter;

    /**
     * Null until loadRoomInfo runs, and replaced each time it runs again on messages 40120242 and
     * 40120286.
     */
    private RoomInfo2 roomInfo;
    /**
     * Holds the owner id, not getRoomId(). Gift queries, praise info and owner checks use it,
     * while the follow, contribution rank and invite calls use roomInfo.getRoomId().
     */
    private int roomId;
    /**
     * True when the logged-in user's id equals the owner id. It decides whether the visitor entry
     * is shown and whether message 40120035 is handled.
     */
    private boolean isOwner;
    /**
     * Time in milliseconds of the last contribution rank request. It starts at 0, so the first
     * check in refreshRankIfStale always passes.
     */
    private long lastRefreshTime;
    private Button favoriteRoomButton;
    private View favoriteContainer;
    private View contributionListView;
    private RelativeLayout rankOneContainer;
    private RelativeLayout rankTwoContainer;
    private RelativeLayout rankThreeContainer;
    private RecyclingImageView rankOneAvatar;
    private RecyclingImageView rankTwoAvatar;
    private RecyclingImageView rankThreeAvatar;
    private ViewGroup bottomLayout;
    private View visitorView;
    private TextView warningText;
    /**
     * Set once by lazyInit, so views are bound and the message group is registered only a single
     * time even if 40120250 arrives again.
     */
    private boolean initialized;

    /**
     * Built once in onCreate and reused for every contributor avatar load.
     */
    private ImageOptions avatarOptions;
    private ScrollView scrollView;
    /**
     * Registered and unregistered as a group: registered at the end of initViews, dropped on
     * 40120239 and restored on 40120242. Each id here needs a matching case in onHandleMessage to
     * have any effect.
     */
    private int[] messageIds = {
            40120014,
            40120015,
            40120005,
            40120035,
            40120037,
            40150003,
            40120077,
            40120225,
            40120117,
            40120059,
            40120063,
            40120239,
            40000034,
            40122006,
            40120251,
            40120252,
            40120250,
            40120267,
            40120272,
            40120275,
            40120286,
            40030034,
            40030035,
            40120316
    };

    @Override
    public void onCallback(int callbackId, int errCode, Object object) {
        onStatsCallback(callbackId, errCode, (RoomInfo) object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The avatar options are built here rather than in initViews, so they already exist before
        // any contributor avatar is loaded.
        super.onCreate(savedInstanceState);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.fadeDuration(0);
        avatarOptions = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the lazy-init trigger is registered at this point; the rest of messageIds waits
        // until the views exist.
        registerMessages(new int[]{40120250});
        rootView = inflater.inflate(R.layout.ui_chat_room_info, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the parent. Initialization is driven by message 40120250, not by
        // visibility.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void lazyInit() {
        // The flag is set before initViews runs, so a repeated trigger returns here instead of
        // binding views and registering messages a second time.
        if (initialized) {
            return;
        }
        AppLogger.i("RoomInfoUI  ： ", "lazyInit");
        initialized = true;
        initViews(rootView);

    }

    private void initViews(View root) {
        titleText = root.findViewById(R.id.room_info_title);
        roomAvatar = root.findViewById(R.id.chat_room_info_room_avatar);
        ownerNameText = root.findViewById(R.id.chat_room_info_owner_name);
        roomIdText = root.findViewById(R.id.chat_room_info_room_id);
        lastOpenTimeText = root.findViewById(R.id.chat_room_info_last);
        ownerIntroText = root.findViewById(R.id.chat_room_owner_intro);
        favoriteCountText = root.findViewById(R.id.chat_room_info_favorite);
        favoriteContainer = root.findViewById(R.id.chat_room_info_favorite_container);
        likeCountText = root.findViewById(R.id.chat_room_info_like);
        maxOnlineText = root.findViewById(R.id.chat_room_info_max_online);
        maxHotText = root.findViewById(R.id.chat_room_info_max_hot);
        inviteButton = root.findViewById(R.id.chat_room_info_invite_btn);
        likeRankText = root.findViewById(R.id.chat_room_info_like_rank);
        favoriteRoomButton = root.findViewById(R.id.chat_room_info_favorite_room);
        contributionListView = root.findViewById(R.id.chat_room_info_contribution_list);
        LinearLayout rankViewGroup = root.findViewById(R.id.chat_room_info_contribution_list_item_container);
        bottomLayout = root.findViewById(R.id.chat_room_info_bottom_layout);
        warningText = root.findViewById(R.id.chat_room_warning);

        thumbUpLayout = root.findViewById(R.id.layout_room_thumb_up_flowers);
        thumbUpCheckbox = root.findViewById(R.id.room_thumb_up_flowers_checkbox);

        flowerCountText = root.findViewById(R.id.room_flower_count);


        giftNumText = root.findViewById(R.id.tv_chat_room_git_num);
        giftGridView = root.findViewById(R.id.room_gift_container);
        giftGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除点击后背景色
        // The adapter's item list is filled later by updateGiftList, which clears it and refills
        // it.
        giftAdapter = new GiftGridAdapter(getActivity(), true);
        giftGridView.setAdapter(giftAdapter);
        scrollView = root.findViewById(R.id.sv_ui_chat_room);

        int dpColor = getResources().getColor(R.color.white);
        // When the adapter is empty, the grid shows white 16-size text saying there are no gifts.
        View emptyViewGift = EmptyViewHelper.createEmptyView(getActivity(), R.string.profile_room_gift_list_no_data, dpColor, 16);
        EmptyViewHelper.setEmptyView(giftGridView, emptyViewGift);


        rankOneContainer = root.findViewById(R.id.container_rank_one);
        rankTwoContainer = root.findViewById(R.id.container_rank_two);
        rankThreeContainer = root.findViewById(R.id.container_rank_three);
        rankOneAvatar = root.findViewById(R.id.iv_avatar_one);
        rankTwoAvatar = root.findViewById(R.id.iv_avatar_two);
        rankThreeAvatar = root.findViewById(R.id.iv_avatar_three);

        // Posted to the handler so that the scroll runs after the current layout pass. At this
        // point the content is not yet measured, so scrolling to the top immediately would have
        // nothing to act on.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        visitorView = root.findViewById(R.id.chat_room_visitor);

        favoriteContainer.setOnClickListener(this);
        root.findViewById(R.id.chat_room_info_hot_container).setOnClickListener(this);
        root.findViewById(R.id.chat_room_info_like_layout).setOnClickListener(this);

        // Normal and public rooms hide only the invite button. In any other room type the bottom
        // layout is hidden in both branches, and the invite button stays visible only when the
        // viewer is the owner.
        if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom()) {
            inviteButton.setVisibility(View.GONE);

        } else {
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {//登录用户为房间主，隐藏收藏按钮
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
            }
        }


        getView().requestLayout();
        // Registration comes before loadRoomInfo, so messages that answer requests sent from
        // loadRoomInfo find their handlers already in place.
        registerMessages(messageIds);
        loadRoomInfo();

        // Focus goes to the title and the gift grid gives up focus, so the grid does not take
        // focus when its content arrives.
        titleText.requestFocus();
        titleText.setFocusable(true);
        giftGridView.setFocusable(false);

    }

    /**
     * Runs from initViews and again on messages 40120242 and 40120286. Each run reassigns the
     * shared fields, reattaches the listeners and sends every request again.
     */
    private void loadRoomInfo() {
        roomInfo = ChatRoomManager.getRoomInfo();
        // When there is no valid room, this notifies and returns early. roomInfo may then be null
        // or invalid, while message handlers still dereference it.
        if (roomInfo == null || !roomInfo.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }

        roomId = roomInfo.getOwnerId();
        // roomId now holds the owner id, so this is true exactly when the viewer owns the room.
        isOwner = roomId == MasterManager.getMasterId();
        visitorView.setOnClickListener(this);//设置点击之后主播能查看访客列表
        visitorView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        titleText.setText(roomInfo.getName());
        // Stays hidden until message 40030034 carries a non-null FavoriteInfo.
        favoriteRoomButton.setVisibility(View.GONE);
        roomAvatar.setOnClickListener(this);//查看主播头像
        contributionListView.setOnClickListener(this);
        favoriteRoomButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                // The action is picked by the button's current label. If the label equals
                // chat_room_favorite, changeFollow is sent with 1; any other label sends 0. The
                // label itself is updated by messages 40030034 and 40030035.
                String followString = favoriteRoomButton.getText().toString().trim();
                if (getString(R.string.chat_room_favorite).equals(followString)) {
                    FriendManager.changeFollow(getActivity(), (int) roomInfo.getRoomId(), 1,1);
                } else {
                    FriendManager.changeFollow(getActivity(), (int) roomInfo.getRoomId(), 0,1);
                }
            }
        });
        inviteButton.setOnClickListener(this);
        String format = getAppString(R.string.chat_room_info_room_id_format);
        roomIdText.setText(String.format(format, roomInfo.getRoomId()));
        // The last open time is read from RoomInfoManager's cached entry with a null callback and
        // is formatted by formatElapsed as a number of seconds.
        lastOpenTimeText.setText(getAppString(R.string.chat_room_open_time) + formatElapsed(RoomInfoManager.getRoomInfo(roomId, (Callback) null).getLastOpenTime()));
        ownerIntroText.setText(getAppString(R.string.chat_room_intro_empty));

        // Throttled: if a rank request was made within the last 20 seconds, nothing is sent.
        refreshRankIfStale();
        // Follow state is queried only when the viewer is not the owner.
        if (roomInfo.getOwnerId() != MasterManager.getMasterId()) {
            subscribeOwner();
        }

        // refreshGiftData first draws the cached gift list, then asks for a fresh one.
        refreshGiftData();
        loadOwnerName();
        refreshStats();
        updateWarning();
        initThumbUp();
        // The passed flag is true both here and in onVisible. The result reaches onCallback and
        // then bindStats, but only when the error code is 0.
        RoomInfoManager.fetchRoomInfo(roomInfo.getOwnerId(), new CallbackRef(this), true);
        RoomInfoManager.refreshRoomOnlineCount(roomInfo.getOwnerId());
        updateThumbUpState();
    }

    @Override
    public void onVisible() {
        // Skipped before lazyInit, or while there is no valid room, because roomInfo is only
        // assigned in loadRoomInfo.
        if (initialized && roomInfo != null && roomInfo.isValid()) {
            refreshRankIfStale();
            RoomInfoManager.fetchRoomInfo(roomInfo.getOwnerId(), new CallbackRef(this), true);
            RoomInfoManager.refreshRoomOnlineCount(roomInfo.getOwnerId());
        }
    }


    /**
     * The toggle is disabled only when praise is open and the viewer is neither the owner nor the
     * user who praised. Example: praise is open, praised by user 5, viewer is 7 and not the owner,
     * so it is disabled; once praise closes, any viewer gets it enabled.
     */
    private void updateThumbUpState() {
        if (RoomUIManager.getRoomStats().isOpen() &&
                (ChatRoomManager.isOwner(MasterManager.getMasterId()) || RoomUIManager.getRoomStats().getPraiseUserId() == MasterManager.getMasterId())) {//已经点赞用户，和房主可以收回点赞功能
            thumbUpCheckbox.setEnabled(true);
        } else if (!RoomUIManager.getRoomStats().isOpen()) {//未被点赞用户均可点赞
            thumbUpCheckbox.setEnabled(true);
        } else {
            thumbUpCheckbox.setEnabled(false);
        }
    }


    /**
     * Fills at most three slots, in list order. A slot with no entry keeps whatever visibility it
     * had; with two entries, the third container is left untouched.
     */
    private void updateRankList(List<RoomContributionInfo> roomContList) {
        int rankCount = roomContList.size();
        if (rankCount > 0) {
            loadRankAvatar(roomContList.get(0).getUserId(), rankOneContainer, rankOneAvatar);
        }
        if (rankCount > 1) {
            loadRankAvatar(roomContList.get(1).getUserId(), rankTwoContainer, rankTwoAvatar);
        }
        if (rankCount > 2) {
            loadRankAvatar(roomContList.get(2).getUserId(), rankThreeContainer, rankThreeAvatar);
        }
    }

    private void loadRankAvatar(int userId, RelativeLayout container, RecyclingImageView imageView) {
        container.setVisibility(View.VISIBLE);
        // Pet ids load a pet image, and all other ids load the user avatar with its ornament. Both
        // use the rounded avatarOptions.
        if (PetInfoCache.isPetId(userId)) {
            PetResManager.showPetImage(userId, imageView, avatarOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(userId, imageView, avatarOptions);
        }
    }

    /**
     * Called with praise data from the web API. A rank of 0 or less empties and hides the rank
     * text; a positive rank is formatted into chat_room_entry_rank_format_all.
     */
    private void updateStats(RoomInfo roomInfo) {
        likeCountText.setText(String.valueOf(roomInfo.getLikeCount()));
        String formatString = getString(R.string.chat_room_entry_rank_format_all);
        likeRankText.setText(roomInfo.getLikeRank() > 0 ? String.format(formatString, roomInfo.getLikeRank()) : "");
        likeRankText.setVisibility(roomInfo.getLikeRank() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the room image, binds the cached RoomInfo for the owner, and refreshes the title
     * from roomInfo.
     */
    private void refreshStats() {
        updateRoomAvatar();
        bindStats(RoomInfoManager.getRoomInfo(roomInfo.getOwnerId(), (Callback) null));
        titleText.setText(roomInfo.getName());
    }

    /**
     * Shared by onStatsCallback, refreshStats and messages 40120035 and 40120272. Every call also
     * sends a new praise-info request, so each rebind also refreshes the like count and rank.
     */
    private void bindStats(RoomInfo info) {
        favoriteCountText.setText(String.valueOf(info.getFavoriteCount()));
        maxOnlineText.setText(String.valueOf(info.getMaxOnline()));

        // Heat above 9999 is shown in units of ten thousand with two decimals. For example, 12345
        // becomes 1.2345, shown as "1.23万", while 9999 stays "9999".
        if (info.getMaxHeatValue() > 9999) {
            maxHotText.setText(String.format("%.2f万", (double) info.getMaxHeatValue() / 10000));
        } else {
            maxHotText.setText(String.valueOf(info.getMaxHeatValue()));
        }
        lastOpenTimeText.setText(getAppString(R.string.chat_room_open_time) + formatElapsed(RoomInfoManager.getRoomInfo(roomId, (Callback) null).getLastOpenTime()));
        String topicType = info.getTopicType();
        // With no topic, the owner sees a prompt to fill it in. Other users fetch the owner's
        // card, and onCardLoaded fills the text when it arrives.
        if (TextUtils.isEmpty(topicType)) {
            if (roomInfo.getOwnerId() == MasterManager.getMasterId()) {
                ownerIntroText.setText(R.string.chat_room_intro_empty_owner_tips);
            } else {
                ChatRoomHelper.fetchUserCard(roomInfo.getOwnerId(), this);
            }
        } else {
            ownerIntroText.setText(topicType);
        }

        // The request is keyed by roomId, which holds the owner id. The answer is moved to the UI
        // thread and applied only while the fragment is still attached to an activity.
        RoomWebApi.getRoomPraiseInfo(roomId, response -> {
            if (response.isSuccess() && null != response.getData()) {
                Dispatcher.runOnUiThread(() -> {
                    if (getActivity() != null) {
                        updateStats(response.getData());
                    }
                });
            }
        });
    }

    /**
     * If the owner is in the member list, the name shows at once; the card request then overwrites
     * it with the name from FriendHelper.
     */
    private void loadOwnerName() {
        MemberInfo member = ChatRoomManager.getMember(roomInfo.getOwnerId());
        if (member != null) {
            ownerNameText.setText(String.format(getAppString(R.string.chat_room_info_owner_title), member.getUserName()));
        }
        // OwnerInfoCallback holds the fragment only weakly, so a pending card request does not
        // keep a destroyed fragment reachable.
        UserCardManager.requestCardWithOptions(roomInfo.getOwnerId(), new OwnerInfoCallback(this), true, false);
    }


    /**
     * Only arg 0 is applied, and result is ignored. Binding is run through
     * Dispatcher.runOnUiThread because it updates views.
     */
    public void onStatsCallback(int result, int arg, RoomInfo roomInfo) {

        if (arg == 0) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindStats(roomInfo);
                }
            });
        }
    }

    private void updateRoomAvatar() {
        // Called on room-image messages, from refreshStats and when the owner card arrives.
        RoomImageHelper.showRoomImage(2, roomAvatar, roomInfo);
    }

    /**
     * Builds the warning by concatenation, so both notices can show together, in this order. If
     * neither applies, the text view is hidden.
     */
    private void updateWarning() {
        String warning = "";
        // The limit notice applies only while a video is active and the room's limitType is not 0.
        if (VideoManager.hasActiveVideo()) {
            if (roomInfo.getLimitType() != 0) {
                warning += getString(R.string.app_warning);
            }
        }


        if (AudioPlayerManager.getInstance().isInterrupted()) {
            warning += getString(R.string.audio_has_interrupted);
        }
        if (TextUtils.isEmpty(warning)) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setText(warning);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    private void updateGiftList() {
        // Clears the adapter's list in place and refills it from GiftManager for roomId, which
        // holds the owner id. The totals are turned into strings with + "" so they fit
        // string-typed format arguments.
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftManager.getAllGifts(roomId, true, true));
        giftAdapter.notifyDataSetChanged();
        String flowerString = String.format(getAppString(R.string.profile_all_gift_flower), GiftManager.getSentGiftTotal(roomId, true, true) + "");
        flowerCountText.setText(flowerString);
        String giftNum = String.format(getAppString(R.string.profile_all_gift_count), GiftManager.getVisibleGiftTotal(roomId, true) + "");
        giftNumText.setText(giftNum);
    }

    /**
     * The checkbox selection mirrors whether praise is open. A click is refused with a toast
     * unless the room type is 0.
     */
    private void initThumbUp() {
        thumbUpLayout.setVisibility(View.VISIBLE);
        thumbUpCheckbox.setSelected(RoomUIManager.getRoomStats().isOpen());
        thumbUpCheckbox.setOnClickListener(v -> {
            if (ChatRoomManager.getRoomType() != 0) {
                AppUtils.showToast(R.string.chat_room_status_error_tip);
                return;
            }
            // When praise is already open, a praise-cost request with zero amounts is sent. The
            // checkbox selection is brought back in line only when message 40120267 is handled.
            if (RoomUIManager.getRoomStats().isOpen()) {
                ChatRoomRequest.setPraiseCost(0, 0, 1);
            } else {//准备点赞
                // A balance of zero or less opens a prompt to buy coins, and the praise dialog is
                // not shown.
                if (MasterManager.getMaster().getTotalCoinCount() <= 0) {//即将要点赞但是麦豆余额不足
                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                    builder.setTitle(R.string.common_prompt);
                    builder.setMessage(R.string.chat_room_gold_not_enough);
                    builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dialog.dismiss());
                    builder.setPositiveButton(R.string.go_buy_coin, (dialog, which) -> {
                        BuyCoinActUI.start(getContext());
                        dialog.dismiss();
                    });
                    builder.create().show();
                    return;
                }
                ThumbUpFlowerDialog.Builder builder = new ThumbUpFlowerDialog.Builder(getContext());
                // The cancel button restores the selection from the current stats. Cancelling by
                // back press or touching outside forces the selection to false instead.
                builder.setCancelListener((dialog, which) -> {
                    thumbUpCheckbox.setSelected(RoomUIManager.getRoomStats().isOpen());
                    dialog.dismiss();
                });
                builder.setPositiveListener((dialog, which) -> dialog.dismiss());
                Dialog dialogEx = builder.build();
                dialogEx.setCancelable(true);
                dialogEx.setOnCancelListener(dialog -> {
                    thumbUpCheckbox.setSelected(false);//如果选中之后取消了点赞的小提示，那么选中框置为false
                });
                dialogEx.show();
                // Marked selected right after the dialog opens, so the box reads as chosen while
                // the dialog is up.
                thumbUpCheckbox.setSelected(true);
            }
        });
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000034:
                if (!stashMessage(msg, true)) {
                    updateWarning();
                }
                break;
            case 40030034: {
                // A null FavoriteInfo leaves the button hidden and its label unchanged.
                FavoriteInfo favoriteInfo = (FavoriteInfo) msg.obj;
                if (favoriteInfo != null) {
                    favoriteRoomButton.setVisibility(View.VISIBLE);
                    if (favoriteInfo.getAccepted()) {
                        favoriteRoomButton.setText(R.string.chat_room_cancel_favorite);
                    } else {
                        favoriteRoomButton.setText(R.string.chat_room_favorite);
                    }
                }
                break;
            }
            case 40030035:
                // Applies only when arg1 equals the owner id. arg2 0 shows the favorite label, and
                // any other value shows the cancel label.
                if (msg.arg1 == roomInfo.getOwnerId()) {
                    if (msg.arg2 == 0) {
                        favoriteRoomButton.setText(R.string.chat_room_favorite);
                    } else {
                        favoriteRoomButton.setText(R.string.chat_room_cancel_favorite);
                    }
                }
                break;
            case 40120035:
                // Handled only for the owner, and it binds RoomInfoManager's master room entry,
                // not the cached entry for roomInfo's owner.
                if (isOwner && !stashMessage(msg, true)) {
                    bindStats(RoomInfoManager.getMasterRoomInfo());
                }
                break;
            case 40120005:
            case 40120014:
            case 40120015:
                if (!stashMessage(msg, true)) {
                    updateRoomAvatar();
                }
                break;
            case 40120059:
            case 40120063:
            case 40120117:
            case 40122006:
                if (!stashMessage(msg, true)) {
                    updateWarning();
                }
                break;
            case 40120275:
                ActivityHelper.hideSoftInput((Activity) getContext());
                break;
            case 40120037:
                // Ignored unless arg2 equals the owner id.
                if (msg.arg2 == roomInfo.getOwnerId()) {
                    if (!stashMessage(msg, true)) {
                        refreshStats();
                    }
                }
                break;
            case 40120077:
                // Only arg1 1 triggers a gift reload.
                if (msg.arg1 == 1) {
                    if (!stashMessage(msg, true)) {
                        refreshGiftData();
                    }
                }
                break;
            case 40120225:
                if (!stashMessage(msg, true)) {
                    refreshStats();
                }
                break;
            case 40120239:
                // Drops the whole messageIds group and listens only for 40120242 (plus 40120250
                // from onCreateView), so room updates are ignored until 40120242 arrives.
                unregisterMessages(messageIds);
                registerMessages(new int[]{40120242});
                break;
            case 40150003:
                // Requires arg1 0 and arg2 equal to roomId, which holds the owner id.
                if (msg.arg1 == 0 && msg.arg2 == roomId) {
                    if (!stashMessage(msg, true)) {
                        updateGiftList();
                    }
                }
                break;
            case 40120250:
                // The first delivery binds everything; later deliveries return early inside
                // lazyInit.
                lazyInit();
                break;
            case 40120242:
                //重新加载房间信息并注册房间消息
                loadRoomInfo();
                // Restores the group dropped by 40120239 and then stops listening for 40120242, so
                // a second 40120242 without a new 40120239 is ignored.
                registerMessages(messageIds);
                unregisterMessages(new int[]{40120242});
                break;
            case 40120286:
                loadRoomInfo();
                break;
            case 40120272:
                // Rebinds stats only while getThumbUpSeconds is positive.
                if (RoomUIManager.getThumbUpSeconds() > 0) {
                    bindStats(RoomInfoManager.getRoomInfo(roomInfo.getOwnerId(), (Callback) null));
                }
                break;
            case 40120267:
                // Resyncs the checkbox selection and its enabled state after the praise stats
                // change.
                thumbUpCheckbox.setSelected(RoomUIManager.getRoomStats().isOpen());
                updateThumbUpState();
                break;
            case 40120316:
                // When praise is open, the host activity is asked to remove this fragment. The
                // host must implement FragmentCallback, because the cast is not checked.
                if (RoomUIManager.getRoomStats().isOpen()) {
                    ((FragmentCallback) getActivity()).onFragmentRemoved(this);
                }
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_info_favorite_container:
                // The favorite list opens only for the owner, since roomId holds the owner id.
                if (MasterManager.getMasterId() == roomId) {
                    FavoriteUI.start(getBaseActivity(), 1);
                }
                break;
            case R.id.chat_room_info_like_layout:
                HelpBrowser.openRoomCommendHelp();
                break;
            case R.id.chat_room_info_hot_container:
                //热度说明
                HelpBrowser.openHotRoomHelp();
                break;
            case R.id.chat_room_info_contribution_list:
                RoomContributionUI.start(getActivity(), roomInfo);
                break;
            case R.id.chat_room_info_invite_btn:
                // Reads the room again from ChatRoomManager instead of using the roomInfo field.
                // Non-owners in limit types 2 to 4 are refused. Types 0 and 1 share directly when
                // the host is a BaseActivity. Every other case goes to InviteController; for
                // example, the owner with limitType 3 passes both tests and ends there.
                RoomInfo2 masterInfo = ChatRoomManager.getRoomInfo();
                int limitType = masterInfo.getLimitType();
                if (masterInfo.getOwnerId() != MasterManager.getMasterId() && (limitType == 2 || limitType == 3 || limitType == 4)) {
                    AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                    return;
                } else if (limitType == 0 || limitType == 1) {
                    if (getActivity() instanceof BaseActivity) {
                        new RoomInviteUI((BaseActivity) getActivity(), (int) masterInfo.getRoomId(), masterInfo.getRoomType(), masterInfo.getPcmsAddress(), masterInfo.getPcmsPort()).shareNow();
                    }
                } else {
                    InviteController.launchRoomInvite(getContext(), limitType, (int) masterInfo.getRoomId(), masterInfo.getPcmsAddress(), masterInfo.getPcmsPort());
                }
                break;
            case R.id.chat_room_info_room_avatar:
                ShowAvatarUI.start(getActivity(), roomInfo.getOwnerId(), roomAvatar, 2);
                break;
            case R.id.chat_room_visitor://主播查看访客列表

                VisitorNewUI.start(getContext(), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Queries follow info by the real room id, not by the owner id kept in roomId.
     */
    private void subscribeOwner() {
        UserRequest.queryFocusInfo((int) roomInfo.getRoomId());
    }

    /**
     * The cached list shows first. The fresh list is drawn when message 40150003 arrives with arg1
     * 0 and arg2 matching roomId.
     */
    private void refreshGiftData() {
        updateGiftList();
        GiftRequest.getRoomGiftInfo(roomId);
    }

    /**
     * Months are counted as 30 days and years as 365 days, and integer division truncates. For
     * example, 90 gives 1 minute, 7200 gives 2 hours, 3,000,000 gives 34 days and 10,000,000 gives
     * 3 months. Zero and negative values give "just now".
     */
    private String formatElapsed(long seconds) {
        if (seconds < 60) {
            return getAppString(R.string.common_just_now);
        }

        if (seconds < 60 * 60) {
            return seconds / 60 + getAppString(R.string.common_minute);
        }

        if (seconds < 24 * 60 * 60) {
            return seconds / (60 * 60) + getAppString(R.string.common_hour);
        }

        if (seconds < 30 * 24 * 60 * 60) {
            return seconds / (24 * 60 * 60) + getAppString(R.string.common_day);
        }

        if (seconds < 365 * 24 * 60 * 60) {
            return seconds / (30 * 24 * 60 * 60) + getAppString(R.string.common_month);
        }

        return seconds / (365 * 24 * 60 * 60) + getAppString(R.string.common_year);
    }

    private void refreshRankIfStale() {
        // The timestamp is updated before the request is sent, so even a failed request holds off
        // retries for 20 seconds.
        if (System.currentTimeMillis() - lastRefreshTime <= 20000) {
            return;
        }

        lastRefreshTime = System.currentTimeMillis();
        RoomWebApi.getRoomContributeRank((int) roomInfo.getRoomId(),
                0,
                response -> {
                    if (response.isSuccess() && null != response.getData()) {
                        // Posted to the fragment's handler and applied only while an activity is
                        // attached, so the avatar views are not touched after detach.
                        getHandler().post(() -> {
                            if (getActivity() != null) {
                                updateRankList(response.getData());
                            }
                        });
                    }
                });
    }

    @Override
    public void onCardLoaded(UserCard userCard) {
        CharSequence cs = TextUtils.concat(ParseIOSEmoji.getContainFaceString(getActivity(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL),
                getAppText(R.string.chat_room_intro_empty_text_1),
                getAppText(R.string.chat_room_intro_empty_text_2));
        ownerIntroText.setText(cs);
    }

    @Override
    public void onTimeout(int timeoutType) {

    }

    /**
     * Receives the owner card from UserCardManager and refreshes the name and the room image, if
     * the fragment is still reachable.
     */
    private static class OwnerInfoCallback implements Callback {

        private WeakReference<RoomInfoUI> uiRef;

        public OwnerInfoCallback(RoomInfoUI ui) {
            uiRef = new WeakReference<>(ui);
        }

        @Override
        public void onCallback(int callbackId, int errCode, Object object) {
            onOwnerInfo(callbackId, errCode, (UserCard) object);
        }

        @Override
        public void onTimeout(int timeoutType) {

        }

        /**
         * result and arg are ignored. The displayed name comes from FriendHelper by the card's
         * user id, not from the card's own name field.
         */
        public void onOwnerInfo(int result, int arg, final UserCard userCard) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RoomInfoUI ui = uiRef.get();

                    if (ui != null) {
                        ui.updateRoomAvatar();
                        ui.ownerNameText.setText(ParseIOSEmoji.getContainFaceString(ui.getActivity(), String.format(ui.getAppString(R.string.chat_room_info_owner_title), FriendHelper.getUserName(userCard.getUserId())), ParseIOSEmoji.EmojiType.SMALL));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // After the parent's teardown, the destroyed fragment is handed to the application's
        // reference watcher.
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }
}
