/*
 * Shows a details page for the room that ChatRoomManager currently holds: owner name and avatar,
 * room id, intro, favorite, like, peak online and heat figures, gifts, the top three contributors,
 * warnings and a thumb-up toggle. onCreate builds the image options and calls initOnce, which
 * binds the views once; bindViews registers for app messages and then calls refreshRoomInfo.
 * refreshRoomInfo caches room, roomOwnerId and isOwner, fills the views from cached data and
 * starts the server requests. Server replies and app events arrive through handleMessage, which
 * re-renders only the affected part. Both handleMessage and onClick read room and the owner
 * fields, so refreshRoomInfo must have run before they act.
 */
package chatroom.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.RoomWebApi;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.GiftRequest;
import api.cpp.request.UserRequest;

import booter.BaseApplication;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.widget.ThumbUpFlowerDialog;
import chatroom.common.util.HelpBrowser;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteUI;
import chatroom.roomlist.manage.RoomImageHelper;
import chatroom.roomrank.RoomContributionUI;
import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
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
import common.header.StatusBarUtils;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.ShowAvatarUI;
import common.util.UserCardManager;
import common.widget.EmptyViewHelper;
import common.widget.WrapHeightGridView;

import friend.FavoriteUI;
import friend.manager.FriendManager;
import friend.manager.FriendManager2;
import friend.model.FavoriteInfo;

import gift.adapter.GiftGridAdapter;
import gift.manager.GiftManager;

import java.lang.ref.WeakReference;
import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

import profile.VisitorNewUI;

import shop.BuyCoinActUI;
import shop.wallet.ShopGoodsManager;

/**
 * Chat room info UI
 */
public class RoomInfoActivityUI extends BaseActivity implements View.OnClickListener, ChatRoomHelper.UserCardCallback {
    /**
     * Set by the first initOnce call, so later init messages find it true and do nothing.
     */
    private boolean initialized;
    private boolean initPending = true;

    /**
     * Starts the screen with no extras; the room shown is whatever ChatRoomManager returns when
     * refreshRoomInfo runs.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RoomInfoActivityUI.class);
        context.startActivity(intent);
    }

    /**
     * Ids that bindViews registers as one group; the 40120239 case drops the whole group and
     * 40120242 registers it again.
     */
    private int[] messageIds = new int[]{40120014, 40120015, 40120005, 40120035, 40120037, 40150003, 40120077,
            40120225, 40120117, 40120059, 40120063, 40120239, 40000034, 40122006, 40120251, 40120252, 40120250,
            40120267, 40120272, 40120275, 40120286, 40030034, 40030035, 40120316
    };

    private RecyclingImageView avatarBackground;
    private RecyclingImageView roomAvatar;
    private TextView ownerNameView;
    private TextView roomIdView;
    private TextView lastOpenTimeView;
    private TextView introView;
    private TextView favoriteCountView;
    private TextView likeCountView;
    private TextView maxOnlineView;
    private TextView maxHotView;
    private Button favoriteButton;
    private Button inviteButton;
    private TextView likeRankView;
    private View favoriteContainer;
    private View contributionContainer;
    private TextView warningView;
    private TextView titleView;
    private ViewGroup bottomLayout;

    private TextView flowerCountView;
    private TextView giftCountView;
    private WrapHeightGridView giftGridView;
    private RelativeLayout rankOneContainer;
    private RelativeLayout rankTwoContainer;
    private RelativeLayout rankThreeContainer;
    private RecyclingImageView rankOneAvatar;
    private RecyclingImageView rankTwoAvatar;
    private RecyclingImageView rankThreeAvatar;
    private GiftGridAdapter giftAdapter;
    private ImageOptions rankAvatarOptions;
    private View visitorView;

    /**
     * Snapshot of the current room, replaced on each refreshRoomInfo call and read by most
     * handlers and click actions.
     */
    private RoomInfo2 room;

    private ImageOptions avatarOptions;

