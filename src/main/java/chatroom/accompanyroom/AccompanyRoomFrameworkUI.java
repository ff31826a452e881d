/*
 * Runs the accompany chat room screen: an activity that hosts the room fragment in a horizontal
 * pager, nested in a vertical pager whose swipe minimizes the room. It also reacts to app-wide
 * messages registered in onCreate. handleMessage first hands every message to the share-screen
 * presenter, then switches on msg.what to exit the room, report live-video errors, refresh the
 * background, play or stop movies in a surface view, or open report and recording dialogs.
 * onInitView creates the views and image options that refreshBackground and the movie handlers
 * read, so it has to run before onInitData. Topic sharing takes two steps: shareTopic parks a tag
 * and asks for a sensitive-word check, and the reply message sends the parked tag.
 */
package chatroom.accompanyroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.cpp.request.UserSettings;
import api.request.AvatarBackgroundApi;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.accompanyroom.presenters.AccompanyRoomInputBoxSubpresenter;
import chatroom.accompanyroom.presenters.AccompanyRoomSeatSubPresenter;
import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.core.widget.RecordingDialog;
import chatroom.core.widget.RoomViewPager;
import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.framework.RoomFrameworkCallback;
import chatroom.framework.presenter.ShareScreenPresenter;
import chatroom.movie.util.MovieDialogUtils;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.movie.widget.MovieListDialog;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleFragmentPagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.model.TaskParams;
import common.prefs.AppSettings;
import common.stats.StatsHelper;
import common.ui.ReportUI;
import common.util.StoragePaths;
import common.widget.ScreenChangeListener;
import common.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import login.LoginUI;

import task.widget.InviteDialog;

/**
 * Implements RoomFrameworkCallback so the ShareScreenPresenter built in onCreate can drive the
 * countdown, the scrolling and the page queries defined below.
 */
public class AccompanyRoomFrameworkUI extends BaseRoomFrameworkActivity implements RoomFrameworkCallback{

    /**
     * Topic waiting for the sensitive-word check. It is set by shareTopic and consumed and cleared
     * when message 40000016 arrives while this activity is in front.
     */
    private RoomTagModel pendingShare;
    private ShareScreenPresenter presenter;
    /**
     * Hidden while a movie plays and shown again by restoreFunctionBar.
     */
    private RecyclingImageView blurAvatarView; //伴唱背景
    private RelativeLayout movieLayout;

    /**
     * Stays null until showCountdown first inflates countdownStub; after that only its visibility
     * is toggled.
     */
    private RelativeLayout countdownLayout;// 分享屏幕倒计时
    private TextView countdownText;
    private ViewStub countdownStub;

    /**
     * Set to false in onInitData and to true once finish runs.
     */
    private boolean finishing;
    /**
     * Holds arg1 of message 40120231 until message 40120232 opens the report page with it as page
     * size, then goes back to 0.
     */
    private int reportCode;
    private RoomViewPager viewPager;
    private VerticalViewPager verticalPager;
    private YWViewPagerIndicatorLayout viewPagerIndicator;
    private ImageView sharingLayout;

    private ProgressBar progressBar;
    private SurfaceView surfaceView;
    private RoomInfo2 roomInfo;
    private SimpleFragmentPagerAdapter pagerAdapter;
    /**
     * Both come from one builder: blurOptions blur with radius 4, and plainOptions are the same
     * settings with blur switched off.
     */
    private ImageOptions blurOptions, plainOptions;
    private AccompanyRoomUI roomFragment;
    /**
     * Page the horizontal pager starts on and returns to on a back press; onInitData sets it to 1.
     */
    private int initialPage; // 初始页面
    /**
     * Makes the first-focus setup in onWindowFocusChanged run once per activity instance.
     */
    private boolean focusHandled;
    /**
     * Registered in onCreate so handleMessage receives these ids; Integer.MAX_VALUE is the custom
     * exit message handled in the switch.
     */
    private int[] messageIds = {
            40120264,
            40120265,
            40120004,
            40120033,
            40120406,
            40000016,
            40120009,
            40120008,
            40120012, Integer.MAX_VALUE,
            40120310,
            40120317,
            40120319,
            40122005,
            40122004,
            40122002,
            40122001,
            40120327,
            40120328,
            40120329,
            40120330,
            40122013,
            40120231,
            40120232
    };

