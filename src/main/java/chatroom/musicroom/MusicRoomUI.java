/*
 * Builds the music room page that sits in the middle of MusicRoomFrameworkUI's pager. The
 * presenter and a fixed list of sub-presenters come from the createPresenter and
 * createSubPresenters overrides. onViewCreated then wires the title view model, the limit-join and
 * minimize clicks, and calls bindPresenters to load seats, music, topic and room info. Sizes are
 * adjusted once when a navigation bar is found, and the back key finishes the host activity with a
 * slide-down exit.
 */
package chatroom.musicroom;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.presenters.BaseTitleSubPresenter;
import chatroom.core.presenters.OperationActivitySubPresenter;
import chatroom.core.presenters.PetSubPresenter;
import chatroom.core.presenters.RoomDanmakuSubPresenter;
import chatroom.core.presenters.RoomLikeSubPresenter;
import chatroom.core.presenters.RoomMessageSubPresenter;
import chatroom.core.presenters.RoomMonutsSubPresenter;
import chatroom.core.presenters.RoomRankSubPresenter;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.LimitDialog;
import chatroom.musicroom.presenter.MusicRoomBaseMsgPresenter;
import chatroom.musicroom.presenter.MusicRoomFlowerAnimSubPresenter;
import chatroom.musicroom.presenter.MusicRoomInputBoxSubPresenter;
import chatroom.musicroom.presenter.MusicRoomPlayMusicPresenter;
import chatroom.musicroom.presenter.MusicRoomPresenter;
import chatroom.musicroom.presenter.MusicRoomSeatSubPresenter;
import chatroom.musicroom.widget.ShadowImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.PresenterHost;
import common.ui.SubPresenter;
import common.ui.UIFragment;
import common.util.NavBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐聊天室首页
 */
public class MusicRoomUI extends BaseRoomUI<Presenter, ViewDataBinding> implements MusicRoomFrameworkUI.KeyEventListener {

    private RoomInfo2 roomData;
    /**
     * True when the master id equals the room owner's id; it gates the limit-join dialog.
     */
    private boolean isOwner;
    /**
     * Guards adjustMargins so sizes and margins are applied at most once, whether by the immediate
     * check or by the insets callback.
     */
    private boolean layoutApplied = false;

