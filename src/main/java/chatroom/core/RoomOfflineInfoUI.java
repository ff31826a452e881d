/*
 * Shows the offline profile of a chat room whose owner id comes from the launching Intent: stats,
 * top three contributors, gifts, a follow button and a join button. onPreInitView reads the extras
 * and may auto-join, and onInitView binds the views and listeners that onInitData then fills.
 * onInitData registers for app messages, paints cached room, card and gift data first, then sends
 * network requests. Results come back as web API callbacks posted to the handler, or as messages
 * in handleMessage that re-read caches and redraw only when their arguments match roomOwnerId.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GiftRequest;
import api.cpp.request.UserRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import booter.AppBootstrap;

import chatroom.common.util.HelpBrowser;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomrank.RoomContributionUI;
import chatroom.roomrank.model.RoomContributionInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ShowAvatarUI;
import common.util.UserCardManager;
import common.widget.EmptyViewHelper;
import common.widget.WrapHeightGridView;

import friend.FavoriteUI;
import friend.FriendHomeUI;
import friend.manager.FriendManager;
import friend.manager.FriendManager2;
import friend.model.FavoriteInfo;

import gift.adapter.GiftGridAdapter;
import gift.manager.GiftManager;

import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

/**
 * 离线直播间资料详情界面
 */