    /**
     * Does nothing for a null activity. No extras are sent, because onInitData reads the room from
     * ChatRoomManager.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AccompanyRoomFrameworkUI.class);
        activity.startActivity(intent);
    }

    /**
     * Routes results by request code: four codes go to the room fragment or the message bus, 38644
     * starts topic sharing, 8080 goes to roomFragment, 8081 to the presenter, and 20188 loads
     * picked movies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6709
                || requestCode == 20088
                || requestCode == 32765
                || requestCode == 32667) {
            // In mode 1 the result is rebroadcast as message 40120065 carrying the request code,
            // result code and intent, so registered handlers can take it instead of the fragment.
            if (AccompanyRoomManager.getMode() == 1) {
                MessageProxy.sendMessage(40120065, requestCode, resultCode, data);
            } else {
                AccompanyRoomUI fragment = (AccompanyRoomUI) pagerAdapter.getFragment(1);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 38644 && resultCode == RESULT_OK) {
            // The extras are passed to RoomTagModel in constructor order (topic, tag_type,
            // tag_colour, tag_name); a missing tag_type becomes 0.
            String topic = data.getStringExtra("topic");
            String savedName = data.getStringExtra("tag_name");
            int savedId = data.getIntExtra("tag_type", 0);
            String tagColour = data.getStringExtra("tag_colour");
            shareTopic(new RoomTagModel(topic,savedId,tagColour,savedName));
        } else if (requestCode == 8080 && resultCode == RESULT_OK) {
            if (roomFragment != null) {
                roomFragment.onActivityResult(requestCode, resultCode, data);
            }
        }else if (requestCode == 8081) {
            if (presenter != null){
                presenter.onActivityResult(this,requestCode,resultCode,data);
            }
        }else if (20188 == requestCode && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            // A missing or empty path list ends here, while the duration list is passed on even if
            // it is null.
            final List<String> paths = data.getExtras().getStringArrayList("MoviePickerUI_Path_List");
            final List<Integer> durations = data.getExtras().getIntegerArrayList("MoviePickerUI_Duration_List");

            if (paths == null || paths.isEmpty()) {
                return;
            }

            // The playlist update runs off the result callback on the common thread, and the
            // dialog is then shown on the UI thread.
            Dispatcher.runOnCommonThread(() -> playMovies(paths, durations));
        }
    }

    /**
     * Runs on the common thread, so the dialog is posted to the UI thread with zero delay after
     * the files join the shared playlist.
     */
    private void playMovies(List<String> paths, List<Integer> durations) {
        MoviePlaylistManager.getInstance().addLocalFiles(paths, durations);
        Dispatcher.delayRunOnUiThread(() -> showMovieList(true), 0L);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The presenter sees every message first, including ids this switch ignores; the method
        // always returns false.
        if (presenter != null){
            presenter.dispatchMessage(msg);
        }
        switch (msg.what) {
            case 40000016:
                if (msg.arg1 == 1020047) {
                    if (msg.arg2 == 0) { // 房间话题内容检查没过
                        showToast(R.string.common_contain_sensitive_word);
                    }
                } else if (AppUtils.getCurrentActivity() == this) {
                    // sendShareTopic ignores null, so a reply with nothing parked does nothing.
                    // Clearing the field afterwards stops a second reply from sending the same
                    // topic again.
                    sendShareTopic(pendingShare);
                    pendingShare = null;
                }
                break;
            // Messages 40120004, 40120033 and 40120012 all leave through exitRoom.
            case 40120004:
            case 40120033:
                exitRoom();
                break;
            case 40120012:
                exitRoom();
                break;
            case 40122001:
                // The switch dialog only appears when the message concerns the current user.
                if (msg.arg1 == MasterManager.getMasterId()) {
                    LiveVideoHelper.showLiveVideoSwitchDialog(this);
                }
                break;
            case 40122002:
                // arg1 0 shows nothing. Known codes get their own dialog or toast, and any other
                // nonzero code gets the generic invite failure; for example arg1 1020063 shows the
                // number-limit toast.
                if (msg.arg1 != 0){
                    if (msg.arg1 == 1020030) {
                        LiveVideoHelper.showVideoLimitDialog(this);
                    } else if (msg.arg1 == 1020063) {
                        showToast(R.string.chat_room_live_video_num_limit);
                    } else if (msg.arg1 == 1020056) {
                        showToast(R.string.chat_room_live_video_server_limit);
                    } else {
                        showToast(R.string.chat_room_live_video_invite_failed);
                    }
                }
                break;
            case 40122013:
                // Unlike 40122002, the number-limit case here also stops the user's own video, and
                // code 10 is passed to the start-failed dialog.
                if (msg.arg1 == 10) {
                    LiveVideoHelper.showStartFailedDialog(AccompanyRoomFrameworkUI.this, msg.arg1);
                } else if (msg.arg1 == 1020030) {
                    LiveVideoHelper.showVideoLimitDialog(this);
                } else if (msg.arg1 == 1020063) {
                    showToast(R.string.chat_room_live_video_num_limit);
                    VideoManager.stopSelfVideo();
                } else if (msg.arg1 == 1020056) {
                    showToast(R.string.chat_room_live_video_server_limit);
                } else if (msg.arg1 != 0) {
                    showToast(R.string.chat_room_live_video_error_join_failed);
                }
                break;

            case 40120317:
                finish();
                break;
            case 40120319:
                showRecordDialog(msg.arg1,(String) msg.obj,msg.arg2);
                break;
            case Integer.MAX_VALUE: // 自定义的退出消息：退出房间
                // Sends the exit request itself before finishing; unlike exitRoom it neither
                // dismisses the waiting dialog nor clears the order list.
                ChatRoomRequest.exitChatRoom();
                finish();
                break;
            case 40120310:
                // Passing true evicts the Fresco cache entry, so a file rewritten at the same path
                // is decoded again.
                loadBackgroundUri(true);
                break;
            case 40120264:
            case 40120265:
                refreshBackground();
                break;

            case 40120406:
                refreshBlurBackground();
                break;
            case 40120231:
                // Stores the code for the later 40120232 report before requesting the capture.
                reportCode = msg.arg1;
                VideoManager.requestDisplayImageCapture(msg.arg1);
                break;
            case 40120232:
                // Builds the report from the room id, name and limit type, the text in msg.obj and
                // the stored reportCode.
                ReportUI.start(getContext(), new TaskParams(0)
                        .setTimestamp(roomInfo.getRoomId())
                        .setTag(roomInfo.getName())
                        .setPage(roomInfo.getLimitType())
                        .setRemark((String) msg.obj)
                        .setPageSize(reportCode));
                reportCode = 0;
                break;
            case 40122004:
                pauseVideoView();
                break;
            case 40122005:
                resumeVideoView();
                break;
            case 40120328:
                restoreFunctionBar();
                break;
            case 40120329:
                showMovieList(false);
                break;


            // flag 0 stops playback. Otherwise the movie plays at once when the playlist allows
            // upload. With loop off, show4gPrompt decides: if it returns false the movie plays
            // now, otherwise the prompt's callback plays it. With loop on, nothing starts here.
            case 40120327:
                int flag = msg.arg1;
                String path = (String) msg.obj;
                if (flag == 0) {
                    // 停止播放视频
                    stopMovie(path);
                } else {
                    // 开始播放视频
                    if (MoviePlaylistManager.getInstance().canUpload() || MoviePlaylistManager.getInstance().isUploadEnabled()) {
                        playMovie(path);
                        break;
                    }
                    if (!MoviePlaylistManager.getInstance().isLoopEnabled()
                            && !MovieDialogUtils.show4gPrompt(R.string.chat_room_play_movie_network_prompt, (view, confirmed) -> onMovieConfirmed(path, view, confirmed))) {
                        playMovie(path);
                    }
                }
                break;
            case 40120330:
                // Resizes the surface to arg1 by arg2, centred in movieLayout, replacing the
                // full-size params set in initSurfaceView.
                int width = msg.arg1;
                int height = msg.arg2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceView.setLayoutParams(layoutParams);
                break;
        }
        return false;
    }

