/*
 * Runs the chat room screen. A vertical root pager hosts a three-page horizontal pager (info, room
 * and right-hand pages), layered over a video container, a movie surface and a background image,
 * and swiping the root pager minimizes the room. Most behavior is driven by integer message codes
 * arriving in handleMessage, which opens challenge, video, movie, report and reconnect dialogs and
 * toggles those layers. The activity swaps between two registered code sets: roomMessageIds while
 * connected and reconnectMessageIds while the reconnect overlay is up. Setup runs in order:
 * onPreInitView may finish early, onInitView binds views and builds image options, and onInitData
 * reads the room and builds the fragments, after which shared fields such as currentRoom,
 * defaultPage, pendingTag and pendingReportId carry state between messages and callbacks.
 */
package chatroom.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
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

import api.request.AvatarBackgroundApi;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.Payment;

import call.callcontrol.CallManager;

import chatroom.cache.StateCache;
import chatroom.challenge2.ChallengeInviteDialog;
import chatroom.challenge2.ChallengePeerChoiceDialog;
import chatroom.challenge2.ChallengeResultDialog;
import chatroom.challenge2.ChallengeSponsorDialog;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomReconnector;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.DiceGame;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.core.presenters.RoomDanmakuInputBoxSubPresenter;
import chatroom.core.presenters.RoomDanmakuSubPresenter;
import chatroom.core.presenters.ScrawlSubPresenter;
import chatroom.core.widget.DeliveryDialog;
import chatroom.core.widget.LiveVideoSwitchDialog;
import chatroom.core.widget.RecordingDialog;
import chatroom.core.widget.RoomViewPager;
import chatroom.core.widget.ShakeChangeSeatDialog;
import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.framework.RoomFrameworkCallback;
import chatroom.framework.presenter.ShareScreenPresenter;
import chatroom.movie.util.MovieDialogUtils;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.movie.widget.MovieListDialog;
import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;
import chatroom.video.manager.VideoStateHelper;
import chatroom.video.widget.ChatRoomVideoContainerView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleFragmentPagerAdapter;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.shake.manager.ShakeHelper;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.ApiUrls;
import common.audio.AudioPlayerManager;
import common.model.TaskParams;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.ui.BrowserUI;
import common.ui.ReportUI;
import common.util.LogTraceHelper;
import common.util.NotificationHelper;
import common.util.StoragePaths;
import common.util.VersionManager;
import common.widget.PageChangeListener;
import common.widget.VerticalViewPager;

import task.widget.InviteDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own pager and click listeners, the class serves the RoomFrameworkCallback methods
 * near the end (countdown, share start and end, scroll control, page queries), which the
 * share-screen presenter and fragments call into.
 */
public class RoomFrameworkUI extends BaseRoomFrameworkActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, RoomFrameworkCallback {

    /**
     * Shown in place of the room background while the current user's own video is on;
     * updateRoomBackground switches it.
     */
    private ImageView shareScreenSharingView;
    /**
     * Stays null until the first showCountdown call inflates shareScreenCountdownStub.
     */
    private RelativeLayout shareScreenCountdownLayout;

    /**
     * Created lazily once in updateShakeListener and then reused, so the same instance can later
     * be unregistered in finish and in updateShakeListener.
     */
    private ShakeHelper.OnShakeListener shakeListener;
    /**
     * Receives every message before the switch in handleMessage, and also receives activity
     * results for request code 8081.
     */
    private ShareScreenPresenter messageHandler;

    /**
     * Movie layer; its surface is built in code by initMovieSurface rather than taken from the
     * layout.
     */
    private RelativeLayout movieLayout;
    private SurfaceView moviePlayerSurface;
    private ProgressBar movieProgressBar;

    /**
     * Background layer, hidden while a live video or a movie is playing and shown again otherwise.
     */
    private ViewGroup blurAvatarLayout;
    private RecyclingImageView blurAvatarView;

    /**
     * blurOptions (blur radius 4) is used for the owner-avatar background; unblurOptions comes
     * from the same builder with blur switched off and is used for picked room backgrounds.
     */
    private ImageOptions blurOptions;
    private ImageOptions unblurOptions;

    /**
     * Inner horizontal pager whose pages are, in order, infoFragment, roomFragment and
     * rightFragment.
     */
    private RoomViewPager viewPager;
    private ChatRoomVideoContainerView videoContainer;
    private YWViewPagerIndicatorLayout pagerIndicator;
    private View reconnectView;
    private TextView warningView;
    private TextView waitingMessageView;
    private TextView waitingHelpView;
    private View waitingCloseView;

    /**
     * Page 1 of viewPager; null until initFragments runs, which happens only when loadRoomData
     * finds a valid room.
     */
    private RoomUI roomFragment;
    private RoomInfoUI infoFragment;
    private RoomRightUI rightFragment;
    private SimpleFragmentPagerAdapter pagerAdapter;

    /**
     * Snapshot of ChatRoomManager's room info, re-read in loadRoomData, reloadRoomData and
     * resetRoomState.
     */
    private RoomInfo2 currentRoom;
    /**
     * 1 when the room type is 0, otherwise 0; the pager opens on this page and the back key
     * returns to it.
     */
    private int defaultPage;
    /**
     * Set in onStop and cleared in onResume.
     */
    private boolean stopped;
    private boolean finishing;
    /**
     * Makes the first-focus setup in onWindowFocusChanged run once per activity instance.
     */
    private boolean windowFocusHandled;
    /**
     * Holds the id from message 40120231 until 40120232 builds the report, then goes back to 0.
     */
    private int pendingReportId;
    /**
     * Tag waiting for the sensitive-word check started in submitTopicTag; it is sent when message
     * 40000016 arrives.
     */
    private RoomTagModel pendingTag;

    /**
     * Outer vertical pager. It starts on screen 2, a page change minimizes the room, and the owner
     * cannot scroll it.
     */
    private VerticalViewPager rootPager;

    // messages handled while the room is connected
    private int[] roomMessageIds = {40120012, 40120004, 40120033, 40120225, 40000016, 40140031, 40150013, 40120214,
            40120215, 40120216, 40120217, 40120218, 40120219, 40122001, 40122003, 40120231, 40120232, 40120239,
            40122002, 40122004, 40122005, 40122007, 40122008, 40122010, 40122006, 40122009, 40122011, 40122012,
            40122013, 40122014, 40120117, 40120063, 40120059, 40120255, 40120254, 40120027, 40120035, 40120264,
            40120265, Integer.MAX_VALUE, 40120406, 40120286, 40120028, 40120310, 40120317, 40120319, 40120327,
            40120328, 40120329, 40120330, 40120334, 40120335};
    // messages handled while reconnecting
    private int[] reconnectMessageIds = {40120243, 40120244, 40120241, 40120004};

