/*
 * Runs the local capture and remote display of the one-to-one secret video on top of LMVideoMgr,
 * keeping all of its state in static fields. initVideoSdk has to run first because it installs the
 * session listener and clears the started flag. Capture and display each open a keyed
 * TransactionManager transaction and send a SingleMatchRequest. SingleMatchResponse then ends that
 * transaction with channel info, and the listener starts the shared video session and the SDK
 * stream on the UI thread. Capture and all displays share one session, which
 * stopVideoSessionIfNeeded closes only once none of them is left. The countdown and the invite
 * timeout share one Timer field, so starting either one cancels the other.
 */
package call.singlematch.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;

import api.cpp.request.SingleMatchRequest;

import booter.AppStartupHandler;

import call.singlematch.widget.VideoView;

import chatroom.video.info.VideoBaseInfo;
import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoChannelInfo;
import chatroom.video.info.VideoDisplayInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.velmeria.video.chat.LMVideoMgr;

import common.prefs.AppSettings;
import common.util.StoragePaths;

import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.SimpleVideoListener;
import chatroom.video.manager.VideoConfigFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SingleMatchVideoManager {
    /**
     * Camera choice for the next capture request. initVideoSdk, resetState and startSelfVideo set
     * it back to front.
     */
    private static boolean isFrontCamera = true;
    /**
     * This starts true, so startVideoSession does nothing until initVideoSdk has run.
     */
    private static boolean videoSessionStarted = true;
    /**
     * Set in startCapture and cleared by stopVideoCapture or onCaptureStopped. While it is true,
     * stopVideoSessionIfNeeded keeps the session open.
     */
    private static boolean selfSharingVideo; // 是否共享自己的视频
    /**
     * Created in initVideoSdk and handed to the SDK on every startVideoSession call, so it is null
     * before init.
     */
    private static SimpleVideoListener videoSessionListener;
    /**
     * notifyGift sets these counts, multiCount from the master's own update and singleCount from a
     * peer's. A positive singleCount is needed before a snapshot is taken.
     */
    private static int singleCount;
    private static int multiCount;
    /**
     * Used by both startCountdown and startInviteTimeout, and each of them cancels whatever timer
     * this field holds before scheduling its own.
     */
    private static Timer countdownTimer;
    private static boolean inviting;
    private static boolean accepted;
    /**
     * Keyed by user id. An entry is added only after the SDK display has started, and an empty map
     * is one of the conditions for closing the session.
     */
    private static final SparseArray<VideoChannelInfo> displayingVideos = new SparseArray<>();
    private static final List<Integer> userIdList = new ArrayList<>();

    private static int countdownSeconds = 0; // 秘密视频的倒计时时间
    private static long countdownStartTime = 0; // 秘密视频开始计时时间
    /**
     * Wall-clock time at which the invite timeout started, or 0 once it is stopped.
     */
    private static long inviteStartTime = 0;

    /**
     * Stream id of the last display the SDK reported started, or 0 once a display stops.
     * captureSnapshot skips the remote frame when it is 0.
     */
    private static long displayingSsrc = 0;
    /**
     * Holds the video ssrc of the current capture, and is cleared to 0 when capture stops.
     */
    private static long captureSessionTime = 0;

    public static void log(String message) {
        AppLogger.i("SingleMatchVideoManager", message);
    }

    /**
     * The flags are reset before the SDK is initialised, and crash dumps are written to the "dump"
     * cache subfolder.
     */
    public static void initVideoSdk(Context context) {
        videoSessionStarted = false;
        isFrontCamera = true;
        selfSharingVideo = false;
        LMVideoMgr.getInstance().init(context);
        LMVideoMgr.getInstance().initBreakpad(StoragePaths.getCacheSubPath("dump"));
        LMVideoMgr.getInstance().initLog(-1, -1, "");
        videoSessionListener = new SimpleVideoListener() {
            @Override
            public void onSessionStarted(int i) {
                log("onVideoSessionStarted i = " + i);
                // Results 0 and 2 count as a started session. Any other result leaves the flag
                // false, so the next startVideoSession call tries again.
                if (i == 0 || i == 2) {
                    videoSessionStarted = true;
                } else {
                    videoSessionStarted = false;
                }
            }

            @Override
            public void onSessionStopped() {
                log("onVideoSessionStopped");
                videoSessionStarted = false;
            }

            @Override
            public void onCaptureStarted(int result) {
                log("onVideoCaptureStarted, result = " + result);
                // A capture result other than 0 or 2 goes through stopVideoCapture, which also
                // sends the stop request when the flag is set.
                if (result != 0 && result != 2) {
                    stopVideoCapture();
                }
            }

            @Override
            public void onCaptureStopped() {
                selfSharingVideo = false;
                captureSessionTime = 0;
                log("onVideoCaptureStopped");
            }

            @Override
            public void onDisplayStarted(long ssrc, int result) {
                log("onVideoDisplayStarted, result = " + result);
                // The ssrc is recorded even when the display failed.
                displayingSsrc = ssrc;
                // On failure every displayed channel with this ssrc is stopped, and a toast shows
                // the numeric result.
                if (result != 0 && result != 2) {
                    // stopVideoDisplay removes entries from displayingVideos while this loop
                    // walks it by index, so the entry after a removed one can be skipped.
                    for (int i = 0; i < displayingVideos.size(); ++i) {
                        VideoChannelInfo info = displayingVideos.valueAt(i);
                        if (info.getSsrc() == ssrc) {
                            stopVideoDisplay(info.getUserId());
                        }
                    }
                    AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_live_video_lmv_error), result));
                    log("onVideoDisplayStarted, ssrc = " + ssrc);
                }
            }

            @Override
            public void onPlaybackSizeReset(GLSurfaceView glSurfaceView, int width, int height) {
                log("onCapturePlaybackVideoSizeReset width = " + width + " ,height = " + height);
            }

            @Override
            public void onVideoSizeChanged(GLSurfaceView glSurfaceView, long ssrc, int width, int height) {
                log("onDisplayVideoSizeReset streamSsrc = " + ssrc + " ,width = " + width + " ,height = " + height);
            }

            @Override
            public void onCaptureLostRate(float lostRate) {

            }

            @Override
            public void onPlayStreamLostRate(long streamId, float sumLostRate, float recentLostRate) {

            }

            @Override
            public void onVideoFrameCaptured(long ssrc, Bitmap bitmap) {
                // Completes the snapshot transaction keyed by this ssrc with the frame, which is
                // what captureSnapshot waits for.
                TransactionManager.endTransaction("VideoSnapshot_" + ssrc, bitmap);
            }

            @Override
            public void onAlivePacketTimeout() {
                log("onAlivePacketTimeOut");
                log("stopVideoSession");
                // The session is stopped straight away, and then capture and every display are
                // torn down through the usual stop methods.
                LMVideoMgr.getInstance().stopVideoSession();
                stopVideoCapture();
                for (int i = 0; i < displayingVideos.size(); i++) {
                    VideoChannelInfo info = displayingVideos.valueAt(i);
                    if (info != null)
                        stopVideoDisplay(info.getUserId());
                }
            }

            @Override
            public void onDisplayStopped(long streamId) {
                log("onVideoDisplayStopped");
                displayingSsrc = 0;
            }
        };
    }

    /**
     * Clears counts, stream ids and invite state, then stops capture and all displays, which can
     * close the session. The accepted flag and any running timer are left as they are.
     */
    public static void resetState() {
        singleCount = 0;
        multiCount = 0;
        displayingSsrc = 0;
        captureSessionTime = 0;
        countdownStartTime = 0;
        inviting = false;
        isFrontCamera = true;
        stopVideoCapture();
        stopAllVideoDisplays();
    }

    /**
     * For each entry the SDK stream is stopped and one stop request is sent. The map is then
     * cleared and the session closed if capture is also off.
     */
    public static void stopAllVideoDisplays() {
        VideoChannelInfo info;
        for (int i = 0; i < displayingVideos.size(); i++) {
            info = displayingVideos.valueAt(i);
            if (info != null) {
                LMVideoMgr.getInstance().stopVideoDisplay(info.getSsrc());
                SingleMatchRequest.stopSecretVideoDisplay();
            }
        }
        displayingVideos.clear();
        stopVideoSessionIfNeeded();
    }

    /**
     * 开启本地视频采集和本地视频显示
     *
     * @param userId    用户Id
     */
    private static void startSelfVideoCapture(final int userId, final VideoView videoView) {
        // A null view returns before any transaction is opened or any request is sent.
        if (videoView == null)
            return;
        // The capture request is sent only when this transaction is new, so a second call within
        // the 15000 ms window sends nothing. A timeout runs stopVideoCapture.
        if (!TransactionManager.newTransaction("key_single_match_start_video", null,
                15000L, new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object o, Object o2) {
                        // A null payload from a failed notifyVideo, or invalid info, starts
                        // nothing and leaves selfSharingVideo false.
                        if (o2 != null) {
                            final VideoCaptureInfo info = (VideoCaptureInfo) o2;
                            if (info.isValid())
                                Dispatcher.runOnUiThread(() -> startCapture(info, videoView));
                        }
                    }

                    @Override
                    public void onTransactionTimeout(Object o) {
                        stopVideoCapture();
                    }

                    private static void startCapture(VideoCaptureInfo info, VideoView videoView) {
                        // The flag is set before the session and capture start, so a display
                        // teardown that calls stopVideoSessionIfNeeded meanwhile keeps the session
                        // open.
                        selfSharingVideo = true;
                        AppStartupHandler.showFloatVideo(AppUtils.getContext());
                        SingleMatchVideoManager.startVideoSession(info);
                        captureSessionTime = info.getVideoSsrc();
                        LMVideoMgr.CaptureRequest captureRequest = new LMVideoMgr.CaptureRequest();
                        captureRequest.previewView = videoView.getVideoView();
                        captureRequest.displayView = videoView.getRendererGui();
                        captureRequest.container = AppStartupHandler.getFloatVideoView();
                        captureRequest.resolutionType = info.getResolutionType();
                        captureRequest.frameRate = info.getFps();
                        captureRequest.width = info.getWidth();
                        captureRequest.height = info.getHeight();
                        captureRequest.useFrontCamera = isFrontCamera;
                        // A hardEncode value of 1 turns on the hardware encoder, and any other
                        // value leaves it off.
                        captureRequest.useHwEncoder = info.getHardEncode() == 1;
                        captureRequest.orientation = LiveVideoHelper.toOrientation(AppSettings.getVideoOrientationMode());
                        LMVideoMgr.PreviewSize previewSize = LMVideoMgr.PreviewSize.kVideoPreviewSmall;
                        LMVideoMgr.getInstance().startVideoCapture(captureRequest, VideoConfigFactory.createBeautifyConfig(), previewSize);
                        LMVideoMgr.getInstance().setBeautyLevel(2);
                    }
                }).isRepeated()) {
            SingleMatchRequest.startSecretVideoCapture(userId);
        }
    }

    /**
     * 开启视频通道的视频显示
     *
     * @param userId    用户Id
     */
    public static void startVideoDisplay(final int userId, final VideoView videoView) {
        // Nothing happens if this user is already displayed, the view is null or the user id is 0.
        if (isVideoDisplaying(userId))
            return;
        if (videoView == null)
            return;
        if (userId == 0)
            return;
        // As with capture, the display request goes out only for a new transaction, and after
        // 15000 ms without a reply the display is stopped.
        if (!TransactionManager.newTransaction("key_single_match_join_video", null,
                15000L, new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object o, Object o2) {
                        if (o2 != null) {
                            final VideoDisplayInfo videoDisplayInfo = (VideoDisplayInfo) o2;
                            log("VideoDisplayInfoNew: " + videoDisplayInfo);
                            // The channel for userId is taken from the display info, and both a
                            // non-null channel and valid info are needed before anything starts.
                            final VideoChannelInfo channelInfo = videoDisplayInfo.getDisplayUserInfo(userId);
                            log("VideoDisplayingInfo: " + channelInfo);
                            if (channelInfo != null && videoDisplayInfo.isValid())
                                Dispatcher.runOnUiThread(() -> startRemoteDisplay(videoDisplayInfo, channelInfo, videoView, userId));
                        }
                    }

                    @Override
                    public void onTransactionTimeout(Object o) {
                        stopVideoDisplay(userId);
                    }

                    private static void startRemoteDisplay(VideoDisplayInfo displayInfo, VideoChannelInfo channel, VideoView videoView, int orgUid) {
                        // The shared session is started here only if it is not already running.
                        startVideoSession(displayInfo);
                        LMVideoMgr.DisplayRequest displayRequest = new LMVideoMgr.DisplayRequest();
                        displayRequest.streamId = channel.getSsrc();
                        displayRequest.surfaceView = videoView.getVideoView();
                        displayRequest.displayView = videoView.getRendererGui();
                        displayRequest.useSubStream = displayInfo.getHardDecode() == 1;
                        LMVideoMgr.getInstance().startVideoDisplay(displayRequest);
                        // A view tagged 0 gets the full H264 display type, and any other tag gets
                        // the small type.
                        if (displayRequest.surfaceView.getTag() == Integer.valueOf(0))
                            LMVideoMgr.getInstance().changeDisplayType(displayRequest.streamId, LMVideoMgr.DisplayType.kVideoDisplayTypeH264);
                        else
                            LMVideoMgr.getInstance().changeDisplayType(displayRequest.streamId, LMVideoMgr.DisplayType.kVideoDisplayTypeH264Small);

                        // The entry is stored only after the SDK display starts. Until then
                        // isVideoDisplaying is false, and a repeated call is held back by the
                        // pending transaction.
                        displayingVideos.put(orgUid, channel);
                        log("startVideoDisplay  userId =" + orgUid);
                    }
                }).isRepeated()) {
            SingleMatchRequest.startSecretVideoDisplay();
        }
    }

    /**
     * 停止视频通道的视频显示
     *
     * @param userId    用户Id
     */
    public static void stopVideoDisplay(int userId) {
        // The search compares each channel's own user id, and only the first match is removed and
        // its stream stopped.
        VideoChannelInfo channelInfo = null;
        for (int i = 0; i < displayingVideos.size(); ++i) {
            VideoChannelInfo info = displayingVideos.valueAt(i);
            if (info.getUserId() == userId) {
                channelInfo = info;
                break;
            }
        }
        if (channelInfo != null) {
            displayingVideos.remove(channelInfo.getUserId());
            LMVideoMgr.getInstance().stopVideoDisplay(channelInfo.getSsrc());
            SingleMatchRequest.stopSecretVideoDisplay();
        }

        // The session check runs even when no channel matched.
        stopVideoSessionIfNeeded();
    }

    /**
     * 当前的userId是否正在显示
     *
     * @param userId    用户Id
     * @return  返回 true / false
     */
    public static boolean isVideoDisplaying(int userId) {
        if (displayingVideos.size() > 0) {
            for (int i = 0; i < displayingVideos.size(); i++) {
                if (displayingVideos.valueAt(i).getUserId() == userId)
                    return true;
            }
        }
        return false;
    }

    /**
     * 停止己方视频采集
     */
    public static void stopVideoCapture() {
        // Only acts while capture is flagged as on, so a repeated call sends no second stop
        // request.
        if (selfSharingVideo) {
            LMVideoMgr.getInstance().stopVideoCapture(AppUtils.getContext());
            SingleMatchRequest.stopSecretVideoCapture();
            selfSharingVideo = false;
        }
    }

    /**
     * 开启视频通道网络连接<br/>
     * 已经开启，不重复开启。
     *
     * @param info  视频基础信息
     */
    public static void startVideoSession(VideoBaseInfo info) {
        // Skipped when a session is already running or the info is invalid. The SDK user id is the
        // video ssrc, and appId is always 0.
        if (!videoSessionStarted) {
            if (info.isValid()) {
                LMVideoMgr.VideoSessionParams videoSessionParams = new LMVideoMgr.VideoSessionParams();
                videoSessionParams.serverAddress = info.getPvsIp();
                videoSessionParams.port = info.getVideoPort();
                videoSessionParams.appId = 0;
                videoSessionParams.userId = info.getVideoSsrc();
                log("startVideoSession");
                LMVideoMgr.getInstance().startVideoSession(videoSessionParams, videoSessionListener);
            }
        }
    }

    /**
     * 关闭视频通道网络连接<br/>
     * 当没有任何视频采集、显示的时候，关闭会话。
     */
    public static void stopVideoSessionIfNeeded() {
        AppLogger.printCallStatck("SingleMatchVideoManager");
        log("stopVideoSessionIfNeed called, sIsVideoSessionStarted = " + videoSessionStarted + ", sIsSelfSharingVideo = " + selfSharingVideo + ", sVideoPlayingInfos.size() = " + displayingVideos.size());
        // The session closes only when it is running, capture is off and no display is left. For
        // example, stopping the last display while capture is on keeps it open.
        if (videoSessionStarted && !selfSharingVideo && displayingVideos.size() == 0) {
            log("stopVideoSession");
            LMVideoMgr.getInstance().stopVideoSession();
            videoSessionStarted = false;
        }
    }

    /**
     * Set from notifyClear, and read by the countdown tick and by isCountdownExpired.
     */
    static void setCountdownSeconds(int s) {
        countdownSeconds = s;
    }

    public static void startCountdown() {
        // The start time is taken before scheduling, so the first tick at delay 0 posts the full
        // count.
        countdownStartTime = System.currentTimeMillis();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timeNow = System.currentTimeMillis();
                // Elapsed milliseconds are divided by 1000 with truncation. With 30 seconds and
                // 12,400 ms elapsed, the tick posts 18.
                int output = (int) (countdownSeconds - (timeNow - countdownStartTime) / 1000);
                // At 0 or below the timer is cancelled, but that last value, which can be
                // negative, is still posted once.
                if (output <= 0) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                MessageProxy.sendMessage(40260047, output);
            }
        }, 0, 1000);
    }

    public static void startInviteTimeout(boolean start) {
        // Any running countdown or earlier invite timer is cancelled first, whatever start is.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (start) {
            inviteStartTime = System.currentTimeMillis();
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Once more than 60,000 ms have passed, the invite ends: inviting is cleared,
                    // a response of 0 is sent, a toast is shown and 0 is posted.
                    if ((System.currentTimeMillis() - inviteStartTime) > 60 * 1000) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        inviting = false;
                        handleInviteResponse(0);
                        AppUtils.showToast(R.string.video_invite_was_timeout);
                        MessageProxy.sendMessage(40260047, 0);
                    }
                }
            }, 0, 1000);
        } else {
            // Stopping clears the start time and posts 0 so listeners reset their display.
            inviteStartTime = 0;
            MessageProxy.sendMessage(40260047, 0);
        }
    }

    public static boolean isCountdownExpired() {
        // Returns false before any countdown has started. With 30 seconds it becomes true once
        // more than 30,000 ms have elapsed.
        if (countdownStartTime == 0) {
            return false;
        } else {
            return System.currentTimeMillis() - countdownStartTime > countdownSeconds * 1000;
        }
    }

    public static boolean isInviting() {
        return inviting;
    }

    public static void setInviting(boolean inviting) {
        SingleMatchVideoManager.inviting = inviting;
    }

    public static boolean isAccepted() {
        return accepted;
    }

    public static void setAccepted(boolean accepted) {
        SingleMatchVideoManager.accepted = accepted;
    }

    public static void startSelfVideo(int userId, VideoView videoView) {
        isFrontCamera = true;
        // The camera is forced back to front before every new self capture.
        startSelfVideoCapture(userId, videoView);
    }

    public static void switchToFrontCamera() {
        isFrontCamera = true;
        // The preference is always stored, but the SDK camera is toggled only during capture and
        // only when it differs from the wanted one, because a toggle flips it.
        if (selfSharingVideo) {
            if (getCapturingCamera() != LMVideoMgr.CameraType.kCameraFront)
                LMVideoMgr.getInstance().toggleCamera();
        }
    }

    public static void switchToBackCamera() {
        isFrontCamera = false;
        if (selfSharingVideo) {
            if (getCapturingCamera() != LMVideoMgr.CameraType.kCameraBack)
                LMVideoMgr.getInstance().toggleCamera();
        }
    }

    public static LMVideoMgr.CameraType getCapturingCamera() {
        return LMVideoMgr.getInstance().getCapturingCamera();
    }

    /**
     * 将本地采集重新绑定到新的显示窗口，窗口为空时停止采集
     */
    public static void resumeVideoCapture(VideoView videoView) {
        // A null view ends capture. Otherwise the running capture is moved to the new view with
        // the small preview.
        if (videoView == null) {
            stopVideoCapture();
        } else {
            log("resumeVideoCapture");
            LMVideoMgr.PreviewSize previewSize = LMVideoMgr.PreviewSize.kVideoPreviewSmall;
            LMVideoMgr.getInstance().resetCaptureVideoView(videoView.getVideoView(),videoView.getRendererGui(),previewSize);
        }
    }

    public static void restoreVideoDisplay(int userId, VideoView videoView) {
        if (videoView == null) {
            return;
        }
        log("restoreVideoDisplay");
        // Going through startVideoDisplay means a user who is already displayed is skipped.
        startVideoDisplay(userId, videoView);
    }

    public static boolean hasActiveVideos() {
        return singleCount > 0 || multiCount > 0;
    }

    public static int getSingleCount() {
        return singleCount;
    }

    public static int getMultiCount() {
        return multiCount;
    }

    public static void setSingleCount(int i) {
        singleCount = i;
    }

    public static void setMultiCount(int i) {
        multiCount = i;
    }

    public static void handleInviteResponse(int res) {
        // A response of 1 marks the invite active and starts the 60-second timeout. Every value is
        // sent through secretVideoInvite.
        if (res == 1) {
            setInviting(true);
            startInviteTimeout(true);
        }
        SingleMatchRequest.secretVideoInvite(res);
    }

    public interface SnapshotCallback {
        void onVideoSnapshotFinished(Bitmap[] bitmaps);
    }

    public static void takeSnapshot(SnapshotCallback callback) {
        // Runs on the common thread because captureSnapshot can block for up to 10 seconds.
        Dispatcher.runOnCommonThread(() -> captureSnapshot(callback));
    }

    private static void captureSnapshot(SnapshotCallback callback) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback always gets a two-element array. Index 0 holds the remote frame when one
        // arrived, and index 1 is never filled here.
        final Bitmap[] bitmaps = {null, null};

        // A frame is requested only while a peer video is counted and a display ssrc is known.
        // Otherwise the latch is released at once.
        if (singleCount > 0 && displayingSsrc != 0) {
            // The transaction is registered before the SDK request, so the frame callback finds it
            // under "VideoSnapshot_" plus the ssrc. A timeout after 5000 ms releases the latch
            // with no frame.
            TransactionManager.newTransaction("VideoSnapshot_" + displayingSsrc, null,
                    5000L, new ClientTransaction.TransactionListener() {
                        @Override
                        public void onTransactionCreated(Object o, boolean b) {

                        }

                        @Override
                        public void onTransactionCompleted(Object o, Object o2) {
                            AppLogger.i("alu-bitmap", o + "_onTransactionCompleted");
                            bitmaps[0] = (Bitmap) o2;
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onTransactionTimeout(Object o) {
                            AppLogger.i("alu-bitmap", o + "_onTransactionTimeout");
                            countDownLatch.countDown();
                        }
                    });
            LMVideoMgr.getInstance().requestDisplayingImageCapture(displayingSsrc);
        } else {
            countDownLatch.countDown();
        }

        try {
            // The wait is capped at 10 seconds, and the callback runs in finally, on this
            // background thread, even after an interrupt.
            countDownLatch.await(10, TimeUnit.SECONDS);
            AppLogger.i("alu-bitmap", "countDownLatch.await end");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            callback.onVideoSnapshotFinished(bitmaps);
        }
    }
}