    /**
     * Callback of the network prompt; it starts playback of the path.
     */
    private void onMovieConfirmed(String path, View view, boolean confirmed) {
        playMovie(path);
    }

    /**
     * Opens a new playlist dialog on each call.
     */
    private void showMovieList(boolean isStartPlay) {
        MovieListDialog dialog = new MovieListDialog();
        dialog.showIn(this);
    }

    /**
     * Reverses the view swap in playMovie and takes the input box's function bar out of movie
     * mode. Each link in the chain is checked, because roomFragment or its sub-presenter may be
     * absent.
     */
    private void restoreFunctionBar() {
        movieLayout.setVisibility(View.GONE);
        blurAvatarView.setVisibility(View.VISIBLE);

        if (roomFragment != null) {
            AccompanyRoomInputBoxSubpresenter subpresenter = roomFragment.getSubPresenter(AccompanyRoomInputBoxSubpresenter.class);
            if (subpresenter != null && subpresenter.getInputBox() != null && subpresenter.getInputBox().getFunctionBar() != null) {
                subpresenter.getInputBox().getFunctionBar().exitMovieMode();
            }
        }
    }

    /**
     * Stops the playlist's short video, then restores the background and the function bar.
     */
    private void stopMovie(String path) {
        MoviePlaylistManager.getInstance().stopShortVideo();
        // 恢复底部功能区显示状态
        restoreFunctionBar();
    }


