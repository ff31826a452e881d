/*
 * Drives the room owner's seat area and the row of member seats on the room screen, and keeps them
 * in step with room events. collectMessages maps each incoming message id to a handler. Handlers
 * refresh the seat layout, the title view model and the owner's avatar, name, dice, gift, vote,
 * forbid and live-video icons, and call into the danmaku input box, scrawl, title and topic
 * sub-presenters. refreshVideoState computes videoCount, which hasVideoSeat reads to choose
 * between the full owner avatar and the compact VideoSeatView. The dice and expression views come
 * from view stubs and stay null until onInflate assigns them. Touches on the owner avatar go
 * through a gesture detector built in the constructor.
 */
package chatroom.core.presenters;

import android.content.Context;
import android.databinding.ObservableMap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.cache.ProfileCache;
import chatroom.cache.StateCache;
import chatroom.cache.StatusCache;
import chatroom.cache.model.ItemSelection;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.manager.SeatOrderManager;
import chatroom.core.model.DiceGame;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.SeatPosition;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.SpeakOrderDialog;
import chatroom.expression.widget.ExpressionAnimView;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.seatview.widget.SeatViewLinearLayout;
import chatroom.seatview.widget.VideoSeatView;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.yw.canvas.YWCanvasManager;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.UserViewHelper;
import common.util.UserHonorCache;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

import gift.image.GiftImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.ChatUI;

import ornament.model.FrameStyle;

public class RoomSeatSubPresenter extends SubPresenter<RoomUI> {

    //seat
    public TextView ownerNameView; //房主名
    public RippleView ownerVoiceAnimView; //房主语音动画
    public ImageView ownerOfflineView; //房主离线标志
    public TextView ownerVoteView; //房主投票
    public RecyclingImageView ownerGiftView; //房主礼物图标
    public OrnamentAvatarView ownerAvatarView; //房主头像
    public ImageView ownerMagicAnimationView; //房主上座动画
    public ImageView ownerLiveVideoView; //房主直播视频状态标志
    public ImageView ownerForbidView; //房主禁麦标志
    public ImageView ownerSoloView; //房主独唱提示标志
    private SeatViewLinearLayout seatLayout; //座位图
    private RelativeLayout musicAndRecordIconLayout; //图标荔枝或者电台
    /**
     * Stays null until the expression stub is inflated, which is why refreshExpressionView checks
     * it and checkExpressionOperation inflates the stub before using it.
     */
    private ExpressionAnimView expressionAnimView; //房主表情动画

    //video
    private RelativeLayout shrinkAvatarLayout; //视频房房主头像layout
    private TextView shrinkOwnerNameView; //视频房房主名字
    private VideoSeatView shrinkOwnerSeatView; //视频房视频座位图
    /**
     * Recomputed only in refreshVideoState and read through hasVideoSeat, so every other method
     * sees the count from the last video refresh rather than a live value.
     */
    private int videoCount; //视频数量

    /**
     * The three dice views are assigned together in onInflate's dice-stub case and are null before
     * that, which is why refreshDiceState tests diceAnimView before hiding them.
     */
    private ImageView diceAnimView; //骰子动画
    private ImageView diceResultView; //骰子结果
    private ImageView diceRefreshView; //骰子重摇
    /**
     * Loaded once in the constructor and reused as the left compound drawable on both owner name
     * views whenever the owner's honor has a non-zero super-account value.
     */
    private Drawable superAccountDrawable;
    /**
     * Receives every touch on the owner avatar through onSeatTouch and turns it into the tap and
     * long-press actions defined in setupGestures.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Views are looked up before setupGestures runs, because setupGestures attaches its touch
     * listener to ownerAvatarView and would fail on a null field.
     */
    public RoomSeatSubPresenter(RoomUI container) {
        super(container);
        ownerNameView = (TextView) findView(R.id.chat_room_owner_name);
        ownerVoiceAnimView = (RippleView) findView(R.id.chat_room_owner_voice_anim_view);
        ownerOfflineView = (ImageView) findView(R.id.chat_room_owner_offline);
        ownerVoteView = (TextView) findView(R.id.chat_room_owner_vote);
        ownerGiftView = (RecyclingImageView) findView(R.id.chat_room_owner_gift);
        ownerAvatarView = (OrnamentAvatarView) findView(R.id.chat_room_owner_avatar);
        ownerMagicAnimationView = (ImageView) findView(R.id.chat_room_owner_magic_animation);
        ownerLiveVideoView = (ImageView) findView(R.id.chat_room_owner_live_video);
        ownerForbidView = (ImageView) findView(R.id.chat_room_owner_forbid);
        ownerSoloView = (ImageView) findView(R.id.chat_room_owner_solo);
        seatLayout = (SeatViewLinearLayout) findView(R.id.chat_room_seat_layout);
        musicAndRecordIconLayout = (RelativeLayout) findView(R.id.chat_room_main_music_and_record_icon);

        shrinkAvatarLayout = (RelativeLayout) findView(R.id.chat_room_shrink_avatar_layout);
        shrinkOwnerNameView = (TextView) findView(R.id.chat_room_shrink_owner_name);
        shrinkOwnerSeatView = (VideoSeatView) findView(R.id.chat_room_shrink_owner_seat);
        shrinkOwnerSeatView.setTag(1);
        superAccountDrawable = getContainer().getContext().getResources().getDrawable(R.drawable.icon_user_super_account);
        setupGestures();
    }

