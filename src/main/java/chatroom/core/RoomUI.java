/*
 * Runs the main chat room screen. This fragment builds a RoomPresenter and a fixed list of sub
 * presenters, then drives them from room events and clicks. Message ids are routed through
 * provideMessages to handlers that redraw the room through refreshRoomState. That method reads
 * ChatRoomManager's room info and pushes it into the seat, title, input, scrawl, magic-finger and
 * other sub presenters. The inOperation flag is set on 40120239 and cleared on 40120242, and it
 * decides what handleMessage answers. Lifecycle methods and the back key switch RoomUIManager's
 * message flag off while the screen is created or resumed, and on when it is paused or left.
 */
package chatroom.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import api.request.RoomWebApi;
import booter.BaseApplication;
import chatroom.cache.StatusCache;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.presenters.BaseTitleSubPresenter;
import chatroom.core.presenters.MagicFingerSubPresenter;
import chatroom.core.presenters.MoreGuideSubPresenter;
import chatroom.core.presenters.MovieSubPresenter;
import chatroom.core.presenters.MusicShareSubPresenter;
import chatroom.core.presenters.OperationActivitySubPresenter;
import chatroom.core.presenters.PetSubPresenter;
import chatroom.core.presenters.RoomDanmakuInputBoxSubPresenter;
import chatroom.core.presenters.RoomDanmakuSubPresenter;
import chatroom.core.presenters.RoomFlowerAnimSubPresenter;
import chatroom.core.presenters.RoomLikeSubPresenter;
import chatroom.core.presenters.RoomMessageSubPresenter;
import chatroom.core.presenters.RoomMonutsSubPresenter;
import chatroom.core.presenters.RoomNoteSubPresenter;
import chatroom.core.presenters.RoomRankSubPresenter;
import chatroom.core.presenters.RoomSeatSubPresenter;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.presenters.ScrawlSubPresenter;
import chatroom.core.presenters.TopicSubPresenter;
import chatroom.core.presenters.VoiceRecordSubPresenter;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.LimitDialog;
import chatroom.core.widget.TimeLimitSettingDialog;
import chatroom.record.manager.RoomRecordManager;
import chatroom.seatview.widget.SeatNormalView;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.HandlerTimer;
import common.stats.StatsHelper;
import android.databinding.ViewDataBinding;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.PresenterHost;
import common.ui.Presenter;
import common.ui.SubPresenter;
import common.ui.UIFragment;
import common.ui.ViewMessageHandler;
import common.util.StoragePaths;
import common.util.UserCardManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class RoomUI extends BaseRoomUI<Presenter, ViewDataBinding> implements View.OnClickListener, View.OnTouchListener, RoomFrameworkUI.KeyEventInterceptor {
    /**
     * Looked up in initViews and given the double-click listener in bindListeners. onDestroy
     * clears that listener, which is why it is null-checked there.
     */
    private View backgroundView;
    /**
     * Null until the warning stub is inflated. onInflate assigns it, so showWarning inflates the
     * stub before touching it.
     */
    private TextView warningView;
    /**
     * Set by onSuspend and cleared by onRoomRestored. handleMessage reads it to decide which
     * message ids this screen accepts.
     */
    private boolean inOperation = false;


    /**
     * Delegates to createRoomPresenter. refreshRoomState and onResume cast presenter to
     * RoomPresenter, and that factory's return type keeps the cast valid.
     */
    @Override
    protected Presenter createPresenter() {
        return createRoomPresenter();
    }

    // During an operation every message except the close event is handled; otherwise only the close event.
    @Override
    public boolean handleMessage(Message msg) {
        // With inOperation true, returns true for every id except 40120242. With it false, only
        // 40120242 gives true. Example: while suspended, 40120011 gives true and 40120242 false;
        // once restored, 40120011 gives false.
        if (inOperation) return msg.what != 40120242;
        else return msg.what == 40120242;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 8080 returning RESULT_OK starts anything. The record manager is prepared
        // with 3 before the result is handed to startRecordScreen. Other codes or a cancelled
        // result stop here, after super has seen them.
        if (requestCode == 8080 && resultCode == Activity.RESULT_OK) {
            RoomRecordManager.getInstance().prepare(3);
            ChatRoomHelper.startRecordScreen(requestCode, resultCode, data, getContext());
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Each listed id is routed to one private handler, and ids not listed reach none of them.
        // These handlers keep inOperation, the room views and the seat speaking state in step with
        // ChatRoomManager.
        return builder.add(40120011, this::onVoiceUsersUpdated)
                .add(40120239, this::onSuspend)
                .add(40120242, this::onRoomRestored)
                .add(40120250, this::onExpressionOperationOpen)
                .add(40120283, this::onPeerSwitchRequested)
                .add(40120286, this::onRoomRefreshed)
                .add(40120314, this::onSnapshotRequested)
                .getMessages();
    }

    private void onVoiceUsersUpdated(Message msg) {
        // msg.obj must be a Set<Integer> of user ids. The cast is unchecked, so another type fails
        // only when the set is used. Nothing is updated while ChatRoomManager reports the room
        // hidden.
        if (!ChatRoomManager.isHidden()) {
            unregisterAll((Set<Integer>) msg.obj);
        }
    }

    private void onSuspend(Message msg) {
        // Only raises the flag and touches no view. Until 40120242 arrives, handleMessage answers
        // by the suspended rule.
        inOperation = true;
    }

    private void onRoomRestored(Message msg) {
        // Clears the flag and detaches the magic-finger bulletin, which refreshRoomState attaches
        // again at its end. It then redraws the room and recolours the scrawl dots 2000 ms later
        // through the fragment's handler.
        inOperation = false;
        getSubPresenter(MagicFingerSubPresenter.class).detachBulletin();
        refreshRoomState();
        getHandler().postDelayed(this::refreshScrawl, 2000);
    }

    private void refreshScrawl() {
        getSubPresenter(ScrawlSubPresenter.class).refreshDotsColor();
    }

    private void onExpressionOperationOpen(Message msg) {
        // The stub is inflated before the scrawl calls run. The scrawl is then restored, its dots
        // recoloured and the layout's visibility rule reapplied, in that order.
        inflateViewStub(R.id.stub_chat_room_expression_operation);
        getSubPresenter(ScrawlSubPresenter.class).restoreScrawl();
        getSubPresenter(ScrawlSubPresenter.class).refreshDotsColor();
        getSubPresenter(ScrawlSubPresenter.class).getScrawlLayout().applyScrawlVisibility();

    }

    private void onPeerSwitchRequested(Message msg) {
        // arg1 carries the peer id. showOwnerSwitchDialog shows nothing when that id is not a room
        // member.
        int peerId = msg.arg1;
        showOwnerSwitchDialog(peerId);
    }

    private void onRoomRefreshed(Message msg) {
        // masterInRoom is recomputed first because refreshRoomState passes it to the music-share
        // and voice-record sub presenters. Unlike onRoomRestored, this path also stops the scrawl
        // and re-inits the seat layout after the redraw. It also resets the input state, releases
        // magic-finger particles, and refreshes the tool bar and rank icons.
        masterInRoom = ChatRoomManager.isOwner(MasterManager.getMasterId());
        getSubPresenter(MagicFingerSubPresenter.class).detachBulletin();
        refreshRoomState();
        getSubPresenter(ScrawlSubPresenter.class).stopScrawl();
        getSubPresenter(ScrawlSubPresenter.class).getScrawlLayout().applyScrawlVisibility();
        getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().init();
        getViewModel(RoomTitleViewModel.class).updateOnlineStatus();
        getSubPresenter(RoomSeatSubPresenter.class).refreshOwnerInfo();
        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).resetInputState();
        getSubPresenter(MagicFingerSubPresenter.class).getMagicFingerView().releaseParticles();
        getSubPresenter(ScrawlSubPresenter.class).refreshToolBar();
        getSubPresenter(RoomRankSubPresenter.class).refreshRankIcons();
    }

    /**
     * The snapshot is drawn on the UI thread and written on the common background thread. The
     * saved path is then broadcast as 40120315.
     */
    private void onSnapshotRequested(Message msg) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so the request is dropped and 40120315 is never
        // sent.
        if (activity == null) return;
        Bitmap bitmap = ViewHelper.createActivitySnapshot(activity);
        Dispatcher.runOnCommonThread(() -> saveRoomSnapshot(bitmap));
    }

    private void saveRoomSnapshot(Bitmap bitmap) {
        String path = StoragePaths.getSnapshotChatroomPath();
        // The name is the room id, an underscore and the current time in yyyy_MM_dd_HH_mm_ss form,
        // so room 42 gives 42_ followed by that timestamp. It is saved at quality 100, with the
        // final true flag passed through to StorageUtil.
        String fileName = ChatRoomManager.getRoomInfo().getRoomId() + "_" + DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
        StorageUtil.saveAsJpeg(bitmap, path, fileName, 100, true);
        // The broadcast path joins the directory, separator and name and appends .jpg, while
        // saveAsJpeg was given the name without an extension.
        MessageProxy.sendMessage(40120315, path + File.separator + fileName + ".jpg");
    }

    /**
     * Protected factory behind createPresenter; it returns a RoomPresenter bound to this fragment.
     */
    protected RoomPresenter createRoomPresenter() {
        return new RoomPresenter(this);
    }

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterHost host) {
        // Builds the list as a double-brace anonymous ArrayList, which as an inner class keeps a
        // reference to this RoomUI. Most entries cast host to RoomUI, so a host of another type
        // throws ClassCastException here. The rest accept BaseRoomUI or UIFragment, and the
        // message sub presenter gets 0 as its second argument.
        return new ArrayList<SubPresenter>() {{
            add(new RoomSeatSubPresenter((RoomUI) host));
            add(new RoomTitleSubPresenter((RoomUI) host));
            add(new RoomMessageSubPresenter((RoomUI) host, 0));
            add(new BaseTitleSubPresenter((RoomUI) host));
            add(new MagicFingerSubPresenter((RoomUI) host));
            add(new MoreGuideSubPresenter((RoomUI) host));
            add(new ScrawlSubPresenter((RoomUI) host));
            add(new RoomDanmakuInputBoxSubPresenter((RoomUI) host));
            add(new RoomDanmakuSubPresenter((RoomUI) host));
            add(new OperationActivitySubPresenter((RoomUI) host));
            add(new VoiceRecordSubPresenter((BaseRoomUI) host));
            add(new RoomLikeSubPresenter((UIFragment) host));
            add(new MusicShareSubPresenter((RoomUI) host));
            add(new TopicSubPresenter((RoomUI) host));
            add(new RoomFlowerAnimSubPresenter((RoomUI) host));
            add(new RoomNoteSubPresenter((RoomUI) host));
            add(new PetSubPresenter((BaseRoomUI) host));
            add(new RoomRankSubPresenter((BaseRoomUI) host));
            add(new MovieSubPresenter((BaseRoomUI) host));
            add(new RoomMonutsSubPresenter((BaseRoomUI) host));
        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets RoomUIManager's message flag to false while this screen exists. onPause and the
        // back key set it true, and onResume sets it false again. masterInRoom is first computed
        // here from the owner check.
        RoomUIManager.setMessagesEnabled(false);
        masterInRoom = ChatRoomManager.isOwner(MasterManager.getMasterId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These observers are tied to this fragment's lifecycle. They push title, subtitle, count
        // and warning changes into the title sub presenter or the warning view.
        RoomTitleViewModel titleViewModel = getViewModel(RoomTitleViewModel.class);
        titleViewModel.getTitle().observe(this, this::setRoomName);
        titleViewModel.getSubtitle().observe(this, this::setOnlineStatus);
        titleViewModel.getCount().observe(this, (count) -> onSeatCountChanged(titleViewModel, count));
        titleViewModel.getWarning().observe(this, this::showWarning);

        // initViews runs before bindListeners because bindListeners attaches a listener to
        // backgroundView, which initViews looks up.
        initViews(view);
        bindListeners(view);

        // Registering each stub routes its inflation back to onInflate, where only the warning
        // stub gets extra handling. refreshRoomState runs last, after all views and listeners
        // exist.
        setViewStubListener(R.id.stub_chat_room_note_info_layout);
        setViewStubListener(R.id.stub_chat_room_warning);
        setViewStubListener(R.id.stub_chat_room_gift_anim_layer);
        setViewStubListener(R.id.stub_chat_room_owner_action_view);
        setViewStubListener(R.id.stub_chat_room_owner_dice);
        setViewStubListener(R.id.stub_chat_room_expression_operation);
        setViewStubListener(R.id.stub_all_room_receive_gift_anim);
        refreshRoomState();
    }

    private void setRoomName(CharSequence title) {
        // The "roomName" key is also written by refreshRoomState with an emoji-parsed name, so
        // whichever write comes last is what shows.
        getSubPresenter(RoomTitleSubPresenter.class).put("roomName", title);
    }

    public void setOnlineStatus(String subtitle) {
        getSubPresenter(RoomTitleSubPresenter.class).put("onlineStatus", subtitle);
    }

    private void onSeatCountChanged(RoomTitleViewModel titleViewModel, Integer count) {
        // The warning title is rebuilt from the current room field before the count is handed to
        // setJoinMode.
        titleViewModel.updateWarningTitle(getActivity(), room);
        getSubPresenter(RoomTitleSubPresenter.class).setJoinMode(count);
    }

    private void showWarning(String warning) {
        // Inflating first ensures onInflate has set warningView. An empty or null warning hides
        // the view with GONE; anything else shows it with that text.
        inflateViewStub(R.id.stub_chat_room_warning);
        if (TextUtils.isEmpty(warning)) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warning);
        }
    }

    private void initViews(View view) {
        // setFallbackView receives the root view before backgroundView is looked up via $.
        setFallbackView(view);
        backgroundView = $(R.id.chat_room_background);
    }

    private void initSeatView() {
        // Image options and the SeatNormalView class are set before init, so init builds the seats
        // with them.
        getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().setImageOptions(ChatRoomHelper.getAvatarOptions());
        getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().setViewClass(SeatNormalView.class);
        getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().init();
    }

    private void refreshRoomState() {
        // Stores the latest room info in room. A null or invalid room sends 40120033 and returns
        // before any view is touched. Otherwise the seats, title, online status and each dependent
        // sub presenter are refreshed from that room.
        room = ChatRoomManager.getRoomInfo();
        if (room == null || !room.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        initSeatView();
        SpannableStringBuilder roomName = ParseIOSEmoji.getContainFaceString(getActivity(), room.getName(), ParseIOSEmoji.EmojiType.SMALL);
        getSubPresenter(RoomTitleSubPresenter.class).put("roomName", roomName);

        ((RoomPresenter) presenter).showPendingPrompt();

        getViewModel(RoomTitleViewModel.class).updateOnlineStatus();

        getSubPresenter(RoomFlowerAnimSubPresenter.class).refreshSeatMagic();
        getSubPresenter(TopicSubPresenter.class).refreshTopic();
        getSubPresenter(BaseTitleSubPresenter.class).updateDynamicMessage();

        // The input box steps run in this order: function bar for the current role, reload the
        // box, leave editing, show tools, hide panel.
        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).refreshFunctionBarForRole();

        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).reloadInputBox();
        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarEditing();
        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).showFunctionBarTools();
        getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).hideFunctionBarPanel();
        getViewModel(RoomTitleViewModel.class).loadRoomInfo(room);

        // Both calls take masterInRoom, so it must be current before this method runs, as
        // onRoomRefreshed ensures.
        getSubPresenter(MusicShareSubPresenter.class).updateMinLayout(masterInRoom);
        getSubPresenter(VoiceRecordSubPresenter.class).updateRecordingView(masterInRoom);
        getSubPresenter(RoomTitleSubPresenter.class).refreshSpeakLimit();
        getSubPresenter(RoomSeatSubPresenter.class).refreshOwnerInfo();
        getSubPresenter(RoomSeatSubPresenter.class).refreshOwnerAvatar();
        getSubPresenter(RoomSeatSubPresenter.class).refreshDiceState();
        getSubPresenter(RoomSeatSubPresenter.class).refreshVideoState();
        getSubPresenter(RoomSeatSubPresenter.class).refreshGiftView();
        getSubPresenter(RoomSeatSubPresenter.class).refreshSeatControls();
        // Scrawl mode is on when ChatRoomManager reports any member solo.
        getSubPresenter(RoomSeatSubPresenter.class).setScrawlMode(ChatRoomManager.anyMemberSolo());
        getSubPresenter(RoomSeatSubPresenter.class).refreshVoteView();
        // Frame sets are loaded before the magic starts. The bulletin attached after them is the
        // one onRoomRestored and onRoomRefreshed detach before calling this method.
        getSubPresenter(MagicFingerSubPresenter.class).getMagicFingerView().loadFrameSets();
        getSubPresenter(MagicFingerSubPresenter.class).getMagicFingerView().startMagic();
        getSubPresenter(MagicFingerSubPresenter.class).attachBulletin();

        // Reads the room info again instead of reusing room. The pet sub presenter refreshes only
        // when that fresh read is valid; otherwise 40120033 is sent.
        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
        if (roomInfo2 != null && roomInfo2.isValid()) {
            getSubPresenter(PetSubPresenter.class).refresh();
        } else {
            MessageProxy.sendEmptyMessage(40120033);
        }
    }

    private void bindListeners(View view) {
        // Touches on the flower-animation content view go to onTouch, and clicks on both topic
        // views go to onClick. Owner vote and gift clicks, plus the title exit and limit clicks,
        // go to method references stored in the sub presenters.
        getSubPresenter(RoomFlowerAnimSubPresenter.class).getContentView().setOnTouchListener(this);
        getSubPresenter(RoomTitleSubPresenter.class).put("onRoomExitClickListener", (View.OnClickListener) this::onRoomExitClick);
        getSubPresenter(TopicSubPresenter.class).getTopicLayout().setOnClickListener(this);
        getSubPresenter(TopicSubPresenter.class).getShrinkOwnerTopic().setOnClickListener(this);
        getSubPresenter(RoomSeatSubPresenter.class).bindClicks(toList(
                viewPair(R.id.chat_room_owner_vote, (ViewMessageHandler) this::onVoteClick),
                viewPair(R.id.chat_room_owner_gift, (ViewMessageHandler) this::onGiftClick)
        ));
        getSubPresenter(RoomTitleSubPresenter.class).put("onLimitJoinClickListener", (View.OnClickListener) this::onLimitJoinClick);
        getSubPresenter(RoomTitleSubPresenter.class).put("onLimitSpeakClickListener", (View.OnClickListener) this::onLimitSpeakClick);
        getSubPresenter(BaseTitleSubPresenter.class).setMinimizeHandler(this::onOpenSettings);
        // The owner forbid and movie clicks use static methods, so those listeners hold no
        // reference to this fragment.
        getSubPresenter(RoomSeatSubPresenter.class).ownerForbidView.setOnClickListener(RoomUI::onOwnerSwitchClick);
        // A double tap on the background within 300 ms hides the scrawl panel
        backgroundView.setOnClickListener(new RoomQuickClickListener(300, 2, this));
        getSubPresenter(MovieSubPresenter.class).setMovieClickListener(RoomUI::onGuideClick);
    }

    private void onRoomExitClick(View view) {
        getSubPresenter(BaseTitleSubPresenter.class).tryExit();
    }

    private void onVoteClick(View view) {
        // Returns quietly when the room has no owner member. The self string is used when the
        // owner is the current user and the other string otherwise; both are filled with the
        // owner's count from StatusCache.
        MemberInfo memberInfo = ChatRoomManager.getOwnerMember();
        if (memberInfo == null) return;
        if (ChatRoomManager.getOwnerMember().getUserId() == MasterManager.getMasterId()) {
            showToast(String.format(getResources().getString(R.string.chat_room_vote_number_self),
                    StatusCache.get(ChatRoomManager.getRoomInfo().getOwnerId()).getCount()));
        } else {
            showToast(String.format(getResources().getString(R.string.chat_room_vote_number_other),
                    StatusCache.get(ChatRoomManager.getRoomInfo().getOwnerId()).getCount()));
        }
    }

    private void onGiftClick(View view) {
        getSubPresenter(RoomFlowerAnimSubPresenter.class).showMemberGiftDialog();
    }

    private void onLimitJoinClick(View view) {
        // Only when masterInRoom is true does the join-limit dialog open, and it closes on back or
        // on a touch outside.
        if (!masterInRoom) return;
        LimitDialog dialog = new LimitDialog(getBaseActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onLimitSpeakClick(View view) {
        // Uses the same masterInRoom rule; the activity is handed to
        // TimeLimitSettingDialog.showThrottled.
        if (!masterInRoom) return;
        TimeLimitSettingDialog.showThrottled(getActivity());
    }

    /**
     * Serves as the minimize handler of the base title sub presenter and calls minimizeRoom.
     */
    private void onOpenSettings(View view) {
        minimizeRoom();
    }

    private static void onOwnerSwitchClick(View view) {
        // Only an owner or admin may act. The owner's forbid-speak value toggles: 1 becomes 0, and
        // any other value, such as 0 or 2, becomes 1. The result goes to setSeatVolume for the
        // owner's user id.
        if (ChatRoomManager.isOwner(MasterManager.getMasterId()) || ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
            MemberInfo memberInfo = ChatRoomManager.getOwnerMember();
            if (null == memberInfo) {
                return;
            }
            int setValue = (memberInfo.getForbidSpeakValue() == 1 ? 0 : 1);
            ChatRoomManager.setSeatVolume(memberInfo.getUserId(), setValue);
        }
    }

    private static void onGuideClick(View view) {
        // The action log with action 1 is written only when room info exists, while 40120329 is
        // sent in both cases.
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo != null) {
            RoomWebApi.insertRoomActionLog((int) roomInfo.getRoomId(), roomInfo.getRoomType(),
                    roomInfo.getLimitType(), 1);
        }
        MessageProxy.sendMessage(40120329);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // super.onInflate runs first. The warning stub is the only one that also logs and binds
        // warningView.
        super.onInflate(stub, inflated);
        if (stub.getId() == R.id.stub_chat_room_warning) {
            ChatRoomManager.logRoom("加载Stub:房间警告");
            warningView = (TextView) $(R.id.chat_room_warning);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both topic views open the room topic screen, and only when masterInRoom is true. Any
        // other view id does nothing.
        if (id == R.id.chat_room_shrink_owner_topic || id == R.id.layout_topic) {
            if (masterInRoom) {
                RoomTopicUI.start(getActivity());
            }
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key ACTION_DOWN is consumed. It logs a stats event, re-enables and silences
        // room messages, clears pending expression states, and finishes the activity with no enter
        // animation and push_room_down_out as exit. Any other key or action returns false, so it
        // is handled elsewhere.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    StatsHelper.onEvent(getActivity(), "room_minimize", "点击收回按钮");
                    RoomUIManager.setMessagesEnabled(true);
                    RoomUIManager.setSilenced(true);
                    ChatRoomManagers.getExpressionManager().clearPendingStates();
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.push_room_down_out);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is checked. When the input box has a visible global rect that does not
        // contain the event's x and y, the box is reset. Returns false, so the touch is not
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            if (getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().getGlobalVisibleRect(rect) && !rect.contains((int) event.getX(), (int) event.getY())) {
                getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).resetInputBox();
            }
        }
        return false;
    }

    private void unregisterAll(Set<Integer> coords) {
        // coords is the set of speaking user ids from onVoiceUsersUpdated. The method reads room,
        // so refreshRoomState must already have set it. "showVoice" is true only when the owner is
        // in the set: with owner 7, {3, 7} gives true and {3} gives false.
        getSubPresenter(RoomSeatSubPresenter.class).put("showVoice", coords.contains(room.getOwnerId()));
        getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().setSpeakingUsers(coords);
        // The owner seat view receives the set only when there is a video seat.
        if (getSubPresenter(RoomSeatSubPresenter.class).hasVideoSeat()) {
            getSubPresenter(RoomSeatSubPresenter.class).getOwnerSeatView().setSpeakingUsers(coords);
        }
    }

    private void showOwnerSwitchDialog(int peerId) {
        MemberInfo memberInfo = ChatRoomManager.getMember(peerId);
        // A peer who is not a room member gets no dialog.
        if (null == memberInfo) {
            return;
        }
        String peerName = memberInfo.getUserName();
        // An empty member name falls back to UserCardManager's display name for the id.
        if (TextUtils.isEmpty(peerName)) {
            peerName = UserCardManager.getDisplayName(peerId);
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_prompt);

        String message = getString(R.string.chat_room_owner_switch_tips, peerName);
        // The peer name inside the message is coloured with the ARGB value 0xff588ec0.
        builder.setMessage(ParseIOSEmoji.getColorString(message, peerName, 0xff588ec0));

        // The peer id travels to the positive button's listener in a Bundle under KEY_PEER_ID, and
        // confirming sends an invite to that id. The cancel button has no listener.
        Bundle data = new Bundle();
        data.putInt(PeerActionClickListener.KEY_PEER_ID, peerId);
        builder.setPositiveButton(R.string.common_ok, new PeerActionClickListener(PeerActionClickListener.ACTION_TYPE_SWITCH, data));
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    public void hideScrawlPanel() {
        // 40122004 is always sent. The scrawl layout and canvas are also hidden, but only when
        // video is being shared or active and RoomUIManager's live flag is set.
        MessageProxy.sendEmptyMessage(40122004);
        if ((VideoManager.isSelfSharing() || VideoManager.hasActiveVideo()) && RoomUIManager.isLiveFlag()) {
            getSubPresenter(ScrawlSubPresenter.class).getScrawlLayout().setVisibility(View.INVISIBLE);
            getSubPresenter(ScrawlSubPresenter.class).getScrawlLayout().setCanvasVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disables room messages, pauses room audio, calls checkNoPeopleEnter on the presenter and
        // resets the message view each time the screen returns.
        RoomUIManager.setMessagesEnabled(false);
        RoomUIManager.pauseRoomAudio();
        ((RoomPresenter) presenter).checkNoPeopleEnter();
        getSubPresenter(RoomMessageSubPresenter.class).resetMessageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the message flag back to true when the screen is paused, undoing onResume.
        RoomUIManager.setMessagesEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Stops the icon rotation and clears the background listener before super.onDestroy. Only
        // after teardown is this fragment passed to the application's ref watcher.
        getSubPresenter(MusicShareSubPresenter.class).stopIconRotation();
        if (backgroundView != null) backgroundView.setOnClickListener(null);
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_chat_room;
    }

    /**
     * Being static and holding a WeakReference keeps the background listener from pinning the
     * fragment. Once the fragment is collected, onQuickClick does nothing.
     */
    private static class RoomQuickClickListener extends OnQuickClickListener {
        private WeakReference<RoomUI> viewRef;

        public RoomQuickClickListener(int time, int count, RoomUI view) {
            super(time, count);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onQuickClick(View v) {
            // Acts only when the click count tracked by OnQuickClickListener equals the configured
            // count, which is 2 here.
            if (getCount() == getCurrentCount()) {
                RoomUI view = viewRef.get();
                if (view != null) {
                    view.hideScrawlPanel();
                }
            }
        }
    }

    /**
     * A dialog listener carrying an action type and extras; only ACTION_TYPE_SWITCH (1001) does
     * anything.
     */
    private static class PeerActionClickListener implements DialogInterface.OnClickListener {
        public static final int ACTION_TYPE_SWITCH = 1001;

        public static final String KEY_PEER_ID = "peerId";

        private int actionType;
        private Bundle extras;

        public PeerActionClickListener(int actionType, Bundle extras) {
            this.actionType = actionType;
            this.extras = extras;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (ACTION_TYPE_SWITCH == actionType) {
                // Bundle.getInt returns 0 when the key is missing.
                int peerId = extras.getInt(KEY_PEER_ID);
                ChatRoomManagers.getDecorManager().sendInvite(peerId);
            }
        }
    }

    /**
     * A public dialog listener that cancels a weakly held HandlerTimer if it is still reachable,
     * then confirms the request callbackId through the decor manager.
     */
    public static class CallbackClickListener implements DialogInterface.OnClickListener {
        private int callbackId;
        private WeakReference<HandlerTimer> callbackRef;

        public CallbackClickListener(int callbackId, WeakReference<HandlerTimer> callbackRef) {
            this.callbackId = callbackId;
            this.callbackRef = callbackRef;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (callbackRef.get() != null) {
                callbackRef.get().cancel();
            }
            // The confirmation runs whether or not the timer was still reachable.
            ChatRoomManagers.getDecorManager().confirmRequest(callbackId);
        }
    }
}