public class RoomOfflineInfoUI extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the room's owner, which also serves as the room id shown on screen; 0 if the extra is
     * missing.
     */
    private int roomOwnerId;
    /**
     * Join type passed to every JoinRoom request; defaults to 4 when the Intent has no
     * "room_join_type" extra.
     */
    private int joinType;
    /**
     * True when the viewer owns the room. It decides whether the arrow icon shows and whether
     * tapping the owner info opens the owner's home page.
     */
    private boolean isOwner;
    private RecyclingImageView roomAvatar;
    private TextView ownerName;            // 用户名
    private TextView roomIdText;        // 房间id
    private TextView ownerIntro;    // 主播介绍
    private TextView lastOnlineText;    // 上次直播时间
    private TextView favoriteCountText;        // 关注人数
    private TextView likeCountText;            // 麦豆数量
    private TextView likeRankText;            // 麦豆排名
    private TextView maxOnlineText;    // 最高同时在线人数
    private TextView maxHotText;            // 最高热度值
    private ImageView pointIcon;
    private ImageOptions roomAvatarOptions;
    private ImageOptions rankAvatarOptions;

    private Button favoriteButton;        // 关注房间
    private Button joinButton;            // 加入房间

    private View favoriteContainer;
    private View bottomLayout;
    private View contributionListView; // 贡献榜
    private TextView flowerCountText;    // 鲜花数量
    private TextView giftCountText;   // 礼物数量
    private WrapHeightGridView giftGridView;
    private GiftGridAdapter giftAdapter;
    private RelativeLayout rankOneContainer;//排行榜第一名
    private RelativeLayout rankTwoContainer;//排行榜第二名
    private RelativeLayout rankThreeContainer;//排行榜第三名
    private RecyclingImageView rankOneAvatar;//排行榜第一名头像
    private RecyclingImageView rankTwoAvatar;//排行榜第二名头像
    private RecyclingImageView rankThreeAvatar;//排行榜第三名头像

    private LinearLayout userInfoLayout;//主播信息栏

    private boolean loadingEnabled = true;

    /**
     * Message ids registered in onInitData and dispatched in handleMessage. 40140016 is not in
     * this list; it is registered separately, only after the owner's own room entry starts.
     */
    private int[] messageIds = new int[]{
            40120052,
            40120053,
            40120037,
            40030002,
            40120033,
            40120069,
            40150003,
            40120077,
            40120035,
            40030034,
            40030035
    };

    /**
     * 打开离线直播间资料界面
     * @param context       Context 应用信息
     * @param roomOwnerId   int 房主id
     */
    public static void start(Context context, int roomOwnerId) {
        // Only the owner id is set, so onPreInitView falls back to join type 4 and no auto-join.
        Intent intent = new Intent(context, RoomOfflineInfoUI.class);
        intent.putExtra("room_owner_id", roomOwnerId);
        context.startActivity(intent);
    }

    /**
     * 打开离线直播间资料界面
     * @param context       Context 应用信息
     * @param roomOwnerId   int 房主id
     * @param fromClass     来源界面
     */
    public static void start(Context context, int roomOwnerId, Class fromClass) {
        Intent intent = new Intent(context, RoomOfflineInfoUI.class);
        intent.putExtra("room_owner_id", roomOwnerId);
        // Stores only the simple class name of the caller, not the class itself.
        intent.putExtra("extra_room_from_class", fromClass.getSimpleName());
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                // Redraws only for arg1 == 0 and arg2 equal to the owner id; the card is re-read
                // from UserCardManager.
                if (msg.arg1 == 0 && msg.arg2 == roomOwnerId) {
                    showOwnerInfo(UserCardManager.requestCard(roomOwnerId, null));
                }
                break;
            case 40030034:
                FavoriteInfo info = (FavoriteInfo) msg.obj;
                if (info == null || info.getPeerId() != roomOwnerId) {
                    break;
                }
                // The follow button starts GONE in onInitView and first appears here, once follow
                // state for this owner arrives. Its text is what the click listener later compares
                // to choose follow or unfollow.
                favoriteButton.setVisibility(View.VISIBLE);
                favoriteButton.setText(info.getAccepted() ? R.string.chat_room_cancel_favorite : R.string.chat_room_favorite);
                break;
            case 40030035:
                if (msg.arg1 != roomOwnerId) {
                    break;
                }
                // arg2 == 0 maps to the "follow" label, and any other value maps to "cancel
                // follow".
                favoriteButton.setText(msg.arg2 == 0 ? R.string.chat_room_favorite : R.string.chat_room_cancel_favorite);
                break;
            case 40120033:
                // Passes true, so the room property is loaded with forceUpdate rather than
                // possibly served from cache.
                refreshJoinState(true);
                break;
            case 40120035:
                // Only rebinds when the viewer owns the room, since it reads the master's own room
                // info.
                if (roomOwnerId == MasterManager.getMasterId()) {
                    bindRoomInfo(RoomInfoManager.getMasterRoomInfo());
                }
                break;
            case 40120037:
                if (msg.arg1 == 0 && msg.arg2 == roomOwnerId) {
                    bindRoomInfo(RoomInfoManager.getRoomInfo(roomOwnerId, (cn.velmeria.common.torvedor.base.model.Callback) null));
                }
                break;
            case 40120069:
                if (msg.arg1 != roomOwnerId) {
                    break;
                }
                // Passes false, so loadRoomProperty may answer from its cache.
                refreshJoinState(false);
                break;
            case 40120077:
                if (msg.arg1 == 1) {
                    reloadData();
                }
                break;
            case 40140016://进房间
                // Handles the owner's own room entry. The waiting dialog is closed and
                // enterOwnRoom runs again with the same arguments as onClick.
                dismissWaitingDialog();
                RoomJoinManager.enterOwnRoom(this, 4, 0);
                // Unregistered right away, so only the first such message after a click is acted
                // on; the next click registers it again.
                unregisterMessages(40140016);
                break;
            case 40150003:
                if (msg.arg1 != 0 || msg.arg2 != roomOwnerId) {
                    break;
                }
                refreshGifts();
                break;
            default:
                break;
        }

        // Always returns false for every case.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_offline_info);
    }

    @Override
    protected void onPreInitView() {
        roomOwnerId = getIntent().getIntExtra("room_owner_id", 0);
        // Defaults to 4, the same value passed to enterOwnRoom for the owner's room.
        joinType = getIntent().getIntExtra("room_join_type", 4);
        isOwner = roomOwnerId == MasterManager.getMasterId();

        if (getIntent().getBooleanExtra("room_auto_join", false)) {
            // Auto-join runs only when the extra asks for it and the worker, the native layer and
            // the user's online state are all ready. Otherwise it is silently skipped and the user
            // can still press the join button.
            if (AppBootstrap.isWorkerStarted() && AppBootstrap.isJniInitialized() && MasterManager.isUserOnline()) {
                // 自动加入直播间
                RoomJoinManager.requestJoinRoom(this, new JoinRoom(roomOwnerId, joinType));
            }
        }
    }

    @Override
    protected void onInitView() {
        // Only the owner gets a right header text; onHeaderRightButtonClick opens the room manager
        // page.
        if (roomOwnerId == MasterManager.getMasterId()) {
            //房主显示房管入口
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            getHeader().getRightTextView().setText(R.string.common_manager);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        }
        roomAvatar = (RecyclingImageView) findViewById(R.id.chat_room_offline_info_room_avatar);
        ownerName = (TextView) findViewById(R.id.chat_room_offline_info_owner_name);
        roomIdText = (TextView) findViewById(R.id.chat_room_offline_info_room_id);
        ownerIntro = (TextView) findViewById(R.id.chat_room_offline_info_owner_intro);
        lastOnlineText = (TextView) findViewById(R.id.chat_room_offline_info_last);
        favoriteCountText = (TextView) findViewById(R.id.chat_room_offline_info_favorite);
        likeCountText = (TextView) findViewById(R.id.chat_room_offline_info_like);
        likeRankText = (TextView) findViewById(R.id.chat_room_offline_info_like_rank);
        maxOnlineText = (TextView) findViewById(R.id.chat_room_offline_info_max_online);
        maxHotText = (TextView) findViewById(R.id.chat_room_offline_info_max_hot);
        //主播介绍界面添加点击事件
        userInfoLayout = (LinearLayout) findViewById(R.id.llt_chat_room_offline_user_info);

        userInfoLayout.setOnClickListener(this);
        //箭头图标
        pointIcon = (ImageView) findViewById(R.id.iv_chat_room_offline_info_point);
        // The arrow shows only for visitors, matching onClick, where the owner-info row opens the
        // owner's home page only when !isOwner.
        if (!isOwner) {
            pointIcon.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rlt_chat_room_offline_support).setOnClickListener(this);

        favoriteButton = (Button) findViewById(R.id.chat_room_offline_info_favorite_room);
        joinButton = (Button) findViewById(R.id.chat_room_offline_info_join);
        // The owner never sees the join button; the whole bottom layout is also hidden for the
        // owner.
        if (roomOwnerId == MasterManager.getMasterId()) {
            joinButton.setVisibility(View.GONE);
        }
        favoriteContainer = findViewById(R.id.chat_room_offline_info_favorite_container);
        contributionListView = findViewById(R.id.chat_room_offline_info_contribution_list);

        // Hidden until follow state for this owner arrives in handleMessage.
        favoriteButton.setVisibility(View.GONE);

        roomAvatar.setOnClickListener(this);

        joinButton.setOnClickListener(this);
        favoriteContainer.setOnClickListener(this);
        findViewById(R.id.chat_room_offline_info_hot_container).setOnClickListener(this);

        favoriteButton.setOnClickListener(new OnSingleClickListener(1000) {

            @Override
            public void onSingleClick(View v) {
                // Follow state is read back from the button label. If the label equals the
                // "follow" string, changeFollow is sent with 1, otherwise with 0. Both calls pass
                // 2 as the last argument.
                String favoriteName = favoriteButton.getText().toString().trim();

                if(getString(R.string.chat_room_favorite).equals(favoriteName)) {//未关注，添加关注
                    FriendManager.changeFollow(RoomOfflineInfoUI.this, roomOwnerId, 1, 2);
                }else {//已关注，取消关注
                    FriendManager.changeFollow(RoomOfflineInfoUI.this, roomOwnerId, 0, 2);
                }
            }
        });

        contributionListView.setOnClickListener(this);

        flowerCountText = (TextView) findViewById(R.id.text_room_flower_count);
        giftCountText = (TextView) findViewById(R.id.tv_chat_room_offline_git_num);
        giftGridView = (WrapHeightGridView) findViewById(R.id.room_gift_gridview);
        // A transparent selector, so tapping a gift cell draws no highlight.
        giftGridView.setSelector(new ColorDrawable(0));
        giftAdapter = new GiftGridAdapter(this, false);
        giftGridView.setAdapter(giftAdapter);
        // Shows an empty-data text of size 16 in the level-2 font color, bound to the gift grid.
        View view = EmptyViewHelper.createEmptyView(this, R.string.profile_room_gift_list_no_data, getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color), 16);
        EmptyViewHelper.bindEmptyView(giftGridView, view);

        rankOneContainer = (RelativeLayout) findViewById(R.id.container_rank_one);
        rankTwoContainer = (RelativeLayout) findViewById(R.id.container_rank_two);
        rankThreeContainer = (RelativeLayout) findViewById(R.id.container_rank_three);

        rankOneAvatar = (RecyclingImageView) findViewById(R.id.iv_avatar_one);
        rankTwoAvatar = (RecyclingImageView) findViewById(R.id.iv_avatar_two);
        rankThreeAvatar = (RecyclingImageView) findViewById(R.id.iv_avatar_three);

        bottomLayout = findViewById(R.id.chat_room_offline_info_bottom_layout);
        if (roomOwnerId == MasterManager.getMasterId()) {
            bottomLayout.setVisibility(View.GONE);
        }
        // Initial focus goes to the avatar, and the gift grid is made non-focusable, so the grid
        // cannot take focus when it is filled.
        roomAvatar.requestFocus();
        roomAvatar.setFocusable(true);
        giftGridView.setFocusable(false);

    }

    @Override
    protected void onInitData() {
        // Both option sets must be built before bindRoomInfo and the rank callbacks use them.
        // roomAvatarOptions uses no fade, and rankAvatarOptions uses full rounding; both show the
        // same default image while loading and on failure.
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionsBuilder.isRounded(true);
        optionsBuilder.fadeDuration(0);

        roomAvatarOptions = optionsBuilder.build();

        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);

        rankAvatarOptions = optionsBuilder.build();
        //清空主播简介
        ownerIntro.setText("");
        // Registered before any request goes out, so no reply broadcast is missed.
        registerMessages(messageIds);
        // The join button stays disabled with the "cannot join" text until a room property or the
        // owner's expire days say otherwise.
        joinButton.setEnabled(false);
        joinButton.setText(R.string.chat_room_not_join_tips);

        // 先用缓存的房间信息
        bindRoomInfo(RoomInfoManager.getRoomInfo(roomOwnerId, (cn.velmeria.common.torvedor.base.model.Callback) null));

        // 先使用缓存加载，再进行刷新操作
        showOwnerInfo(UserCardManager.requestCard(roomOwnerId, null));

        // Follow state is queried only for visitors, so for the owner the follow button is never
        // revealed.
        if (roomOwnerId != MasterManager.getMasterId()) {
            requestRoomStatus();
        }

        // The fresh fetches (room info, owner card with its boolean flags, gifts) run only when
        // showNetworkUnavailableIfNeed returns false. The contribution rank and praise requests
        // below always run.
        if (!showNetworkUnavailableIfNeed()) {
            RoomInfoManager.fetchRoomInfo(roomOwnerId, null, true);
            UserCardManager.requestCardWithOptions(roomOwnerId, null, true, false);
            reloadData();
        }

        // 请求房间贡献排行榜
        RoomWebApi.getRoomContributeRank(roomOwnerId, 0, result -> showRoomInfo(result));
        // 请求获取房间的信息
        RoomWebApi.getRoomPraiseInfo(roomOwnerId, new CompletionCallback<RoomInfo>() {
            @Override
            public void onCompleted(ApiResult2<RoomInfo> result) {
                // Fails silently: nothing is shown on error or empty data. The UI update is posted
                // to the activity handler, not done in the callback.
                if (result.isSuccess() && result.getData() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 展示数据到界面上
                            showRoomStats(result.getData());
                        }
                    });
                }
            }
        });

        // Asks RoomInfoManager to refresh the online count for this room.
        RoomInfoManager.refreshRoomOnlineCount(roomOwnerId);
    }

    /**
     * Takes the raw contribution-rank result and casts its data to a list. The list is drawn on
     * the handler, and an error or null data leaves the rank slots untouched.
     */
    private void showRoomInfo(ApiResult2 result) {
        if (result.isSuccess() && result.getData() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 展示数据到界面上
                    showRankList((List) result.getData());
                }
            });
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        //打开房间的房管页面
        RoomManagerUI.launch(this);

    }

    private void requestRoomStatus() {
        // Sends a follow-state query for the owner.
        UserRequest.queryFocusInfo(roomOwnerId);
    }

    /**
     * Fills at most three slots. For example, a list of size 2 shows rank one and two, while the
     * third container keeps its layout visibility. Entries after the third are ignored, and an
     * empty list changes nothing.
     */
    private void showRankList(List<RoomContributionInfo> rankList) {
        int rankListSize = rankList.size();
        if (rankListSize > 0) {
            showRankAvatar(rankList.get(0).getUserId(), rankOneContainer, rankOneAvatar);
        }
        if (rankListSize > 1) {
            showRankAvatar(rankList.get(1).getUserId(), rankTwoContainer, rankTwoAvatar);
        }
        if (rankListSize > 2) {
            showRankAvatar(rankList.get(2).getUserId(), rankThreeContainer, rankThreeAvatar);
        }
    }

    private void showRankAvatar(int userId, RelativeLayout container, RecyclingImageView avatarView) {
        container.setVisibility(View.VISIBLE);
        // Ids that PetInfoCache treats as pets get a pet image; all others load a user avatar.
        // Both use rankAvatarOptions.
        if (PetInfoCache.isPetId(userId)) {
            PetResManager.showPetImage(userId, avatarView, rankAvatarOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(userId, avatarView, rankAvatarOptions);
        }
    }

    /**
     * Fills the like count and like rank from the praise-info request. A rank of 0 or less hides
     * the rank text and clears it. A rank of 5, for example, is formatted into
     * chat_room_entry_rank_format_all.
     */
    private void showRoomStats(RoomInfo roomInfo) {
        likeCountText.setVisibility(View.VISIBLE);

        likeCountText.setText(String.valueOf(roomInfo.getLikeCount()));
        String contributionFormat = getString(R.string.chat_room_entry_rank_format_all);
        likeRankText.setText(roomInfo.getLikeRank() > 0 ? String.format(contributionFormat, roomInfo.getLikeRank()) : "");
        likeRankText.setVisibility(roomInfo.getLikeRank() <= 0 ? View.GONE : View.VISIBLE);
    }

    private void showOwnerInfo(UserCard userCard) {
        FriendManager2.setNameWithEmoji(userCard.getUserId(), ownerName, ParseIOSEmoji.EmojiType.SMALL);
        // Only fills an empty intro, so a topic set by bindRoomInfo is never replaced by this
        // default. The default is the emoji-parsed user name followed by two fixed strings. An
        // empty name leaves the intro blank.
        if (ownerIntro.getText().length() == 0) {
            CharSequence userName = ParseIOSEmoji.getContainFaceString(RoomOfflineInfoUI.this, userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
            if (!TextUtils.isEmpty(userName)) {
                CharSequence userIntro = getText(R.string.chat_room_intro_empty_text_1);
                CharSequence userIntro2 = getText(R.string.chat_room_intro_empty_text_2);
                userName = TextUtils.concat(userName, userIntro, userIntro2);
                ownerIntro.setText(userName);
            }
        }
    }

    private void bindRoomInfo(RoomInfo roomInfo) {
        // Called with cached data first and again on refresh messages, so every field here is
        // overwritten each time.
        RoomAvatarLoader.showAvatar(roomInfo.getOwnerId(), roomAvatar, roomAvatarOptions);
        if (!TextUtils.isEmpty(roomInfo.getRoomName())) {
            CharSequence charSequence = ParseIOSEmoji.getContainFaceString(this, roomInfo.getRoomName(), ParseIOSEmoji.EmojiType.SMALL);
            // The room name, with emoji parsed, becomes the header title, ellipsized to a width of
            // 200. An empty name keeps the previous title.
            ViewHelper.setEllipsize(getHeader().getTitleTextView(), charSequence, 200.0F);
        }
        // The room id shown is roomOwnerId itself, not a field of roomInfo.
        roomIdText.setText(String.format(getString(R.string.chat_room_info_room_id_format), String.valueOf(roomOwnerId)));

        // The last-open line appears only when ChatRoomHelper.isWithinTenYears accepts this room;
        // otherwise it is hidden.
        if (!ChatRoomHelper.isWithinTenYears(roomInfo)) {
            lastOnlineText.setVisibility(View.GONE);
        } else {
            lastOnlineText.setVisibility(View.VISIBLE);
            lastOnlineText.setText(getString(R.string.chat_room_last_open) + formatTimeAgo(roomInfo.getLastOpenTime()));
        }

        favoriteCountText.setText(String.valueOf(roomInfo.getFavoriteCount()));

        maxOnlineText.setText(String.valueOf(roomInfo.getMaxOnline()));
        // 最高热度值，超过9999以万为单位显示
        if (roomInfo.getMaxHeatValue() > 9999) {
            // For example, 25000 becomes 25000 / 10000 = 2.5, shown as "2.50万". 9999 and below are
            // shown as the plain number.
            maxHotText.setText(String.format("%.2f万", (double) roomInfo.getMaxHeatValue() / 10000));
        } else {
            maxHotText.setText(String.valueOf(roomInfo.getMaxHeatValue()));
        }
        String topicType = roomInfo.getTopicType();
        // A topic always overwrites the intro. With no topic, only the owner gets the empty-intro
        // hint; visitors keep what showOwnerInfo wrote.
        if (TextUtils.isEmpty(topicType)) {
            if (roomInfo.getOwnerId() == MasterManager.getMasterId()) {
                ownerIntro.setText(R.string.chat_room_intro_empty_owner_tips);
            }
        } else {
            ownerIntro.setText(topicType);
        }

        if (roomOwnerId == MasterManager.getMasterId()) {
            // For the owner, joining is enabled only when expire days are above 0, and the label
            // follows the enabled state. Visitors instead depend on whether the room is open.
            joinButton.setEnabled(roomInfo.getExpireDays() <= 0 ? false : true);
            joinButton.setText(joinButton.isEnabled() ? R.string.chat_room_join_tips : R.string.chat_room_not_join_tips);
        } else {
            refreshJoinState(true);
        }
    }

    private void refreshJoinState(boolean forceUpdate) {
        // Without a connection nothing happens, and the button keeps its current state.
        if (NetworkHelper.isConnected(this)) {//判断网络是否连接
            RoomListManager.loadRoomProperty(roomOwnerId, forceUpdate, new CallbackCache.Callback() {
                @Override
                public void onCallback(boolean success, Object data) {
                    onRoomPropertyLoaded(success, (RoomOnlineInfo) data);
                }

                public void onRoomPropertyLoaded(final boolean success, final RoomOnlineInfo info) {
                    // The callback may arrive after the activity has gone or off the main thread.
                    // So it first checks that the activity is still running, then touches the
                    // button on the UI thread.
                    if (ActivityHelper.isActivityRunning(RoomOfflineInfoUI.this)) {//Activity 运行
                        RoomOfflineInfoUI.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed load or a null info leaves the button unchanged.
                                // Otherwise the button is enabled exactly when the room is open.
                                if(info!=null&&success){
                                    joinButton.setEnabled(info.isOpen());
                                    joinButton.setText(joinButton.isEnabled() ? R.string.chat_room_join_tips : R.string.chat_room_not_join_tips);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Buckets an age in seconds using integer division. A month is taken as 30 days and a year as
     * 365 days. For example, 59 gives "just now", 7200 gives 7200 / 3600 = 2 hours, and 90000
     * gives 90000 / 86400 = 1 day. Exactly 2592000 falls into months as 1.
     */
    private String formatTimeAgo(long seconds){
        int HOURS = 3600,DAY = 86400,MONTH = 2592000,YEAR = 31536000;

        // 不足一分钟
        if (seconds < 60) {
            return getString(R.string.common_just_now);
        }
        // 分钟
        if (seconds < HOURS) {
            return seconds / 60 + getString(R.string.common_time_before_minutes);
        }
        // 小时
        if (seconds < DAY) {
            return seconds / HOURS + getString(R.string.common_time_before_hours);
        }
        // 天
        if (seconds < MONTH) {
            return seconds / DAY + getString(R.string.common_time_before_days);
        }
        // 月
        if (seconds < YEAR) {
            return seconds / MONTH + getString(R.string.common_time_before_month);
        }
        // 年
        return seconds / YEAR + getString(R.string.common_time_before_year);

    }
    /**
     * Routes taps by view id. Several targets act only for one side: the favorite container works
     * only for the owner, and the owner-info row works only for visitors.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_offline_info_join: {
                if (roomOwnerId == MasterManager.getMasterId()) {
                    // The owner cannot enter a room without a name; a toast is shown and nothing
                    // is started.
                    if (TextUtils.isEmpty(RoomInfoManager.getMasterRoomInfo().getRoomName())) {
                        showToast(R.string.chat_room_without_name);
                        return;
                    }
                    // 40140016 is registered only when entering the own room starts, and
                    // handleMessage removes it after the first hit.
                    if (RoomJoinManager.enterOwnRoom(this, 4, 0)) {
                        registerMessages(40140016);
                    }
                } else {
                    //加入房间
                    RoomJoinManager.requestJoinRoom(this, new JoinRoom(roomOwnerId, joinType));
                }
                break;
            }
            case R.id.chat_room_offline_info_room_avatar: {
                ShowAvatarUI.start(this, roomOwnerId, roomAvatar, 2);
                break;
            }
            case R.id.chat_room_offline_info_favorite_container: {
                if (MasterManager.getMasterId() == roomOwnerId) {
                    FavoriteUI.start(this, 1);
                }
                break;
            }
            case R.id.chat_room_offline_info_hot_container:{
                HelpBrowser.openHotRoomHelp();
                break;
            }
            case R.id.chat_room_offline_info_contribution_list: {
                RoomContributionUI.start(this, roomOwnerId);
                break;
            }
            case R.id.llt_chat_room_offline_user_info: {
                if (!isOwner) {
                    FriendHomeUI.start(getContext(), roomOwnerId, 0, 2, RoomOfflineInfoUI.class.getSimpleName());
                }
                break;
            }
            case R.id.rlt_chat_room_offline_support: {
                HelpBrowser.openRoomCommendHelp();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the grid entirely from GiftManager's cache each time, clearing first so repeated
     * calls never duplicate gifts. The flower and gift totals are formatted into their strings as
     * decimal text.
     */
    private void refreshGifts() {
        // 刷新礼物
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftManager.getAllGifts(roomOwnerId, true, true));
        giftAdapter.notifyDataSetChanged();

        String flowerDesc = String.format(getString(R.string.profile_all_gift_flower), GiftManager.getSentGiftTotal(roomOwnerId, true, true) + "");
        flowerCountText.setText(flowerDesc);
        String giftCountDesc = String.format(getString(R.string.profile_all_gift_count), GiftManager.getVisibleGiftTotal(roomOwnerId, true) + "");
        giftCountText.setText(giftCountDesc);
    }

    private void reloadData() {
        // Draws cached gifts at once, then asks for fresh gift info. A matching 40150003 message
        // (arg1 0, arg2 the owner) calls refreshGifts again.
        refreshGifts();
        // 请求房间礼物
        GiftRequest.getRoomGiftInfo(roomOwnerId);
    }
}