    @Override
    protected Presenter createPresenter() {
        return createMusicPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Adds no handlers of its own and returns the builder's list as it is.
        return builder.getMessages();
    }

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterHost host) {
        // Each sub-presenter gets the host cast to the type it needs, so the host passed here must
        // be this MusicRoomUI. The getSubPresenter calls elsewhere in this class rely on this list
        // and use the results without null checks.
        return new ArrayList<SubPresenter>() {
            {
                add(new RoomLikeSubPresenter((UIFragment) host));
                add(new RoomDanmakuSubPresenter((BaseRoomUI) host));
                add(new MusicRoomInputBoxSubPresenter((MusicRoomUI) host));
                add(new OperationActivitySubPresenter((MusicRoomUI) host));
                add(new MusicRoomBaseMsgPresenter((MusicRoomUI) host));
                add(new MusicRoomSeatSubPresenter((MusicRoomUI) host));
                add(new MusicRoomPlayMusicPresenter((MusicRoomUI) host));
                add(new MusicRoomFlowerAnimSubPresenter((MusicRoomUI) host));
                add(new BaseTitleSubPresenter((BaseRoomUI) host));
                add(new PetSubPresenter((BaseRoomUI) host));
                add(new RoomTitleSubPresenter((BaseRoomUI) host));
                add(new RoomRankSubPresenter((BaseRoomUI) host));
                add(new RoomMonutsSubPresenter((BaseRoomUI) host));
                add(new RoomMessageSubPresenter((BaseRoomUI) host, 1));
            }
        };
    }

    /**
     * createPresenter returns this result, so an override here can supply a different
     * MusicRoomPresenter.
     */
    protected MusicRoomPresenter createMusicPresenter() {
        return new MusicRoomPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Room messages are turned off when the page is created; handleKeyEvent turns them back on
        // when the room is left by back.
        RoomUIManager.setMessagesEnabled(false);
        roomData = ChatRoomManager.getRoomInfo();
        isOwner = MasterManager.getMasterId() == roomData.getOwnerId();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RoomTitleViewModel roomTitleViewModel = getViewModel(RoomTitleViewModel.class);
        RoomTitleSubPresenter mRoomTitleSubPresenter = getSubPresenter(RoomTitleSubPresenter.class);

        // Each new count refreshes the warning title and passes the count to the title presenter
        // as the join mode.
        roomTitleViewModel.getCount().observe(this, count -> {
            updateTitle(roomTitleViewModel, count);
        });
        mRoomTitleSubPresenter.put("onLimitJoinClickListener", (View.OnClickListener) v -> {
            onLimitJoinClicked(v);
        });
        initViews(view);
        bindTitleClick(view);
        setViewStubListener(R.id.stub_chat_room_gift_anim_layer);
        setViewStubListener(R.id.stub_all_room_receive_gift_anim);
        // bindPresenters runs after the views, the title click and the view-stub listeners are set
        // up, and it pushes the first data into the sub-presenters.
        bindPresenters();
        setupLayoutListener(view);
    }

    private void updateTitle(RoomTitleViewModel vm, Integer count) {
        vm.updateWarningTitle(getActivity(), roomData);
        getSubPresenter(RoomTitleSubPresenter.class).setJoinMode(count.intValue());
    }

    private void onLimitJoinClicked(View view) {
        // Only the room owner gets the dialog; clicks from anyone else are ignored. The dialog
        // closes on back or on an outside tap.
        if(!isOwner) {
            return;
        }
        LimitDialog dialog = new LimitDialog((BaseActivity) getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initViews(View view) {
        setFallbackView(view);
    }

    private void bindPresenters() {
        // Feeds the play-music presenter's own share avatar back into it, then starts the rotation
        // and shows the track name.
        getSubPresenter(MusicRoomPlayMusicPresenter.class).updateShareInfo(getSubPresenter(MusicRoomPlayMusicPresenter.class).getShareAvatar());
        getSubPresenter(MusicRoomPlayMusicPresenter.class).startRotation();
        getSubPresenter(MusicRoomPlayMusicPresenter.class).updateMusicName();
        getSubPresenter(MusicRoomSeatSubPresenter.class).initSeats();
        getSubPresenter(MusicRoomSeatSubPresenter.class).updateRoomName();
        getSubPresenter(MusicRoomSeatSubPresenter.class).updateOnlineStatus();
        getSubPresenter(MusicRoomSeatSubPresenter.class).refreshMusicSeat();
        getSubPresenter(BaseTitleSubPresenter.class).updateDynamicMessage();
        getSubPresenter(MusicRoomBaseMsgPresenter.class).refreshTopic();
        getSubPresenter(MusicRoomInputBoxSubPresenter.class).resetFunctionBar();
        getSubPresenter(MusicRoomInputBoxSubPresenter.class).refreshDanmakuState();
        getViewModel(RoomTitleViewModel.class).loadRoomInfo(roomData);
        // Requests the room's music list; the reply is not handled in this class.
        ChatRoomRequest.getMusicList(ChatRoomManager.getRoomInfo().getRoomId());
        getSubPresenter(PetSubPresenter.class).refresh();
    }

    private void setupLayoutListener(View view) {
        // With a navigation bar already present, margins are applied right away. Otherwise a
        // listener waits for insets that report a bar with a positive height, and layoutApplied
        // stops either path from running adjustMargins twice.
        if (getContext() != null && NavBarUtils.hasNavigationBar(getActivity())) {
            layoutApplied = true;
            adjustMargins(view);
        }
        if (!layoutApplied) {
            NavBarUtils.setInsetsListener(getActivity(), new NavBarUtils.InsetsCallback() {
                @Override
                public void onInsetsChanged(boolean hasNavBar, int navBarHeight) {
                    if (hasNavBar && !layoutApplied && navBarHeight > 0) {
                        layoutApplied = true;
                        adjustMargins(view);
                    }
                }
            });
        }
    }

    /**
     * Sets the content top margin to 22dp and the share container height to 180dp with its width
     * kept. The frame image, share avatar and empty image become 180x180dp, and the topic top
     * margin 6dp. The casts require the content layout to sit in a RelativeLayout and the topic
     * layout in a LinearLayout.
     */
    private void adjustMargins(View view) {
        LinearLayout mContentLayout = view.findViewById(R.id.music_room_content_layout);
        RelativeLayout mFullContainer = view.findViewById(R.id.music_room_share_layout);
        ShadowImageView mFullFrameImage = view.findViewById(R.id.shadow_image);
        RecyclingImageView mShare = view.findViewById(R.id.music_room_share_avatar);
        ImageView mEmptyImg = view.findViewById(R.id.music_room_empty_img);
        LinearLayout topicLayout = view.findViewById(R.id.music_room_layout_topic);

        RelativeLayout.LayoutParams lpC = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        lpC.topMargin = ViewHelper.dp2px(getContext(), 22.0F);
        mContentLayout.setLayoutParams(lpC);

        setViewSize(mFullContainer, 0, 180);
        setViewSize(mFullFrameImage, 180, 180);
        setViewSize(mShare, 180, 180);
        setViewSize(mEmptyImg, 180, 180);

        LinearLayout.LayoutParams lpT = (LinearLayout.LayoutParams) topicLayout.getLayoutParams();
        lpT.topMargin = ViewHelper.dp2px(getContext(), 6.0F);
        topicLayout.setLayoutParams(lpT);
    }

    /**
     * A size of 0 or less leaves that dimension as it was; setViewSize(v, 0, 180) keeps the width
     * and sets the height to 180dp converted to pixels.
     */
    private void setViewSize(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (widthDp > 0) lp.width = ViewHelper.dp2px(getContext(), widthDp);
        if (heightDp > 0) lp.height = ViewHelper.dp2px(getContext(), heightDp);
        view.setLayoutParams(lp);
    }

    private void bindTitleClick(View view) {
        // The title bar's minimize action goes to minimizeRoom from the base class.
        getSubPresenter(BaseTitleSubPresenter.class).setMinimizeHandler(aView -> {
            onMinimizeClicked(aView);
        });
    }

    private void onMinimizeClicked(View view) {
        minimizeRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pauses room audio and resets the message list view.
        RoomUIManager.pauseRoomAudio();
        getSubPresenter(RoomMessageSubPresenter.class).resetMessageView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // On back, messages are re-enabled and the silenced flag set before the host activity
        // finishes with a slide-down exit. Returning true stops MusicRoomFrameworkUI.onKeyDown
        // from going back to the start page or running the default handling; other keys return
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            StatsHelper.onEvent(getActivity(), "room_minimize", "点击收回按钮");
            RoomUIManager.setMessagesEnabled(true);
            RoomUIManager.setSilenced(true);
            getActivity().finish();
            getActivity().overridePendingTransition(0, R.anim.push_room_down_out);
            return true;
        }
        return false;
    }

    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
        super.setInitialSavedState(state);
    }

    @Override
    public int getLayoutId() {
        // Layout id handed to the base class for this page.
        return R.layout.ui_music_room;
    }
}
