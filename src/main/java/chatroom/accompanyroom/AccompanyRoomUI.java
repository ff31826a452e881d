/*
 * Hosts the accompany room screen as a fragment: it builds the room presenter and a fixed list of
 * sub-presenters, then wires the root view's keys, touches and clicks to them once the view
 * exists. Bus messages registered in provideMessages drive seat refreshes, activity snapshots and
 * @-mentions, and each handler reaches its sub-presenter with getSubPresenter by class. The
 * keyboardShown flag is set by the input box listener installed in refreshSubPresenters. It
 * decides whether back and touch close the input panel or act normally. onResume and onPause
 * switch RoomUIManager messages off and back on around the time the screen is in front.
 */
package chatroom.accompanyroom;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import api.request.RoomWebApi;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.presenters.AccompanyFlowerAnimSubPresenter;
import chatroom.accompanyroom.presenters.AccompanyRoomBaseMessageSubPresenter;
import chatroom.accompanyroom.presenters.AccompanyRoomInputBoxSubpresenter;
import chatroom.accompanyroom.presenters.AccompanyRoomPresenter;
import chatroom.accompanyroom.presenters.AccompanyRoomSeatSubPresenter;
import chatroom.accompanyroom.widget.AccompanyRoomInputBox;
import chatroom.core.BaseRoomUI;
import chatroom.core.ReferSelectListUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.MentionHelper;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.presenters.BaseTitleSubPresenter;
import chatroom.core.presenters.MagicFingerSubPresenter;
import chatroom.core.presenters.MovieSubPresenter;
import chatroom.core.presenters.MusicShareSubPresenter;
import chatroom.core.presenters.OperationActivitySubPresenter;
import chatroom.core.presenters.PetSubPresenter;
import chatroom.core.presenters.RoomLikeSubPresenter;
import chatroom.core.presenters.RoomMonutsSubPresenter;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.PresenterHost;
import common.ui.SubPresenter;
import common.ui.UIFragment;
import common.util.StoragePaths;

import group.model.GroupMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import moment.model.UserBrief;

public class AccompanyRoomUI extends BaseRoomUI<Presenter, ViewDataBinding> implements AccompanyRoomFrameworkUI.KeyDownHandler {
    /**
     * 陪陪主布局容器
     */
    private View mainContainer;

    // 记录键盘是否显示
    private boolean keyboardShown;

    /**
     * Shared mention state: this same list instance goes to MentionHelper's watcher in
     * refreshSubPresenters and to addReferIfNotExist in onReferMessage, so both see one set of
     * referred users and the field must not be replaced by a new list.
     */
    private List<UserBrief> items = new ArrayList<>();

    @Override
    protected Presenter createPresenter() {
        return newAccompanyRoomPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes are handled, each only on RESULT_OK. Other results are ignored and the
        // base class is not called. The first case uploads the image stored at the accompany
        // background path as the room background.
        if (requestCode == 20088 && resultCode == Activity.RESULT_OK) {
            AccompanyRoomManager.setRoomBackground(StoragePaths.getAccompanyBgPath());

        } else if (requestCode == 8080 && resultCode == Activity.RESULT_OK) {
            // The recorder is prepared before screen capture starts, and the request code, result
            // code and intent are passed on unchanged.
            RoomRecordManager.getInstance().prepare(3);
            ChatRoomHelper.startRecordScreen(requestCode, resultCode, data, getContext());
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Registers three bus handlers. The first one unregisters itself when it runs, so only the
        // first seat-change message reaches this fragment.
        return builder.add(40120242, this::onSeatChanged)
                .add(40120314, this::onSnapshotRequested)
                .add(40120342, this::onReferMessage)
                .getMessages();

    }

    private void onSeatChanged(Message message) {
        // Re-runs the same sub-presenter refresh done in onViewCreated, then removes this message
        // so later seat changes no longer call here. Seats are refreshed once more and their
        // states updated after that.
        refreshSubPresenters();
        unregisterMessages(new int[]{40120242});
        getSubPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
        getSubPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().updateSeatStates();
    }


    private void onSnapshotRequested(Message message) {
        // The snapshot is drawn on the UI thread; writing the JPEG is moved off it.
        Activity activity = getActivity();
        // With the fragment detached there is no window to capture, so the request is dropped and
        // no reply message is posted.
        if (activity == null) return;
        Bitmap bitmap = ViewHelper.createActivitySnapshot(activity);
        Dispatcher.runOnCommonThread(() -> saveSnapshot(bitmap));
    }

    private void saveSnapshot(Bitmap bitmap) {
        String dir = StoragePaths.getSnapshotChatroomPath();
        // The name is the room id, an underscore and the current local time as
        // year_month_day_hour_minute_second, so two snapshots taken in the same second get the
        // same name.
        String filename = ChatRoomManager.getRoomInfo().getRoomId() + "_" + DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
        StorageUtil.saveAsJpeg(bitmap, dir, filename, 100, true);
        // Replies with the full path, built from the directory, a separator, the name and .jpg.
        MessageProxy.sendMessage(40120315, dir + File.separator + filename + ".jpg");

    }

    private void onReferMessage(Message message) {
        // 引导键盘输入@对方
        AccompanyRoomInputBox inputBox = getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).getInputBox();
        // The input box is opened after a 100 ms delay rather than at once.
        inputBox.postDelayed(() -> showInputBox(inputBox), 100);

        // message.obj must be a GroupMember or null. With null the input box still opens, but an
        // empty id list is passed to MentionHelper.
        GroupMember referUser = (GroupMember) message.obj;
        List<Integer> referUserIds = new ArrayList<>();
        if (referUser != null) {
            referUserIds.add(referUser.getUserId());
        }

        MentionHelper.addReferIfNotExist(inputBox.getEditText(), items, referUserIds, -1);
    }