    /**
     * The function bar enters movie mode only in non-private rooms, but the view swap always
     * happens. The surface and progress bar are handed to the playlist, which renders into them.
     */
    private void playMovie(String path) {
        if (!ChatRoomManager.isPrivateRoom()) {
            if (roomFragment != null) {
                AccompanyRoomInputBoxSubpresenter subpresenter = roomFragment.getSubPresenter(AccompanyRoomInputBoxSubpresenter.class);
                if (subpresenter != null && subpresenter.getInputBox() != null && subpresenter.getInputBox().getFunctionBar() != null) {
                    subpresenter.getInputBox().getFunctionBar().setMovieMode(true);
                }
            }
        }
        blurAvatarView.setVisibility(View.GONE);
        movieLayout.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        MoviePlaylistManager.getInstance().playShortVideo(path, surfaceView, progressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first lets handleMessage receive the listed ids once the activity starts
        // handling messages.
        registerMessages(messageIds);
        VideoManager.log("AccompanyRoomFrameworkUI onCreate");
        setContentView(R.layout.ui_accompany_room_framework);
        RoomUIManager.setAudioMuted(false);
        presenter = new ShareScreenPresenter(this,this,getHandler());
        // Posting to the handler defers resuming the short video until the current main-thread
        // work, including the rest of creation, is done.
        getHandler().post(() -> releaseMovie());
        hideSystemUi();
    }

    private static void releaseMovie() {
        MoviePlaylistManager.getInstance().resumeShortVideo();
    }


    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Volume keys adjust the voice-call stream while this room is shown.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        blurOptions = builder.build();
        // The builder is reused, so plainOptions differ from blurOptions only in the blur flag.
        builder.isBlur(false);
        plainOptions = builder.build();

        blurAvatarView = $(R.id.accompany_room_framework_blur_avatar);
        viewPager = $(R.id.accompany_room_framework_viewpager);
        viewPagerIndicator = findViewById(R.id.chat_room_viewpager_pagerindicator);
        verticalPager = $(R.id.root_layout);
        // The room owner cannot swipe the vertical pager.
        verticalPager.setIsBanScroll(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        // The same screen is set again on first window focus in onWindowFocusChanged.
        verticalPager.setToScreen(2);
        verticalPager.setOnPageChangeListener(new ScreenChangeListener() {
            @Override
            public void onScreenChanged(int position, int positionOffset, int top) {
                // Equal values mean no screen change. Otherwise the order list is cleared and the
                // room is minimized, with the flag true when position is less than positionOffset
                // and top passed through.
                if (positionOffset == position) {
                    return;
                }
                AccompanyRoomManager.getOrderList().clear();
                if (position > positionOffset) {
                    RoomLauncher.minimizeRoom(AccompanyRoomFrameworkUI.this, false, top);
                } else {
                    RoomLauncher.minimizeRoom(AccompanyRoomFrameworkUI.this, true, top);
                }
            }

            @Override
            public void onScreenMoving() {
                // Broadcasts 40120318 on each move notification.
                MessageProxy.sendEmptyMessage(40120318);
            }
        });
        movieLayout = $(R.id.movie_video_layout);
        progressBar = $(R.id.movie_progress_bar);

        countdownStub = $(R.id.chat_room_share_screen_countdown_stubview);
        sharingLayout = $(R.id.accompany_room_framework_share_screen_sharing_layout);
        // Must come after movieLayout and progressBar are found, because initSurfaceView empties
        // movieLayout and re-adds the progress bar.
        initSurfaceView();
    }

    /**
     * Builds a new surface and adds it before the existing progress bar, so the bar is drawn on
     * top of the video.
     */
    private void initSurfaceView() {
        surfaceView = new SurfaceView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(layoutParams);
        movieLayout.removeAllViews();
        movieLayout.addView(surfaceView);
        movieLayout.addView(progressBar);
    }


    @Override
    protected void onInitData() {
        roomInfo = ChatRoomManager.getRoomInfo();
        // A missing or invalid room returns early, before the pager is built. pagerAdapter and
        // roomFragment then stay null, which is why several handlers check them.
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }

        initialPage = 1;
        finishing = false;
        refreshBackground();
        initPager();

        // -1 means no shutdown was recorded. Reasons 107 and 113 show the audio-record error, and
        // any other reason shows the shutdown dialog.
        if (RoomUIManager.getShutdownReason() != -1) {
            if (RoomUIManager.getShutdownReason() == 107 || RoomUIManager.getShutdownReason() == 113) {
                ChatRoomHelper.showAudioRecordError(this);
            }else {
                RoomUIManager.showShutdownDialog();
            }
        }

    }