    private ImageView thumbUpCheckbox;
    private RelativeLayout thumbUpLayout;

    private ImageOptions blurOptions;
    /**
     * Time in milliseconds of the last contribution-rank request; it starts at 0, so the first
     * refreshRoomInfoIfStale call always sends a request.
     */
    private long lastRefreshTime;

    /**
     * Cached by refreshRoomInfo together with isOwner, so gift, favorite and visitor logic can
     * compare against the signed-in user without reading room again.
     */
    private int roomOwnerId;
    private boolean isOwner;
    private ImageView minimizeButton;

    /**
     * Every case returns false. Most cases call stashMessage(msg, true) first and refresh only
     * when it returns false, so a true return skips the update here.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000034:
                if (!stashMessage(msg, true)) {
                    updateWarning();
                }
                break;
            // A follow-status result shows the favorite button, which refreshRoomInfo hides, and
            // sets its label; the click handler later reads that label to decide between follow
            // and unfollow.
            case 40030034:
                FavoriteInfo info = (FavoriteInfo) msg.obj;
                if (info != null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    if (info.getAccepted()) {
                        favoriteButton.setText(R.string.chat_room_cancel_favorite);
                    } else {
                        favoriteButton.setText(R.string.chat_room_favorite);
                    }
                }
                break;
            case 40030035:
                // The case acts only when arg1 equals the room owner id. Then arg2 == 0 shows the
                // follow label and any other value shows the cancel label.
                final int roomId = msg.arg1;
                final int isFollow = msg.arg2;
                if (roomId == room.getOwnerId()) {
                    if (isFollow == 0) {
                        favoriteButton.setText(R.string.chat_room_favorite);
                    } else {
                        favoriteButton.setText(R.string.chat_room_cancel_favorite);
                    }
                }
                break;
            case 40120005:
            case 40120014:
            case 40120015:
                if (!stashMessage(msg, true)) {
                    refreshRoomList();
                }
                break;
            case 40120035:
                // Reloads the signed-in user's own room info, so only the owner's screen reacts to
                // this message.
                if (isOwner && !stashMessage(msg, true)) {
                    RoomInfo roomInfo = RoomInfoManager.getMasterRoomInfo();
                    showRoomDetail(roomInfo);
                }
                break;
            case 40120037:
                // Reloads only when arg2 names this room's owner, which keeps updates for other
                // rooms off this page.
                if (msg.arg2 == room.getOwnerId()) {
                    if (!stashMessage(msg, true)) {
                        reloadRoomDetail();
                    }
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
            case 40120077:
                // Gift and rank data refresh only when arg1 is 1.
                if (msg.arg1 == 1) {
                    if (!stashMessage(msg, true)) {
                        refreshGiftsAndRank();
                    }
                }
                break;
            case 40120225:
                if (!stashMessage(msg, true)) {
                    reloadRoomDetail();
                }
                break;
            // Stops listening to every id in messageIds and waits for 40120242. Until that message
            // arrives, no other listed update reaches this screen.
            case 40120239:
                unregisterMessages(messageIds);
                registerMessages(40120242);
                break;
            // Rebuilds the whole page first, then restores the normal registrations and stops
            // waiting for this message, which reverses the 40120239 case.
            case 40120242:
                refreshRoomInfo();
                registerMessages(messageIds);
                unregisterMessages(40120242);
                break;
            case 40120250:
            // Both ids call initOnce; the initialized flag turns every call after the first into a
            // no-op.
            case 40120251:
                initOnce();
                break;
            case 40120267:
                // Mirrors the server's open state on the checkbox and then re-evaluates whether
                // the user may toggle it.
                boolean successIsOn = RoomUIManager.getRoomStats().isOpen();
                thumbUpCheckbox.setSelected(successIsOn);
                updateThumbUpState();
                break;
            case 40120272:
                // A toast shows only while the countdown is positive; at 0 this message is silent.
                if (RoomUIManager.getThumbUpSeconds() > 0) {
                    showToast(RoomUIManager.formatThumbUpCountdown());
                }

                break;
            case 40120275:
                ActivityHelper.hideSoftInput((Activity) getContext());
                break;
            case 40120286:
                refreshRoomInfo();
                break;
            case 40150003:
                // Gifts refresh only when arg1 is 0 and arg2 is the owner of this room.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == roomOwnerId) {
                        if (!stashMessage(msg, true)) {
                            refreshGifts();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Registers the init message before calling initOnce directly. The page is therefore built
     * now, and the message only matters if initialization has not already happened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_info);
        registerMessages(40120250);
        // One builder produces all three option sets, so order matters. The rounded, non-blurred
        // avatar and rank options must be built before blur is switched on and rounding switched
        // off for the background option.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        builder.isRounded(true);
        avatarOptions = builder.build();
        rankAvatarOptions = builder.build();
        builder.isBlur(true);
        builder.blurRadius(4);
        builder.isRounded(false);
        blurOptions = builder.build();
        initOnce();

    }

    /**
     * Guards bindViews so views are bound and messages registered at most once per activity,
     * whether it is reached from onCreate or from a message.
     */
    private void initOnce() {
        if (initialized) {
            return;
        }
        AppLogger.i("RoomInfoUI  ： ", "lazyInit");
        initialized = true;
        bindViews();
    }


