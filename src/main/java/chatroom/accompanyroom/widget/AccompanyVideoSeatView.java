/*
 * Shows a two-seat accompany room: the owner at seat index 1 and one audience member at seat index
 * 2, each with an avatar seat and a video pane, plus an SVGA animation and a row of auditor
 * avatars. Once setup() runs on the first window focus change, a WeakHandler registered with
 * MessageProxy sends every code in messageCodes to handleMessage. handleMessage re-lays out the
 * video area, attaches local, remote or fullscreen video, rebinds seats and drives the injected
 * heart view. Auditor updates are merged on a common thread against auditorMap and the manager's
 * seat list, then drawn on the UI thread. heartView, animView/animLayout and fullVideoView come
 * from setters, and heartView is used without a null check, so it must be set before messages
 * arrive.
 */
package chatroom.accompanyroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.accompanyroom.AccompanyRoomAuditorListUI;
import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.widget.LiveVideoSwitchDialog;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;
import chatroom.video.widget.ChatRoomFullVideoView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.image.AvatarOrnamentHelper;
import common.svga.SvgaManager;
import common.util.StoragePaths;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import api.cpp.request.Payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements SvgaAnimationCallback so refreshAnimation can pass itself to SvgaManager and get
 * onLoaded or onFailed, and MessageListener so the WeakHandler can forward messages to
 * handleMessage.
 */
public class AccompanyVideoSeatView extends RelativeLayout implements SvgaManager.SvgaAnimationCallback, MessageListener {

    /**
     * Set together by setAnimViews. refreshAnimation returns early only when both are null.
     */
    private SVGAImageView animView;
    private RelativeLayout animLayout;
    private RelativeLayout noVideoSeatLayout;
    private LinearLayout accompanyVideoLayout;

    private RelativeLayout ownerVideoLayout;
    private RelativeLayout audienceVideoLayout;
    /**
     * Created once in init and reused. The attach methods move these same instances in and out of
     * the owner and audience panes.
     */
    private ChatRoomFullVideoView ownerVideoView;
    private ChatRoomFullVideoView audienceVideoView;
    /**
     * Injected by setFullVideoView. While video is switching, started video is shown here instead
     * of in a seat pane.
     */
    private ChatRoomFullVideoView fullVideoView;
    /**
     * One MATCH_PARENT params object, shared by both seat video views and by every addView call.
     */
    private LinearLayout.LayoutParams videoLayoutParams;
    private AccompanySeatView ownerSeat;
    private AccompanySeatView audienceSeat;

    /**
     * Computed once in init as "current user is the room owner". It decides which pane holds the
     * user's own video and is not recomputed.
     */
    private boolean isOwnerMode;
    private ImageOptions avatarOptions;

    private AccompanyRoomHeartView heartView;//心动相关
    /**
     * True after setup. onDetachedFromWindow clears it, so the next window focus change runs setup
     * again and builds a new WeakHandler.
     */
    private boolean initialized;
    private WeakHandler messageReceiver;

    private final long seatTimeout = 8000;
    private int pendingState = 0;

    /**
     * Tracks whether fullVideoView is showing video. The stop-video message uses it to choose
     * between hiding the fullscreen view and clearing a seat pane.
     */
    private boolean fullVideoShown = false;

    private LinearLayout auditorLayout;//听众
    private LinearLayout auditorItemsLayout;

    private TextView auditorAllText;
    /**
     * The latest MemberInfo of each auditor, keyed by user id. mergeAuditors changes it inside the
     * synchronized applyAuditors, and handleMessage clears it before a replacing update.
     */
    private Map<Integer, MemberInfo> auditorMap = new HashMap<>();
    /**
     * Used until initAuditorList works out how many avatars fit across the screen.
     */
    private int maxVisibleAuditors = 8;