    /**
     * The adapter holds a single room fragment. Setting the offscreen limit to the list size keeps
     * every page loaded, and the indicator gets the same count and starts at initialPage.
     */
    private void initPager() {
        roomFragment = new AccompanyRoomUI();
        List<Fragment> list = new ArrayList<>();
        list.add(roomFragment);

        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPage, false);
        viewPagerIndicator.setup(R.drawable.icon_room_viewpager_indicator_selected, R.drawable.icon_room_viewpager_indicator_unselected,
                list.size(), initialPage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first gain of focus. Vertical moves are banned while the live flag or
        // an accompany countdown is active, then 40120250 is broadcast.
        if (hasFocus && !focusHandled) {
            verticalPager.setToScreen(2);
            verticalPager.setIsBanMoveView(RoomUIManager.isLiveFlag() || RoomUIManager.hasAccompanyCountdown());
            focusHandled = true;
            MessageProxy.sendEmptyMessage(40120250);
        }
    }

    /**
     * Vertical moves are banned when horizontal scrolling is off, a countdown runs, or the page is
     * not 1. For example, enabling scroll on page 1 with no countdown allows them.
     */
    @Override
    public void setScrollEnabled(boolean isEnable) {
        viewPager.setCanScrollable(isEnable);
        verticalPager.setIsBanMoveView(!isEnable || RoomUIManager.hasAccompanyCountdown() || getCurrentPageIndex() != 1);
    }