    private void setupGestures() {
        // Owner status is read once, when the gestures are set up. Admin status is re-read on
        // every tap inside the listener.
        final boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        gestureDetector = new GestureDetectorCompat(getContainer().getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // An owner or admin tapping the avatar while a dice result is visible sends a dice
                // request. Any other tap, including one with no result view inflated, opens the
                // room dialog for the owner.
                if ((isOwner || ChatRoomManager.isAdmin(MasterManager.getMasterId())) && diceResultView != null && diceResultView.getVisibility() == View.VISIBLE) {
                    ChatRoomRequest.playDiceGame(1);
                } else {
                    ChatRoomHelper.showRoomDialog(getContainer().getBaseActivity(), ChatRoomManager.getRoomInfo().getOwnerId());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int userId = ChatRoomManager.getRoomInfo().getOwnerId();
                // Long press starts a call to the owner, but only when the current user is not the
                // owner.
                if (!MasterManager.isMaster(userId)) {
                    ChatUI.startWithCalling(getContainer().getContext(), userId, false);
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // A touch listener is used instead of click listeners so the gesture detector can tell
        // single taps from long presses on the same view.
        ownerAvatarView.setOnTouchListener((view1, motionEvent) -> onSeatTouch(view1, motionEvent));
    }

    private boolean onSeatTouch(View v, MotionEvent event) {
        // The detector's result is returned as the touch result, so the avatar reports each event
        // consumed whenever the detector handles it.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public int getVariableId() {
        return 2;
    }

    @Override
    public Map<String, Object> getVariables() {
        // The returned map is the data exposed to the container. Only the "showVoice" key is put
        // here, and any change to it starts or stops the owner's voice ripple.
        Map<String, Object> map = new HashMap<String, Object>() {{
            // The initial false is put before the change callback is registered, so seeding the
            // map does not trigger the ripple logic.
            put("showVoice", false);
            addOnMapChangedCallback(new ObservableMap.OnMapChangedCallback<ObservableMap<String, Object>, String, Object>() {
                @Override
                public void onMapChanged(ObservableMap<String, Object> map, String key) {
                    handleMapChanged(map, key);
                }

                @SuppressWarnings("unchecked")
                public void handleMapChanged(ObservableMap<String, Object> map, String key) {
                    // Whatever key changed, its value is cast to a boolean, so any value put into
                    // this map must be a Boolean.
                    boolean showVoice = (boolean) map.get(key);
                    if (showVoice) {
                        // The visibility check means repeated true values do not restart the
                        // ripple or recolor it while it is already showing.
                        if (ownerVoiceAnimView.getVisibility() != View.VISIBLE) {
                            ownerVoiceAnimView.setVisibility(View.VISIBLE);
                            // The ripple color comes from the owner's seat member info through
                            // ChatRoomHelper.getLevelColor, so it follows that member's level.
                            MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeatByUid(ChatRoomManager.getRoomInfo().getOwnerId());
                            ownerVoiceAnimView.setColor(ChatRoomHelper.getLevelColor(memberInfo));
                            ownerVoiceAnimView.start();
                        }
                    } else {
                        // The animation is stopped before the view is hidden, so a hidden ripple
                        // does not keep animating.
                        ownerVoiceAnimView.stop();
                        ownerVoiceAnimView.setVisibility(View.GONE);
                    }
                }
            });
        }};
        return map;
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each message id is bound to one handler. The two ids in addAll share onSeatLockRefresh.
        // The builder returns the pairs for the container to dispatch.
        return builder.add(40120005, this::onSeatChangeResult)
                .add(40120006, this::onKickOutResult)
                .add(40120007, this::onSeatRefreshTitle)
                .add(40120108, this::onSeatUpdated)
                .add(40120109, this::onUserJoinedSeat)
                .add(40120009, this::onSeatLockChanged)
                .add(40120010, this::onSeatPlayerChanged)
                .add(40120014, this::onRefreshSeats)
                .add(40120008, this::onOwnerChanged)
                .add(40120021, this::onForbidResult)
                .add(40120028, this::onForbidChanged)
                .add(40120213, this::onDiceChanged)
                .add(40120270, this::onMusicSeatChanged)
                .add(40120269, this::onSeatAvatarChanged)
                .add(40120271, this::onExpressionChanged)
                .add(40120246, this::onScrawlStarted)
                .add(40120247, this::onScrawlStopped)
                .add(40120022, this::onTitleRefreshed)
                .add(40120116, this::onTitleAndSeatRefreshed)
                .add(40120229, this::onSeatLeftRefresh)
                .add(40120207, this::onVoteResult)
                .add(40120208, this::onVoteRefresh)
                .add(40120075, this::onGiftChanged)
                .add(40120092, this::onMusicRefresh)
                .add(40120015, this::onVideoRefresh)
                .addAll(new int[]{40120032, 40120107}, this::onSeatLockRefresh)
                .add(40122001, this::onShareScreenStarted)
                .add(40122006, this::onLiveVideoStarted)
                .add(40122017, this::onMovieStarted)
                .add(40120266, this::onSeatPlayerRefresh)
                .add(40120297, this::onSeatLockReset)
                .add(40120327, this::onVideoStopped)
                .getMessages();
    }

    /**
     * Handles the result of a seat-change request. arg1 carries the result code and, for the lock
     * failure case, arg2 carries the seat index whose lock is looked up.
     */
    private void onSeatChangeResult(Message msg) {
        int failedType = msg.arg1;
        // Code 0 is success: all seats are redrawn, the online status and owner avatar are
        // refreshed, and the function bar panel is closed.
        if (failedType == 0) {
            seatLayout.refreshAllSeatData();
            getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
            refreshOwnerAvatar();
            getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        } else if (failedType == 45) {
            ChatRoomRequest.setSubsSpeakerOrderState(true);
            SeatOrderManager.leaveRoomNative();
            showToast(R.string.chat_room_speak_order_member_toast_success);
            getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        } else if (failedType == 46) {
            showToast(R.string.chat_room_speak_order_toast_failed);
        } else if (failedType == 49) {
            showToast(R.string.chat_room_speak_order_member_toast_failed_1);
        } else if (failedType == 48) {
            showToast(R.string.chat_room_can_not_change_seat_now);
        } else if (failedType == 50) {
            showToast(R.string.chat_room_chg_seat_not_idle);
        } else if (failedType == 53) {
            showToast(R.string.chat_room_challenge_change_seat_fail_self_in_challenge);
        } else if (failedType == 58) {
            // The same result code gets one of two toasts, depending on whether a video switch is
            // in progress at the moment the result arrives.
            if (VideoStateHelper.isVideoSwitching()) {
                showToast(R.string.chat_room_share_screen_change_seat_failed);
            } else {
                showToast(R.string.chat_room_live_video_change_seat_failed);
            }
        } else if (failedType == 1100051) {
            // When no lock is found for the seat in arg2, the friend-only toast is shown. A lock
            // of any type other than the two tested shows no toast at all.
            SeatLock seatLock = ChatRoomManagers.getMusicRoomManager().getSeatLock(msg.arg2);
            if (seatLock != null) {
                if (seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                    showToast(R.string.chat_room_chg_seat_passwd_error);
                } else if (seatLock.getLockType() == SeatLock.LockType.ONLY_FRIEND) {
                    showToast(R.string.chat_room_lock_not_friend);
                }
            } else {
                showToast(R.string.chat_room_lock_not_friend);
            }
        } else {
            // Unlisted codes show the generic failure text with the code appended. For example,
            // code 47 shows the failure text followed by "(47)".
            AppUtils.showToast(getContainer().getAppString(R.string.chat_room_change_seat_failed) + "(" + failedType + ")");
        }
    }

    private void onKickOutResult(Message msg) {
        // The waiting dialog is dismissed first, whatever the result code, so it never stays up
        // after a kick-out reply.
        getContainer().dismissWaitingDialog();
        int failedType = msg.arg1;
        if (failedType == 0) {
            getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
            // Toasts appear only while the container is visible. The online status refresh runs
            // either way for codes 0 and 16.
            if (getContainer().isVisible()) {
                showToast(R.string.chat_room_kick_out_success);
            }
        } else if (failedType == 16) { //查不到被踢人在房间
            getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
            if (getContainer().isVisible()) {
                showToast(R.string.chat_room_kick_out_not_in_room);
            }
        } else if (getContainer().isVisible()) {
            AppUtils.showToast(getContainer().getString(R.string.chat_room_kick_out_failed) + "(" + failedType + ")");
        }
    }

    private void onSeatRefreshTitle(Message msg) {
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
    }

    private void onSeatUpdated(Message msg) {
        // arg2 is the index of the seat to redraw.
        seatLayout.refreshSeatData(msg.arg2);
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
    }

    private void onUserJoinedSeat(Message msg) {
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
        seatLayout.refreshSeatData(msg.arg2);
        getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        // arg1 is compared with the current user's id. When it matches, obj holds the id passed to
        // the member-to-audience tip, and the music playlist is cleared.
        if (msg.arg1 == MasterManager.getMasterId()) {
            int userId = (int) msg.obj;
            showMemberToAudienceTip(userId);
            PlaylistManager.clearAll();
        }
        // The same condition is tested again. This block restarts or restores scrawling for the
        // current user only when the live flag is set.
        if (msg.arg1 == MasterManager.getMasterId()) {
            if (RoomUIManager.isLiveFlag()) {
                // The user's own graph is cleared and graffiti stopped before scrawling is started
                // or restored, so the canvas does not keep a stale drawing.
                YWCanvasManager.getInstance().clearSelfGraph();
                YWCanvasManager.getInstance().stopGraffiti();
                if (RoomUIManager.isWidgetFlag()) {
                    getContainer().getSubPresenter(ScrawlSubPresenter.class).startScrawl();
                } else {
                    getContainer().getSubPresenter(ScrawlSubPresenter.class).restoreScrawl();
                }
            }
        }
        getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).refreshFunctionBarForRole();
        // Manager names are refreshed last, after the joined seat and the function bar have been
        // updated.
        getSeatLayout().refreshManagerNames();
    }

    private void onSeatLockChanged(Message msg) {
        // Both seats named in arg1 and arg2 are redrawn, since a single lock change can touch two
        // seats.
        seatLayout.refreshSeatData(msg.arg1);
        seatLayout.refreshSeatData(msg.arg2);
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
        getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).refreshFunctionBarForRole();
        getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        // obj must be an Integer user id. The scrawl logic below runs only for the current user
        // while the live flag is set.
        int userId = (int) msg.obj;
        if (userId == MasterManager.getMasterId() && RoomUIManager.isLiveFlag()) {
            ScrawlStartModel model = RoomUIManager.getRoomInfo();
            // With the widget flag set and a model present, an already-started graffiti session
            // gets a cleared graph, fresh colors and an active state. Otherwise scrawling is
            // started.
            if (RoomUIManager.isWidgetFlag() && model != null) {
                if (getContainer().getSubPresenter(ScrawlSubPresenter.class).isGraffitiStarted()) {
                    YWCanvasManager.getInstance().clearSelfGraph();
                    getContainer().getSubPresenter(ScrawlSubPresenter.class).applyScrawlColors(model);
                    getContainer().getSubPresenter(ScrawlSubPresenter.class).setScrawlActive(true);
                } else {
                    getContainer().getSubPresenter(ScrawlSubPresenter.class).startScrawl();
                }
            } else if (getContainer().getSubPresenter(ScrawlSubPresenter.class).isGraffitiStarted() && model != null) {
                YWCanvasManager.getInstance().clearSelfGraph();
                getContainer().getSubPresenter(ScrawlSubPresenter.class).applyScrawlColors(model);
            } else {
                getContainer().getSubPresenter(ScrawlSubPresenter.class).restoreScrawl();
            }
            // The selected color is synced after whichever branch ran.
            getContainer().getSubPresenter(ScrawlSubPresenter.class).syncSelectedColor();
        }
    }

    private void onSeatPlayerChanged(Message msg) {
        seatLayout.refreshSeatData(msg.arg1);
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
    }

    private void onRefreshSeats(Message msg) {
        refreshOwnerAvatar();
    }

    private void onOwnerChanged(Message msg) {
        // obj must be a MemberInfo. Dice and gift views are refreshed only when that member is the
        // room owner. The title and the seat in arg1 are refreshed in every case.
        if (ChatRoomManager.isOwner(((MemberInfo) msg.obj).getUserId())) {
            refreshDiceState();
            refreshGiftView();
        }
        getContainer().getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
        seatLayout.refreshSeatData(msg.arg1);
    }

    private void onForbidResult(Message msg) {
        // Result 0 redraws all seat layouts.
        if (msg.arg1 == 0) {
            seatLayout.refreshAllSeatLayouts();
        } else if (msg.arg1 != 24) {
            AppUtils.showToast(getContainer().getAppString(R.string.chat_room_forbid_failed) + "(" + msg.arg1 + ")");
        }
    }

    private void onForbidChanged(Message msg) {
        refreshDiceState();
        seatLayout.refreshAllSeatBadges();
    }

    private void onDiceChanged(Message msg) {
        refreshDiceState();
    }

    private void onMusicSeatChanged(Message msg) {
        checkExpressionOperation();
    }

    private void onSeatAvatarChanged(Message msg) {
        // arg1 is a user id. The owner gets the expression view refreshed, while any other user
        // has decorations shown on the seat index looked up for that id.
        if (msg.arg1 == ChatRoomManager.getRoomInfo().getOwnerId()) {
            refreshExpressionView();
        } else {
            int index = ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(msg.arg1);
            getSeatLayout().showSeatDecorations(index);
        }
    }

    private void onExpressionChanged(Message msg) {
        getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().resetToRoomFunctionBar();
    }

    private void onScrawlStarted(Message msg) {
        setScrawlMode(true);
        getPresenter(ScrawlSubPresenter.class).refreshToolBar();
    }

    private void onScrawlStopped(Message msg) {
        setScrawlMode(false);
        getPresenter(ScrawlSubPresenter.class).refreshToolBar();
    }

    private void onTitleRefreshed(Message msg) {
        getContainer().getSubPresenter(RoomTitleSubPresenter.class).refreshSpeakLimit();
        refreshSeatControls();
    }

    private void onTitleAndSeatRefreshed(Message msg) {
        getContainer().getSubPresenter(RoomTitleSubPresenter.class).refreshSpeakLimit();
        getContainer().getSubPresenter(RoomTitleSubPresenter.class).checkTimeLimitGuide();
        refreshSeatControls();
    }

    private void onSeatLeftRefresh(Message msg) {
        refreshGiftView();
        seatLayout.refreshAllSeatViews();
        refreshOwnerAvatar();
    }

    private void onVoteResult(Message msg) {
        if (msg.arg1 != 0) {
            showToast(R.string.chat_room_vote_fail);
        }
        refreshVoteView();
        seatLayout.refreshAllSeatNames();
    }

    private void onVoteRefresh(Message msg) {
        refreshVoteView();
        seatLayout.refreshAllSeatNames();
    }

    private void onGiftChanged(Message msg) {
        // arg1 is used directly as the string resource id of the toast text.
        showToast(msg.arg1);
    }

    private void onMusicRefresh(Message msg) {
        // This message triggers requestSeat, which either takes a free seat or applies the lock
        // passed as index 0.
        requestSeat();
    }

    private void onVideoRefresh(Message msg) {
        refreshOwnerInfo();
    }

    private void onSeatLockRefresh(Message msg) {
        seatLayout.refreshAllSeatLayouts();
    }

    private void onShareScreenStarted(Message msg) {
        refreshVideoState();
        // The three start handlers share the same steps: recompute the video state, then update
        // the title warning from the current room info.
        getContainer().getViewModel(RoomTitleViewModel.class).updateWarningTitle(getContainer().getActivity(), ChatRoomManager.getRoomInfo());
    }

    private void onLiveVideoStarted(Message msg) {
        refreshVideoState();
        getContainer().getViewModel(RoomTitleViewModel.class).updateWarningTitle(getContainer().getActivity(), ChatRoomManager.getRoomInfo());
    }

    private void onMovieStarted(Message msg) {
        refreshVideoState();
        getContainer().getViewModel(RoomTitleViewModel.class).updateWarningTitle(getContainer().getActivity(), ChatRoomManager.getRoomInfo());
    }

    private void onSeatPlayerRefresh(Message msg) {
        seatLayout.refreshSeatData(msg.arg2);
        getPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        getPresenter(RoomDanmakuInputBoxSubPresenter.class).refreshFunctionBarForRole();
    }

    private void onSeatLockReset(Message msg) {
        seatLayout.refreshAllSeatLayouts();
    }

    private void onVideoStopped(Message msg) {
        refreshVideoState();
    }

    /**
     * True once refreshVideoState has counted at least one video source. For example, a count of 0
     * keeps the full owner avatar and a count of 1 switches to the compact seat.
     */
    public boolean hasVideoSeat() {
        return videoCount >= 1;
    }

    @Override
    protected void onInflate(ViewStub stub, View inflated) {
        // Called when a view stub is inflated, and assigns the lazily created views. Any other
        // stub id is ignored.
        switch (stub.getId()) {
            case R.id.stub_chat_room_expression_operation:
                expressionAnimView = (ExpressionAnimView) findView(R.id.expression_anim_view);
                break;
            case R.id.stub_chat_room_owner_dice:
                ChatRoomManager.logRoom("加载Stub:房主骰子");
                diceAnimView = (ImageView) findView(R.id.chat_room_owner_dice_anim);
                diceResultView = (ImageView) findView(R.id.chat_room_owner_dice_result);
                diceRefreshView = (ImageView) findView(R.id.chat_room_owner_dice_refresh);
                break;
        }
    }

    @Override
    protected void onResume() {
        // On resume the owner avatar, any running owner expression and all seat data are redrawn,
        // in case room state changed while the screen was paused.
        super.onResume();
        refreshOwnerAvatar();
        checkExpressionOperation();
        seatLayout.refreshAllSeatData();
    }

    /**
     * Redraws the owner avatar and its frame for the current in-room state. It also mirrors the
     * avatar onto the compact seat when a video seat is showing.
     */
    public void refreshOwnerAvatar() {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        // While the user is in the room, the offline badge is hidden and the avatar uses the
        // normal avatar options, labeled "mOwnerAvatar".
        if (ChatRoomManager.isCurrentInRoom()) {
            ownerOfflineView.setVisibility(View.GONE);
            if (roomInfo != null) {
                if (ownerAvatarView != null) {
                    ownerAvatarView.setUserId(roomInfo.getOwnerId());
                }
                // The frame is scaled by 1.1 horizontally and 1.24 vertically around the avatar.
                // The same scales are used in the offline branch.
                AvatarOrnamentHelper.setOrnament(roomInfo.getOwnerId(), ownerAvatarView, ChatRoomHelper.getAvatarOptions(),
                        FrameStyle.newBuilder().setLabel("mOwnerAvatar").setScaleX(1.1F).setScaleY(1.24F).build());
                if (hasVideoSeat()) {
                    shrinkOwnerSeatView.showAvatarAnim(ChatRoomHelper.getAvatarOptions());
                }
            }
        } else {
            // Outside the room, the offline badge is shown and the overlay avatar options are used
            // for both the main and compact avatars.
            ownerOfflineView.setVisibility(View.VISIBLE);
            if (roomInfo != null) {
                int ownerId = roomInfo.getOwnerId();
                // A non-positive owner id from the room info falls back to the user id already
                // stored on the avatar view, so the last known owner keeps being drawn.
                if (ownerId <= 0 && ownerAvatarView != null) {
                    ownerId = ownerAvatarView.getUserId();
                }
                AvatarOrnamentHelper.setOrnament(ownerId, ownerAvatarView, ChatRoomHelper.getOverlayAvatarOptions(),
                        FrameStyle.newBuilder().setLabel("NormalSeat").setScaleX(1.1F).setScaleY(1.24F).build());
                if (hasVideoSeat()) {
                    shrinkOwnerSeatView.showAvatarAnim(ChatRoomHelper.getOverlayAvatarOptions());
                }
            }
        }
    }

    /**
     * Refreshes the owner's avatar, name and super-account badge. Cached member data is used
     * first, and asynchronous user-card and honor lookups update the views later.
     */
    public void refreshOwnerInfo() {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        refreshOwnerAvatar();

        MemberInfo memberInfo = ChatRoomManager.getMember(roomInfo.getOwnerId());
        if (memberInfo != null) {
            // The names are set right away from the cached member, when one exists. The user-card
            // callback below replaces them once the card arrives.
            ownerNameView.setText(ParseIOSEmoji.getContainFaceString(getContainer().getActivity(), memberInfo.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
            shrinkOwnerNameView.setText(ParseIOSEmoji.getContainFaceString(getContainer().getActivity(), memberInfo.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
        }

        // The callback is wrapped in WeakUserInfoCallback and carries the owner id it was created
        // for.
        UserViewHelper.queryUserInfo(roomInfo.getOwnerId(), new WeakUserInfoCallback(new OwnerCardCallback(roomInfo.getOwnerId())), true);
        UserHonor honor = UserHonorCache.getHonor(roomInfo.getOwnerId());
        // A dirty honor entry triggers a request whose callback sets the badge. A clean entry is
        // applied right here.
        if (honor.isDirty()) {
            loadOwnerHonor(roomInfo.getOwnerId());
        } else {
            if (honor.getSuperAccount() != 0) {
                // The badge goes in the left compound-drawable slot of both name views. The else
                // branch clears all four slots.
                ownerNameView.setCompoundDrawablesWithIntrinsicBounds(superAccountDrawable, null, null, null);
                shrinkOwnerNameView.setCompoundDrawablesWithIntrinsicBounds(superAccountDrawable, null, null, null);
            } else {
                ownerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                shrinkOwnerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private void loadOwnerHonor(int userId) {
        UserHonorCache.requestHonor(userId, new SeatHonorCallback(getContainer(), userId), true, false);
    }

    /**
     * Counts the active video sources, then switches between the full owner avatar and the compact
     * video seat. It also updates the owner's live-video badge and redraws the seat backgrounds.
     */
    public void refreshVideoState() {
        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
        // The count starts at the size of the display list and grows by one for each of self
        // sharing, active movie playback and a video switch. For example, 2 displayed videos plus
        // self sharing give 3.
        videoCount = VideoManager.getVideoDisplayList().size();
        if (VideoManager.isSelfSharing()) {
            videoCount++;
            AppLogger.i("dealleft-1", "mVideoNum = " + videoCount);
        }
        if (MoviePlaylistManager.getInstance().hasActivePlayback()) {
            videoCount++;
            AppLogger.i("dealleft-2", "mVideoNum = " + videoCount);
        }
        if (VideoStateHelper.isVideoSwitching()) {
            videoCount++;
            AppLogger.i("dealleft-3", "mVideoNum = " + videoCount);
        }

        MemberInfo ownerInfo = ChatRoomManager.getOwnerMember();
        AppLogger.i("dealleft-4", "mVideoNum = " + videoCount);
        // With a video seat, the compact layout is shown and the normal avatar, name and topic
        // views are made INVISIBLE, so they keep their space. Without one, the compact layout is
        // GONE and those views come back.
        if (hasVideoSeat()) {
            shrinkAvatarLayout.setVisibility(View.VISIBLE);
            updateLayoutMargins();
            findView(R.id.chat_room_avatar_layout).setVisibility(View.INVISIBLE);
            findView(R.id.chat_room_owner_name_layout).setVisibility(View.INVISIBLE);
            getContainer().getSubPresenter(TopicSubPresenter.class).getTopicLayout().setVisibility(View.INVISIBLE);
            // The compact seat is bound to the owner's seat from the music room manager.
            shrinkOwnerSeatView.bindAvatar(ChatRoomManagers.getMusicRoomManager().getSeat(roomInfo2.getOwnerId()), ChatRoomHelper.getAvatarOptions());
        } else {
            shrinkAvatarLayout.setVisibility(View.GONE);
            updateLayoutMargins();
            findView(R.id.chat_room_avatar_layout).setVisibility(View.VISIBLE);
            findView(R.id.chat_room_owner_name_layout).setVisibility(View.VISIBLE);
            getContainer().getSubPresenter(TopicSubPresenter.class).getTopicLayout().setVisibility(View.VISIBLE);
        }

        // Fullscreen video takes priority over forbidden speech when choosing the badge. Inside
        // that branch, sharing is checked before hidden.
        if (ownerInfo != null && ownerInfo.isVideoFullscreen()) {
            ownerLiveVideoView.setVisibility(View.VISIBLE);
            if (ownerInfo.isSharingVideo()) {
                ownerLiveVideoView.setImageResource(R.drawable.chat_room_live_video_hidden_animaion);
            } else if (ownerInfo.isVideoHidden()) {
                ownerLiveVideoView.setImageResource(R.drawable.chat_room_live_video_animation);
            } else {
                ownerLiveVideoView.setImageResource(R.drawable.chat_room_live_video_little_animation);
            }
            // Each of the three fullscreen images is cast to AnimationDrawable and started, so
            // these resources must be animation lists.
            AnimationDrawable anim = (AnimationDrawable) ownerLiveVideoView.getDrawable();
            anim.start();
            // Tapping the badge sends a message carrying the owner's user id. The listener
            // captures ownerInfo as it was at this refresh.
            ownerLiveVideoView.setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    MessageProxy.sendMessage(40122003, ownerInfo.getUserId());
                }
            });
        } else if (ownerInfo != null && (ownerInfo.isSpeakForbidden())) {
            ownerLiveVideoView.setVisibility(View.VISIBLE);
            if (ownerInfo.isSharingVideo()) {
                ownerLiveVideoView.setImageResource(R.drawable.icon_share_screen_hidden);
            } else {
                ownerLiveVideoView.setImageResource(R.drawable.chat_room_share_screen_animaion);
                AnimationDrawable anim = (AnimationDrawable) ownerLiveVideoView.getDrawable();
                anim.start();
            }
            ownerLiveVideoView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MessageProxy.sendMessage(40122020, ownerInfo.getUserId());
                }
            });

        } else {
            ownerLiveVideoView.setVisibility(View.GONE);
        }
        // Seat backgrounds and the compact seat's live-video state are redrawn after every count
        // change, whichever branch ran.
        seatLayout.refreshAllSeatBackgrounds();
        shrinkOwnerSeatView.refreshLiveVideo();
    }

    /**
     * Shows the owner's dice animation, the result face or nothing, based on the dice state cached
     * for the owner. It also enables or disables the owner avatar and vibrates once after a roll
     * that this user started.
     */
    public void refreshDiceState() {
        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
        if (hasVideoSeat()) {
            shrinkOwnerSeatView.onSeatUnlocked();
        }
        MemberInfo memberInfo = ChatRoomManager.getMember(roomInfo2.getOwnerId());
        DiceGame diceGame = null;
        if (memberInfo != null) {
            diceGame = StateCache.getState(memberInfo.getUserId());
        }
        // With no owner member or no cached dice state, any inflated dice views are hidden and
        // nothing else changes.
        if (memberInfo == null || diceGame == null) {
            if (diceAnimView != null) {
                diceAnimView.setVisibility(View.GONE);
                diceResultView.setVisibility(View.GONE);
                diceRefreshView.setVisibility(View.GONE);
            }
            return;
        }
        // Status 1 shows only the animation view. When the current user is the owner, the avatar
        // is also disabled.
        if (diceGame.getDiceStatus() == 1) {
            // The dice views are assigned only in onInflate's case for this stub, so the stub must
            // be inflated before they are used below.
            getContainer().inflateViewStub(R.id.stub_chat_room_owner_dice);

            diceAnimView.setVisibility(View.VISIBLE);

            if (ChatRoomManager.getRoomInfo() != null && MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()) {
                getContainer().getSubPresenter(RoomSeatSubPresenter.class).ownerAvatarView.setEnabled(false);
            }
            diceResultView.setVisibility(View.GONE);
            diceRefreshView.setVisibility(View.GONE);
        } else if (diceGame.getDiceStatus() == 2) {
            getContainer().inflateViewStub(R.id.stub_chat_room_owner_dice);

            diceAnimView.setVisibility(View.GONE);

            diceResultView.setVisibility(View.VISIBLE);

            if (ChatRoomManager.getRoomInfo() != null && MasterManager.getMasterId() == ChatRoomManager.getRoomInfo().getOwnerId()) {
                diceRefreshView.setVisibility(View.VISIBLE);
                ownerAvatarView.setEnabled(true);
            }
            // The result image comes from ChatRoomHelper.getDiceResultIcon for the rolled number.
            diceResultView.setImageResource(ChatRoomHelper.getDiceResultIcon(diceGame.getDiceNumber()));
        } else {
            // Any other status hides all dice views, re-enables the avatar and returns before the
            // animation and vibration handling.
            if (diceAnimView != null) {
                diceAnimView.setVisibility(View.GONE);
                diceResultView.setVisibility(View.GONE);
                diceRefreshView.setVisibility(View.GONE);
            }
            ownerAvatarView.setEnabled(true);
            return;
        }

        // The frame animation is kept in step with visibility. It starts when shown and not
        // running, and stops when hidden and still running.
        AnimationDrawable anim = (AnimationDrawable) diceAnimView.getDrawable();
        if (diceAnimView.getVisibility() == View.VISIBLE && !anim.isRunning()) {
            anim.start();
        } else if (diceAnimView.getVisibility() == View.GONE && anim.isRunning()) {
            anim.stop();
        }
        // The vibration runs only when both the owner flag and the dice flag are set and the
        // rolling animation has just been hidden. The flag is cleared first so the same roll does
        // not vibrate twice.
        if (RoomUIManager.isOwnerFlag() && ChatRoomManager.isDice()) {
            if (diceAnimView.getVisibility() == View.GONE) {
                RoomUIManager.setOwnerFlag(false);
                //操作骰子的人才震动, 只在第二页骰子界面才震动
                if (AppUtils.getCurrentActivity() instanceof RoomFrameworkUI &&
                        ((RoomFrameworkUI) getContainer().getActivity()).getCurrentPage() == 1) {
                    // Vibrates for 400 milliseconds.
                    Vibrator vib = (Vibrator) getContainer().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(400);
                }
            }
        }
    }

    /**
     * Shows the owner's expression when the expression manager has a session for the owner, then
     * resets every seat.
     */
    private void checkExpressionOperation() {
        int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
        if (ChatRoomManagers.getExpressionManager().hasSession(ownerId)) {
            // Inflating the stub first makes onInflate assign expressionAnimView before it is used
            // on the next line.
            getContainer().inflateViewStub(R.id.stub_chat_room_expression_operation);
            expressionAnimView.showExpression(ownerId, true);
        }
        // Seats are reset even when the owner has no expression session.
        seatLayout.resetAllSeats();
    }

    /**
     * Shows the gift icon for the owner's cached entry, hides it otherwise, and notifies the
     * compact seat when a video seat is showing.
     */
    public void refreshGiftView() {
        int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
        MemberInfo memberInfo = ChatRoomManager.getMember(ownerId);
        if (memberInfo == null) {
            // With no owner member the icon is made INVISIBLE and keeps its space. With no cached
            // entry, the later branch makes it GONE and clears its image.
            ownerGiftView.setVisibility(View.INVISIBLE);
            return;
        }
        SeatPosition holder = ProfileCache.get(memberInfo.getUserId());
        if (holder != null) {
            ownerGiftView.setVisibility(View.VISIBLE);
            // The entry's seat column value is passed to GiftImageLoader.loadProductIcon as the
            // icon to load.
            GiftImageLoader.loadProductIcon(holder.getSeatColumn(), ownerGiftView);
        } else {
            ownerGiftView.setVisibility(View.GONE);
            ownerGiftView.setImageDrawable(null);
        }
        if (hasVideoSeat()) {
            shrinkOwnerSeatView.onHide();
        }
    }

    private void refreshExpressionView() {
        int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
        if (hasVideoSeat()) {
            // With a video seat, the compact seat's onMicOn is called instead of the expression
            // view. Without one, the expression view is used only if its stub has been inflated.
            shrinkOwnerSeatView.onMicOn();
        } else {
            if (expressionAnimView != null) {
                expressionAnimView.showExpression(ownerId, true);
            }
        }
    }

    /**
     * The scrawling flag only reaches the compact seat. The main seats are cleared and the owner's
     * solo and forbid icons are recomputed from the owner member.
     */
    public void setScrawlMode(boolean scrawling) {
        seatLayout.clearAllSeats();
        if (hasVideoSeat()) {
            shrinkOwnerSeatView.refreshSoloState(scrawling);
        }
        MemberInfo memberInfo = ChatRoomManager.getOwnerMember();
        // A pending cancel-forbid request takes priority: the solo icon shows and the forbid icon
        // is hidden, even when the forbid value is 1.
        if (memberInfo != null && memberInfo.isApplyCancelForbid()) {
            ownerSoloView.setVisibility(View.VISIBLE);
            ownerForbidView.setVisibility(View.GONE);
        } else {
            ownerSoloView.setVisibility(View.GONE);
            if (memberInfo != null && memberInfo.getForbidSpeakValue() == 1) {
                ownerForbidView.setVisibility(View.VISIBLE);
            } else {
                ownerForbidView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws seat layouts and updates the compact seat's forbid button. It then sets the owner's
     * forbid and solo icons from the owner member.
     */
    public void refreshSeatControls() {
        seatLayout.refreshAllSeatLayouts();
        if (hasVideoSeat()) {
            shrinkOwnerSeatView.updateForbidButton();
        }
        MemberInfo memberInfo = ChatRoomManager.getOwnerMember();
        if (memberInfo != null && memberInfo.getForbidSpeakValue() == 1) {
            ownerForbidView.setVisibility(View.VISIBLE);
        } else {
            ownerForbidView.setVisibility(View.GONE);
        }
        // Here the two icons are set independently, so with both flags set the forbid and solo
        // icons show together.
        if (memberInfo != null && memberInfo.isApplyCancelForbid()) {
            ownerSoloView.setVisibility(View.VISIBLE);
        } else {
            ownerSoloView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the owner's vote count from the status cache. The badge is hidden when there is no
     * owner member, no cached entry or a count of zero.
     */
    public void refreshVoteView() {
        int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
        MemberInfo memberInfo = ChatRoomManager.getMember(ownerId);
        if (memberInfo == null) {
            ownerVoteView.setVisibility(View.GONE);
            return;
        }
        ItemSelection itemSelection = StatusCache.get(memberInfo.getUserId());
        if (itemSelection != null) {
            // A count of zero hides the badge, but the background and text are still updated for
            // when it shows again.
            ownerVoteView.setVisibility(itemSelection.getCount() == 0 ? View.GONE : View.VISIBLE);
            if (itemSelection.isSelected()) {
                ownerVoteView.setBackgroundResource(R.drawable.chat_room_vote_bg_self);
            } else {
                ownerVoteView.setBackgroundResource(R.drawable.chat_room_vote_bg);
            }
            // The count is formatted into the vote text resource. For example, a count of 3 fills
            // the resource's placeholder with 3.
            ownerVoteView.setText(String.format(AppUtils.getContext().getString(R.string.chat_room_vote_number_text), itemSelection.getCount()));
        } else {
            ownerVoteView.setVisibility(View.GONE);
        }
        if (hasVideoSeat()) {
            shrinkOwnerSeatView.onSpeakStart();
        }
    }

    /**
     * When the current user is not a present member, this tries to sit in a free seat or opens the
     * speak-order dialog. When the user is present, it applies the lock with index 0.
     */
    private void requestSeat() {
        if (!ChatRoomManager.isMemberPresent(MasterManager.getMasterId())) {
            int freeIndex = ChatRoomManagers.getMusicRoomManager().findFreeSeatIndex();
            // findFreeSeatIndex returns -1 when no seat is free.
            if (freeIndex != -1) {
                //检测是否可以坐下；
                if (ChatRoomManagers.getMusicRoomManager().canSitDown()) {
                    // The free index is passed to applyLock offset by two. For example, a free
                    // index of 0 is sent as 2. Nothing happens when canSitDown is false.
                    ChatRoomManagers.getMusicRoomManager().applyLock(freeIndex + 2, null);
                }
            } else {
                new SpeakOrderDialog(getContainer().getBaseActivity()).show();
            }
        } else {
            ChatRoomManagers.getMusicRoomManager().applyLock(0, null);
        }
    }

    /**
     * Shows a dialog with the member-to-audience notice formatted for the given user id and a
     * single acknowledge button that only closes it.
     */
    public void showMemberToAudienceTip(int userId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getBaseActivity());
        String content = RoomUIManager.formatManagerNotice(userId, R.string.chat_room_member_to_audience_tip);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.common_i_known, null);
        builder.create().show();
    }

    public VideoSeatView getOwnerSeatView() {
        return shrinkOwnerSeatView;
    }

    public SeatViewLinearLayout getSeatLayout() {
        return seatLayout;
    }

    /**
     * Detaches the click listeners from the owner views, then drops the avatar reference.
     */
    @Override
    protected void release() {
        super.release();
        if (ownerAvatarView != null) {
            ownerAvatarView.setOnClickListener(null);
            ownerAvatarView.setOnLongClickListener(null);
        }
        if (ownerForbidView != null) {
            ownerForbidView.setOnClickListener(null);
        }
        // ownerAvatarView is nulled only after its listeners are cleared, since clearing them
        // needs the reference.
        ownerAvatarView = null;
        if (ownerLiveVideoView != null) {
            ownerLiveVideoView.setOnClickListener(null);
        }
    }

    /**
     * Moves the seat row and the music icon area depending on whether a movie, video or video
     * switch is active. It then passes the same flag to the scrawl, like and message presenters.
     */
    public void updateLayoutMargins() {
        // This flag is computed from the managers directly, not from videoCount.
        boolean hasPlayerOrVideo = MoviePlaylistManager.getInstance().hasActivePlayback() || VideoManager.hasActiveVideo() || VideoStateHelper.isVideoSwitching();
        if (hasPlayerOrVideo) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayout.getLayoutParams();
            // Rules left from the other mode are removed first. RelativeLayout keeps rules across
            // calls, and BELOW and ALIGN_PARENT_BOTTOM together would conflict.
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            // In playback mode the seat row sits 52dp above the parent bottom and the icon area
            // gets an 18dp top margin.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = ViewHelper.dp2px(getContainer().getContext(), 52);
            seatLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) musicAndRecordIconLayout.getLayoutParams();
            layoutParams1.topMargin = ViewHelper.dp2px(getContainer().getContext(), 18);
            musicAndRecordIconLayout.setLayoutParams(layoutParams1);

        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatLayout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Otherwise the seat row sits 5dp below the view-flag view and the icon area gets a
            // 48dp top margin.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.chat_room_view_flag);
            layoutParams.topMargin = ViewHelper.dp2px(getContainer().getContext(), 5);
            seatLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) musicAndRecordIconLayout.getLayoutParams();
            layoutParams1.topMargin = ViewHelper.dp2px(getContainer().getContext(), 48);
            musicAndRecordIconLayout.setLayoutParams(layoutParams1);
        }

        // The other presenters receive the same flag, so their layouts switch together with the
        // seat row.
        getPresenter(ScrawlSubPresenter.class).updateToolBarLayout(hasPlayerOrVideo);
        getPresenter(RoomLikeSubPresenter.class).updateLikeLayout(hasPlayerOrVideo);
        getPresenter(RoomMessageSubPresenter.class).updateLayoutMargins();
    }

    /**
     * Receives the honor requested by loadOwnerHonor. It holds the room weakly and remembers which
     * user id the request was for.
     */
    private class SeatHonorCallback implements Callback {

        private WeakReference<RoomUI> roomRef;
        private int honorUserId;

        /**
         * The result object is cast to UserHonor, so this callback must only be used for honor
         * requests.
         */
        @Override
        public void onCallback(int type, int code, Object o) {
            onHonorLoaded(type, code, (UserHonor) o);
        }

        @Override
        public void onTimeout(int id) {

        }

        public SeatHonorCallback(RoomUI room, int userId) {
            this.roomRef = new WeakReference<RoomUI>(room);
            this.honorUserId = userId;
        }

        public void onHonorLoaded(int result, int id, UserHonor honor) {
            // Once the room has been collected, the result is dropped without touching the views.
            if (roomRef.get() == null) {
                return;
            }
            // The badge is set only when the returned honor matches the requested user and its
            // super-account value is non-zero. Any other result clears the left drawable on both
            // name views.
            if (honorUserId == honor.getUserId() && honor.getSuperAccount() != 0) {
                ownerNameView.setCompoundDrawablesWithIntrinsicBounds(superAccountDrawable, null, null, null);
                shrinkOwnerNameView.setCompoundDrawablesWithIntrinsicBounds(superAccountDrawable, null, null, null);
            } else {
                ownerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                shrinkOwnerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Receives the owner's user card. It reports the owner id it was built with, then refreshes
     * the avatar and both owner name views.
     */
    private class OwnerCardCallback implements UserCardListener {

        private int userId;

        public OwnerCardCallback(int userId) {
            this.userId = userId;
        }

        @Override
        public int getUserID() {
            return this.userId;
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            // The avatar is redrawn first, then the names are set from the card for the stored
            // user id.
            refreshOwnerAvatar();

            /** 设置房主名 */
            UserViewHelper.setDisplayName(getPresenter(RoomSeatSubPresenter.class).ownerNameView, userId, userCard, AppUtils.getContext());
            // The compact name view gets the same display name as the main one.
            UserViewHelper.setDisplayName(shrinkOwnerNameView, userId, userCard, AppUtils.getContext());
        }
    }
}