    /**
     * Switches on msg.what. The meaning of arg1, arg2 and obj differs per code. Only codes
     * currently registered reach this method, and it returns false on every path, handled or not.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        // The presenter runs first, so it also sees codes that the switch below handles.
        if (messageHandler != null) {
            messageHandler.dispatchMessage(msg);
        }
        switch (msg.what) {
            case 40120033:
                // arg1 of 0 also finishes the activity; any other value only dismisses the waiting
                // dialog and posts 40120016.
                exitRoomWaiting(msg.arg1 == 0);
                break;
            case 40120225:
                updateRoomBackground();
                break;
            case 40120063:
            case 40120117:
            case 40120059:
                updateWarningText();
                break;
            case 40120214:
                // A nonzero arg1 is an error code. Six known values each map to their own toast,
                // and any other nonzero value shows nothing; zero opens ChallengeResultDialog with
                // false.
                if (msg.arg1 != 0) {
                    switch (msg.arg1) {
                        case 54:
                            AppUtils.showToast(R.string.chat_room_challenge_fail_peer_in_challenge);
                            break;
                        case 53:
                            AppUtils.showToast(R.string.chat_room_challenge_fail_self_in_challenge);
                            break;
                        case 55:
                            AppUtils.showToast(R.string.chat_room_challenge_fail_peer_avoid_challenge);
                            break;
                        case 1020017:
                            AppUtils.showToast(R.string.chat_room_challenge_coin_not_enough);
                            break;
                        case 27:
                            AppUtils.showToast(R.string.chat_room_challenge_peer_client_version_low);
                            break;
                        case 16:
                            AppUtils.showToast(R.string.chat_room_challenge_fail_peer_not_in_room);
                            break;
                        default:
                            break;
                    }
                } else {
                    new ChallengeResultDialog(this, false).show();
                }
                break;
            case 40120217:
                // arg1 of 4 or 5 suppresses the result dialog.
                if (msg.arg1 != 4 && msg.arg1 != 5) {
                    ChallengeResultDialog challengeResultDialog = new ChallengeResultDialog(this, true);
                    challengeResultDialog.show();
                }
                break;
            case 40120216:
                new ChallengePeerChoiceDialog(this).show();
                break;
            case 40120215:
                // In guest mode the invite is dropped silently.
                if (!RoomUIManager.isGuestMode()) {
                    new ChallengeInviteDialog(this, msg.arg1).show();
                }
                break;
            case 40120218:
                new ChallengeSponsorDialog(this, msg.arg1).show();
                break;
            case 40120219:
                // Uses the same 4/5 split as 40120217, reversed: 4 or 5 opens the refusal text
                // dialog, and other values open the result dialog unless speaking is limited.
                if (msg.arg1 != 4 && msg.arg1 != 5) {
                    if (!RoomUIManager.isSpeakLimited()) {
                        new ChallengeResultDialog(this, true).show();
                    }
                } else {
                    DialogUtil.showCustomTextDialog(getContext(),
                            getContext().getString(R.string.chat_room_challenge),
                            getContext().getString(R.string.chat_room_challenge_fail_peer_refuse),
                            getContext().getString(R.string.common_i_known), null, null, null);
                }
                break;
            case 40120241:
                onReconnectResult(msg.arg1);
                break;
            case 40120231:
                // Starts a two-step report: the id is kept until the capture comes back as
                // 40120232.
                pendingReportId = msg.arg1;
                VideoManager.requestDisplayImageCapture(msg.arg1);
                break;
            case 40120232:
                // Report data is packed into generic TaskParams fields: timestamp carries the room
                // id, tag the room name, page the limit type, remark the captured string from obj,
                // and pageSize the stored pendingReportId.
                TaskParams params = new TaskParams(0)
                        .setTimestamp(currentRoom.getRoomId())
                        .setTag(currentRoom.getName())
                        .setPage(currentRoom.getLimitType())
                        .setRemark((String) msg.obj)
                        .setPageSize(pendingReportId);
                ReportUI.start(getContext(), params);
                // Reset so that a later 40120232 without a new 40120231 reports id 0 instead of
                // the stale one.
                pendingReportId = 0;
                break;
            case 40120027:
            case 40120028:
                updateShakeListener();
                break;
            case 40120255:
            case 40120254:
                // For 40120255, or for 40120254 with arg1 0, the seat-change dialog opens only
                // when arg2 is 1. For 40120254 with a nonzero arg1, a toast appears only if at
                // least one seat lock exists.
                if (msg.what == 40120255 || msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        ShakeChangeSeatDialog.showIfNotShowing(this);
                    }
                } else if (ChatRoomManagers.getMusicRoomManager().getSeatLocks().size() > 0) {
                    AppUtils.showToast(R.string.chat_room_lock_not_shake);
                }
                break;
            case 40120330: {
                // arg1 and arg2 become the surface's pixel width and height, centered in
                // movieLayout; for example 640 and 360 give a 640x360 surface in the middle.
                int videoWidth = msg.arg1;
                int videoHeight = msg.arg2;
                RelativeLayout.LayoutParams surfaceParams =
                        new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                moviePlayerSurface.setLayoutParams(surfaceParams);
                break;
            }
            case 40120328:
                hideMoviePlayer();
                break;
            case 40120329:
                showMovieListDialog(false);
                break;
            case 40120327: {
                // Position 0 stops playback and hides the player; any other position tries to play
                // the URL in obj.
                int position = msg.arg1;
                String url = (String) msg.obj;
                if (position == 0) {
                    stopMovieAndRestore(url);
                } else {
                    // If either upload check passes, the movie plays immediately with no network
                    // prompt.
                    if (MoviePlaylistManager.getInstance().canUpload() || MoviePlaylistManager.getInstance().isUploadEnabled()) {
                        playMovie(url);
                    } else {
                        // With looping enabled, the condition short-circuits: no prompt is shown
                        // and nothing is played here. With looping disabled, a false return from
                        // show4gPrompt plays at once; otherwise the prompt's callback
                        // onMovieNetworkChoice plays later.
                        if (!MoviePlaylistManager.getInstance().isLoopEnabled() && !MovieDialogUtils.show4gPrompt(
                                R.string.chat_room_play_movie_network_prompt, (v, isChecked) -> onMovieNetworkChoice(url, v, isChecked))) {
                            playMovie(url);
                        }
                    }
                }
                break;
            }
            case 40120334:
                PeerPairInfo peerPairInfo = (PeerPairInfo) msg.obj;
                new DeliveryDialog(getContext(), peerPairInfo).show();
                break;
            case 40120335:
                // Sends the exit request first, then closes the screen through exitRoomWaiting.
                ChatRoomRequest.exitChatRoom();
                exitRoomWaiting(true);
                break;

            case 40000016:
                // arg1 1020047 is the sensitive-word path, and it toasts only when arg2 is 0.
                // Other values send the pending tag, but only while this activity is in front;
                // otherwise pendingTag is kept.
                if (msg.arg1 == 1020047) {
                    if (msg.arg2 == 0) {
                        AppUtils.showToast(R.string.common_contain_sensitive_word);
                    }
                } else {
                    if (AppUtils.getCurrentActivity() == this) {
                        sendTopicTag(pendingTag);
                        pendingTag = null;
                    }
                }
                break;
            case Integer.MAX_VALUE:
                // Integer.MAX_VALUE is part of roomMessageIds, so posting it exits the room and
                // finishes without going through exitRoomWaiting.
                ChatRoomRequest.exitChatRoom();
                finish();
                break;
            case 40122001:
                // Only reacts when the invited user is the current user.
                if (msg.arg1 == MasterManager.getMasterId()) {
                    LiveVideoHelper.showLiveVideoSwitchDialog(this);
                }
                break;
            case 40122002:
                // arg1 0 means no UI. Three specific codes pick a dialog or toast, and any other
                // nonzero value gets the generic invite-failed toast.
                if (msg.arg1 == 0) {
                    break;
                } else if (msg.arg1 == 1020030) {
                    LiveVideoHelper.showVideoLimitDialog(this);
                } else if (msg.arg1 == 1020063) {
                    showToast(R.string.chat_room_live_video_num_limit);
                } else if (msg.arg1 == 1020056) {
                    showToast(R.string.chat_room_live_video_server_limit);
                } else {
                    showToast(R.string.chat_room_live_video_invite_failed);
                }
                break;
            case 40122003:
                onVideoUserClick(msg.arg1);
                break;
            case 40122004:
                enterFullscreen();
                break;
            case 40122005:
                exitFullscreen();
                break;
            case 40122006:
                refreshVideoLayout();
                break;
            case 40122007:
                if (videoContainer != null) {
                    videoContainer.bindUser(MasterManager.getMasterId());
                }
                break;
            case 40122008:
                videoContainer.onUserLeft(MasterManager.getMasterId());
                break;
            case 40122009:
                VideoManager.log("RoomFrameWorkUI start display userId = " + msg.arg1);
                videoContainer.bindUser(msg.arg1);
                break;
            case 40122010:
                videoContainer.onUserLeft(msg.arg1);
                break;
            case 40122011:
                videoContainer.onUserLeft(MasterManager.getMasterId());
                break;
            case 40122012:
                videoContainer.swapUsers(msg.arg1, msg.arg2);
                break;
            case 40122015:
                videoContainer.bindUser(msg.arg1);
                break;
            case 40122013:
                // arg1 10 shows the start-failed dialog and skips the checks below. 1020063 also
                // stops the user's own video after the toast.
                if (msg.arg1 == 10) {
                    LiveVideoHelper.showStartFailedDialog(this, msg.arg1);
                    break;
                }
                if (msg.arg1 == 1020030) {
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
            case 40122014:
                // 57 and 1020063 are ignored. 18 only toasts. Any other nonzero code tears down
                // the display of user arg2, unmutes them, and posts 40122006, which comes back
                // here to run refreshVideoLayout.
                if (msg.arg1 == 57 || msg.arg1 == 1020063) {
                    break;
                }
                if (msg.arg1 == 18) {
                    showToast(R.string.video_display_limit);
                    break;
                }
                if (msg.arg1 != 0) {
                    showToast(R.string.chat_room_live_video_error_join_failed);
                    VideoManager.stopVideoDisplay(msg.arg2);
                    videoContainer.onUserLeft(msg.arg2);
                    ChatRoomManager.unmuteMember(msg.arg2);
                    MessageProxy.sendEmptyMessage(40122006);
                }
                break;

            // 40120225, 40120264 and 40120265 all just refresh the background.
            case 40120264:
                updateRoomBackground();
                break;
            case 40120265:
                updateRoomBackground();
                break;
            // These three codes all close the activity through exitRoomWaiting(true).
            case 40120004:
            case 40120012:
            case 40120317:
                exitRoomWaiting(true);
                break;
            case 40120310:
                // Reloads the cached file background, evicting it from the image cache first so
                // new file contents show.
                setBlurBackground(true);
                break;
            case 40120319:
                // obj is the file path, arg1 the room id and arg2 the record type passed to
                // showRecordingDialog.
                String filePath = (String) msg.obj;
                showRecordingDialog(msg.arg1, filePath, msg.arg2);
                break;
            case 40140031:
                if (msg.arg1 == 2) {
                    AppUtils.showToast(R.string.task_like_newbie_finish_tip);
                }
                break;
            case 40120286:
                // Restores the room function bar, clears all video views and reapplies the owner's
                // root-pager scroll ban; reloadRoomData posts this code after switching rooms.
                roomFragment.getSubPresenter(RoomDanmakuInputBoxSubPresenter.class).getInputBox().restoreRoomFunctionBar();
                videoContainer.hideAll();
                rootPager.setIsBanScroll(ChatRoomManager.isOwner(MasterManager.getMasterId()));
                break;
            case 40120239:
                // Enters reconnect mode. From here on, only reconnectMessageIds are registered, so
                // 40120243 and 40120244 arrive while most room codes stop.
                showReconnectView();
                updateWaitingMessage();
                break;
            case 40120243:
                updateWaitingMessage();
                break;
            case 40120244:
                showJoinFailure(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The view and checkbox state from the prompt are ignored; any choice that reaches here plays
     * the URL.
     */
    private void onMovieNetworkChoice(String url, View v, boolean isChecked) {
        playMovie(url);
    }