    @Override
    public boolean isRoomPage() {
        return getCurrentPageIndex() == 1;
    }

    @Override
    public boolean isRightPage() {
        return getCurrentPageIndex() == 2;
    }

    /**
     * The first call inflates the stub and finds its views, and later calls only show the layout
     * again. If the stub is null, the text view stays null and the label is dropped.
     */
    @Override
    public void showCountdown(String countdownLabel) {
        if(countdownLayout == null) {
            if (countdownStub != null) {
                countdownStub.inflate();
                countdownLayout = $(R.id.share_screen_count_down_layout);
                countdownText = $(R.id.share_screen_count_down_textview);
            }
        }else {
            countdownLayout.setVisibility(View.VISIBLE);
        }

        if (countdownText != null) {
            countdownText.setText(countdownLabel);
        }
    }

    @Override
    public void hideCountdown() {
        if (countdownLayout != null) {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShareStarted() {
        refreshBackground();
    }

    @Override
    public void onShareEnded() {
        refreshBackground();
    }

    /**
     * Switches the seat view to full video for the given user; nothing happens before the pager
     * exists.
     */
    @Override
    public void onUserStopped(int masterId) {
        if (roomFragment == null) {
            return;
        }
        AccompanyRoomSeatSubPresenter presenter = roomFragment.getSubPresenter(AccompanyRoomSeatSubPresenter.class);
        presenter.getVideoSeatView().showFullVideo(masterId);
    }

    @Override
    public void setMessageCodes(int... messages) {
        registerMessages(messages);
    }

    /**
     * Back is swallowed while the room is hidden. Otherwise the current fragment, if it implements
     * KeyDownHandler, gets the first chance. After that the pager animates back to initialPage,
     * and only on that page does default handling apply.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (ChatRoomManager.isHidden()) {
                return true;
            }
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof KeyDownHandler) {
                    if (((KeyDownHandler) fragment).handleKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
            if (viewPager.getCurrentItem() != initialPage) {
                viewPager.setCurrentItem(initialPage, true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves to the page before the fragment. A fragment at index 0 gives -1 and no move, and a
     * fragment not found leaves toTab at 0, so the pager goes to page 0.
     */
    @Override
    public void onFragmentAdded(Fragment fragment) {
        //跳到上一层
        int toTab = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                toTab = i - 1;
                break;
            }
        }
        if (toTab >= 0) {
            viewPager.setCurrentItem(toTab, true);
        }
    }