    private static void showInputBox(AccompanyRoomInputBox inputBox) {
        inputBox.showInput();
    }


    /**
     * Subclasses may override this to return a subclass of AccompanyRoomPresenter. Any other
     * Presenter type would fail the cast in onViewKey.
     */
    protected AccompanyRoomPresenter newAccompanyRoomPresenter() {
        return new AccompanyRoomPresenter(this);
    }

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterHost presenterHost) {
        // Built with double-brace initialization, which makes an anonymous ArrayList subclass.
        // presenterHost is cast to AccompanyRoomUI for several entries, so the host must be this
        // class. Each sub-presenter class appears exactly once, and every getSubPresenter call in
        // this class looks up by class.
        return new ArrayList<SubPresenter>() {{
            add(new AccompanyRoomInputBoxSubpresenter((AccompanyRoomUI) presenterHost));
            add(new MagicFingerSubPresenter((AccompanyRoomUI) presenterHost));
            add(new OperationActivitySubPresenter((UIFragment) presenterHost));
            add(new MusicShareSubPresenter((BaseRoomUI) presenterHost));
            add(new RoomLikeSubPresenter((UIFragment) presenterHost));
            add(new AccompanyRoomSeatSubPresenter((AccompanyRoomUI) presenterHost));
            add(new AccompanyFlowerAnimSubPresenter((AccompanyRoomUI) presenterHost));
            add(new AccompanyRoomBaseMessageSubPresenter((AccompanyRoomUI) presenterHost));
            add(new BaseTitleSubPresenter((BaseRoomUI) presenterHost));
            add(new PetSubPresenter((BaseRoomUI) presenterHost));
            add(new MovieSubPresenter((BaseRoomUI) presenterHost));
            add(new RoomMonutsSubPresenter((BaseRoomUI) presenterHost));

        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setViewStubListener(R.id.stub_chat_room_warning);
        setViewStubListener(R.id.stub_chat_room_gift_anim_layer);
        setViewStubListener(R.id.stub_all_room_receive_gift_anim);

        refreshSubPresenters();

        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key. onDestroyView releases this focus.
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> onViewKey(v, keyCode, event));
        mainContainer = view.findViewById(R.id.main_container);
        // Taps matter only while a video switch is in progress: a single tap shows the main
        // container and a double tap hides it. On a double tap, onSingleTapUp also fires for the
        // first tap, so the container is shown and then hidden and ends GONE.
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (VideoStateHelper.isVideoSwitching()) {
                    mainContainer.setVisibility(View.VISIBLE);
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (VideoStateHelper.isVideoSwitching()) {
                    mainContainer.setVisibility(View.GONE);
                }
                return super.onDoubleTap(e);
            }
        });
        view.setOnTouchListener((v, event) -> onTouchWithGesture(gestureDetector, v, event));
    }


    private boolean onViewKey(View view, int keyCode, KeyEvent event) {
        // Consumes only a back key-down that the preview opener handles. The && chain stops early,
        // so handleBackPressed is called only for back key-downs, and a declined back is left
        // unconsumed.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && ((AccompanyRoomPresenter) presenter).previewOpener.handleBackPressed();
    }

    private boolean onTouchWithGesture(GestureDetector gestureDetector, View v, MotionEvent event) {
        // While the keyboard is up, a touch only hides the soft input and the input panel. It is
        // kept from the gesture detector, so it cannot toggle the main container. Both paths
        // return false, so the touch is never consumed and the root view's click listener still
        // runs.
        if (keyboardShown) {
            // getContext is cast to Activity, so this fragment must be hosted directly by an
            // activity context.
            ActivityHelper.hideSoftInput(((Activity) getContext()));
            getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).getInputBox().closeInputPanel();
            return false;
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private void initViews(View view) {
        setFallbackView(view);
        // A click on the root view posts an empty bus message through OnQuickClickListener rather
        // than a plain click listener.
        view.setOnClickListener(new OnQuickClickListener(300, 2) {
            @Override
            public void onQuickClick(View v) {
                MessageProxy.sendEmptyMessage(40122004);
            }
        });

        bindSubPresenterListeners();
    }


    private void onBackClicked(View v) {
        // The title's minimize button does the same as a back key when no keyboard is shown in
        // handleKeyDown.
        minimizeRoom();
    }


    private void bindSubPresenterListeners() {
        // Both sub-presenters come from the list in createSubPresenters. Their results are used
        // without a null check.
        BaseTitleSubPresenter baseTitleSubPresenter = getSubPresenter(BaseTitleSubPresenter.class);
        baseTitleSubPresenter.setMinimizeHandler(view -> onBackClicked(view));

        MovieSubPresenter movieSubPresenter = getSubPresenter(MovieSubPresenter.class);
        movieSubPresenter.setMovieClickListener(view -> onMovieClicked(view));
    }

    private static void onMovieClicked(View view) {
        // The action log is written only when room info exists, but the movie message is posted
        // either way. The room id is narrowed to int for the web call.
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo != null) {
            RoomWebApi.insertRoomActionLog((int) roomInfo.getRoomId(), roomInfo.getOwnerId(), roomInfo.getLimitType(), 1);
        }
        MessageProxy.sendMessage(40120329);
    }

    /**
     * Called from onViewCreated and from the first seat-change message. Each call installs the
     * keyboard listener again and calls addMentionWatcher again with the same items list.
     */
    private void refreshSubPresenters() {
        getSubPresenter(AccompanyRoomBaseMessageSubPresenter.class).refreshRoomName();
        getSubPresenter(AccompanyRoomSeatSubPresenter.class).getVideoSeatView().refreshSeats();
        getSubPresenter(AccompanyRoomSeatSubPresenter.class).setPasterVisible(true);
        getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).updateFunctionBar();
        getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).collapseFunctionBar();
        getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).expandFunctionBar();
        getSubPresenter(MagicFingerSubPresenter.class).getMagicFingerView().loadFrameSets();
        getSubPresenter(MagicFingerSubPresenter.class).getMagicFingerView().startMagic();
        getSubPresenter(MagicFingerSubPresenter.class).attachBulletin();
        getSubPresenter(AccompanyRoomSeatSubPresenter.class).clearBaseMessage();
        getSubPresenter(AccompanyRoomBaseMessageSubPresenter.class).reloadRoomInfo();
        getSubPresenter(AccompanyRoomBaseMessageSubPresenter.class).refreshTopic();
        getSubPresenter(BaseTitleSubPresenter.class).updateDynamicMessage();
        getSubPresenter(PetSubPresenter.class).refresh();
        // This listener is the only writer of keyboardShown, which onTouchWithGesture and
        // handleKeyDown read.
        getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).getInputBox().setOnKeyBoardShowListener(new AccompanyRoomInputBox.OnKeyBoardShowListener() {
            @Override
            public void onKeyboardShow() {
                keyboardShown = true;
            }

            @Override
            public void onKeyboardHide() {
                keyboardShown = false;
            }
        });

        // The watcher's callback argument is passed to openReferSelectList, which does not use it.
        MentionHelper.addMentionWatcher(getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).getInputBox().getEditText(), items, acountType -> {
            openReferSelectList(acountType);
        });
    }

    private void openReferSelectList(Object acountType) {
        // Does nothing when a ReferSelectListUI is already running, so repeated triggers do not
        // open the picker twice.
        if (ActivityHelper.isActivityRunning(getContext(), ReferSelectListUI.class.getName()))
            return;
        Intent intent = new Intent(getContext(), ReferSelectListUI.class);
        intent.putExtra("from_type", 1);
        startActivity(intent);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back key-downs are always consumed: with the keyboard up the input panel closes,
        // otherwise the room is minimized. Every other key returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardShown) {
                getSubPresenter(AccompanyRoomInputBoxSubpresenter.class).getInputBox().closeInputPanel();
            } else {
                minimizeRoom();
            }
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_accompany_room;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Room messages are disabled while this screen is in front and re-enabled in onPause, so
        // the two calls must stay paired.
        RoomUIManager.setMessagesEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        RoomUIManager.setMessagesEnabled(true);
        // Pending expression states are dropped each time the screen leaves the foreground.
        ChatRoomManagers.getExpressionManager().clearPendingStates();
    }

    @Override
    public void onDestroy() {
        // Rotation is stopped before the base teardown runs.
        getSubPresenter(MusicShareSubPresenter.class).stopIconRotation();
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // getView is null when no view was created. The focus requested in onViewCreated is
        // released before the base class tears the view down.
        if (getView() != null) {
            getView().clearFocus();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The base class hands the same bundle to the presenter and the sub-presenters.
        super.onViewStateRestored(savedInstanceState);
    }
}