    /**
     * Registered and unregistered as one group. 40120241 is also registered on its own by
     * registerVideoListener.
     */
    private int[] messageCodes = new int[]{
            40122006,
            40122007,
            40122008,
            40122010,
            40122009,
            40122016,
            40120241,
            40120403,
            40120404,
            40120401,
            40120402,
            40120405,
            40122011,
            40120414,
            40120415,
            40122003,
            40120419,
            40030005,
            40122014
    };
    @Override
    public void handleMessage(Message msg) {
        // The meaning of arg1, arg2 and obj depends on the code. Each branch reads only the fields
        // shown.
        switch (msg.what) {
            case 40030005:
                refreshSeats();
                break;

            case 40120241:
                // Only arg1 == 0 runs the room-entered sequence. Other values are ignored.
                if (msg.arg1 == 0) {
                    onRoomEntered();
                }
                break;

            case 40120419:
                // With arg1 == 1 the map is emptied first, so the incoming list replaces the
                // auditors. Any other value merges it into the current entries.
                if (msg.arg1 == 1) {
                    auditorMap.clear();
                }
                updateAuditors((List<MemberInfo>) msg.obj);
                break;

            case 40122003:
                int uidTap = msg.arg1;
                onVideoTapped(uidTap);
                break;

            case 40122014:
                // Any arg1 other than 0, 57 or 1020063 counts as a failed join. The video of user
                // arg2 is stopped, that user is unmuted, and 40122006 is posted, which this view
                // handles by calling refreshVideoLayout.
                if (msg.arg1 != 57
                        && msg.arg1 != 1020063
                        && msg.arg1 != 0) {
                    AppUtils.showToast(R.string.chat_room_live_video_error_join_failed);
                    VideoManager.stopVideoDisplay(msg.arg2);
                    ChatRoomManager.unmuteMember(msg.arg2);
                    MessageProxy.sendEmptyMessage(40122006);
                }
                break;

            case 40122016:
            case 40122011:
                int userId = msg.arg1;
                // Acts only when the message concerns the current user. It clears the owner pane
                // in owner mode and the audience pane otherwise.
                if (isOwnerMode && MasterManager.getMasterId() == userId) {
                    ownerVideoLayout.removeAllViews();
                } else if (MasterManager.getMasterId() == userId) {
                    audienceVideoLayout.removeAllViews();
                }
                break;

            case 40120401:
                AccompanyApproachModel currentState = AccompanyRoomManager.getCurrentState();
                // A state at step 0 resets the heart and shows progress. A null state or any other
                // step goes through refreshHeartView.
                if (currentState != null && currentState.getCurStep() == 0) {
                    resetHeart();
                    heartView.updateProgress(AccompanyRoomManager.getCurrentState());
                } else {
                    showHeart();
                    refreshHeartView();
                }
                refreshAnimation(true);
                break;

            case 40120402:
                refreshAnimation(true);
                resetHeart();
                heartView.clearTimers();
                break;

            case 40120403:
                // For the host, reason 0 refreshes the heart view and any other reason starts a
                // countdown. Everyone else only gets a progress update.
                if (AccompanyRoomManager.isCurrentMaster()) {
                    AccompanyApproachModel currentState1 = AccompanyRoomManager.getCurrentState();
                    if (currentState1 != null) {
                        int reason = currentState1.getReason();
                        if (reason == 0) {
                            showHeart();
                            refreshHeartView();
                        } else {
                            hideHeart();
                            refreshAnimation(true);
                            heartView.startCountdown(AccompanyRoomManager.getCurrentState());
                        }
                    }
                } else {
                    refreshAnimation(true);
                    hideHeart();
                    heartView.updateProgress(AccompanyRoomManager.getCurrentState());
                }
                break;

            case 40120404:
                refreshAnimation(true);
                // The failure toast goes only to a user who holds a valid seat. Progress is
                // updated for everyone.
                if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                    AppUtils.showToast(getContext().getString(R.string.accompany_approch_faild));
                }
                heartView.updateProgress(AccompanyRoomManager.getCurrentState());
                break;

            case 40120405:
                refreshOnMessage(msg);
                break;

            case 40120414:
                break;

            case 40120415:
                heartView.showAddValue(msg.arg1);
                break;

            case 40122006:
                refreshVideoLayout();
                break;

            case 40122007:
                refreshVideoLayout();
                attachLocalVideo(MasterManager.getMasterId());
                break;

            case 40122008:
                refreshVideoLayout();
                // Clears the pane that holds the user's own video, chosen by isOwnerMode.
                if (isOwnerMode) {
                    ownerVideoLayout.removeAllViews();
                } else {
                    audienceVideoLayout.removeAllViews();
                }
                break;

            case 40122009:
                int uidStarted = msg.arg1;
                // While video is switching, a newly started stream goes to the fullscreen view
                // instead of a seat pane. The layout is refreshed in both cases.
                if (VideoStateHelper.isVideoSwitching()) {
                    showFullVideo(uidStarted);
                } else {
                    attachRemoteVideo(uidStarted);
                }
                refreshVideoLayout();
                break;

            case 40122010:
                int uidStopped = msg.arg1;
                // If fullscreen is showing, it is hidden and that user's display stopped.
                // Otherwise the pane is chosen by comparing the user with the room owner id.
                if (fullVideoShown) {
                    hideFullVideo(uidStopped);
                } else {
                    if (uidStopped == ChatRoomManager.getRoomInfo().getOwnerId()) {
                        ownerVideoLayout.removeAllViews();
                    } else {
                        audienceVideoLayout.removeAllViews();
                    }
                }
                refreshVideoLayout();
                break;

            default:
                break;
        }
    }

    /**
     * Always reloads the animation. The heart is reset only for the room owner or for the user
     * named in arg2.
     */
    public void refreshOnMessage(Message msg) {
        refreshAnimation(true);
        int uid = msg.arg2;
        if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId() || uid == MasterManager.getMasterId()) {
            heartView.resetHeart();
        }
    }

    /**
     * Both constructors only inflate and bind views. The message-driven setup waits for window
     * focus, by which time layout heights such as the one read in refreshVideoLayout have been
     * measured.
     */
    public AccompanyVideoSeatView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AccompanyVideoSeatView(Context context) {
        super(context);
        init();
    }

    public void setAccompanyRoomHeartView(AccompanyRoomHeartView heartView) {
        this.heartView = heartView;
    }

    /**
     * Runs on any focus change, gained or lost, but setup runs only once per attachment because of
     * the initialized flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!initialized) {
            setup();
        }
    }

    /**
     * messageReceiver must exist before registerReceiver runs. initAuditorList casts the context
     * to Activity, so this view needs an Activity context.
     */
    public void setup() {
        refreshVideoLayout();
        refreshAnimation(true);
        showEmptyAudienceSeat();
        initialized = true;
        messageReceiver = new WeakHandler(this);
        registerReceiver();

        initAuditorList();//初始化听众
    }

    /**
     * Registers using messageReceiver, which is created in setup, so it is only meaningful after
     * setup.
     */
    public void registerReceiver() {
        MessageProxy.register(messageCodes, messageReceiver);
    }

    public void unregisterReceiver() {
        MessageProxy.unregister(messageCodes, messageReceiver);
    }

    public void registerVideoListener() {
        MessageProxy.register(40120241, messageReceiver);
    }

    public void unregisterVideoListener() {
        MessageProxy.unregister(40120241, messageReceiver);
    }

    public void setAnimViews(SVGAImageView view, RelativeLayout layout) {
        this.animView = view;
        this.animLayout = layout;
    }

    /**
     * Marks the fullscreen view and its inner video view with tag 0 and hides its avatar, the same
     * way init prepares the two seat video views.
     */
    public void setFullVideoView(ChatRoomFullVideoView fullVideoView) {
        this.fullVideoView = fullVideoView;
        if (this.fullVideoView != null) {
            this.fullVideoView.setAvatarVisible(false);
            this.fullVideoView.getVideoView().setTag(0);
            this.fullVideoView.setTag(0);
        }
    }

    /**
     * isOwnerMode is read here, so it reflects room info as it stands when the view is built.
     */
    private void init() {
        isOwnerMode = MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId();
        LayoutInflater.from(getContext()).inflate(R.layout.view_accompany_video_seat_view, this);

        noVideoSeatLayout = (RelativeLayout) findViewById(R.id.accompany_no_video_seat_layout);
        ownerSeat = (AccompanySeatView) findViewById(R.id.no_video_seat_owner_seat);
        // The tags 1 and 2 are the same seat indices this view passes to getSeatAt for the owner
        // and the audience.
        ownerSeat.setTag(1);
        audienceSeat = (AccompanySeatView) findViewById(R.id.no_video_seat_audience_seat);
        audienceSeat.setTag(2);
        accompanyVideoLayout = (LinearLayout) findViewById(R.id.accompany_video_layout);

        ownerVideoLayout = (RelativeLayout) findViewById(R.id.owner_video_layout);
        audienceVideoLayout = (RelativeLayout) findViewById(R.id.audience_video_layout);

        auditorLayout = findViewById(R.id.accompany_auditor_layout);//听众布局
        auditorItemsLayout = findViewById(R.id.accompany_auditor_items_layout);
        auditorAllText = findViewById(R.id.accompany_auditor_layout_all);

        ownerVideoView = new ChatRoomFullVideoView(getContext());
        audienceVideoView = new ChatRoomFullVideoView(getContext());

        ownerVideoView.setClickable(false);
        ownerVideoView.setClipToPadding(false);
        audienceVideoView.setClickable(false);
        audienceVideoView.setClipToPadding(false);

        ownerVideoView.setTag(0);
        audienceVideoView.setTag(0);
        ownerVideoView.getVideoView().setTag(0);
        audienceVideoView.getVideoView().setTag(0);

        ownerVideoView.setAvatarVisible(false);
        audienceVideoView.setAvatarVisible(false);

        videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ownerVideoView.setLayoutParams(videoLayoutParams);
        audienceVideoView.setLayoutParams(videoLayoutParams);

        // Rounded, unblurred avatar options shared by both seat avatars.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(false);
        builder.isRounded(true);
        avatarOptions = builder.build();

    }

    /**
     * 初始化听众
     */
    private void initAuditorList() {
        // For example, at a density of 3 on a 1080px screen: 87dp is 261px and 38dp is 114px, so
        // (1080 - 261) / 114 = 7, plus 1 gives 8 visible slots.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int auditorLayoutMargin = ViewHelper.dp2px(getContext(), 87);
        int itemSize = ViewHelper.dp2px(getContext(), 38);
        maxVisibleAuditors = (screenWidth - auditorLayoutMargin) / itemSize + 1;

        int cornerSize = ViewHelper.dp2px(getContext(), 32);
        Drawable auditorBg = ShapeDrawableUtils.getRoundCornerDrawable(getContext().getResources().getColor(R.color.relation_title_bg),
                0, cornerSize, 0, cornerSize);
        auditorLayout.setBackground(auditorBg);

        int corner = ViewHelper.dp2px(getContext(), 100);
        Drawable background = ShapeDrawableUtils.getRoundCornerDrawable(getContext().getResources().getColor(R.color.group_profile_group_bg_color), corner);
        auditorAllText.setBackground(background);
        auditorAllText.setOnClickListener(this::onAuditorAllClick);

        // An empty order list hides the auditor row. Otherwise the list goes through the same
        // asynchronous merge as an auditor message.
        if (AccompanyRoomManager.getOrderList().isEmpty()) {
            auditorLayout.setVisibility(GONE);
        } else {
            updateAuditors(AccompanyRoomManager.getOrderList());
        }
    }
    private void onAuditorAllClick(View view){
        getContext().startActivity(new Intent(getContext(),AccompanyRoomAuditorListUI.class));
    }
    /**
     * Moves the merge to the common thread. The result comes back to the UI thread through
     * applyAuditors.
     */
    public void updateAuditors(List<MemberInfo> members) {
        Dispatcher.runOnCommonThread(() -> dispatchAuditors(members));
    }

    private void dispatchAuditors(List<MemberInfo> members) {
        applyAuditors(members);
    }

    /**
     * 在后台线程合并听众数据，再回到主线程刷新显示
     */
    private synchronized void applyAuditors(List<MemberInfo> members) {
        List<MemberInfo> temp = mergeAuditors(members);
        AccompanyRoomManager.setSeatList(temp);
        Dispatcher.runOnUiThread(() -> showAuditors(temp));
    }

    private void showAuditors(List<MemberInfo> members) {
        renderAuditors(members);
    }


    /**
     * 显示听众头像，超出可显示数量时显示"全部"按钮
     */
    private void renderAuditors(List<MemberInfo> members) {
        // The row is cleared and hidden first, so a null or empty list leaves it gone.
        auditorItemsLayout.removeAllViews();
        auditorLayout.setVisibility(GONE);
        if (members == null || members.isEmpty()) {
            return;
        }
        auditorLayout.setVisibility(VISIBLE);

        // With at least maxVisibleAuditors members, the "all" button takes the last slot. For
        // example, max 8 and 10 members show 7 avatars plus the button, while 7 members show all 7
        // and no button. subList returns a view of the given list.
        if (members.size() >= maxVisibleAuditors) {
            auditorAllText.setVisibility(VISIBLE);
            members = members.subList(0, maxVisibleAuditors > 0 ? maxVisibleAuditors - 1 : 0);
        } else {
            auditorAllText.setVisibility(GONE);
        }
        boolean containsAdmin = false;

        for (int i = 0; i < members.size(); i++) {
            MemberInfo member = members.get(i);
            RecyclingImageView memberView;
            View view = View.inflate(getContext(), R.layout.accompany_video_seat_manager_view, null);

            // An admin gets an inflated 30x35dp item that wraps its avatar. Other members get a
            // plain 30dp round image.
            if (ChatRoomManager.isAdmin(member.getUserId())) {
                //获取view
                memberView = view.findViewById(R.id.accompany_room_seat_manager_avatar);
                int adminMarginBottom = ViewHelper.dp2px(getContext(), 35);
                int adminMarginLeft = ViewHelper.dp2px(getContext(), 30);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adminMarginLeft, adminMarginBottom);
                // Only the last item drops its 8dp right margin, and only when the "all" button is
                // hidden.
                boolean showAll = auditorAllText.getVisibility() != VISIBLE && i == members.size() - 1;
                if (!showAll) {
                    layoutParams.rightMargin = ViewHelper.dp2px(getContext(), 8);
                }
                view.setLayoutParams(layoutParams);
            } else {
                memberView = new RecyclingImageView(getContext());
                int marginSize = ViewHelper.dp2px(getContext(), 30);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginSize, marginSize);
                boolean showAll = auditorAllText.getVisibility() != VISIBLE && i == members.size() - 1;
                if (!showAll) {
                    layoutParams.rightMargin = ViewHelper.dp2px(getContext(), 8);
                }
                memberView.setLayoutParams(layoutParams);

            }
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            ImageOptions options = builder.build();

            AvatarOrnamentHelper.loadAvatar(member.getUserId(), memberView, options);

            // The member is stored as the tag so onSeatAvatarClick can read it back.
            memberView.setTag(member);
            memberView.setOnClickListener(this::onSeatAvatarClick);

            //有一个管理员,展示管理员信息
            if (ChatRoomManager.isAdmin(member.getUserId())) {
                containsAdmin = true;
                auditorItemsLayout.addView(view);
            } else {
                auditorItemsLayout.addView(memberView);
            }
        }
        //不包含管理员时设置底部间距
        if (!containsAdmin) {
            int padding = ViewHelper.dp2px(getContext(), 5);
            auditorItemsLayout.setPadding(0,0,0,padding);
        } else {
            auditorItemsLayout.setPadding(0,0,0,0);
        }
    }
    /**
     * Tapping your own avatar does nothing. Any other avatar opens the room dialog for that user.
     */
    private void onSeatAvatarClick(View view) {
        MemberInfo member = (MemberInfo) view.getTag();
        if (MasterManager.getMasterId() == member.getUserId()) {
            return;
        }
        ChatRoomHelper.showRoomDialog(getContext(), member.getUserId());
    }

    /**
     * 合并听众变更，返回按顺序排列的列表
     */
    private List<MemberInfo> mergeAuditors(List<MemberInfo> members) {
        // A null or empty update changes nothing. It returns a new empty list when no auditors are
        // known, or else the stored seat list as it is.
        if (members == null || members.isEmpty()) {
            if (auditorMap.isEmpty()) {
                return new ArrayList<>();
            }
            return AccompanyRoomManager.getSeatList();
        }
        for (MemberInfo member : members) {
            // Seat 0 means removal. Everyone after the old entry in the stored list moves up one
            // rank. For example, with A1, B2, C3, removing B turns C into 2.
            if (member.getUserSeat() == 0) {
                //序号为0则移除
                MemberInfo oldMember = auditorMap.get(member.getUserId());
                decrementRanksAfter(oldMember);
                auditorMap.remove(member.getUserId());
                continue;
            }
            //否则添加或者更新列表的数据内容
            incrementRanksFrom(member);
            auditorMap.put(member.getUserId(), member);
        }
        List<MemberInfo> memberList = new ArrayList<>(auditorMap.values());
        // Sorted ascending by seat number, giving the display order.
        Collections.sort(memberList, (o1, o2) -> compareAuditorOrder(o1, o2));
        return memberList;
    }

    private static int compareAuditorOrder(MemberInfo o1, MemberInfo o2) {
        return o1.getUserSeat() - o2.getUserSeat();
    }

    /**
     * indexOf finds the old entry by equals. If it is not found, no rank changes.
     */
    private void decrementRanksAfter(MemberInfo member) {
        if (member == null || AccompanyRoomManager.getSeatList() == null) {
            return;
        }
        List<MemberInfo> members = AccompanyRoomManager.getSeatList();
        int index = members.indexOf(member);
        if (index != -1) {
            for (int i = index + 1; i < members.size(); i++) {
                MemberInfo rank = members.get(i);
                rank.setUserSeat(rank.getUserSeat() - 1);
            }
        }
    }

    private void incrementRanksFrom(MemberInfo first) {
        if (first == null || AccompanyRoomManager.getSeatList() == null) {
            return;
        }
        List<MemberInfo> members = AccompanyRoomManager.getSeatList();
        int currentRank = first.getUserSeat();
        for (MemberInfo member : members) {
            if (member.getUserSeat() >= currentRank) {
                member.setUserSeat(member.getUserSeat() + 1);
            }
        }
    }

    /**
     * With video and no switch in progress, the seat row sits 45dp above the bottom of the video
     * layout and overlaps it. Otherwise it sits 130dp from the top and the video layout is gone.
     * Seats are then reset and rebound.
     */
    public void refreshVideoLayout() {
        RelativeLayout.LayoutParams noSeatParams = (RelativeLayout.LayoutParams) noVideoSeatLayout.getLayoutParams();
        if (!VideoStateHelper.isVideoSwitching() && (VideoManager.isSelfSharing() || VideoManager.hasActiveVideo())) {//存在视频
            noSeatParams.topMargin = accompanyVideoLayout.getHeight() - ViewHelper.dp2px(getContext(), 45);
            noVideoSeatLayout.setVisibility(View.VISIBLE);
            accompanyVideoLayout.setVisibility(View.VISIBLE);
            noVideoSeatLayout.setLayoutParams(noSeatParams);
        } else {
            noSeatParams.topMargin = ViewHelper.dp2px(getContext(), 130);
            noVideoSeatLayout.setLayoutParams(noSeatParams);
            noVideoSeatLayout.setVisibility(View.VISIBLE);
            accompanyVideoLayout.setVisibility(View.GONE);
        }
        refreshAnimation(true);

        ownerSeat.onReset();
        audienceSeat.onReset();
        refreshSeats();
    }

    /**
     * An empty owner seat falls back to clearOwnerSeat. An empty audience seat shows its lock or
     * an empty placeholder.
     */
    public void refreshSeats() {
        MemberInfo owner = ChatRoomManagers.getMusicRoomManager().getSeatAt(1);
        if (owner != null) {
            ownerSeat.bindAvatar(owner, avatarOptions);
        } else {
            clearOwnerSeat();
        }

        MemberInfo audience = ChatRoomManagers.getMusicRoomManager().getSeatAt(2);
        if (audience == null) {
            showEmptyAudienceSeat();
        } else {
            audienceSeat.bindAvatar(audience, avatarOptions);
        }
    }

    /**
     * Binds whatever is at seat 2, even null, then replaces a null with the lock or empty display.
     */
    public void refreshAudienceSeat() {
        MemberInfo audience = ChatRoomManagers.getMusicRoomManager().getSeatAt(2);
        audienceSeat.bindAvatar(audience, avatarOptions);
        if (audience == null) {
            showEmptyAudienceSeat();
        }
    }

    /**
     * Redraws the gift, vote and mute badges of both seats after they were rebound.
     */
    public void updateSeatStates() {
        refreshGifts();
        refreshReceiveGiftInfo();
        refreshVotes();
        refreshForbidSpeak();
    }

    public void refreshGifts() {
        //更新头像特效
        ownerSeat.updateMagicAnimation(ChatRoomManagers.getMusicRoomManager().getSeatAt(1));
        audienceSeat.updateMagicAnimation(ChatRoomManagers.getMusicRoomManager().getSeatAt(2));
    }

    public void refreshReceiveGiftInfo() {
        ownerSeat.setReceiveGiftInfo(ChatRoomManagers.getMusicRoomManager().getSeatAt(1));
        audienceSeat.setReceiveGiftInfo(ChatRoomManagers.getMusicRoomManager().getSeatAt(2));
    }

    public void applySeatFilter(Set<Integer> filterSeats) {
        ownerSeat.setSpeakingUsers(filterSeats);
        audienceSeat.setSpeakingUsers(filterSeats);
    }

    public void refreshVotes() {
        audienceSeat.setVote(ChatRoomManagers.getMusicRoomManager().getSeatAt(2));
        ownerSeat.setVote(ChatRoomManagers.getMusicRoomManager().getSeatAt(1));
    }

    public void refreshForbidSpeak() {
        audienceSeat.setForbidSpeak(ChatRoomManagers.getMusicRoomManager().getSeatAt(2));
        ownerSeat.setForbidSpeak(ChatRoomManagers.getMusicRoomManager().getSeatAt(1));
    }

    public void updateOwnerSeat(int seatType) {
        ownerSeat.showExpression(seatType);
    }

    public void updateAudienceSeat(int seatType) {
        audienceSeat.showExpression(seatType);
    }

    public void clearOwnerSeat() { ownerSeat.refreshRoomOwner(); }

    public AccompanySeatView getOwnerSeatView() {
        return ownerSeat;
    }

    public AccompanySeatView getAudienceSeatView() {
        return audienceSeat;
    }

    /**
     * Binds the lock object when the seat is locked and empty. It changes nothing while a member
     * sits there.
     */
    public void showEmptyAudienceSeat() {
        SeatLock lock = ChatRoomManagers.getMusicRoomManager().getSeatLock(2);
        MemberInfo member = ChatRoomManagers.getMusicRoomManager().getSeatAt(2);
        if (member == null && lock != null) {
            audienceSeat.bindAvatar(lock, avatarOptions);
        } else if (member == null && lock == null) {
            audienceSeat.bindAvatar(null, avatarOptions);
        }
    }

    /**
     * Your own preview goes to the owner pane only in owner mode and for your own id. Every other
     * case uses the audience pane. removeAllViews empties the pane first, because addView throws
     * if the reused view still has a parent.
     */
    private void attachLocalVideo(int userId) {
        if (isOwnerMode && userId == MasterManager.getMasterId()) {
            LiveVideoHelper.openLocalVideo(ownerVideoView);
            ownerVideoLayout.removeAllViews();
            ownerVideoLayout.addView(ownerVideoView, videoLayoutParams);
        } else {
            LiveVideoHelper.openLocalVideo(audienceVideoView);
            audienceVideoLayout.removeAllViews();
            audienceVideoLayout.addView(audienceVideoView, videoLayoutParams);
        }
    }

    /**
     * The pane is chosen by whether the user is the room owner, not by isOwnerMode.
     */
    private void attachRemoteVideo(int userId) {
        if (ChatRoomManager.isOwner(userId)) {
            LiveVideoHelper.startUserVideo(userId, ownerVideoView);
            ownerVideoLayout.removeAllViews();
            ownerVideoLayout.addView(ownerVideoView, videoLayoutParams);
        } else {
            LiveVideoHelper.startUserVideo(userId, audienceVideoView);
            audienceVideoLayout.removeAllViews();
            audienceVideoLayout.addView(audienceVideoView, videoLayoutParams);
        }
    }

    /**
     * Does nothing without an injected fullscreen view, so fullVideoShown stays false in that
     * case.
     */
    public void showFullVideo(int userId) {
        if (fullVideoView == null) {
            return;
        }
        fullVideoShown = true;
        fullVideoView.setVisibility(VISIBLE);
        LiveVideoHelper.startUserVideo(userId, fullVideoView);
    }

    public void hideFullVideo(int userId) {
        if (fullVideoView == null) {
            return;
        }
        fullVideoShown = false;
        fullVideoView.setVisibility(GONE);
        VideoManager.stopVideoDisplay(userId);
    }

    /**
     * Your own stream is rebound only while you are sharing. Other users are restored only if they
     * hold a valid seat, going to fullscreen during a switch and to their seat pane otherwise.
     */
    public void restoreVideos() {
        for (Integer userId : VideoManager.getResumeUserIds()) {
            if (userId == MasterManager.getMasterId()) {
                //本用户
                if (VideoManager.isSelfSharing()) {//正在自己直播
                    if (ChatRoomManager.isOwner(userId)) {//在房主的位置上
                        VideoManager.resetCaptureView(userId, ownerVideoView);
                        ownerVideoLayout.removeAllViews();
                        ownerVideoLayout.addView(ownerVideoView, videoLayoutParams);
                    } else {//在麦上的位置上
                        VideoManager.resetCaptureView(userId, audienceVideoView);
                        audienceVideoLayout.removeAllViews();
                        audienceVideoLayout.addView(audienceVideoView, videoLayoutParams);
                    }
                }
            } else {
                //别人的
                if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(userId)) {//用户在麦上
                    if (VideoStateHelper.isVideoSwitching()) {
                        showFullVideo(userId);
                    } else {
                        attachRemoteVideo(userId);
                    }
                }
            }
        }
    }

    /**
     * Old panes are cleared before restoring so views are not doubled, and the layout is refreshed
     * after restoring so it sees the active video. The listener then moves from the single code to
     * the full set.
     */
    private void onRoomEntered() {
        clearVideoViews();
        restoreVideos();
        refreshVideoLayout();
        refreshHeartView();
        RoomUIManager.setMessagesEnabled(false);
        Payment.getCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());
        registerReceiver();
        unregisterVideoListener();
    }

    /**
     * Stops your own capture only while sharing. Your pane is chosen by comparing your id with the
     * room owner.
     */
    public void clearVideoViews() {
        if (VideoManager.isSelfSharing()) {
            LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
        }
        if (MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()) {
            ownerVideoLayout.removeAllViews();
        } else {
            audienceVideoLayout.removeAllViews();
        }
    }

    /**
     * A null state is treated as the non-accompany case and only clears timers. Otherwise the host
     * gets a countdown when clicking is not allowed. A seated user gets a waiting progress or a
     * reset depending on whether they clicked, and unseated users see plain progress.
     */
    public void refreshHeartView() {
        AccompanyApproachModel currentState = AccompanyRoomManager.getCurrentState();
        if (currentState == null) {//即当前处于非陪伴模式
            heartView.clearTimers();
            return;
        }

        if(!currentState.canClickApproach()) {
            if(AccompanyRoomManager.isCurrentMaster()) { //当前是否是主播
                heartView.startCountdown(currentState);
            } else {
                heartView.updateProgress(currentState);
            }
        } else {
            if(ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                //判断点击状态
                if(currentState.isClickApproach()) { //当前是否点击
                    heartView.startWaiting(currentState.getTotalProgress(), currentState.getCurProgress());
                } else {
                    heartView.resetHeart();
                }
            } else {
                heartView.updateProgress(currentState);
            }

        }
    }

    private void hideHeart() {
    }

    public void resetHeart() {
    }

    public void showHeart() {
    }

    private void refreshAnimation(boolean init) {
        try {
            if (animView == null && animLayout == null) {
                return;
            }
            // The animation plays only when init is true and there is no active video or a switch
            // is in progress. Every other case hides the layout.
            if (init && (!VideoManager.hasActiveVideo() || VideoStateHelper.isVideoSwitching())) {

                AccompanyApproachModel model = AccompanyRoomManager.getCurrentState();
                AssetManager assetManager = AppUtils.getContext().getAssets();
                String animFile = ChatRoomHelper.getAccompanyAnimFile(model);

                // An empty file name from getAccompanyAnimFile means no animation for this state.
                if ("".equals(animFile)) {
                    animLayout.setVisibility(View.GONE);
                    animView.d();
                } else {
                    // The asset is copied to storage only if it is not there yet. Loading is
                    // asynchronous and ends in onLoaded or onFailed.
                    if (!StorageUtil.isExists(StoragePaths.getAccompanyRoomSvgaFile(animFile))) {
                        StorageUtil.copyAsset(assetManager, "accompanyanim/" + animFile, StoragePaths.getAccompanyRoomSvgaFile(animFile));
                    }
                    SvgaManager.getInstance().loadAnimation(StoragePaths.getAccompanyRoomSvgaFile(animFile), this);
                }

            } else {
                animLayout.setVisibility(GONE);
                animView.d();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting the flag makes a later reattach run setup again on focus.
        initialized = false;
        animView.d();
    }

    private void onVideoTapped(int uid) {
        // Tapping your own video opens the switch dialog. The room owner, or an admin tapping
        // anyone but the owner, gets a stop-user dialog for a user in video.
        if (uid == MasterManager.getMasterId()) { //自己的视频
            LiveVideoSwitchDialog.showThrottled(getContext());
        } else if (VideoManager.isUserInVideo(uid) && (ChatRoomManager.isOwner(MasterManager.getMasterId())
                || (ChatRoomManager.isAdmin(MasterManager.getMasterId()) && uid != ChatRoomManager.getRoomInfo().getOwnerId()))) {
            LiveVideoHelper.showStopUserDialog(getContext(), uid);
        } else if (VideoManager.isUserInVideo(uid)) { //关闭视屏
            VideoManager.stopVideoDisplay(uid);
            MemberInfo member = ChatRoomManager.getMember(uid);
            if (member != null) {
                member.setVideoHidden(true);
            }
        } else { //开启视频
            attachRemoteVideo(uid);
            MemberInfo member = ChatRoomManager.getMember(uid);
            if (member != null) {
                member.setVideoHidden(false);
            }
        }
    }


    @Override
    public void onLoaded(SVGADrawable drawable) {
        // Both the container and the image view are made visible, because refreshAnimation and
        // onFailed hide the container.
        animLayout.setVisibility(VISIBLE);
        animView.setVisibility(VISIBLE);
        animView.setImageDrawable(drawable);
        animView.b();
    }

    @Override
    public void onFailed() {
        animLayout.setVisibility(View.GONE);
        animView.d();
    }
}