    private void showMovieListDialog(boolean hasMovies) {
        new MovieListDialog().showIn(this);
    }

    /**
     * Called on the common thread from onActivityResult. The list dialog is posted back to the UI
     * thread with zero delay because it touches views.
     */
    private void addMoviePaths(List<String> pathList, List<Integer> durationList) {
        MoviePlaylistManager.getInstance().addLocalFiles(pathList, durationList);
        Dispatcher.delayRunOnUiThread(() -> showMovieListDialog(true), 0L);
    }

    /**
     * Restores the background only when no live video is active, so hiding the movie does not
     * cover a running video with the avatar layer.
     */
    private void hideMoviePlayer() {
        movieLayout.setVisibility(View.GONE);
        if (!VideoManager.hasActiveVideo()) {
            blurAvatarLayout.setVisibility(View.VISIBLE);
        }

        // Each link of the presenter, input box and function bar chain is null-checked because the
        // fragment or its parts may not exist yet.
        RoomUI roomUI = roomFragment;
        if (roomUI != null) {
            RoomDanmakuInputBoxSubPresenter subPresenter = roomUI.getSubPresenter(RoomDanmakuInputBoxSubPresenter.class);
            if (subPresenter != null
                    && subPresenter.getInputBox() != null
                    && subPresenter.getInputBox().getFunctionBar() != null) {
                subPresenter.getInputBox().getFunctionBar().stopMuteVideoTipsAnim();
            }
        }
    }

    private void stopMovieAndRestore(String url) {
        MoviePlaylistManager.getInstance().stopShortVideo();
        hideMoviePlayer();
    }