    /**
     * Finds every view, then registers messageIds, and only then calls refreshRoomInfo.
     * refreshRoomInfo writes to these fields, so the views must be bound before that call.
     */
    private void bindViews() {
        StatusBarUtils.applyStatusBarPaddingSdk23(findViewById(R.id.header));
        titleView = findViewById(R.id.room_info_title);
        roomAvatar = findViewById(R.id.chat_room_info_room_avatar);
        ownerNameView = findViewById(R.id.chat_room_info_owner_name);
        roomIdView = findViewById(R.id.chat_room_info_room_id);
        lastOpenTimeView = findViewById(R.id.chat_room_info_last);
        introView = findViewById(R.id.chat_room_owner_intro);
        favoriteCountView = findViewById(R.id.chat_room_info_favorite);
        favoriteContainer = findViewById(R.id.chat_room_info_favorite_container);
        likeCountView = findViewById(R.id.chat_room_info_like);
        maxOnlineView = findViewById(R.id.chat_room_info_max_online);
        maxHotView = findViewById(R.id.chat_room_info_max_hot);
        inviteButton = findViewById(R.id.chat_room_info_invite_btn);
        likeRankView = findViewById(R.id.chat_room_info_like_rank);
        favoriteButton = findViewById(R.id.chat_room_info_favorite_room);
        contributionContainer = findViewById(R.id.chat_room_info_contribution_list);
        bottomLayout = (ViewGroup) findViewById(R.id.chat_room_info_bottom_layout);
        warningView = findViewById(R.id.chat_room_warning);
        thumbUpLayout = (RelativeLayout) findViewById(R.id.layout_room_thumb_up_flowers);
        thumbUpCheckbox = (ImageView) findViewById(R.id.room_thumb_up_flowers_checkbox);
        avatarBackground = findViewById(R.id.avatar_bg);
        findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
        minimizeButton = findViewById(R.id.chat_room_minimize);
        minimizeButton.setVisibility(View.VISIBLE);
        minimizeButton.setOnClickListener(this::onMinimizeClicked);
        flowerCountView = findViewById(R.id.room_flower_count);
        giftCountView = findViewById(R.id.tv_chat_room_git_num);
        giftGridView = findViewById(R.id.room_gift_container);
        giftGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        giftAdapter = new GiftGridAdapter(this, true);
        giftGridView.setAdapter(giftAdapter);
        View emptyView = EmptyViewHelper.createEmptyView(this, R.string.profile_room_gift_list_no_data, getResources().
                getColor(R.color.white), 16);
        EmptyViewHelper.bindEmptyView(giftGridView, emptyView);
        rankOneContainer = findViewById(R.id.container_rank_one);
        rankTwoContainer = findViewById(R.id.container_rank_two);
        rankThreeContainer = findViewById(R.id.container_rank_three);
        rankOneAvatar = findViewById(R.id.iv_avatar_one);
        rankTwoAvatar = findViewById(R.id.iv_avatar_two);
        rankThreeAvatar = findViewById(R.id.iv_avatar_three);
        visitorView = findViewById(R.id.chat_room_visitor);
        favoriteContainer.setOnClickListener(this);
        findViewById(R.id.chat_room_info_hot_container).setOnClickListener(this);
        findViewById(R.id.chat_room_info_like_layout).setOnClickListener(this);

        // Normal and public rooms hide only the invite button. In other rooms the owner keeps the
        // invite button but loses the bottom bar, and everyone else loses both.
        if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom()) {
            inviteButton.setVisibility(View.GONE);
        } else {
            if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                bottomLayout.setVisibility(View.GONE);

            } else {
                bottomLayout.setVisibility(View.GONE);
                inviteButton.setVisibility(View.GONE);
            }
        }
        registerMessages(messageIds);

        refreshRoomInfo();

        // Moves focus to the title and makes the grid unfocusable so the gift grid does not take
        // initial focus.
        titleView.requestFocus();
        titleView.setFocusable(true);
        giftGridView.setFocusable(false);
    }

    private void onMinimizeClicked(View view) {
        this.finish();
    }

    /**
     * Re-reads the room and redraws the whole page; it is called from bindViews and from two
     * message cases.
     */
    @SuppressLint("StringFormatMatches")
    private void refreshRoomInfo() {
        room = ChatRoomManager.getRoomInfo();
        // Without a valid room it sends a message and returns, leaving the views and the cached
        // owner fields as they were.
        if(room == null || !room.isValid()){
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        roomOwnerId = room.getOwnerId();
        isOwner = (roomOwnerId == MasterManager.getMasterId());
        avatarBackground.setVisibility(View.VISIBLE);
        RoomAvatarLoader.showAvatar(room.getOwnerId(), avatarBackground, blurOptions);
        visitorView.setOnClickListener(this);
        visitorView.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        titleView.setText(getString(R.string.room_list_detail));
        // Hidden until a follow-status message says what state to show.
        favoriteButton.setVisibility(View.GONE);
        roomAvatar.setOnClickListener(this);
        contributionContainer.setOnClickListener(this);
        favoriteButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                // The action is chosen from the button's current label. If the label equals the
                // follow string, it sends follow (third argument 1); otherwise it sends unfollow
                // (0).
                String title = favoriteButton.getText().toString().trim();
                if (getString(R.string.chat_room_favorite).equals(title)) {
                    FriendManager.changeFollow(getContext(), (int) room.getRoomId(), 1, 1);

                } else {
                    FriendManager.changeFollow(getContext(), (int) room.getRoomId(), 0, 1);
                }
            }
        });

        inviteButton.setOnClickListener(this);

        final String format = getString(R.string.chat_room_info_room_id_format);
        roomIdView.setText(String.format(format, room.getRoomId()));
        // Reads the cached room info with no callback, so it shows whatever last-open time is
        // already stored for the owner.
        lastOpenTimeView.setText(getString(R.string.chat_room_open_time) + formatElapsedTime(RoomInfoManager.getRoomInfo(roomOwnerId, (Callback) null).getLastOpenTime()));

        introView.setText(getString(R.string.chat_room_intro_empty));
        // Rank avatars are throttled separately: this call sends a request only if more than 20
        // seconds have passed since the last one.
        refreshRoomInfoIfStale();

        // Only visitors ask the server for follow info; the owner's screen never requests it here.
        if (room.getOwnerId() != MasterManager.getMasterId()) {
            subscribeRoom();
        }
        refreshGiftsAndRank();
        loadOwnerName();
        reloadRoomDetail();
        updateWarning();
        initThumbUp();
        // Refreshes server-side room info and online count in the background; their replies are
        // not handled in this method.
        RoomInfoManager.fetchRoomInfo(room.getOwnerId(),null,true);
        RoomInfoManager.refreshRoomOnlineCount(room.getOwnerId());
        updateThumbUpState();
    }


    /**
     * The checkbox is enabled whenever thumb-up is closed, so anyone can try to open it. While it
     * is open, only the room owner or the user whose id matches the praise user id may toggle it;
     * everyone else sees it disabled.
     */
    private void updateThumbUpState() {
        if (RoomUIManager.getRoomStats().isOpen() && (ChatRoomManager.isOwner(MasterManager.getMasterId())
                || RoomUIManager.getRoomStats().getPraiseUserId() == MasterManager.getMasterId())) {
            thumbUpCheckbox.setEnabled(true);
        } else if (!RoomUIManager.getRoomStats().isOpen()) {
            thumbUpCheckbox.setEnabled(true);
        } else {
            thumbUpCheckbox.setEnabled(false);
        }

    }

    /**
     * Fills rank slots only for entries that exist. For a list of two, slots one and two become
     * visible, and slot three keeps whatever visibility it had.
     */
    private void updateRankAvatars(final List<RoomContributionInfo> infoList) {
        int count = infoList.size();
        if (count > 0) {
            showRankAvatar(infoList.get(0).getUserId(), rankOneContainer, rankOneAvatar);
        }
        if (count > 1) {
            showRankAvatar(infoList.get(1).getUserId(), rankTwoContainer, rankTwoAvatar);
        }
        if (count > 2) {
            showRankAvatar(infoList.get(2).getUserId(), rankThreeContainer, rankThreeAvatar);
        }
    }

    /**
     * Shows the slot, then picks a loader: pet ids get the pet image and other ids get the user
     * avatar, both with the rounded rank options.
     */
    private void showRankAvatar(int userId, RelativeLayout container, RecyclingImageView avatar) {
        container.setVisibility(View.VISIBLE);
        if (PetInfoCache.isPetId(userId)) {
            PetResManager.showPetImage(userId, avatar, rankAvatarOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(userId, avatar, rankAvatarOptions);
        }

    }

    /**
     * With a positive rank the formatted rank text shows. With a rank of 0 or less the text is
     * cleared and the view hidden.
     */
    private void showLikeInfo(RoomInfo roomInfo) {
        likeCountView.setText(String.valueOf(roomInfo.getLikeCount()));
        final String rankText = getString(R.string.chat_room_entry_rank_format_all);
        likeRankView.setText(roomInfo.getLikeRank() > 0 ? String.format(rankText, roomInfo.getLikeRank()) : "");
        likeRankView.setVisibility(roomInfo.getLikeRank() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the room image and the detail numbers from cached info for the current owner, then
     * resets the title.
     */
    private void reloadRoomDetail() {
        refreshRoomList();
        RoomInfo roomInfo = RoomInfoManager.getRoomInfo(room.getOwnerId(), (Callback) null);
        showRoomDetail(roomInfo);
        titleView.setText(getString(R.string.room_list_detail));
    }

    /**
     * For heat above 9999 the value is scaled by 10000 and shown to two decimals with the
     * ten-thousand unit character. For example, 12345 becomes 1.2345, which is printed as "1.23"
     * plus the unit; 9999 stays "9999".
     */
    private void showRoomDetail(final RoomInfo roomInfo) {
        favoriteCountView.setText(String.valueOf(roomInfo.getFavoriteCount()));
        maxOnlineView.setText(String.valueOf(roomInfo.getMaxOnline()));
        if (roomInfo.getMaxHeatValue() > 9999) {
            maxHotView.setText(String.format("%.2f万", (double) roomInfo.getMaxHeatValue() / 10000));
        } else {
            maxHotView.setText(String.valueOf(roomInfo.getMaxHeatValue()));
        }
        // The last-open time comes from the cache for roomOwnerId, not from the roomInfo argument.
        lastOpenTimeView.setText(getString(R.string.chat_room_open_time) + formatElapsedTime(RoomInfoManager.getRoomInfo(roomOwnerId, (Callback) null).getLastOpenTime()));
        String introText = roomInfo.getTopicType();
        // When there is no topic, the owner sees a hint to write one; other users get the owner's
        // card fetched, and onCardLoaded fills the view when it arrives.
        if (TextUtils.isEmpty(introText)) {
            if (room.getOwnerId() == MasterManager.getMasterId()) {
                introView.setText(R.string.chat_room_intro_empty_owner_tips);
            } else {
                ChatRoomHelper.fetchUserCard(room.getOwnerId(), this);
            }
        } else {
            introView.setText(introText);
        }
        // Like count and rank come from a separate web request. The callback may not run on the UI
        // thread, so the view update is dispatched to it, and failed or empty results leave the
        // old values.
        RoomWebApi.getRoomPraiseInfo(roomOwnerId, result -> {
            if (result.isSuccess() && result.getData() != null) {
                Dispatcher.runOnUiThread(() -> {
                    RoomInfo roomInfo1 = result.getData();
                    showLikeInfo(roomInfo1);
                });
            }
        });
    }

    /**
     * Shows the owner name at once when the owner is in the member list, then asks for the owner's
     * card so the name can be replaced with the card-based one.
     */
    private void loadOwnerName() {
        final MemberInfo info = ChatRoomManager.getMember(room.getOwnerId());
        if (info != null) {
            ownerNameView.setText(String.format(getString(R.string.chat_room_info_owner_title), info.getUserName()));
        }
        UserCardManager.requestCardWithOptions(room.getOwnerId(), new OwnerCardCallback(this), true, false);
    }

    /**
     * Holds the activity only weakly, so a pending card request does not keep a finished screen in
     * memory. If the activity is gone, the result is dropped.
     */
    private static class OwnerCardCallback implements Callback {
        private WeakReference<RoomInfoActivityUI> activityRef;

        public OwnerCardCallback(RoomInfoActivityUI activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallback(int type, int result, Object data) {
            // The type and result codes are passed along but not used; the UserCard is always
            // shown.
            postCardToUi(type, result, (UserCard) data);
        }

        @Override
        public void onTimeout(int type) {

        }

        public void postCardToUi(final int type, final int result, final UserCard card) {
            Dispatcher.runOnUiThread(() -> showOwnerName(card));

        }

        private void showOwnerName(final UserCard card) {
            RoomInfoActivityUI activity = activityRef.get();
            if (activity != null) {
                // Redraws the room image as well, because the owner's card data may have changed
                // it.
                activity.refreshRoomList();
                activity.ownerNameView.setText(ParseIOSEmoji.getContainFaceString(activity,
                        String.format(activity.getString(R.string.chat_room_info_owner_title), FriendManager2.getUserName(card.getUserId())),
                        ParseIOSEmoji.EmojiType.SMALL));
            }
        }
    }

    /**
     * Posts the room image load to the UI thread, so callers on any thread can use it; it uses
     * image style 2 with the current room.
     */
    private void refreshRoomList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoomImageHelper.showRoomImage(2, roomAvatar, room);
            }
        });
    }

    /**
     * Builds one message from up to two independent warnings, joined with no separator. The view
     * is hidden when neither applies.
     */
    private void updateWarning() {
        String warning = "";

        // The video warning applies only while a video is active and the room's limit type is not
        // 0.
        if (VideoManager.hasActiveVideo() && room.getLimitType() != 0) {
            warning += getString(R.string.app_warning);
        }

        if (AudioPlayerManager.getInstance().isInterrupted()) {
            warning += getString(R.string.audio_has_interrupted);
        }

        if (TextUtils.isEmpty(warning)) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setText(warning);
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the adapter's list in place and notifies it, then redraws the flower total and the
     * visible gift count from GiftManager's data for the owner.
     */
    private void refreshGifts() {
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftManager.getAllGifts(roomOwnerId, true, true));
        giftAdapter.notifyDataSetChanged();
        String flowerNum = String.format(getString(R.string.profile_all_gift_flower), "" + GiftManager.getSentGiftTotal(roomOwnerId, true, true));
        flowerCountView.setText(flowerNum);
        // getCount adds thousands separators through the shop formatter.
        String giftNum = String.format(getString(R.string.profile_all_gift_count), getCount(GiftManager.getVisibleGiftTotal(roomOwnerId, true)));
        giftCountView.setText(giftNum);
    }

    /**
     * The thumb-up layout stays hidden. The checkbox still gets its state and click handler, so
     * messages can update it.
     */
    private void initThumbUp() {
        thumbUpLayout.setVisibility(View.GONE);
        thumbUpCheckbox.setSelected(RoomUIManager.getRoomStats().isOpen());
        thumbUpCheckbox.setOnClickListener(this::onThumbUpClick);
    }

    /**
     * When thumb-up is open, a click sends the request to close it. When it is closed, a user with
     * 0 or fewer coins gets a buy-coins prompt; otherwise the cost dialog opens.
     */
    private void onThumbUpClick(View v) {
        if (RoomUIManager.getRoomStats().isOpen()) {
            ChatRoomRequest.setPraiseCost(0, 0, 1);
        } else {
            if (MasterManager.getMaster().getTotalCoinCount() <= 0) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_gold_not_enough);
                builder.setNegativeButton(R.string.common_cancel, RoomInfoActivityUI::onCancelClick);
                builder.setPositiveButton(R.string.go_buy_coin, this::onBuyCoinClick);
                builder.create().show();
                return;
            }
            ThumbUpFlowerDialog.Builder builder = new ThumbUpFlowerDialog.Builder(getContext());
            builder.setCancelListener(this::onThumbUpConfirmClick);
            builder.setPositiveListener(RoomInfoActivityUI::onDismissClick);
            Dialog dialog = builder.build();
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this::onThumbUpDismiss);
            dialog.show();
            // Marks the checkbox selected as soon as the dialog opens; the dialog handlers below
            // reset it when the user backs out.
            thumbUpCheckbox.setSelected(true);
        }
    }

    private static void onCancelClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onBuyCoinClick(DialogInterface dialogInterface, int i) {
        BuyCoinActUI.start(getContext());
        dialogInterface.dismiss();
    }

    /**
     * Resets the selection to the server's actual open state rather than assuming the request
     * succeeded.
     */
    private void onThumbUpConfirmClick(DialogInterface dialogInterface, int i) {
        thumbUpCheckbox.setSelected(RoomUIManager.getRoomStats().isOpen());
        dialogInterface.dismiss();
    }

    private static void onDismissClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Cancelling the dialog, for example with back or an outside tap, clears the selection that
     * onThumbUpClick set.
     */
    private void onThumbUpDismiss(DialogInterface dialogInterface) {
        thumbUpCheckbox.setSelected(false);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_info_room_avatar:
                ShowAvatarUI.start(this, room.getOwnerId(), roomAvatar, 2);
                break;
            case R.id.chat_room_info_favorite_container:
                // The favorites list opens only for the room owner; for other users the tap does
                // nothing.
                if (MasterManager.getMasterId() == roomOwnerId) {
                    FavoriteUI.start(this, 1);
                }
                break;
            case R.id.chat_room_info_hot_container:
                HelpBrowser.openHotRoomHelp();
                break;
            case R.id.chat_room_info_like_layout:
                HelpBrowser.openRoomCommendHelp();
                break;
            case R.id.chat_room_info_invite_btn:
                RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
                int limitType = roomInfo2.getLimitType();
                // Visitors cannot invite into rooms with limit type 2, 3 or 4 and get a toast
                // instead. The owner passes this check for every type.
                if (roomInfo2.getOwnerId() != MasterManager.getMasterId() && (limitType == 2 || limitType == 3 || limitType == 4)) {
                    AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                } else {
                    // Limit types 0 and 1 share through RoomInviteUI at once. Every other type,
                    // which only the owner reaches when it is 2 to 4, goes through
                    // InviteController with the limit type.
                    if (roomInfo2.getLimitType() == 0 || roomInfo2.getLimitType() == 1) {
                        if (this instanceof BaseActivity) {
                            RoomInviteUI roomInviteUI = new RoomInviteUI(this, (int) roomInfo2.getRoomId(), roomInfo2.getRoomType(), roomInfo2.getPcmsAddress(), roomInfo2.getPcmsPort());
                            roomInviteUI.shareNow();
                        }
                    } else {
                        InviteController.launchRoomInvite(getContext(), roomInfo2.getLimitType(), (int) roomInfo2.getRoomId(), roomInfo2.getPcmsAddress(), roomInfo2.getPcmsPort());
                    }
                }
                break;
            case R.id.chat_room_info_contribution_list:
                RoomContributionUI.start(this,room);
                break;
            case R.id.chat_room_visitor:
                VisitorNewUI.start(getContext(), 1);
                break;
            default:
                break;
        }
    }

    private String getCount(int count) {
        return ShopGoodsManager.formatThousands(count);
    }

    private void subscribeRoom() {
        UserRequest.queryFocusInfo((int) room.getRoomId());

    }

    private void refreshGiftsAndRank() {
        refreshGifts();
        GiftRequest.getRoomGiftInfo(roomOwnerId);

    }

    /**
     * The thresholds are in seconds and each unit uses integer division, with 30-day months and
     * 365-day years. For example, 7200 becomes 7200/60/60 = 2 plus the hour label, 40 days
     * (3456000) becomes 1 month, and anything under 60 shows "just now".
     */
    private String formatElapsedTime(long openTime) {
        if (openTime < 60) {
            return getString(R.string.common_just_now);
        } else if (openTime < 60 * 60) {
            return openTime / 60 + getString(R.string.common_minute);
        } else if (openTime < 60 * 60 * 24) {
            return openTime / 60 / 60 + getString(R.string.common_hour);
        } else if (openTime < 60 * 60 * 24 * 30) {
            return openTime / 60 / 60 / 24 + getString(R.string.common_day);
        } else if (openTime < 60 * 60 * 24 * 365) {
            return openTime / 60 / 60 / 24 / 30 + getString(R.string.common_month);
        } else {
            return openTime / 60 / 60 / 24 / 365 + getString(R.string.common_year);
        }
    }

    /**
     * Allows at most one contribution-rank request per 20000 ms. The reply is posted through the
     * activity handler, so updateRankAvatars runs on the UI thread.
     */
    private void refreshRoomInfoIfStale() {
        if (System.currentTimeMillis() - lastRefreshTime <= 20000) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        RoomWebApi.getRoomContributeRank((int) room.getRoomId(), 0, result -> {
            if (result.isSuccess() && result.getData() != null) {
                getHandler().post(() -> updateRankAvatars(result.getData()));
            }
        });
    }

    /**
     * Reached only when the topic is empty and the viewer is not the owner. The intro becomes the
     * owner's name, with emoji rendered, followed by two fixed text parts.
     */
    @Override
    public void onCardLoaded(UserCard card) {
        CharSequence description = TextUtils.concat(
                ParseIOSEmoji.getContainFaceString(this, card.getUserName(), ParseIOSEmoji.EmojiType.SMALL),
                getString(R.string.chat_room_intro_empty_text_1),getString(R.string.chat_room_intro_empty_text_2));

        introView.setText(description);
    }

    /**
     * After normal teardown, the activity is handed to the application's reference watcher so it
     * can check that the instance gets collected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(this.getContext()).watch(this);
    }
}
