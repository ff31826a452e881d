/*
 * Shows a chat room member's profile card. setUser stores the id and fills the blurred background,
 * the ornamented avatar, the id, the nickname, the gender and the constellation. The honor icons
 * arrive later through onGetUserHonor, the UserHonorListener callback. The owner pushes in the
 * flower and magic counts and the pet summon button separately, through updateFlowerCounts,
 * updateMagicCount and bindPetBeckon. Every button handler reads the userId field, so setUser must
 * run before a click acts on the right user. The close, report and avatar handlers report back
 * through DismissListener, and only the close button passes true.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomFrameworkUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;

import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.model.TaskParams;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.ReportUI;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.OrnamentAvatarView;

import friend.FriendHomeUI;
import friend.manager.FriendManager;
import ornament.model.FrameStyle;
import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetStatusInfo;

public class ChatRoomProfileView extends RelativeLayout implements UserHonorListener {
    /**
     * Static, so the 500 ms window in isFastClick is shared by every instance and by any caller of
     * the public method.
     */
    private static long     lastClickTime;
    private        RecyclingImageView backgroundView;//背景
    private        TextView           nameView;//昵称
    private        OrnamentAvatarView  avatarView;//头像
    private        TextView idView;//id
    private        TextView           accuseView;//举报

    private        RecyclingImageView superAccountIcon;//认证
    private        TextView           sendFlowerCountView;//送花数量
    private        TextView           receiveFlowerCountView;//收到蓝色妖姬数量
    private        TextView           magicCountView;//魔法表情次数
    private        TextView           genderView;//性别
    private        TextView           constellationView;//星座
    /**
     * Set only by setUser and 0 until then; the click handlers and the honor callback all act on
     * this value.
     */
    private int    userId;
    private        ImageView          closeButton;
    private DismissListener dismissListener;

    private ImageOptions avatarImageOptions;
    private ImageOptions roundedImageOptions;

    private        ImageView          charmGradeIcon;//魅力等级
    private        ImageView          wealthGradeIcon;//财富等级
    private        ImageView          onlineGradeIcon;//在线等级

    private TextView   inviteButton;// 关注按钮
    private RecyclingImageView beckonButton;  // 召唤宠物按钮
    /**
     * Kept from bindPetBeckon, even when null, so the summon click and refreshBeckonButton act on
     * the latest pet.
     */
    private PetStatusInfo      petInfo;

    public ChatRoomProfileView(Context context) {
        this(context, null);
    }

    public ChatRoomProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_room_avatar_dialog, this);
        accuseView = (TextView) ViewHelper.findView(this, R.id.chat_room_user_dialog_accuse);
        closeButton = ViewHelper.findView(this, R.id.chat_room_user_dialog_close);
        idView = ViewHelper.findView(this, R.id.chat_room_user_dialog_id);
        backgroundView=ViewHelper.findView(this,R.id.chat_room_dialog_bg_imageview);
        superAccountIcon = ViewHelper.findView(this, R.id.icon_user_super_account);
        nameView = ViewHelper.findView(this, R.id.chat_room_dialog_user_name);
        avatarView = ViewHelper.findView(this, R.id.chat_room_user_dialog_avatar);
        sendFlowerCountView = ViewHelper.findView(this, R.id.chat_room_user_dialog_send_flower_count);
        receiveFlowerCountView = ViewHelper.findView(this, R.id.chat_room_user_dialog_receive_flower_count);
        magicCountView = ViewHelper.findView(this, R.id.chat_room_user_dialog_magic_count);
        genderView = ViewHelper.findView(this, R.id.chat_room_user_dialog_gender);
        constellationView = ViewHelper.findView(this, R.id.chat_room_user_dialog_constellation);
        charmGradeIcon = ViewHelper.findView(this, R.id.icon_charm_grade);
        onlineGradeIcon = ViewHelper.findView(this, R.id.icon_online_grade);
        wealthGradeIcon = ViewHelper.findView(this, R.id.icon_wealth_grade);
        inviteButton = ViewHelper.findView(this,R.id.chat_room_profile_dialog_invite_btn);
        inviteButton.setOnClickListener(this::onInviteClick);
        beckonButton = ViewHelper.findView(this, R.id.chat_room_profile_dialog_beckon_btn);


        // One builder produces both option sets, so the failure and loading placeholders set here
        // carry into the background options, which then only change blur and corners.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.isBlur(false);
        builder.isRounded(true);
        avatarImageOptions = builder.build();

        //模糊背景图
        builder.isBlur(true);
        builder.blurRadius(10);
        builder.setRoundedRadius(15, 15, 0, 0);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        roundedImageOptions = builder.build();

        // Runs after every findView above, because the listeners are attached to the close,
        // report, avatar and summon views found there.
        bindClickListeners();
    }

    private void onInviteClick(View view) {
        // Acts on the user last passed to setUser; without a prior setUser the id sent is 0.
        FriendManager.changeFollow(getContext(),userId,1,1);
    }

    /**
     * Returns true when called within 500 ms of the last accepted call, and only an accepted call
     * updates lastClickTime. Example: a call accepted at 1000 stores 1000; a call at 1300 is fast
     * (300 < 500) and leaves 1000 stored; a call at 1600 is accepted (600 ms) and stores 1600.
     */
    public static boolean isFastClick() {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = timeMillis;
        return false;
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this::onCloseClick);
        accuseView.setOnClickListener(this::onAccuseClick);
        avatarView.setOnClickListener(this::onAvatarClick);
        // The summon button uses OnSingleClickListener rather than isFastClick, and it reads
        // petInfo at click time, so a later bindPetBeckon changes what is summoned.
        beckonButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PetUiHelper.beckonPetInRoom(petInfo);
            }
        });
    }

    private void onCloseClick(View view) {
        // A second tap within 500 ms of an accepted one is dropped, so onDismiss(true) is not
        // fired twice.
        if (isFastClick()) {
            return;
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(true);
        }
    }

    private void onAccuseClick(View view) {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // Without a valid current room the click does nothing, and the card is not dismissed
        // either.
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }
        // A user who is in video gets a message sent with their id. Otherwise the report screen
        // opens with the room id, room name, limit type and user id packed into TaskParams fields.
        if (VideoManager.isUserInVideo(userId)) {
            MessageProxy.sendMessage(40120231, userId);
        } else {
            ReportUI.start(getContext(), new TaskParams(0).setTimestamp(roomInfo.getRoomId()).setTag(roomInfo.getName()).setPage(roomInfo.getLimitType()).setPageSize(userId));
        }
        // Passes false: the card closes because another screen was opened, not because close was
        // tapped.
        if (dismissListener != null) {
            dismissListener.onDismiss(false);
        }
    }

    private void onAvatarClick(View view) {
        // Opens the user's home screen with this room screen's class name, then dismisses with
        // false.
        FriendHomeUI.start(getContext(), userId, 0, 4, RoomFrameworkUI.class.getSimpleName());
        if (dismissListener != null) {
            dismissListener.onDismiss(false);
        }
    }

    public void setUser(int userId) {
        this.userId = userId;
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        // The background reuses the avatar image, blurred with radius 10, with the first two
        // corner radii set to 15 and the other two to 0.
        AvatarOrnamentHelper.loadAvatar(userId,backgroundView,roundedImageOptions);
        AvatarOrnamentHelper.setOrnament(userId, avatarView, avatarImageOptions, FrameStyle.newBuilder().setLabel("RoomProfile").setScaleX(1.16f).setScaleY(1.25f).build());

        // The report link is hidden on one's own card; INVISIBLE rather than GONE keeps its space
        // in the layout.
        if (userId == MasterManager.getMasterId()) {
            accuseView.setVisibility(INVISIBLE);
        } else {
            accuseView.setVisibility(VISIBLE);
        }

        idView.setText(getContext().getString(R.string.profile_torvedor_id_simple, userId));
        ChatRoomHelper.bindUserNickname(userId, nameView, getHandler());
        // Honor data comes back later through onGetUserHonor, and getUserID is the id this
        // listener reports.
        UserViewHelper.queryUserHonor(userId, new WeakUserInfoCallback(this), false);

        loadGenderAndConstellation();
    }

    private void loadGenderAndConstellation() {
        // Uses the cached card when there is one; otherwise the card is requested and the callback
        // fills the same two views. Null data or a timeout leaves the views unchanged.
        UserCard card = UserCardManager.getCard(userId);
        if (card != null) {
            UserViewHelper.setGenderAndBirthday(genderView, card.getGenderType(), card.getBirthday());
            // The constellation is derived from the same birthday string, parsed by DateUtil.
            constellationView.setText(ConstellationUtil.get(DateUtil.parseDate(card.getBirthday())));
        } else {
            UserCardManager.requestCard(userId, new Callback<UserCard>() {
                @Override
                public void onCallback(int operation, int error, UserCard data) {
                    if (data != null) {
                        UserViewHelper.setGenderAndBirthday(genderView, data.getGenderType(), data.getBirthday());
                        constellationView.setText(ConstellationUtil.get(DateUtil.parseDate(data.getBirthday())));
                    }
                }

                @Override
                public void onTimeout(int operation) {
                }
            });
        }
    }

    /**
     * memberInfo must be non-null; the count is shown as plain decimal text.
     */
    public void updateMagicCount(MemberInfo memberInfo) {
        magicCountView.setText(String.valueOf(memberInfo.getBeMagicedCount()));
    }

    /**
     * Sent flowers come from getLikeCount and received ones from getActionId; memberInfo must be
     * non-null.
     */
    public void updateFlowerCounts(MemberInfo memberInfo) {
        sendFlowerCountView.setText(String.valueOf(memberInfo.getLikeCount()));
        receiveFlowerCountView.setText(String.valueOf(memberInfo.getActionId()));
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one, and null turns off every
     * dismiss callback.
     */
    public void setOnCloseClickListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Passing true hides the follow button and passing false shows it.
     */
    public void setInviteButtonHidden(boolean hidden) {
        if (hidden) {
            inviteButton.setVisibility(GONE);
        } else {
            inviteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置召唤按钮
     */
    public void bindPetBeckon(PetStatusInfo petInfo) {
        // Stored before the checks, so even when the button is hidden the click handler and
        // refreshBeckonButton see the current value.
        this.petInfo = petInfo;
        // The button is hidden when there is no pet, when the rank is not a pet id according to
        // PetInfoCache, or when power is zero or less.
        if(petInfo==null||!PetInfoCache.isPetId(petInfo.getRank()) || petInfo.getPower()<=0){
            beckonButton.setVisibility(View.GONE);
            return;
        }
        // Resources are keyed by score and health. When the check reports true a download starts;
        // when it reports false refreshBeckonButton shows the button. Until the check answers, the
        // button keeps its previous visibility.
        PetResManager.checkResReady(petInfo.getScore(), petInfo.getHealth(), isReady ->{
            if(isReady){
                PetResManager.downloadPetRes(petInfo.getScore(),petInfo.getHealth());
            }else{
                refreshBeckonButton();
            }
        });
    }

    /**
     * Makes the button visible and loads the beckon image, or the beckon_disable image when
     * canBeckonToRoom is false. The image file path is delivered to the callback, which then shows
     * the image.
     */
    public void refreshBeckonButton(){
        if(beckonButton==null||petInfo==null){
            return;
        }
        beckonButton.setVisibility(View.VISIBLE);
        boolean canBeckon = PetUiHelper.canBeckonToRoom(petInfo);
        PetResManager.getResFilePath(petInfo.getScore(), petInfo.getHealth(), canBeckon?"beckon":"beckon_disable",path->{
            PetResManager.showImageFromPath(path,beckonButton);
        });
    }

    @Override
    public int getUserID() {
        return userId;
    }

    @Override
    public void onGetUserHonor(UserHonor honor) {
        // Each level table may be missing, and a null table leaves its icon untouched.
        CharmLevelConfig charmConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmConfig != null) {
            charmConfig.setLevelIcon(charmGradeIcon, honor.getCharm(), true);
        }

        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        // Online minutes that map to level 0 get a fixed level-0 drawable; any other level is
        // drawn by bindLevel from the raw minutes.
        if (levelConfig != null && levelConfig.getLevelForExp(honor.getOnlineMinutes()) == 0) {
            onlineGradeIcon.setImageResource(R.drawable.icon_online_level_0_0_new);
        } else if (levelConfig != null) {
            levelConfig.bindLevel(onlineGradeIcon, null, honor.getOnlineMinutes(), true);
        }

        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        // The wealth table is only checked for presence; UserViewHelper sets the icon from
        // honor.getWealth().
        if (wealthLevelConfig != null) {
            UserViewHelper.setWealthLevel(wealthGradeIcon, null, honor.getWealth(), true);
        }

        // Any non-zero value shows the badge.
        if (honor.getSuperAccount() != 0) {
            superAccountIcon.setVisibility(VISIBLE);
        } else {
            superAccountIcon.setVisibility(GONE);
        }
    }

    /**
     * isActively is true only from the close button. It is false when the card closes after
     * opening the report screen or the home screen.
     */
    public interface DismissListener {
        /**
         * 关闭页面的回调接口
         */
        void onDismiss(boolean isActively);
    }
}