    /**
     * Moves to the page after the fragment. The last index gives getCount and no move, and a
     * fragment not found leaves toTab at 0.
     */
    @Override
    public void onFragmentRemoved(Fragment fragment) {
        //跳到下一层
        int toTab = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                toTab = i + 1;
                break;
            }
        }
        if (toTab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(toTab, true);
        }
    }

    @Override
    public void onRefresh() {
        viewPager.setCurrentItem(1);
    }


    /**
     * Pages 0, 1 and 2 each log their own stat event; any other position logs nothing.
     */
    private void reportPageStat(int position) {
        if (position == 0) {
            StatsHelper.onEvent(getContext(), "room_sel_info", "聊天室_信息页");
        } else if (position == 1) {
            StatsHelper.onEvent(getContext(), "room_sel_home", "聊天室_首页");
        } else if (position == 2) {
            StatsHelper.onEvent(getContext(), "room_sel_users", "聊天室_用户列表页");
        }

    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            AppLogger.d("RoomFrameWorkUI", "onPageSelected, position = " + position);
            onEndScroll(position);
            reportPageStat(position);
            viewPagerIndicator.setCurrentIndex(position);
            if (position == 0) {
                showInviteHint();
            }
            ActivityHelper.hideSoftInput(AccompanyRoomFrameworkUI.this);
        }

        @Override
        public void onPageScrollStateChanged(int pageState) {
            AppLogger.d("RoomFrameWorkUI", "onPageScrollStateChanged, state = " + pageState);
            // Idle reapplies the end-of-scroll rules for the current item, and dragging opens the
            // room fragment's stash; settling is ignored.
            if (pageState == ViewPager.SCROLL_STATE_IDLE) {
                onEndScroll(viewPager.getCurrentItem());
            } else if (pageState == ViewPager.SCROLL_STATE_DRAGGING) {
                onStartScroll(getCurrentPageIndex());
            }
        }

        /**
         * 开始拖动时调用
         *
         * @param targetPosition 当前页index
         */
        private void onStartScroll(int targetPosition) {
            AppLogger.d("RoomFrameWorkUI", "onStartScroll, targetPosition = " + targetPosition, false);
            roomFragment.openStash();
        }

        /**
         * 滚动完成时调用
         *
         * @param position 当前页index
         */
        private void onEndScroll(int position) {
            AppLogger.d("RoomFrameWorkUI", "onEndScroll, position = " + position, false);
            switch (position) {
                case 0:
                    verticalPager.setIsBanMoveView(true);
                    break;
                case 1:
                    roomFragment.suspendAndFlushStash();
                    verticalPager.setIsBanMoveView(false);
                    break;
                case 2:
                    verticalPager.setIsBanMoveView(true);
                    break;
            }
        }
    }

    /**
     * The setting is cleared before the dialog shows, so the hint appears only once.
     */
    private void showInviteHint() {
        if (AppSettings.isShowChatRoomLeftInviteTip()) {
            AppSettings.setShowChatRoomLeftInviteTip(false);
            InviteDialog  inviteDialog = new InviteDialog(getContext(), R.layout.chat_room_left_invite_first);
            inviteDialog.show();
        }
    }

    /**
     * If the user's own video is on, only the sharing layout is shown. Otherwise, with a non-empty
     * cached string, the auto flag loads it as a local file and no auto flag loads it as an avatar
     * background URL. With an empty string, the default drawable shows when the room background id
     * is 0, else the room thumbnail; every path is unblurred.
     */
    private void refreshBackground() {
        if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
            sharingLayout.setVisibility(View.VISIBLE);
        }else {
            sharingLayout.setVisibility(View.GONE);
            if (blurAvatarView != null) {
                if (!"".equals(RoomUIManager.getCachedString())) {
                    if (RoomUIManager.isAutoFlag()) {
                        loadBackgroundUri(false);
                    } else {
                        RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()), blurAvatarView, plainOptions);
                    }
                } else {
                    if (ChatRoomManager.getRoomBgId() == 0) {
                        blurAvatarView.setImageResource(R.drawable.accompany_room_bg);
                    }else {
                        RoomBackgroundManager.displayRoomThumb(ChatRoomManager.getRoomBgId(), blurAvatarView, plainOptions);
                    }
                }
            }
        }
    }

    private void loadBackgroundUri(boolean clearCache) {
        Uri uri = Uri.parse("file://" + RoomUIManager.getCachedString());
        if (clearCache) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
        blurAvatarView.setImageURI(uri);
    }

    /**
     * Passes the cached string straight to displayUrl with blurOptions; with an empty string it
     * falls back to the unblurred refreshBackground.
     */
    private void refreshBlurBackground() {
        if (!"".equals(RoomUIManager.getCachedString())) {
            RoomBackgroundManager.displayUrl(RoomUIManager.getCachedString(), blurAvatarView, blurOptions);
        } else {
            refreshBackground();
        }
    }

    @Override
    public void finish() {
        super.finish();
        finishing = true;
        // Saving the resume video list is posted to run after the current UI work.
        Dispatcher.delayRunOnUiThread(() -> resetVideoState(), 0L);
    }

    private static void resetVideoState() {
        VideoManager.saveResumeVideoList();
    }

    /**
     * A user id of 0 opens LoginUI and broadcasts 40000013; any other user broadcasts 40120016.
     */
    private void exitRoom() {
        dismissWaitingDialog();
        finish();
        AccompanyRoomManager.getOrderList().clear();
        if (MasterManager.getMaster().getUserId() == 0) {
            Intent intent = new Intent(this, LoginUI.class);
            startActivity(intent);
            MessageProxy.sendEmptyMessage(40000013);
        } else {
            MessageProxy.sendEmptyMessage(40120016);
        }
    }

    @Override
    protected void onStop() {

        // Screen recording is stopped on every stop, before the base class's onStop runs.
        ChatRoomHelper.stopRecordScreen(false);

        super.onStop();
    }

    @Override
    protected IntentFilter addBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CALL");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // An incoming system or app call stops the user's own video, but only when that member is
        // in fullscreen video.
        if (intent.getAction().equals("ACTION_CALL")) {
            String reason = intent.getStringExtra("call_reason");
            if (reason.equals("system_incoming") || reason.equals("app_incoming")) {
                MemberInfo memberInfo = ChatRoomManager.getMember(MasterManager.getMasterId());
                if (memberInfo != null && memberInfo.isVideoFullscreen()) {
                    LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
                }
            }
        }
    }


    /**
     * An empty topic is sent directly. A non-empty one is parked and checked first, and the result
     * comes back as message 40000016 in handleMessage.
     */
    public void shareTopic(RoomTagModel bean) {
        if (TextUtils.isEmpty(bean.getTips())) { // 分享的话题为空
            ChatRoomRequest.changeChatRoomTips(bean);
        } else { // 分享的话题不为空，先进行敏感词检测
            pendingShare = bean;
            UserSettings.checkSensitiveWord(0, bean.getTips());
        }
    }

    private void sendShareTopic(RoomTagModel topic) {
        if (topic != null) {
            ChatRoomRequest.changeChatRoomTips(topic);
        }
    }


    @Override
    protected void onResume() {
        // Zero animations remove the transition, and room audio is paused on every resume.
        overridePendingTransition(0, 0);
        super.onResume();
        RoomUIManager.pauseRoomAudio();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoManager.log("AccompanyRoomFrameworkUI onStart");
        // Clears the silenced state each time the screen starts.
        RoomUIManager.setSilenced(false);
    }

    private void showRecordDialog(int roomId, String saveFilePath, int recordType){
        RecordingDialog recordingDialog = new RecordingDialog();
        // The cover name is the room id followed by "audio" for record type 2, else "video"; for
        // example, room 123 with type 2 gives "123audio".
        recordingDialog.setCoverFilePath(StoragePaths.getRoomCoverFile(roomId + (recordType == 2 ? "audio" : "video")));
        recordingDialog.setRoomId(roomId);
        recordingDialog.setFilePath(saveFilePath);
        recordingDialog.setRecordType(recordType);
        recordingDialog.showSafely(this, "showShareRecordView");
    }

    /**
     * Hides the pager only when the user is not sharing, no video is active, the pager is visible,
     * and either a movie is playing or page 1 is shown. INVISIBLE keeps the pager's layout space.
     */
    private void pauseVideoView() {
        if (!VideoManager.isSelfSharing() && !VideoManager.hasActiveVideo() && viewPager.getVisibility() == View.VISIBLE && (MoviePlaylistManager.getInstance().hasActivePlayback() || getCurrentPageIndex() == 1)) {
            viewPager.setVisibility(View.INVISIBLE);
            RoomUIManager.setFlagAk(true);
        }
    }

    /**
     * Undoes pauseVideoView only when the pager is hidden, so the flag is reset once per hide.
     */
    private void resumeVideoView() {
        if (viewPager.getVisibility() != View.VISIBLE){
            viewPager.setVisibility(View.VISIBLE);
            RoomUIManager.setFlagAk(false);
        }
    }

    /**
     * Lets the current page's fragment consume back before the pager falls back to initialPage.
     */
    public interface KeyDownHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

}