    /**
     * Starts the mute-tip animation only when the room is not hidden, then swaps layers:
     * background and video container go away, the full video view is released, and the surface and
     * progress bar are shown before playback is handed to MoviePlaylistManager.
     */
    private void playMovie(String url) {
        RoomUI roomFragment = this.roomFragment;

        if (!ChatRoomManager.isHidden()) {
            if (roomFragment != null) {
                RoomDanmakuInputBoxSubPresenter subPresenter = roomFragment.getSubPresenter(RoomDanmakuInputBoxSubPresenter.class);
                if (subPresenter != null
                        && subPresenter.getInputBox() != null
                        && subPresenter.getInputBox().getFunctionBar() != null) {
                    subPresenter.getInputBox().getFunctionBar().startMuteAnimIfNeeded(true);
                }
            }
        }

        blurAvatarLayout.setVisibility(View.GONE);
        this.movieLayout.setVisibility(View.VISIBLE);
        moviePlayerSurface.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        videoContainer.getFullVideoView().release();

        movieProgressBar.setVisibility(View.VISIBLE);

        SurfaceView surfaceView = moviePlayerSurface;
        MoviePlaylistManager.getInstance().playShortVideo(url, surfaceView, movieProgressBar);
    }

    /**
     * Passes null to the base class instead of savedState, so no saved state reaches it; the pages
     * come from initFragments instead.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(null);
        // Room codes are registered before the layout is set, so messages posted during setup can
        // be handled.
        registerMessages(roomMessageIds);
        messageHandler = new ShareScreenPresenter(this, this, getHandler());
        VideoManager.log("onCreate");
        NotificationHelper.cancelRoomNotification();
        setContentView(R.layout.ui_chat_room_framework);
        RoomUIManager.setAudioMuted(false);
        // Posted to the handler rather than called directly, so resuming video views runs after
        // the current call finishes.
        getHandler().post(this::initVideoContainer);
        hideSystemUi();
    }

    private void initVideoContainer() {
        LiveVideoHelper.resumeVideoViews(videoContainer);
    }

    /**
     * Finishes before any view setup when a phone call is active (also leaving the room) or when
     * no valid room exists. Otherwise, volume keys control the voice-call stream.
     */
    @Override
    protected void onPreInitView() {
        if (CallManager.isCallActive()) {
            ChatRoomRequest.exitChatRoom();
            finish();
            return;
        }

        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid()) {
            finish();
            return;
        }

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Binds views and wires listeners. The waiting-help link starts hidden, and
     * updateWaitingMessage decides later whether to show it.
     */
    @Override
    protected void onInitView() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        blurOptions = builder.build();

        // The same builder is reused, so the second options keep radius 4 but have blur turned
        // off.
        builder.isBlur(false);
        unblurOptions = builder.build();

        blurAvatarView = findViewById(R.id.room_framework_blur_avatar);
        viewPager = findViewById(R.id.room_framework_viewpager);
        pagerIndicator = findViewById(R.id.chat_room_viewpager_pagerindicator);
        blurAvatarLayout = $(R.id.room_framework_blur_avatar_layout);
        videoContainer = $(R.id.room_framework_video_container);
        shareScreenSharingView = $(R.id.room_framework_share_screen_sharing_layout);
        warningView = findViewById(R.id.chat_room_warning);
        reconnectView = $(R.id.chat_room_reconnect);
        waitingMessageView = $(R.id.waiting_dialog_message);
        waitingHelpView = $(R.id.waiting_dialog_help);
        waitingHelpView.setVisibility(View.GONE);
        waitingHelpView.setOnClickListener(this::openOfflineHelp);
        waitingCloseView = $(R.id.waiting_dialog_close);
        waitingCloseView.setOnClickListener(this);

