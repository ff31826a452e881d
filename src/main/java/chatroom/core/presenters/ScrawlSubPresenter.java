/*
 * Drives the room's scrawl (shared drawing) overlay. It reacts to room messages, builds a
 * ScrawlRelativeLayout and positions it inside the root layout, and starts or stops the
 * YWCanvasManager session that renders into it. Message handlers call setScrawlMode, the slide
 * animations, restoreScrawl or stopScrawl. Those calls switch RoomUIManager's widget flag, the
 * activity's gesture switch and the canvas draw permission together. mScrawlLayout and
 * mScrawlDotsView stay null until initScrawlLayout runs, so several paths check them. Canvas
 * callbacks arrive through YWCanvasManagerListener and post their view changes to the presenter's
 * handler.
 */
package chatroom.core.presenters;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomActivityCallback;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.ClickListener;
import chatroom.core.widget.ChatRoomScrawlToolBar;
import chatroom.core.widget.ScrawlDotsView;
import chatroom.core.widget.ScrawlRelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.yw.canvas.YWCanvasManager;
import com.yw.canvas.YWCanvasManagerListener;

import common.ui.SubPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.util.StoragePaths;

import java.util.List;

/**
 * 涂鸦功能
 */
public class ScrawlSubPresenter extends SubPresenter<RoomUI> implements ClickListener, YWCanvasManagerListener {

    /**
     * Field initializers run after super(container) and before this body, so the toolbar field
     * already holds its view when its visibility is first refreshed.
     */
    public ScrawlSubPresenter(RoomUI container) {
        super(container);
        mChatRoomScrawlToolBar.refreshVisibility();
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each message id maps to one handler; 40120280 is registered with an empty handler, so it
        // is accepted without any effect.
        return builder.add(40120278, message -> {
            onScrawlShow(message);
        }).add(40120279, message -> {
            onScrawlClose(message);
        }).add(40120280, ScrawlSubPresenter::ignoreMessage)
                .add(40120287, message -> {
                    onScrawlRefresh(message);
                }).add(40120004, message -> {
                    onScrawlStopped(message);
                }).add(40122006, message -> {
                    onToolBarRefresh(message);
                }).add(40120354, message -> {
                    onDrawPermissionChanged(message);
                }).getMessages();
    }

    private void onScrawlShow(Message msg) {
        // Enters scrawl mode directly only when gestures are on, the room info's reason is nonzero
        // and messages are disabled; animateScrawlIn(false) then starts the canvas session once
        // the slide finishes.
        if (((RoomActivityCallback) getContainer().getActivity()).isGestureEnabled()
                && RoomUIManager.getRoomInfo().getReason() != 0
                && !RoomUIManager.isMessagesEnabled()) {
            setScrawlMode(true);
            animateScrawlIn(false);
        } else {
            // An arg1 of 3 skips the restore and leaves the overlay as it was; any other value
            // builds the layout if needed and restarts the session.
            if (msg.arg1 != 3) {
                restoreScrawl();
            }
        }

        // The dots view exists only after initScrawlLayout, which the restore path guarantees but
        // the direct scrawl-mode path does not.
        if (getDotsView() != null) {
            getDotsView().setVisibility(View.VISIBLE);
        }
        //连麦涂鸦的三个dots
        if (getContainer().getSubPresenter(RoomSeatSubPresenter.class).hasVideoSeat()) {
            getShrinkOwnerDotsView().setVisibility(View.VISIBLE);
        }
        getContainer().getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatLayouts();
    }

    private void onScrawlClose(Message msg) {
        // The toast appears only for a nonzero arg1 while messages are disabled; the slide-out,
        // dot refresh and toolbar refresh run in every case.
        if (msg.arg1 != 0 && !RoomUIManager.isMessagesEnabled()) {
            AppUtils.showToast(getContainer().getString(R.string.chat_room_owner_close_scrawl));
        }
        animateScrawlOut();
        refreshDotsColor();
        if (mScrawlLayout != null) {
            mScrawlLayout.updateFunctionBarVisibility();
        }
        mChatRoomScrawlToolBar.refreshVisibility();
    }

    private void onScrawlRefresh(Message msg) {
        refreshDotsColor();
        applyScrawlColors(RoomUIManager.getRoomInfo());
    }

    private void onScrawlStopped(Message msg) {
        // Stop requests are ignored unless the live flag is set.
        if (RoomUIManager.isLiveFlag()) {
            stopScrawl();
        }
    }

    private void onToolBarRefresh(Message msg) {
        // Skips the refresh until initScrawlLayout has built the layout.
        if (mScrawlLayout != null) {
            mChatRoomScrawlToolBar.refreshVisibility();
        }
    }

    private void onDrawPermissionChanged(Message msg) {
        // Only an arg1 of 0 recomputes the permission.
        if (msg.arg1 == 0) {
            updateDrawPermission();
        }
    }

    /**
     * 更新绘画权限
     */
    private void updateDrawPermission() {
        // Drawing is enabled only when all three hold: the widget flag is on, the current user has
        // a valid seat index, and the room type is 0. Any other combination turns drawing off, so
        // this call also revokes permission.
        boolean enableDraw = false;
        if (RoomUIManager.isWidgetFlag() && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId()) && ChatRoomManager.getRoomType() == 0) {
            enableDraw = true;
        }
        YWCanvasManager.getInstance().enableDraw(enableDraw);
    }

    /**
     * Looked up once during construction; the scrawl layout and the toolbar are inserted into and
     * reordered within this container.
     */
    private RelativeLayout mRootChatRoom = (RelativeLayout) findView(R.id.chat_room_root_layout);

    /**
     * Null until initScrawlLayout, which creates it in code instead of finding it in the view
     * tree.
     */
    private ScrawlRelativeLayout mScrawlLayout;
    /**
     * Also null until initScrawlLayout, so getDotsView can return null.
     */
    private ScrawlDotsView mScrawlDotsView;

    private ScrawlDotsView mShrinkOwnerDotsView = (ScrawlDotsView) findView(R.id.chat_room_shrink_owner_scrawlDotsView);

    /**
     * Full-size params reused by every addView of mScrawlLayout.
     */
    private RelativeLayout.LayoutParams mScrawlContentLayoutParams;

    /**
     * Set true only at the end of a started session in startGraffitiSession and cleared only by
     * release; stopScrawl leaves it set.
     */
    private boolean mScrawlStarted = false; //已经开启了涂鸦manager

    private ChatRoomScrawlToolBar mChatRoomScrawlToolBar = (ChatRoomScrawlToolBar) findView(R.id.chat_room_scrawl_tool_bar);

    public ScrawlRelativeLayout getScrawlLayout() {
        return mScrawlLayout;
    }

    public ScrawlDotsView getShrinkOwnerDotsView() {
        return mShrinkOwnerDotsView;
    }

    public ScrawlDotsView getDotsView() {
        return mScrawlDotsView;
    }

    public boolean isGraffitiStarted() {
        return mScrawlStarted;
    }

    @Override
    protected void release() {
        super.release();
        // After this, the next startGraffitiSession behaves as a first start without the
        // connecting indicator, and stopScrawl skips stopGraffiti.
        mScrawlStarted = false;
    }

    public void initScrawlLayout() {
        // Repeat calls return early, so the layout is created, its listeners are attached and it
        // is inserted only once.
        if (mScrawlLayout != null) {
            return;
        }
        mScrawlContentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrawlLayout = new ScrawlRelativeLayout(getContainer().getContext());
        mScrawlDotsView = (ScrawlDotsView) findView(R.id.chat_room_scrawl_dots);
        // The dots stay hidden until a show message or refreshDotsColor makes them visible.
        mScrawlDotsView.setVisibility(View.GONE);
        mScrawlLayout.setConnectingVisible(false);
        // This presenter receives the primary and secondary clicks from both the layout and the
        // toolbar.
        mScrawlLayout.setOnScrawlFunctionListener(this);
        mChatRoomScrawlToolBar.setOnScrawlFunctionListener(this);
        mScrawlLayout.setOnVideoFullListener(new OnQuickClickListener(300, 2) {
            @Override
            public void onQuickClick(View v) {
                if (getCount() == getCurrentCount()) {
                    getContainer().hideScrawlPanel();
                }
            }
        });
        mRootChatRoom.removeView(mScrawlLayout);
        // Inserting at childCount - 1 places the layout just under the current last child, so that
        // child stays drawn on top.
        mRootChatRoom.addView(mScrawlLayout, mRootChatRoom.getChildCount() - 1, mScrawlContentLayoutParams);
    }

    public void setScrawlMode(boolean isChecked) {
        // Removing first lets the layout be re-inserted at a new z-position; addView on a view
        // that still has a parent would throw.
        mRootChatRoom.removeView(mScrawlLayout);
        if (isChecked) {
            // Must come before updateDrawPermission, which reads this flag.
            RoomUIManager.setWidgetFlag(true);
            if (mScrawlLayout != null) {
                // In drawing mode the layout goes just under the topmost child, above the rest of
                // the room UI.
                mRootChatRoom.addView(mScrawlLayout, mRootChatRoom.getChildCount() - 1, mScrawlContentLayoutParams);
            }
            ((RoomActivityCallback) getContainer().getActivity()).setGestureEnabled(false);
            updateDrawPermission();
            attachToolBar();
        } else {
            RoomUIManager.setWidgetFlag(false);
            if (mScrawlLayout != null) {
                //把mScrawlLayout add到position=1的位置，添加到底部。。。
                mRootChatRoom.addView(mScrawlLayout, 1, mScrawlContentLayoutParams);
            }
            ((RoomActivityCallback) getContainer().getActivity()).setGestureEnabled(true);
            //关掉涂鸦功能
            YWCanvasManager.getInstance().enableDraw(false);
        }
        if (mScrawlLayout != null) {
            mScrawlLayout.setScrawlVisible(isChecked);
        }
        mChatRoomScrawlToolBar.refreshVisibility();
        if (mScrawlLayout != null) {
            mScrawlLayout.refreshFunctionBar();
        }
    }

    private void attachToolBar() {
        try {
            // Only users who are neither owner nor seated get the toolbar moved to the last index,
            // making it the topmost child. Any exception from these checks or view moves is
            // printed and swallowed.
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && !ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                mRootChatRoom.removeView(mChatRoomScrawlToolBar);
                mRootChatRoom.addView(mChatRoomScrawlToolBar, mRootChatRoom.getChildCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrawlActive(boolean active) {
        if (active) {
            // Activating first collapses the input box back to the function bar if the keyboard is
            // up, then hides the keyboard. mScrawlLayout is used without a null check on this
            // branch, so initScrawlLayout must already have run.
            if (getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().isKeyboardShowing()) {
                getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().resetToRoomFunctionBar();
            }
            getContainer().getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().hideKeyboard();
            RoomUIManager.setWidgetFlag(true);
            ((RoomActivityCallback) getContainer().getActivity()).setGestureEnabled(false);
            mScrawlLayout.setContentVisible(true);
        } else {
            RoomUIManager.setWidgetFlag(false);
            ((RoomActivityCallback) getContainer().getActivity()).setGestureEnabled(true);
            // While live, only the content is hidden; otherwise the whole layout is hidden.
            if (RoomUIManager.isLiveFlag()) {
                if (mScrawlLayout != null) {
                    mScrawlLayout.setContentVisible(false);
                }
            } else {
                if (mScrawlLayout != null) {
                    mScrawlLayout.hideAll();
                }
            }
        }
    }

    public void stopScrawl() {
        // stopGraffiti is called only once a session has started; the layout is hidden either way
        // before deactivating.
        if (mScrawlStarted) {
            YWCanvasManager.getInstance().stopGraffiti();
        }
        if (mScrawlLayout != null) {
            mScrawlLayout.hideAll();
        }
        setScrawlActive(false);
    }

    public void startScrawl() {
        // Activates the UI before opening the session; both steps need mScrawlLayout to exist.
        setScrawlActive(true);
        startGraffitiSession();
    }

    public void startGraffitiSession() {
        ScrawlStartModel result = RoomUIManager.getRoomInfo();
        // Without room info or the live flag, no session starts and only the seat layouts are
        // refreshed.
        if (result != null && RoomUIManager.isLiveFlag()) {//存在房间信息时才启动涂鸦
            // The native library directory is built from the package name under /data/data.
            String libPath = "/data/data/" + getContainer().getContext().getPackageName() + "/lib/";
            YWCanvasManager.getInstance().initManager(libPath, -1, StoragePaths.getCacheSubPath("dump"));

            // The connecting indicator shows only on a restart (mScrawlStarted already true) while
            // in widget mode with messages disabled; a result of 0 in onStartGraffiti hides it
            // again.
            if (mScrawlStarted && !RoomUIManager.isMessagesEnabled() && RoomUIManager.isWidgetFlag()) {

                mScrawlLayout.setConnectingVisible(true);
            } else {

                mScrawlLayout.setConnectingVisible(false);
            }
            AppLogger.i("YWCanvasManager:", " onMemberStartGraffiti Scrawl success  result :==" + result.toString());

            // The listener is set before the start, so the start callbacks reach this presenter.
            YWCanvasManager.getInstance().setListener(this);

            // Stopping first means a session that is already running is stopped before the new
            // start, which is why restoreScrawl and startScrawl can both call this.
            YWCanvasManager.getInstance().stopGraffiti();
            YWCanvasManager.getInstance().startGraffiti(mScrawlLayout.getScrawlView(), MasterManager.getMasterId(), result.getChannelId(), result.getTdsIp(), result.getTdsPort());
            // Pen and dot colors are applied after the start, from the same room info.
            applyScrawlColors(result);
            getContainer().getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatLayouts();
            mScrawlStarted = true;

        } else {
            getContainer().getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatLayouts();
        }
    }

    /**
     * Ensures the layout exists and starts the session. While live it then falls back to
     * non-drawing scrawl mode and reapplies the layout's own visibility.
     */
    public void restoreScrawl() {
        initScrawlLayout();
        startGraffitiSession();
        if (RoomUIManager.isLiveFlag()) {
            setScrawlMode(false);
            mScrawlLayout.applyScrawlVisibility();
        }
    }

    public void applyScrawlColors(ScrawlStartModel result) {
        // Drawing is disabled first. Only seated users reach updateDrawPermission at the end, so
        // unseated users are left with drawing off.
        if (result != null) {
            //播放模式下 禁止绘画
            YWCanvasManager.getInstance().enableDraw(false);
            //关闭绘画  禁止别人画
            if (!ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {//普通用户
                // Unseated viewers get black at width 0, and the dots take the color of the first
                // seat-1 entry.
                YWCanvasManager.getInstance().setLineColor(Color.BLACK);
                YWCanvasManager.getInstance().setLineWidth(0);
                for (ScrawlColorModel scrawlColor : result.getInitColorList()) {
                    if (scrawlColor.getSeatId() == 1) {
                        int color = scrawlColor.getColor();
                        // The masks keep the low 24 bits and Color.rgb adds full alpha. For
                        // 0x80FF8000: red 0xFF = 255, green 0x80 = 128, blue 0x00 = 0, giving
                        // opaque 0xFFFF8000, so any input alpha byte is dropped.
                        int rgb = Color.rgb((color & 0xFF0000) >> 16, (color & 0xFF00) >> 8, (color & 0xFF));
                        if (mScrawlDotsView != null) {
                            mScrawlDotsView.setDotsColor(rgb);
                        }
                        break;
                    }
                }
                return;
            }
            // For seated users the whole list is scanned. The entry matching the user's seat sets
            // the pen color and width, and the seat-1 entry sets the dots; with duplicate seat ids
            // the last match wins.
            if (!result.getInitColorList().isEmpty()) {
                int seatId = ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(MasterManager.getMasterId());
                for (ScrawlColorModel scrawlColor : result.getInitColorList()) {
                    int color = scrawlColor.getColor();
                    int rgb = Color.rgb((color & 0xFF0000) >> 16, (color & 0xFF00) >> 8, (color & 0xFF));
                    if (seatId == scrawlColor.getSeatId()) {
                        //不同的座位号有不同的画笔颜色
                        YWCanvasManager.getInstance().setLineColor(rgb);
                        //设置画笔真实宽度
                        YWCanvasManager.getInstance().setLineWidth(RoomUIManager.getAccompanyCount());
                    }
                    //主播的座位号1
                    if (scrawlColor.getSeatId() == 1) {
                        if (mScrawlDotsView != null) {
                            mScrawlDotsView.setDotsColor(rgb);
                        }

                    }
                }
            }
            updateDrawPermission();
        }
    }

    public void syncSelectedColor() {
        // Passes the seat id of each entry matching the user's seat index to setAccompanyMode. No
        // room info or no match changes nothing, and duplicates cause one call per match.
        ScrawlStartModel scrawlInfo = RoomUIManager.getRoomInfo();
        if (scrawlInfo != null) {
            for (ScrawlColorModel colorModel : scrawlInfo.getInitColorList()) {
                if (colorModel != null && colorModel.getSeatId() == ChatRoomManagers.getMusicRoomManager().getSeatIndexOfUid(MasterManager.getMasterId())) {
                    RoomUIManager.setAccompanyMode(colorModel.getSeatId());
                }
            }
        }
    }

    /**
     * 显示涂鸦layout
     *
     * @param isOwner 为false时动画结束后开启涂鸦
     */
    public void animateScrawlIn(boolean isOwner) {
        // No-op before initScrawlLayout.
        if (mScrawlLayout == null) {
            return;
        }
        // Slides up from one layout height below to the resting place over 350 ms; getHeight() is
        // 0 before the first layout pass, and then the slide covers no distance.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, mScrawlLayout.getHeight(),
                Animation.ABSOLUTE, 0);
        animation.setDuration(350);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Activates scrawl and hides the canvas during the slide; the canvas reappears
                // when the slide ends.
                setScrawlActive(true);
                mScrawlLayout.setCanvasVisible(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                mScrawlLayout.setCanvasVisible(true);
                // On the non-owner path the session starts after the slide, and a seated user with
                // messages disabled gets the start tip while the enabled flag is cleared. The
                // owner path shows that tip only while the enabled flag is still set, so clearing
                // it stops the tip from repeating there.
                if (!isOwner) {
                    startScrawl();
                    if (!RoomUIManager.isMessagesEnabled() && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                        AppUtils.showToastInCenter(getContainer().getContext().getString(R.string.chat_room_speaker_start_scrawl_tips));
                        RoomUIManager.setEnabledFlag(false);
                    }
                } else if (!RoomUIManager.isMessagesEnabled() && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId()) && RoomUIManager.isEnabledFlag()) {
                    AppUtils.showToastInCenter(getContainer().getContext().getString(R.string.chat_room_speaker_start_scrawl_tips));
                    RoomUIManager.setEnabledFlag(false);
                }
                AppLogger.i("mScrawlContentView  visibility :", "" + (mScrawlLayout.getVisibility() == View.VISIBLE));
            }
        });
        mScrawlLayout.startAnimation(animation);
    }

    /**
     * 隐藏涂鸦layout
     */
    public void animateScrawlOut() {
        if (mScrawlLayout != null) {
            // Mirrors the slide-in: moves from rest to one height down over 350 ms and deactivates
            // scrawl when it ends.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mScrawlLayout.getHeight());
            animation.setDuration(350);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    mScrawlLayout.setCanvasVisible(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    setScrawlActive(false);
                }
            });
            mScrawlLayout.startAnimation(animation);
        }
    }

    /**
     * 获取涂鸦权限，动态更新顶部dots颜色
     */
    public void refreshDotsColor() {
        // While live, the dots take the first seat-1 color and become visible, and the shrink dots
        // follow only with a video seat; seats are refreshed only if the color list is nonempty.
        // When not live, both dot views are hidden.
        if (RoomUIManager.isLiveFlag()) {
            ScrawlStartModel result = RoomUIManager.getRoomInfo();
            if (result != null) {
                if (!result.getInitColorList().isEmpty()) {
                    for (ScrawlColorModel scrawlColor : result.getInitColorList()) {
                        int color = scrawlColor.getColor();
                        int rgb = Color.rgb((color & 0xFF0000) >> 16, (color & 0xFF00) >> 8, (color & 0xFF));
                        //主播的座位号1
                        if (scrawlColor.getSeatId() == 1) {
                            if (mScrawlDotsView != null) {
                                mScrawlDotsView.setDotsColor(rgb);
                                mScrawlDotsView.setVisibility(View.VISIBLE);

                                //连麦涂鸦的三个dots
                                if (getContainer().getSubPresenter(RoomSeatSubPresenter.class).hasVideoSeat()) {
                                    mShrinkOwnerDotsView.setDotsColor(rgb);
                                    mShrinkOwnerDotsView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }
                    getContainer().getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatLayouts();
                }
            }
        } else {
            if (mScrawlDotsView != null) {
                mScrawlDotsView.setVisibility(View.GONE);
            }
            //连麦涂鸦的三个dots
            if (mShrinkOwnerDotsView != null) {
                mShrinkOwnerDotsView.setVisibility(View.GONE);
            }
            getContainer().getSubPresenter(RoomSeatSubPresenter.class).getSeatLayout().refreshAllSeatLayouts();
        }
    }

    public void refreshToolBar() {
        mChatRoomScrawlToolBar.refreshVisibility();
    }

    public void showScrawlLayout() {
        // Only acts while live, and mScrawlLayout must already exist.
        if (RoomUIManager.isLiveFlag()) {
            mScrawlLayout.setVisibility(View.VISIBLE);
            mScrawlLayout.setCanvasVisible(true);
        }
    }

    @Override
    public void onClickPrimary() {
        // The primary click leaves drawing mode.
        setScrawlMode(false);
    }

    @Override
    public void onClickSecondary() {
        // The secondary click enters drawing mode.
        setScrawlMode(true);
    }

    @Override
    public void onStartGraffiti(int result, String channel) {
        ScrawlStartModel resultINfo = RoomUIManager.getRoomInfo();
        AppLogger.i("YWCanvasManager:", " YWCanvasManager Scrawl success  result :==" + result + "   channelID : " + channel);
        // Result 0 recomputes draw permission, clears the host flag and hides the connecting
        // indicator via the handler. Result 51 restarts the session with the current room info.
        // Any other result is only logged.
        if (result == 0) {
            updateDrawPermission();
            RoomUIManager.setHostFlag(false);
            // UI changes from canvas callbacks are posted through getHandler instead of being
            // applied in the callback.
            getHandler().post(() -> resetLayoutVisibility());
        } else if (result == 51) {
            YWCanvasManager.getInstance().stopGraffiti();
            // The restart reuses the same view, and resultINfo is read without a null check, so
            // room info must still be present.
            YWCanvasManager.getInstance().startGraffiti(mScrawlLayout.getScrawlView(), MasterManager.getMasterId(), resultINfo.getChannelId(), resultINfo.getTdsIp(), resultINfo.getTdsPort());
        }
    }

    private void resetLayoutVisibility() {
        mScrawlLayout.setConnectingVisible(false);
    }

    @Override
    public void onServerDisconnected() {
        // A disconnect disables drawing at once and sets the host flag, then the connecting
        // indicator is shown on the handler; a later result-0 start hides it.
        YWCanvasManager.getInstance().enableDraw(false);
        RoomUIManager.setHostFlag(true);
        getHandler().post(() -> restartScrawlIfNeeded());
    }

    private void restartScrawlIfNeeded() {
        // Only shows the connecting indicator, under the same mode check used in
        // startGraffitiSession.
        if (!RoomUIManager.isMessagesEnabled() && RoomUIManager.isWidgetFlag()) {
            mScrawlLayout.setConnectingVisible(true);
        }
    }

    @Override
    public void onMemberClearCanvas() {
        getHandler().post(() -> showClearTips());
    }

    private void showClearTips() {
        // The clear tip appears only in widget mode with messages disabled.
        if (!RoomUIManager.isMessagesEnabled() && RoomUIManager.isWidgetFlag()) {
            AppUtils.showToastInCenter(getContainer().getContext().getString(R.string.chat_room_clear_all_scrawl_tips));
        }
    }

    /**
     * 工具栏避让优化
     */
    public void updateToolBarLayout(boolean shrinkMode) {
        // Shrink mode anchors the toolbar under the shrink avatar layout with a 10 dp top gap;
        // otherwise it sits above the danmaku input box with a 5 dp bottom gap. New params are
        // built on each call, so rules from the other mode never carry over.
        if (shrinkMode) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.chat_room_shrink_avatar_layout);
            layoutParams.topMargin = ViewHelper.dp2px(getContainer().getContext(), 10);
            mChatRoomScrawlToolBar.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.danmaku_input_box);
            layoutParams.bottomMargin = ViewHelper.dp2px(getContainer().getContext(), 5);
            mChatRoomScrawlToolBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Empty handler, so a registered message id is consumed without action.
     */
    private static void ignoreMessage(Message message) {
    }
}