        rootPager = $(R.id.root_layout);
        rootPager.setIsBanScroll(ChatRoomManager.isOwner(MasterManager.getMasterId()));
        // Screen 2 is also reapplied on first window focus.
        rootPager.setToScreen(2);
        rootPager.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int currentIndex, int lastIndex, int lastPositionOffset) {
                // Moving to a higher index minimizes with false and a lower one with true; the
                // last offset is passed along.
                if (lastIndex == currentIndex) {
                    return;
                }
                if (currentIndex > lastIndex) {
                    RoomLauncher.minimizeRoom(RoomFrameworkUI.this, false, lastPositionOffset);
                } else {
                    RoomLauncher.minimizeRoom(RoomFrameworkUI.this, true, lastPositionOffset);
                }
            }

            @Override
            public void onPageSettled() {
                // Posts 40120318 each time the root pager comes to rest.
                MessageProxy.sendEmptyMessage(40120318);
            }
        });
        ViewHelper.disableOverScrollMode(viewPager);

        movieLayout = $(R.id.movie_video_layout);
        movieProgressBar = $(R.id.movie_progress_bar);

        // The stub field is declared further down the class, next to showCountdown.
        shareScreenCountdownStub = $(R.id.chat_room_share_screen_countdown_stubview);

        // Must run after movieLayout and movieProgressBar are bound above.
        initMovieSurface();
    }

    private void openOfflineHelp(View view) {
        // The help page is a path under the client base URL, opened with the current user's id and
        // the minimum version code.
        String url = ApiUrls.getClientBaseUrl() + "help/OfflineHelp";
        BrowserUI.startBrowser(getContext(), url,
                false, true,
                VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(), false);
    }

    /**
     * Rebuilds movieLayout's children. The surface is added first and the progress bar second, so
     * the bar sits on top of the video.
     */
    private void initMovieSurface() {
        moviePlayerSurface = new SurfaceView(getContext());
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        moviePlayerSurface.setLayoutParams(lp);
        movieLayout.removeAllViews();
        movieLayout.addView(moviePlayerSurface);
        movieLayout.addView(movieProgressBar);
    }

    @Override
    protected void onInitData() {
        loadRoomData();
    }

    /**
     * Returns without building fragments if the room is gone or invalid. currentRoom is set before
     * updateRoomBackground because that method reads the owner id from it.
     */
    private void loadRoomData() {
        currentRoom = ChatRoomManager.getRoomInfo();
        if (currentRoom == null || !currentRoom.isValid()) {
            return;
        }

        // For example, room type 0 opens on page 1 (the room page), and any other type opens on
        // page 0.
        defaultPage = currentRoom.getType() == 0 ? 1 : 0;
        finishing = false;

        updateRoomBackground();
        initFragments();

        // -1 means no shutdown reason is recorded. 107 and 113 show the audio-record error, and
        // any other reason shows the shutdown dialog.
        if (RoomUIManager.getShutdownReason() != -1) {
            if (RoomUIManager.getShutdownReason() == 107
                    || RoomUIManager.getShutdownReason() == 113) {
                ChatRoomHelper.showAudioRecordError(this);
            } else {
                RoomUIManager.showShutdownDialog();
            }
        }

        int masterId = MasterManager.getMasterId();
        // The current user's id is passed as both arguments.
        Payment.getCurrencyInfo(masterId, masterId);
        updateShakeListener();
        // Posted so the video request runs after the rest of this setup.
        getHandler().post(RoomFrameworkUI::sendMasterVideoRequest);


        // A user already speaking from a seat gets the seat-change dialog.
        if (ChatRoomManager.getSeatManager().isSpeaking()) {
            ShakeChangeSeatDialog.showIfNotShowing(this);
        }
    }

    /**
     * Posts 40122001 with the user's own id when they are invited to video, which handleMessage
     * turns into the switch dialog. Otherwise it posts 40122027 when speak permission is pending.
     */
    private static void sendMasterVideoRequest() {
        int masterId = MasterManager.getMasterId();
        MemberInfo selfMemberInfo = ChatRoomManager.getMember(masterId);
        if (selfMemberInfo != null && selfMemberInfo.isVideoInvited()) {
            MessageProxy.sendMessage(40122001, masterId);
        } else if (selfMemberInfo != null && selfMemberInfo.isSpeakAllowedPending()) {
            MessageProxy.sendMessage(40122027, masterId, 0);
        }
    }

    /**
     * A lighter version of loadRoomData for a room change. It does not rebuild fragments or check
     * the shutdown reason; it refreshes the video layout and posts 40120286 to reset the function
     * bar and scroll ban.
     */
    private void reloadRoomData() {
        currentRoom = ChatRoomManager.getRoomInfo();
        if (currentRoom == null || !currentRoom.isValid()) {
            return;
        }
        defaultPage = currentRoom.getType() == 0 ? 1 : 0;
        finishing = false;
        updateRoomBackground();
        refreshVideoLayout();
        int masterId = MasterManager.getMasterId();
        Payment.getCurrencyInfo(masterId, masterId);
        updateShakeListener();
        getHandler().post(RoomFrameworkUI::sendMasterVideoOnReload);
        MessageProxy.sendMessage(40120286, 0);
    }

    /**
     * Unlike sendMasterVideoRequest, this checks only the video invite, not the pending speak
     * permission.
     */
    private static void sendMasterVideoOnReload() {
        int masterId = MasterManager.getMasterId();
        MemberInfo selfMemberInfo = ChatRoomManager.getMember(masterId);
        if (selfMemberInfo != null && selfMemberInfo.isVideoInvited()) {
            MessageProxy.sendMessage(40122001, masterId);
        }
    }

    /**
     * Reloads only when the incoming room id differs from the current one. The same room keeps its
     * state, and a null room is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RoomInfo2 newRoom = ChatRoomManager.getRoomInfo();
        if (newRoom == null) {
            return;
        }
        if (currentRoom.isValid() && currentRoom.getRoomId() != newRoom.getRoomId()) {
            reloadRoomData();
        }
    }

    /**
     * Picks the background in this order. If the user's own video is on, the sharing image shows
     * and the background is left as is. Background id 0 uses the owner's avatar, blurred. Id 999
     * with a non-empty cached string uses the cached file when the auto flag is set, or otherwise
     * the URL from AvatarBackgroundApi. Anything else, including 999 with an empty cache, uses the
     * room thumbnail for that id.
     */
    private void updateRoomBackground() {
        if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
            shareScreenSharingView.setVisibility(View.VISIBLE);
        } else {
            shareScreenSharingView.setVisibility(View.GONE);
            if (ChatRoomManager.getRoomBgId() == 0) {
                RoomAvatarLoader.showAvatar(currentRoom.getOwnerId(), blurAvatarView, blurOptions);
            } else if (ChatRoomManager.getRoomBgId() == 999 && !"".equals(RoomUIManager.getCachedString())) {
                if (RoomUIManager.isAutoFlag()) {
                    setBlurBackground(false);
                } else {
                    String backgroundUrl = AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString());
                    RoomBackgroundManager.displayUrl(backgroundUrl, blurAvatarView, unblurOptions);
                }
            } else {
                RoomBackgroundManager.displayRoomThumb(ChatRoomManager.getRoomBgId(), blurAvatarView, unblurOptions);
            }
        }
    }

    /**
     * Builds a file URI from the cached path. With flag true, the cached image is evicted first so
     * a changed file is reloaded, not served from cache.
     */
    private void setBlurBackground(boolean flag) {
        String background = "file://" + RoomUIManager.getCachedString();
        Uri uri = Uri.parse(background);
        if (flag) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
        blurAvatarView.setImageURI(uri);
    }

    /**
     * Registers only in a dice room when the user is the owner or an admin; otherwise it
     * unregisters, even if the listener was never created. The Interval of 2000 ms goes with the
     * registration.
     */
    private void updateShakeListener() {
        if (!ChatRoomManager.isDice() || (MasterManager.getMasterId() != currentRoom.getOwnerId()
                && !ChatRoomManager.isAdmin(MasterManager.getMasterId()))) {
            ShakeHelper.unregisterOnShakeListener(shakeListener);
            return;
        }
        if (shakeListener == null) {
            shakeListener = this::onShakeDetected;
        }
        ShakeHelper.registerOnShakeListener(shakeListener, new Interval(2000L));
    }

    /**
     * Acts only in a dice room when the user holds a seat, that seat has cached dice state with
     * status 2, the user is owner or admin, and the room page is showing. It then vibrates for 400
     * ms, requests a dice play and sets the owner flag.
     */
    private void onShakeDetected() {
        MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeatByUid(MasterManager.getMasterId());
        DiceGame diceGame = null;
        if (memberInfo != null) {
            diceGame = StateCache.getState(memberInfo.getUserId());
        }
        if (ChatRoomManager.isDice() && memberInfo != null && diceGame != null) {
            if (diceGame.getDiceStatus() != 2
                    || !ChatRoomManager.isOwnerOrAdmin(MasterManager.getMasterId()) ||
                    getCurrentPage() != 1) {
                return;
            }
            Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400L);
            ChatRoomRequest.playDiceGame(1);
            RoomUIManager.setOwnerFlag(true);
        }
    }

    /**
     * The list order fixes the page positions 0, 1 and 2. The offscreen limit equals the page
     * count, so all three pages stay alive while swiping. The two side pages open their stashes
     * now, and the room page's stash is handled by the scroll callbacks.
     */
    private void initFragments() {
        infoFragment = new RoomInfoUI();
        roomFragment = new RoomUI();
        rightFragment = new RoomRightUI();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(infoFragment);
        fragments.add(roomFragment);
        fragments.add(rightFragment);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(defaultPage, false);
        pagerIndicator.setup(R.drawable.icon_room_viewpager_indicator_selected,
                R.drawable.icon_room_viewpager_indicator_unselected, fragments.size(), defaultPage);
        infoFragment.openStash();
        rightFragment.openStash();
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * The background is hidden when a video or movie is active, but the video container is visible
     * only for live video, so a movie alone shows neither.
     */
    private void refreshVideoLayout() {
        showVideoGuide();
        boolean hasVideoOrMovie = VideoManager.hasActiveVideo()
                || MoviePlaylistManager.getInstance().hasActivePlayback();
        blurAvatarLayout.setVisibility(hasVideoOrMovie ? View.GONE : View.VISIBLE);
        videoContainer.setVisibility(
                VideoManager.hasActiveVideo() ? View.VISIBLE : View.GONE);
    }

    /**
     * Four cases. Clicking your own tile opens the throttled switch dialog. For a user in video,
     * the owner (or an admin clicking someone other than the owner) gets the stop-user dialog.
     * Other viewers of a user in video stop the local display and mark the member as sharing. A
     * user not in video gets bound into the container and marked not sharing.
     */
    private void onVideoUserClick(int userId) {
        if (userId == MasterManager.getMasterId()) {
            LiveVideoSwitchDialog.showThrottled(this);
        } else if (VideoManager.isUserInVideo(userId)
                && (ChatRoomManager.isOwner(MasterManager.getMasterId())
                || (ChatRoomManager.isAdmin(MasterManager.getMasterId())
                && userId != currentRoom.getOwnerId()
                ))) {
            LiveVideoHelper.showStopUserDialog(this, userId);
        } else if (VideoManager.isUserInVideo(userId)) {
            VideoManager.stopVideoDisplay(userId);
            MemberInfo memberInfo = ChatRoomManager.getMember(userId);
            if (memberInfo != null) {
                memberInfo.setSharingVideo(true);
            }
        } else {
            videoContainer.bindUser(userId);
            MemberInfo memberInfo = ChatRoomManager.getMember(userId);
            if (memberInfo != null) {
                memberInfo.setSharingVideo(false);
            }
        }
    }

    /**
     * When neither a movie nor a video is active, or the pager is already hidden, it only hides
     * the pager (from the room page) and sets flag Ak. Otherwise it switches to compact fullscreen
     * video. Both paths pause danmaku and set flag Al, and the method returns false.
     */
    public boolean enterFullscreen() {
        if ((!MoviePlaylistManager.getInstance().hasActivePlayback() && !VideoManager.hasActiveVideo())
                || viewPager.getVisibility() != View.VISIBLE) {
            if (getCurrentPage() == 1) {
                viewPager.setVisibility(View.INVISIBLE);
                RoomUIManager.setFlagAk(true);
            }
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            videoContainer.setCompactLayout(true);
            VideoManager.setPendingFlag(true);
            roomFragment.getSubPresenter(RoomDanmakuSubPresenter.class).startDanmaku();
            roomFragment.getSubPresenter(RoomDanmakuSubPresenter.class).pauseDanmaku();
            updateWarningText();
            LogTraceHelper.logTraceClick(4);
            rootPager.setIsFullVideo(true);
        }
        roomFragment.getSubPresenter(RoomDanmakuSubPresenter.class).pauseDanmaku();
        RoomUIManager.setFlagAl(true);
        return false;
    }

    /**
     * Returns true only when the pager was hidden and is now restored; onKeyDown relies on this to
     * consume the back key.
     */
    public boolean exitFullscreen() {
        RoomUIManager.setFlagAl(false);

        if (viewPager.getVisibility() != View.VISIBLE) {
            RoomUIManager.setFlagAk(false);
            viewPager.setVisibility(View.VISIBLE);
            videoContainer.setCompactLayout(false);
            VideoManager.setPendingFlag(false);
            // Danmaku is hidden only when the room page is visible to the user.
            if (roomFragment.getUserVisibleHint()) {
                roomFragment.getSubPresenter(RoomDanmakuSubPresenter.class).hideDanmaku();
            }
            updateWarningText();
            roomFragment.getSubPresenter(ScrawlSubPresenter.class).showScrawlLayout();
            rootPager.setIsFullVideo(false);
            return true;
        }
        return false;
    }

    /**
     * Shows a warning only in compact layout. The text joins the app warning (live video in a room
     * with a nonzero limit type) and the audio-interrupted notice; when both are absent, the view
     * is hidden.
     */
    private void updateWarningText() {
        if (videoContainer.isCompactLayout()) {
            String warning = "";
            if (VideoManager.hasActiveVideo()) {
                if (currentRoom.getLimitType() != 0) {
                    warning += getString(R.string.app_warning);
                }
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
        } else {
            warningView.setVisibility(View.GONE);
        }

    }

    /**
     * Tips that are empty are sent immediately. Otherwise the tag waits in pendingTag while a
     * sensitive-word check runs, and the result comes back as 40000016. The full package name
     * avoids a clash with the imported common.prefs.UserSettings.
     */
    public void submitTopicTag(RoomTagModel tagModel) {
        if (TextUtils.isEmpty(tagModel.getTips())) {
            ChatRoomRequest.changeChatRoomTips(tagModel);
        } else {
            pendingTag = tagModel;
            api.cpp.request.UserSettings.checkSensitiveWord(0, tagModel.getTips());
        }
    }

    private void sendTopicTag(RoomTagModel topicTag) {
        if (topicTag != null) {
            ChatRoomRequest.changeChatRoomTips(topicTag);
        }
    }

    /**
     * Posts 40120016, shows the overlay and close button, then swaps registrations so that only
     * reconnect codes arrive; 40120004 is in both sets and still closes the room.
     */
    private void showReconnectView() {
        MessageProxy.sendEmptyMessage(40120016);
        reconnectView.setVisibility(View.VISIBLE);
        waitingCloseView.setVisibility(View.VISIBLE);
        unregisterMessages(roomMessageIds);
        registerMessages(reconnectMessageIds);
    }

    /**
     * Result 0 hides the overlay, refreshes room and video state, restores the room code set and
     * posts 40120242. Any other result only updates the status text.
     */
    private void onReconnectResult(int result) {
        if (result == 0) {
            reconnectView.setVisibility(View.GONE);
            resetRoomState();
            unregisterMessages(reconnectMessageIds);
            registerMessages(roomMessageIds);
            MessageProxy.sendEmptyMessage(40120242);
        } else {
            updateWaitingMessage();
        }
    }

    /**
     * The help link appears for any status except the wait-for-network text; the comparison is by
     * string equality with that resource.
     */
    private void updateWaitingMessage() {
        waitingMessageView.setText(RoomReconnector.getStatusText());
        if (!RoomReconnector.getStatusText().equals(
                AppUtils.getContext().getString(R.string.chat_room_retry_wait_network))) {
            waitingHelpView.setVisibility(View.VISIBLE);
        } else {
            waitingHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * Only error code 6 opens a dialog; any other code just hides the overlay. Rejoin is offered
     * only to non-owners who are online and have a network connection.
     */
    private void showJoinFailure(int errorCode, int messageId) {
        reconnectView.setVisibility(View.GONE);
        if (errorCode == 6) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(messageId);
            if (currentRoom != null && currentRoom.getOwnerId() != MasterManager.getMasterId() && MasterManager.isUserOnline()) {
                if (NetworkHelper.isConnected(AppUtils.getContext())) {
                    builder.setPositiveButton(R.string.chat_room_rejoin, this::onRejoinClick);
                }
            }
            builder.setNegativeButton(R.string.common_i_known, this::onKnownClick);
            builder.create().show();
        }
    }

    /**
     * Finishes the screen first, then asks to enter the same room by id and posts 40120033.
     */
    private void onRejoinClick(DialogInterface dialog, int which) {
        exitRoomWaiting(true);
        ChatRoomManager.enterRoomById(currentRoom.getRoomId());
        MessageProxy.sendEmptyMessage(40120033);
    }

    /**
     * Closes the screen and posts 40120017 with -1 and true.
     */
    private void onKnownClick(DialogInterface dialog, int which) {
        exitRoomWaiting(true);
        MessageProxy.sendMessage(40120017, -1, true);
    }

    /**
     * Runs after a successful reconnect. It re-reads the room, clears and resumes video views,
     * refreshes layers, disables room messages and refreshes currency info.
     */
    private void resetRoomState() {
        currentRoom = ChatRoomManager.getRoomInfo();
        videoContainer.hideAll();
        LiveVideoHelper.resumeVideoViews(videoContainer);
        refreshVideoLayout();
        RoomUIManager.setMessagesEnabled(false);
        int masterId = MasterManager.getMasterId();
        Payment.getCurrencyInfo(masterId, masterId);
    }

    /**
     * The waiting dialog is dismissed and 40120016 is posted in both cases; only exitRoom true
     * finishes the activity.
     */
    private void exitRoomWaiting(boolean exitRoom) {
        dismissWaitingDialog();
        if (exitRoom) {
            finish();
        }
        MessageProxy.sendEmptyMessage(40120016);
    }

    /**
     * Maps pages 0, 1 and 2 to stats events; any other index reports nothing.
     */
    private void reportPageSelection(int page) {
        if (page == 0) {
            StatsHelper.onEvent(getContext(), "room_sel_info", "聊天室_信息页");
        } else if (page == 1) {
            StatsHelper.onEvent(getContext(), "room_sel_home", "聊天室_首页");
        } else if (page == 2) {
            StatsHelper.onEvent(getContext(), "room_sel_users", "聊天室_用户列表页");
        }
    }

    /**
     * Sets the finishing flag, defers saving the resume video list to the UI thread with zero
     * delay, removes the shake listener and clears the owner flag.
     */
    @Override
    public void finish() {
        super.finish();
        finishing = true;
        Dispatcher.delayRunOnUiThread(RoomFrameworkUI::releaseVideoResources, 0L);
        ShakeHelper.unregisterOnShakeListener(shakeListener);
        RoomUIManager.setOwnerFlag(false);
    }

    private static void releaseVideoResources() {
        VideoManager.saveResumeVideoList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoManager.log("FrameworkUI onStart");
        RoomUIManager.setSilenced(false);
    }


    /**
     * The transition animation is turned off. A missing or invalid room closes the screen, unless
     * a reconnect is running, so the reconnect overlay can stay.
     */
    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        super.onResume();
        stopped = false;
        if (ChatRoomManager.getRoomInfo() == null || !ChatRoomManager.getRoomInfo().isValid()) {
            if (!RoomReconnector.isReconnecting()) {
                exitRoomWaiting(true);
            }
        }
        RoomUIManager.pauseRoomAudio();
    }

    /**
     * Only when the activity is finishing: video views are hidden and the resume list saved here
     * as well as in finish.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            videoContainer.hideAll();
            VideoManager.saveResumeVideoList();
            AppLogger.e("saveResumeVideoList called on onPause()");
        }
    }

    /**
     * Focus loss is ignored. The first gain resets the root pager to screen 2, bans moving it
     * while the live flag or an accompany countdown is set, refreshes layers, posts 40120250 and
     * resumes the short video.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }

        if (!windowFocusHandled) {
            rootPager.setToScreen(2);
            rootPager.setIsBanMoveView(RoomUIManager.isLiveFlag() || RoomUIManager.hasAccompanyCountdown());
            windowFocusHandled = true;
            refreshVideoLayout();
            MessageProxy.sendEmptyMessage(40120250);
            MoviePlaylistManager.getInstance().resumeShortVideo();
        }
    }

    @Override
    protected void onStop() {
        VideoManager.log("onStop");
        stopped = true;
        // Screen recording is stopped before the base class stops.
        ChatRoomHelper.stopRecordScreen(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Video views are cleared before the base destroy, and the pager listener is detached
        // after it.
        videoContainer.hideAll();

        super.onDestroy();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        VideoManager.log("onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order. A hidden room consumes it. Then fullscreen exit, then the
        // current page's KeyEventInterceptor, then a jump back to defaultPage. Only after all of
        // these does it fall to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ChatRoomManager.isHidden()) {
                    return true;
                }
                if (exitFullscreen()) {
                    return true;
                }
                Fragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (page != null && page instanceof KeyEventInterceptor) {
                    if (((KeyEventInterceptor) page).handleKeyDown(keyCode, event)) {
                        return true;
                    }
                }
                if (viewPager.getCurrentItem() != defaultPage) {
                    viewPager.setCurrentItem(defaultPage, true);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // Volume up goes straight to the base class, the same result as falling through.
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The video container gets each touch first; if it consumes the event, normal dispatch to
        // the rest of the window is skipped.
        return videoContainer.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Only the waiting-dialog close button is registered; it hides itself and cancels the
        // reconnect.
        switch (v.getId()) {
            case R.id.waiting_dialog_close:
                waitingCloseView.setVisibility(View.GONE);
                RoomReconnector.cancelReconnect();
                break;
        }
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        // Moves one page left of the fragment's position. For example, the fragment at index 2
        // goes to page 1, while index 0 gives -1 and no move. A fragment not found leaves
        // targetPos at 0, so the pager goes to page 0.
        int targetPos = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                targetPos = i - 1;
                break;
            }
        }
        if (targetPos >= 0) {
            viewPager.setCurrentItem(targetPos, true);
        }
    }

    @Override
    public void onFragmentRemoved(Fragment fragment) {
        // Moves one page right. For example, index 0 goes to page 1, while index 2 gives 3, which
        // is not below the count of 3, so there is no move. A fragment not found goes to page 0.
        int targetPos = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragment(i) == fragment) {
                targetPos = i + 1;
                break;
            }
        }
        if (targetPos < (pagerAdapter.getCount())) {
            viewPager.setCurrentItem(targetPos, true);
        }
    }

    @Override
    public void onRefresh() {
        // Returns to the room page, page 1.
        viewPager.setCurrentItem(1);
    }

    private void clearGuideFlag() {
        // The left-page invite tip is turned off once the info page has been selected.
        if (AppSettings.isShowChatRoomLeftInviteTip()) {
            AppSettings.setShowChatRoomLeftInviteTip(false);
        }
    }

    private void showVideoGuide() {
        // A one-time guide dialog, shown the first time a live video is active while the setting
        // is still on.
        if (UserSettings.isShowVideoFirstAtGuide() && VideoManager.hasActiveVideo()) {
            UserSettings.setShowVideoFirstAtGuide(false);
            new InviteDialog(getContext(), R.layout.chat_room_video_guide).show();
        }
    }

    /**
     * Subscribes to ACTION_CALL broadcasts, handled in onReceiveBroadcast.
     */
    @Override
    protected IntentFilter addBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CALL");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // For system or app incoming calls, the user's own video is stopped when it is fullscreen;
        // other reasons are ignored.
        if (intent.getAction().equals("ACTION_CALL")) {
            String reason = intent.getStringExtra("call_reason");
            if (reason.equals("system_incoming")
                    || reason.equals("app_incoming")) {
                MemberInfo member = ChatRoomManager.getMember(MasterManager.getMasterId());
                if (member == null) {
                    return;
                }
                if (member.isVideoFullscreen()) {
                    LiveVideoHelper.stopUserVideo(MasterManager.getMasterId());
                }
            }
        }
    }

    /**
     * The inner pager scrolls only when enabled is true and no accompany countdown runs. The root
     * pager is move-banned when disabled, during a countdown, or off the room page. For example,
     * enabled true on page 2 allows inner scrolling but bans root moves.
     */
    @Override
    public void setScrollEnabled(boolean enabled) {
        viewPager.setCanScrollable(enabled && !RoomUIManager.hasAccompanyCountdown());
        rootPager.setIsBanMoveView(!enabled
                || RoomUIManager.hasAccompanyCountdown()
                || getCurrentPage() != 1);
    }

    @Override
    public boolean isRoomPage() {
        return getCurrentPage() == 1;
    }

    @Override
    public boolean isRightPage() {
        return getCurrentPage() == 2;
    }

    /**
     * Bound in onInitView; the stub is inflated once by showCountdown.
     */
    private ViewStub shareScreenCountdownStub;
    private TextView shareScreenCountdownText;

    @Override
    public void showCountdown(String countdown) {
        // The first call inflates the stub and binds the views. Later calls find the layout
        // non-null and only make it visible again, so the stub is never inflated twice.
        if (shareScreenCountdownLayout == null && shareScreenCountdownStub != null) {
            shareScreenCountdownStub.inflate();
            shareScreenCountdownLayout = $(R.id.share_screen_count_down_layout);
            shareScreenCountdownText = $(R.id.share_screen_count_down_textview);
        } else if (shareScreenCountdownLayout != null) {
            shareScreenCountdownLayout.setVisibility(View.VISIBLE);
        }
        if (shareScreenCountdownText != null) {
            shareScreenCountdownText.setText(countdown);
        }
    }

    @Override
    public void hideCountdown() {
        if (shareScreenCountdownLayout != null) {
            shareScreenCountdownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShareStarted() {
        // Starting and ending a share both re-run the background choice, which looks at the user's
        // own video state.
        updateRoomBackground();
    }

    @Override
    public void onShareEnded() {
        updateRoomBackground();
    }

    @Override
    public void onUserStopped(int userId) {
        // Rebinds the user's tile when the presenter reports that they stopped.
        if (videoContainer != null) {
            videoContainer.bindUser(userId);
        }
    }

    @Override
    public void setMessageCodes(int... codes) {
        // Lets the presenter add its own codes to this activity's registrations.
        registerMessages(codes);
    }

    @Override
    public void onPageSelected(int position) {
        AppLogger.d("RoomFrameWorkUI", "onPageSelected, position = " + position);

        // Closes the selected page's stash and sets the root-pager move ban; the same step also
        // runs when scrolling goes idle.
        onPageEndScroll(position);
        reportPageSelection(position);

        if (position == 0) {
            clearGuideFlag();
        }
        pagerIndicator.setCurrentIndex(position);
        // Hides the soft keyboard on every page change.
        ActivityHelper.hideSoftInput(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0: idle, 1: drag, 2: settling
        AppLogger.d("RoomFrameWorkUI", "onPageScrollStateChanged, state = " + state);

        // Idle runs the end-scroll step for the current page, then hides danmaku on the room page
        // and pauses it elsewhere.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onPageEndScroll(viewPager.getCurrentItem());

            RoomDanmakuSubPresenter danmakuSubPresenter = roomFragment
                    .getSubPresenter(RoomDanmakuSubPresenter.class);

            if (viewPager.getCurrentItem() == 1) {
                if (danmakuSubPresenter != null) {
                    danmakuSubPresenter.hideDanmaku();
                }
            } else {
                if (danmakuSubPresenter != null) {
                    danmakuSubPresenter.pauseDanmaku();
                }
            }
        } else {
            // Dragging opens every stash. Any non-idle state on the room page starts danmaku.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                onPageStartScroll(getCurrentPage());
            }

            if (viewPager.getCurrentItem() == 1) {
                roomFragment
                        .getSubPresenter(RoomDanmakuSubPresenter.class).startDanmaku();
            }
        }
    }

    /**
     * The argument is only logged. All three fragments open their stashes, because any of them may
     * come into view while dragging.
     */
    private void onPageStartScroll(int targetPosition) {
        AppLogger.d("RoomFrameWorkUI", "onStartScroll, targetPosition = " + targetPosition, false);

        // open stash when dragging starts
        roomFragment.openStash();
        rightFragment.openStash();
        infoFragment.openStash();
    }

    /**
     * Closes the selected page's stash. The root pager is banned from moving on the side pages,
     * and on the room page only while an accompany countdown runs.
     */
    private void onPageEndScroll(int position) {
        AppLogger.d("RoomFrameWorkUI", "onEndScroll, position = " + position, false);

        // close stash after page selected
        switch (position) {
            case 0:
                infoFragment.suspendAndFlushStash();
                rootPager.setIsBanMoveView(true);
                break;
            case 1:
                roomFragment.suspendAndFlushStash();
                rootPager.setIsBanMoveView(RoomUIManager.hasAccompanyCountdown());
                break;
            case 2:
                rightFragment.suspendAndFlushStash();
                rootPager.setIsBanMoveView(true);
                break;
        }
    }

    /**
     * The cover file name joins the room id with "audio" for record type 2 and "video" otherwise;
     * for example, room 123 with type 2 gives "123audio".
     */
    private void showRecordingDialog(int roomId, String filePath, int recordType) {
        RecordingDialog dialog = new RecordingDialog();
        dialog.setCoverFilePath(StoragePaths.getRoomCoverFile(roomId
                + (recordType == 2 ? "audio" : "video")));
        dialog.setRoomId(roomId);
        dialog.setFilePath(filePath);
        dialog.setRecordType(recordType);
        dialog.showSafely(this, "showShareRecordView");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are forwarded unchanged as message 40120065, carrying the code,
        // result and data.
        if (requestCode == 20088
                || requestCode == 32765
                || requestCode == 32667) {
            MessageProxy.sendMessage(40120065, requestCode, resultCode, data);
        } else if (requestCode == 38644 && resultCode == RESULT_OK) {
            String tag = data.getStringExtra("topic");
            String tagName = data.getStringExtra("tag_name");
            int tagType = data.getIntExtra("tag_type", 0);
            String color = data.getStringExtra("tag_colour");
            RoomTagModel tagModel = new RoomTagModel(tag, tagType, color, tagName);
            submitTopicTag(tagModel);
        } else if (requestCode == 8080 && resultCode == RESULT_OK) {
            if (roomFragment != null) {
                roomFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 8081) {
            if (messageHandler != null) {
                messageHandler.onActivityResult(this, requestCode, resultCode, data);
            }
        } else if (20188 == requestCode && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getExtras().getStringArrayList("MoviePickerUI_Path_List");
            List<Integer> durationList = data.getExtras().getIntegerArrayList("MoviePickerUI_Duration_List");
            // A missing or empty path list adds nothing and opens no dialog.
            if (pathList != null && !pathList.isEmpty()) {
                // Adding the movies runs off the UI thread, and the list dialog is then shown on
                // the UI thread.
                Dispatcher.runOnCommonThread(() -> addMoviePaths(pathList, durationList));
            }
        }
    }

    /**
     * A page fragment implementing this gets the back key after the fullscreen check; returning
     * true consumes it before the pager goes back to defaultPage.
     */
    public interface KeyEventInterceptor {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

}
