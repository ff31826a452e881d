/*
 * Keeps the chat room's video state in static fields and drives the LMVideoMgr engine through one
 * server session, the own camera capture and the displays of other members' streams. Starting
 * capture or display takes two steps: a keyed transaction is opened and a server request is sent,
 * and when the transaction completes with a valid info object the engine calls run on the UI
 * thread and the info is recorded. The display map (user id to channel info with ssrc), the
 * session info map and the resume id list are shared by all methods. Stop paths remove from them
 * and then call stopVideoSessionIfIdle, which closes the session once nothing is captured or
 * displayed. init must run before any start, because it creates the listener handed to the engine;
 * engine callbacks update the flags and post numeric messages through MessageProxy.
 */
package chatroom.video.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.stickers.manager.StickersManager;
import chatroom.video.info.HasUserId;
import chatroom.video.info.VideoBaseInfo;
import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoChannelInfo;
import chatroom.video.info.VideoDisplayInfo;
import chatroom.video.info.VideoStateChangeInfo;
import chatroom.video.widget.ChatRoomVideoView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.cpp.request.ChatRoomRequest;

import booter.AppStartupHandler;

import com.velmeria.video.chat.LMVideoMgr;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.util.NotificationHelper;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All fields and methods are static, so the class is used without instances and its state lives
 * for the whole process.
 */
public class VideoManager {

    /**
     * Every trace in this class goes through this tag, so one log filter shows the whole video
     * flow.
     */
    public static void log(String message) {
        AppLogger.d("VideoManager", message);
    }

    /**
     * LMV 测试 debug
     */
    public static final int INVALID_VALUE = DebugConfig.isEnabled() ? -1 : -1;

    /**
     * Set true only by onSessionStarted with result 0 or 2, and cleared by each stop path;
     * startVideoSession checks it to avoid opening a second session.
     */
    private static boolean sVideoSessionStarted = false;//LMV会话是否开始
    /**
     * Set by startSharingStatus after a capture request succeeds, and cleared by stopVideoCapture
     * and stopSelfVideo; while true, stopVideoSessionIfIdle keeps the session open and the camera
     * methods may toggle the live camera.
     */
    private static boolean sIsSelfSharingVideo = false;//自己正在共享
    /**
     * Read when a capture request is built; enableFrontCamera and enableBackCamera set it, and
     * init and reset clear it to the back camera.
     */
    private static boolean sFrontCamera;//前置摄像机
    /**
     * True after init or reset; the first accepted capture or display request adds the warning
     * message once and then clears it.
     */
    private static boolean sNeedsDaodaoInit;//是否需要初始化daodao
    /**
     * Keyed by user id, holding the own capture info and one display info per watched user;
     * getFirstVideoSessionInfo casts the values back to VideoBaseInfo.
     */
    private static final SparseArray<HasUserId> sVideoSessionInfos = new SparseArray<>();//视频会话
    /**
     * Keyed by user id, and each value carries the stream ssrc; an entry exists only after
     * startDisplay has asked the engine to show that stream, and most lookups scan the values
     * rather than the keys.
     */
    private static final SparseArray<VideoChannelInfo> sVideoDisplayInfos = new SparseArray<>();//视频展示
    /**
     * Kept in insertion order without duplicates by addResumeUser, so getFirstResumeUserId returns
     * the earliest user still listed.
     */
    private static final List<Integer> sResumeUserIds = new ArrayList<>();//可能正在展示的用户
    /**
     * This flag and the next one are only stored and returned by their accessors; no logic in this
     * class reads them.
     */
    private static boolean sPendingFlag = false;
    private static boolean sSecondaryFlag = false;
    /**
     * Null until init runs; startVideoSession passes it to the engine, so every session's
     * callbacks arrive here.
     */
    private static SimpleVideoListener sessionListener;

    /**
     * Clears the same state as reset but leaves the engine's captures and displays alone, then
     * sets up the engine and builds the callback listener.
     */
    public static void init(Context context) {
        sVideoSessionStarted = false;
        sFrontCamera = false;
        sIsSelfSharingVideo = false;
        sNeedsDaodaoInit = true;
        sVideoSessionInfos.clear();
        sVideoDisplayInfos.clear();
        sResumeUserIds.clear();
        // The engine is initialised first; the crash dump directory (cache subpath "dump") and the
        // log settings are then handed to the same instance.
        LMVideoMgr.getInstance().init(context);
        LMVideoMgr.getInstance().initBreakpad(StoragePaths.getCacheSubPath("dump"));
        LMVideoMgr.getInstance().initLog(INVALID_VALUE, -1, "");
        sessionListener = new SimpleVideoListener() {

            @Override
            public void onSessionStarted(int i) {
                log("onVideoSessionStarted i = " +i);
                // Results 0 and 2 count as success here and in the capture and display callbacks;
                // any other result leaves the flag false, so the next startVideoSession call tries
                // again.
                if ( i == 0 || i == 2) {
                    sVideoSessionStarted = true;
                }else {
                    sVideoSessionStarted = false;
                }
            }

            @Override
            public void onSessionStopped() {
                log("onVideoSessionStopped");
                sVideoSessionStarted = false;
                // The same refresh message is posted after most video state changes in this class,
                // so views re-read the state.
                MessageProxy.sendEmptyMessage(40122006);
            }

            @Override
            public void onCaptureStarted(int i) {
                log("onVideoCaptureStarted, result = "+ i);
                // On a failed capture the own capture is torn down through stopVideoCapture, which
                // also drops its session info and may close the session, and the result code is
                // forwarded to listeners.
                if ( i != 0 && i != 2){
                    stopVideoCapture(MasterManager.getMasterId());
                    MessageProxy.sendMessage(40122008,i);
                }
            }

            @Override
            public void onCaptureStopped() {
                log("onVideoCaptureStopped");
            }

            @Override
            public void onCaptureLostRate(float v) {
            }

            @Override
            public void onDisplayStarted(long l, int i) {
                log("onVideoDisplayStarted, result = "+ i);
                // On a failed display, the displays whose ssrc equals the failed stream are
                // stopped and their members unmuted; the toast shows the numeric result.
                if ( i != 0 && i != 2) {
                    for (int j = 0;j < sVideoDisplayInfos.size(); j ++) {
                        VideoChannelInfo tempInfo = sVideoDisplayInfos.valueAt(j);
                        if (tempInfo.getSsrc() == l) {
                            stopVideoDisplay(tempInfo.getUserId());
                            ChatRoomManager.unmuteMember(tempInfo.getUserId());
                        }
                    }
                    AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_live_video_lmv_error), i));
                    log("onVideoDisplayStarted, ssrc = " + l);
                }
                // Posted for both success and failure so the views redraw either way.
                MessageProxy.sendEmptyMessage(40122006);
            }

            @Override
            public void onDisplayStopped(long l) {
                log("onVideoDisplayStopped");
            }
            //视频拉流丢包率
            @Override
            public void onPlayStreamLostRate(long l, float v, float v1) {
            }
            //视频分辨率改变
            @Override
            public void onPlaybackSizeReset(GLSurfaceView glSurfaceView, int width, int height) {
                log("onCapturePlaybackVideoSizeReset width = "+ width+" ,height = "+ height);
                // A null surface is ignored; public and normal rooms both map the resize to the
                // own user, and any other room type posts nothing.
                if (glSurfaceView == null) {
                    return;
                }
                if (ChatRoomManager.isPublicRoom()) {
                    notifySizeReset(glSurfaceView, width,height,MasterManager.getMasterId());
                } else if (ChatRoomManager.isNormalRoom()) {
                    notifySizeReset(glSurfaceView, width,height,MasterManager.getMasterId());
                }
            }

            @Override
            public void onVideoSizeChanged(GLSurfaceView glSurfaceView, long streamSsrc, int width, int height) {
                log("onDisplayVideoSizeReset streamSsrc = "+ streamSsrc+" ,width = "+ width+" ,height = "+ height);
                if (glSurfaceView == null) {
                    return;
                }
                if (ChatRoomManager.isPublicRoom()) {
                    // The stream ssrc is mapped back to its user through getUserIdBySsrc, which
                    // gives 0 when no display holds that ssrc.
                    notifySizeReset(glSurfaceView, width,height,getUserIdBySsrc(streamSsrc));
                } else if (ChatRoomManager.isNormalRoom()) {
                    notifySizeReset(glSurfaceView, width,height,getUserIdBySsrc(streamSsrc));
                }
            }

            @Override
            public void onVideoFrameCaptured(long streamSsrc, Bitmap bitmap) {
                log("onDisplayingImageCaptured ,ssrc = "+ streamSsrc);
                // Stays empty when there is no bitmap, no room info or the room has no video, so
                // listeners always get a message and can tell failure from success by the empty
                // path.
                String picturePath = "";
                if (bitmap != null && ChatRoomManager.getRoomInfo() != null) {
                    boolean snapshotEnabled = ChatRoomManager.getRoomInfo().hasVideo();
                    if (snapshotEnabled) {
                        String image_save_path = StoragePaths.getSnapshotChatroomPath();
                        // The file name is the room id followed by an underscore and a
                        // yyyy_MM_dd_HH_mm_ss timestamp; the posted path appends ".jpg" to that
                        // name, and the image is saved at quality 80.
                        String imageName = ChatRoomManager.getRoomInfo().getRoomId()+"_"+ DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
                        StorageUtil.saveAsJpeg(bitmap, image_save_path, imageName, 80, true);
                        picturePath = image_save_path + File.separator + imageName + ".jpg";
                    }
                }
                MessageProxy.sendMessage(40120232, picturePath);
            }

            @Override
            public void onAlivePacketTimeout() {
                log("onAlivePacketTimeOut");
                log("stopVideoSession");
                // On a lost keepalive the engine session is stopped directly instead of through
                // the idle check, and then the own capture and each display are stopped so the
                // maps, server and views are cleared.
                LMVideoMgr.getInstance().stopVideoSession();
                MessageProxy.sendEmptyMessage(40122005);
                stopVideoCapture(MasterManager.getMasterId());

                // stopVideoDisplay removes from sVideoDisplayInfos, so this loop walks a clone
                // to keep indexes stable and reach every entry.
                SparseArray<VideoChannelInfo> list = sVideoDisplayInfos.clone();
                for (int j = 0; j < list.size(); j++) {
                    VideoChannelInfo tempInfo = list.valueAt(j);
                    if (tempInfo != null) {
                        stopVideoDisplay(tempInfo.getUserId());
                    }
                }
            }
        };
    }

    /**
     * Only the user id is used; the view and the new size are dropped, and the message carries the
     * user id with 0 as second argument, posted from the UI thread.
     */
    private static void notifySizeReset(GLSurfaceView glSurfaceView, int videoWidth, int videoHeight, final int userId) {
        Dispatcher.runOnUiThread(() -> sendSizeResetMessage(userId));
    }

    private static void sendSizeResetMessage(int userId) {
        MessageProxy.sendMessage(40122018, userId,0);
    }

    /**
     * Unlike init this keeps the engine and the listener and does not re-initialise them; it only
     * clears state and stops the running video.
     */
    public static void reset(){
        sVideoSessionStarted = false;
        sFrontCamera = false;
        sIsSelfSharingVideo = false;
        sNeedsDaodaoInit = true;
        // Displays are stopped before the maps are cleared, since stopAllVideoDisplays needs the
        // entries to know each ssrc; the own capture is stopped last.
        stopAllVideoDisplays();//清空直播窗口
        sVideoSessionInfos.clear();
        sVideoDisplayInfos.clear();
        sResumeUserIds.clear();
        // Runs even when nothing is captured; it posts the closed state for the own user and calls
        // stopVideoSessionIfIdle, which, with the maps now empty, stops the session unless
        // VideoStateHelper still reports the own video as on.
        stopSelfVideo();//停止直播
    }

    /**
     * A null info is ignored, and a second info for the same user id replaces the first.
     */
    public static void addVideoSessionInfo(HasUserId videoSessionInfo){
        synchronized (sVideoSessionInfos) {
            if (videoSessionInfo != null) {
                sVideoSessionInfos.put(videoSessionInfo.getUserId(),videoSessionInfo);
            }
        }
    }
    public static void removeVideoSessionInfo(int userId){
        synchronized (sVideoSessionInfos) {
            // The size check only skips the call on an empty array; removing an absent key is
            // harmless either way.
            if (sVideoSessionInfos.size() > 0) {
                sVideoSessionInfos.remove(userId);
            }
        }
    }

    /**
     * SparseArray keeps its keys in ascending order, so this returns the info of the lowest user
     * id that has one, or null when the map is empty.
     */
    public static VideoBaseInfo getFirstVideoSessionInfo(){
        for (int t = 0; t < sVideoSessionInfos.size(); t++) {
            // The cast expects each stored value to be a VideoBaseInfo; any other HasUserId would
            // throw ClassCastException here.
            VideoBaseInfo info = (VideoBaseInfo) sVideoSessionInfos.valueAt(t);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * The lookup key is the user id under which startDisplay stores entries.
     */
    public static VideoChannelInfo getDisplayInfo(int userSSrc){
        return sVideoDisplayInfos.get(userSSrc);
    }

    /**
     * 开启视频会话
     * @param videoBaseInfo 视频会话基础数据
     */
    public static void startVideoSession(VideoBaseInfo videoBaseInfo){
        // Does nothing if the flag is already set or the info is invalid; appId is fixed at 0, and
        // the engine user id is the info's video ssrc.
        if(!sVideoSessionStarted && videoBaseInfo.isValid()){//参数有效且会话未开
            LMVideoMgr.VideoSessionParams param = new LMVideoMgr.VideoSessionParams();
            param.serverAddress = videoBaseInfo.getPvsIp();
            param.port = videoBaseInfo.getVideoPort();
            param.appId = 0;
            param.userId = videoBaseInfo.getVideoSsrc();
            log("startVideoSession");
            LMVideoMgr.getInstance().startVideoSession(param, sessionListener);
        }
    }

    /**
     * 会话空闲时关闭会话
     */
    public static void stopVideoSessionIfIdle(){
        // The session closes only when nothing is captured, no display entry remains and
        // VideoStateHelper does not report the own video as on; the message is posted before the
        // engine is stopped.
        if(!sIsSelfSharingVideo && sVideoDisplayInfos.size() == 0 && !VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())){
            log("stopVideoSession");
            MessageProxy.sendEmptyMessage(40122005);
            LMVideoMgr.getInstance().stopVideoSession();
            sVideoSessionStarted = false;
        }
    }

    /**
     * 立即停止会话
     */
    public static void stopVideoSessionNow() {
        // Unlike stopVideoSessionIfIdle this posts no message and leaves the maps and the sharing
        // flag as they are.
        LMVideoMgr.getInstance().stopVideoSession();
        sVideoSessionStarted = false;
    }

    /**
     * 开始直播
     * @param videoView 直播窗口
     */
    public static void startVideoCapture(ChatRoomVideoView videoView){
        // A null view returns quietly, with no permission prompt and no request.
        if (videoView == null) {
            return;
        }

        // Without camera permission the request is made and the capture starts only in onGranted;
        // a denial shows the rationale dialog on the UI thread, and onRationaleNeeded does
        // nothing.
        if (ContextCompat.checkSelfPermission(AppUtils.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.getInstance().requestEachPermissions(AppUtils.getCurrentActivity(), CAMERA_PERMISSIONS, new PermissionResultListener() {
                @Override
                public void onGranted(String permission) {
                    startCaptureInternal(videoView);
                }

                @Override
                public void onRationaleNeeded(String permission) {

                }

                private void onRationaleAction(View anchorView, boolean cancel) {

                }

                private void showCameraPermissionDenied() {
                    PermissionDialogUtil.getInstance().showRationaleDialog(AppUtils.getCurrentActivity(),
                            R.string.permission_denied_dialog_camera,
                            (anchorView, cancel) -> onRationaleAction(anchorView, cancel));
                }

                @Override
                public void onDenied(String permission) {
                    Dispatcher.runOnUiThread(() -> showCameraPermissionDenied());
                }
            });
        } else {
            startCaptureInternal(videoView);
        }
    }

    /**
     * Holds the single camera permission that startVideoCapture requests.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    private static void startCaptureInternal(ChatRoomVideoView videoView) {
        // Opens the transaction "key_start_video" with a 15 s (15 * 1000 ms) timeout; the server
        // is asked to start only when no transaction with that key is already pending.
        if (!TransactionManager.newTransaction("key_start_video", null, 15 * 1000, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCompleted(Object key, Object response) {
                // The own speak state is set to 2 before the response is checked, so it changes
                // even for a null or invalid response.
                ChatRoomManager.setMemberSpeak(MasterManager.getMasterId(), 2);
                if (response != null) {
                    VideoCaptureInfo captureInfo = (VideoCaptureInfo)response;
                    if (captureInfo.isValid()) {
                        // Engine calls touch views, so the actual start moves to the UI thread.
                        Dispatcher.runOnUiThread(() -> startCaptureAfterCompleted(captureInfo, videoView));
                    }
                }
            }

            private void startCaptureAfterCompleted(VideoCaptureInfo captureInfo, ChatRoomVideoView videoView) {

                // The floating video is shown first because its view is passed as the capture
                // container below.
                AppStartupHandler.showFloatVideo(AppUtils.getContext());

                // If a display already opened the session, this call does nothing and the capture
                // shares that session.
                startVideoSession(captureInfo);
                LMVideoMgr.CaptureRequest request = new LMVideoMgr.CaptureRequest();
                request.previewView = videoView.getVideoView();
                request.displayView = videoView.getRendererGui();
                request.container = AppStartupHandler.getFloatVideoView();
                request.resolutionType = captureInfo.getResolutionType();
                request.frameRate = captureInfo.getFps();
                request.width = captureInfo.getWidth();
                request.height = captureInfo.getHeight();
                request.useFrontCamera = sFrontCamera;
                request.useHwEncoder = captureInfo.getHardEncode() == 1;
                request.orientation = LiveVideoHelper.toOrientation(AppSettings.getVideoOrientationMode());
                log("startVideoCapture ,mDisplayOnTop = sIsSelfSharingVideo || sVideoDisplayingInfoList.size() != 0 = "+(sIsSelfSharingVideo || sVideoSessionInfos.size() != 0));
                LMVideoMgr.PreviewSize previewSize = LMVideoMgr.PreviewSize.kVideoPreviewBig;
                // The != compares references; Integer.valueOf(0) is a cached instance, so only a
                // tag holding that boxed 0 gives the big preview, and any other tag, null
                // included, gives the small one.
                if(videoView.getTag() != Integer.valueOf(0)){
                    previewSize = LMVideoMgr.PreviewSize.kVideoPreviewSmall;
                }
                LMVideoMgr.getInstance().startVideoCapture(request, VideoConfigFactory.createBeautifyConfig(),previewSize);
                LMVideoMgr.getInstance().setBeautyLevel(UserSettings.getVideoBeautyLevel());

                // The capture info is recorded after the engine request, while the sharing flag is
                // set later on the common thread.
                addVideoSessionInfo(captureInfo);
                addResumeUser(captureInfo.getUserId());
                Dispatcher.runOnCommonThread(() -> startSharingStatus());
            }

            private void startSharingStatus() {
                // Marks the own user as sharing, tells ChatRoomManager the video is open, unhides
                // the own member and posts the refresh and sharing messages.
                sIsSelfSharingVideo = true;
                List<VideoStateChangeInfo> list = new ArrayList<>(1);
                VideoStateChangeInfo videoSharing = new VideoStateChangeInfo();
                videoSharing.setOpen(true);
                videoSharing.setUserId(MasterManager.getMasterId());
                list.add(videoSharing);
                ChatRoomManager.updateVideoStates(list);
                MemberInfo member = ChatRoomManager.getMember(MasterManager.getMasterId());
                if (member != null) {
                    member.setVideoHidden(false);
                }
                MessageProxy.sendEmptyMessage(40122006);
                MessageProxy.sendEmptyMessage(40120304);
            }

            @Override
            public void onTransactionTimeout(Object key) {
                // A timeout tears down through stopVideoCapture, which also sends the stop request
                // to the server.
                VideoManager.stopVideoCapture(MasterManager.getMasterId());
            }
        }).isRepeated()){
            ChatRoomRequest.startVideoCapture();
            if (sNeedsDaodaoInit) {
                DaodaoMessageManager.addWarningMessage();
                sNeedsDaodaoInit = false;
            }
        }
    }

    /**
     * 结束推流
     * @param userId
     */
    public static void stopVideoCapture(final int userId){
        // For room type 1 only the server is told; the local capture, flag and maps stay as they
        // are.
        if (ChatRoomManager.getRoomType() == 1) {
            ChatRoomRequest.stopVideoCapture(userId);
            return;
        }
        //自己
        if (userId == MasterManager.getMasterId() ) {
            LMVideoMgr.getInstance().stopVideoCapture(AppUtils.getContext());
            sIsSelfSharingVideo = false;
            MessageProxy.sendMessage(40122011, MasterManager.getMasterId());

            List<VideoStateChangeInfo> list = new ArrayList<>(1);
            VideoStateChangeInfo videoSharing = new VideoStateChangeInfo();
            videoSharing.setOpen(false);
            videoSharing.setUserId(MasterManager.getMasterId());
            list.add(videoSharing);
            ChatRoomManager.updateVideoStates(list);
            MessageProxy.sendEmptyMessage(40122006);

            removeVideoSessionInfo(userId);
            removeResumeUser(userId);
            stopVideoSessionIfIdle();
        }
        ChatRoomRequest.stopVideoCapture(userId);
        StickersManager.resetSelection();
    }

    /**
     * Same teardown as the own-user branch of stopVideoCapture, but with no room type check and no
     * server stop request.
     */
    public static void stopSelfVideo() {
        LMVideoMgr.getInstance().stopVideoCapture(AppUtils.getContext());
        MessageProxy.sendMessage(40122011, MasterManager.getMasterId());
        sIsSelfSharingVideo = false;
        List<VideoStateChangeInfo> list = new ArrayList<>(1);
        VideoStateChangeInfo videoSharing = new VideoStateChangeInfo();
        videoSharing.setOpen(false);
        videoSharing.setUserId(MasterManager.getMasterId());
        list.add(videoSharing);
        ChatRoomManager.updateVideoStates(list);
        MessageProxy.sendEmptyMessage(40122006);

        removeVideoSessionInfo(MasterManager.getMasterId());
        removeResumeUser(MasterManager.getMasterId());
        stopVideoSessionIfIdle();
        StickersManager.resetSelection();
    }

    /**
     * 开始观看-连麦
     * @param userId
     * @param videoView 观看-连麦 窗口
     */
    public static void startVideoDisplay(int userId, ChatRoomVideoView videoView){
        // An already displayed user, a null view or user id 0 all return before any transaction is
        // opened.
        if (isDisplayingUser(userId)) {
            return;
        }
        if (videoView == null || userId == 0) {
            return;
        }
        // The key is "key_join_video" followed by the user id, so each user has its own 15 s
        // transaction, and a repeat for the same user sends nothing.
        if (!TransactionManager.newTransaction("key_join_video" + String.valueOf(userId), null, 15 * 1000, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCompleted(Object key, Object response) {
                if (videoView == null) {
                    stopVideoDisplay(userId);
                    log("533--stopVideoDisplay userId = "+userId);
                    return;
                }

                int uid = 0;
                try {
                    // "key_join_video" is 14 characters, so substring(14) leaves the id:
                    // "key_join_video12345" gives 12345; if parsing fails, uid stays 0.
                    uid = Integer.parseInt(((String) key).substring(14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MemberInfo member = ChatRoomManager.getMember(uid);
                // The response is dropped unless the member exists and is either the owner or has
                // a valid seat; in that case no stop is issued.
                if (member == null || !(ChatRoomManager.isOwner(uid) || ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(uid))) {//不在麦上
                    return;
                }
                member.setVideoHidden(false);

                if (response != null) {
                    VideoDisplayInfo videoDisplayInfo = (VideoDisplayInfo)response;
                    log("VideoDisplayInfoNew: " + videoDisplayInfo);
                    // The channel for the requested user is picked out of the response, which can
                    // describe several users.
                    VideoChannelInfo channelInfo = videoDisplayInfo.getDisplayUserInfo(userId);//对应的直播id参数
                    log("VideoDisplayingInfo: " + channelInfo);
                    if (channelInfo != null && videoDisplayInfo.isValid()) {
                        Dispatcher.runOnUiThread(() -> startDisplay(userId, videoDisplayInfo, channelInfo, videoView));
                    }
                }
            }

            private void startDisplay(int userId, VideoDisplayInfo videoDisplayInfo, VideoChannelInfo channelInfo, ChatRoomVideoView videoView) {

                // A second completion for the same user returns here, so the engine never gets two
                // displays for one user.
                for (int t = 0; t < sVideoDisplayInfos.size(); t++) {
                    VideoChannelInfo info = sVideoDisplayInfos.valueAt(t);
                    if (info.getUserId() == userId) {
                        return;
                    }
                }
                // If no session exists yet, the display info opens one.
                startVideoSession(videoDisplayInfo);
                LMVideoMgr.DisplayRequest request = new LMVideoMgr.DisplayRequest();
                request.streamId = channelInfo.getSsrc();
                request.surfaceView = videoView.getVideoView();
                request.displayView = videoView.getRendererGui();
                // The sub stream is used when the hard decode flag equals 1.
                request.useSubStream = videoDisplayInfo.getHardDecode() == 1;

                LMVideoMgr.getInstance().startVideoDisplay(request);
                // Same reference compare as for the capture preview: a tag holding the cached
                // Integer 0 gets the full H264 type, any other tag the small one.
                if (request.surfaceView.getTag() == Integer.valueOf(0)) {
                    LMVideoMgr.getInstance().changeDisplayType(request.streamId, LMVideoMgr.DisplayType.kVideoDisplayTypeH264);
                } else {
                    LMVideoMgr.getInstance().changeDisplayType(request.streamId, LMVideoMgr.DisplayType.kVideoDisplayTypeH264Small);
                }
                // The entry is stored only after the engine start, and the session info, resume id
                // and view binding follow it.
                sVideoDisplayInfos.put(userId, channelInfo);
                addVideoSessionInfo(videoDisplayInfo);
                addResumeUser(channelInfo.getUserId());
                videoView.bindUser(userId);
                log("startVideoDisplay  userId =" + userId);
            }

            @Override
            public void onTransactionTimeout(Object key) {
                // Same 14-character prefix parse as on completion; if it fails, uid stays 0 and
                // stopVideoDisplay(0) only runs the idle check and the refresh message.
                int uid = 0;
                try {
                    uid = Integer.parseInt(((String) key).substring(14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopVideoDisplay(uid);
            }

        }).isRepeated()){
            // The server request carries a one-element array holding this user.
            ChatRoomRequest.startVideoDisplay(new int[] {userId});
            if (sNeedsDaodaoInit) {
                DaodaoMessageManager.addWarningMessage();
                sNeedsDaodaoInit = false;
            }
        }
    }

    /**
     * Finds the entry by scanning for the user id; when found, removes it from all three
     * collections, stops the engine stream by ssrc, posts the stop message and tells the server.
     */
    public static void stopVideoDisplay(int userId){
        VideoChannelInfo videoChannelInfo = null;
        for (int t = 0; t < sVideoDisplayInfos.size(); t++) {
            VideoChannelInfo info = sVideoDisplayInfos.valueAt(t);
            if(info.getUserId() == userId){
                videoChannelInfo = info;
                break;
            }
        }
        if(videoChannelInfo != null){
            sVideoDisplayInfos.remove(videoChannelInfo.getUserId());
            removeVideoSessionInfo(userId);
            removeResumeUser(userId);
            LMVideoMgr.getInstance().stopVideoDisplay(videoChannelInfo.getSsrc());
            MessageProxy.sendMessage(40122010, videoChannelInfo.getUserId());
            ChatRoomRequest.stopVideoDisplay(new int[] {userId});
        }
        // The idle check and the refresh run even when the user had no display entry.
        stopVideoSessionIfIdle();
        MessageProxy.sendEmptyMessage(40122006);
    }

    public static void forceStopVideoDisplay(int userId) {
        // Ends the user's pending join transaction, then looks up the entry by key instead of
        // scanning; no server stop request is sent.
        TransactionManager.endTransaction("key_join_video" + String.valueOf(userId), null);
        VideoChannelInfo channelInfo = sVideoDisplayInfos.get(userId);
        if (channelInfo != null) {
            LMVideoMgr.getInstance().stopVideoDisplay(channelInfo.getSsrc());
            sVideoDisplayInfos.remove(userId);
        }
        // These removals and the stop message run whether or not a display entry existed.
        removeVideoSessionInfo(userId);
        removeResumeUser(userId);
        MessageProxy.sendMessage(40122010, userId);
        stopVideoSessionIfIdle();
        MessageProxy.sendEmptyMessage(40122006);
    }

    public static void switchVideoView(int userId, ChatRoomVideoView videoView) {
        if (userId == 0 || videoView == null) {
            return;
        }
        // The view is bound first; the own user moves the capture preview, other users move their
        // display stream, and a user with no display entry only gets the binding.
        videoView.bindUser(userId);
        log("switchVideoView  ："+userId);
        if (userId == MasterManager.getMasterId()) {
            LMVideoMgr.PreviewSize previewSize = LMVideoMgr.PreviewSize.kVideoPreviewBig;
            // Same tag rule as the capture start: the cached Integer 0 gives the big preview,
            // anything else the small one.
            if(videoView.getTag() != Integer.valueOf(0)){
                previewSize = LMVideoMgr.PreviewSize.kVideoPreviewSmall;
            }
            LMVideoMgr.getInstance().resetCaptureVideoView(videoView.getVideoView(), videoView.getRendererGui(),previewSize);
        } else {
            VideoChannelInfo channelInfo = getDisplayInfo(userId);
            if (channelInfo != null) {
                LMVideoMgr.getInstance().resetDisplayVideoView(channelInfo.getSsrc(), videoView.getVideoView(), videoView.getRendererGui());

                if(videoView.getTag() == Integer.valueOf(0)){
                    LMVideoMgr.getInstance().changeDisplayType(channelInfo.getSsrc(), LMVideoMgr.DisplayType.kVideoDisplayTypeH264);
                }else {
                    LMVideoMgr.getInstance().changeDisplayType(channelInfo.getSsrc(), LMVideoMgr.DisplayType.kVideoDisplayTypeH264Small);
                }
            }
        }
    }

    public static void resetCaptureView(int userId, ChatRoomVideoView videoView) {
        // A null view ends the user's capture through stopVideoCapture instead of moving it.
        if (videoView == null) {
            stopVideoCapture(userId);
            return;
        }
        LMVideoMgr.PreviewSize previewSize = LMVideoMgr.PreviewSize.kVideoPreviewBig;
        if(videoView.getTag() != Integer.valueOf(0)){
            previewSize = LMVideoMgr.PreviewSize.kVideoPreviewSmall;
        }
        LMVideoMgr.getInstance().resetCaptureVideoView(videoView.getVideoView(), videoView.getRendererGui(),previewSize);
        // The engine view is reset at once, while the binding is posted to the UI thread.
        Dispatcher.runOnUiThread(() -> bindViewToUser(videoView, userId));
    }

    private static void bindViewToUser(ChatRoomVideoView videoView, int userId) {
        videoView.bindUser(userId);
    }

    /**
     * Binds the view first; startVideoDisplay returns early for a user already displayed, so an
     * active display only gets the new binding.
     */
    public static void restoreVideoDisplay(int userId, ChatRoomVideoView videoView){
        if (videoView == null) {
            return;
        }
        videoView.bindUser(userId);
        log("restoreVideoDisplay");
        startVideoDisplay(userId, videoView);
    }

    public static void requestDisplayImageCapture(int userId) {
        for(int i=0; i<sVideoDisplayInfos.size(); i++){
            VideoChannelInfo channelInfo = sVideoDisplayInfos.valueAt(i);
            if (channelInfo.getUserId() == userId) {
                // The frame arrives later in onVideoFrameCaptured, which saves it and posts the
                // file path.
                LMVideoMgr.getInstance().requestDisplayingImageCapture(channelInfo.getSsrc());
            }
        }
    }
    /**
     * 关闭或开启视频通知服务器
     * @param userId
     * @param enabled  true 开启视频推流
     */
    public static void setVideoSendMode(int userId, boolean enabled){
        // The server gets 2 to enable sending and 1 to disable it.
        ChatRoomRequest.videoInvite(userId, enabled?2:1);
    }

    /**
     * 停止所有观看并清空展示列表
     */
    public static void saveResumeVideoList(){
        // Displays are stopped and their map cleared, but the session infos and resume ids are
        // kept, so the resume list still names the users that were shown.
        log("saveResumeVideoList");
        stopAllVideoDisplays();
        sVideoDisplayInfos.clear();
        stopVideoSessionIfIdle();
    }

    /**
     * 关闭所有用户直播
     */
    public static void stopAllVideoDisplays(){
        // Entries are not removed here; callers clear the map afterwards.
        for (int t = 0; t < sVideoDisplayInfos.size(); t++) {
            VideoChannelInfo channelInfo = sVideoDisplayInfos.valueAt(t);
            if(channelInfo != null){
                LMVideoMgr.getInstance().stopVideoDisplay(channelInfo.getSsrc());
                ChatRoomRequest.stopVideoDisplay(new int[] {channelInfo.getUserId()});
            }
        }
    }

    /**
     * A linear scan keeps each id at most once.
     */
    public static void addResumeUser(int userId) {
        synchronized (sResumeUserIds) {
            boolean isExist = false;
            for (Integer id : sResumeUserIds) {
                if (id == userId) {
                    isExist = true;
                }
            }
            if (!isExist) {
                sResumeUserIds.add(userId);
            }
        }
    }

    /**
     * The parameter is an Integer so List.remove(Object) drops the value; an int would pick
     * remove(int index) and remove by position.
     */
    public static void removeResumeUser(Integer userId) {
        synchronized (sResumeUserIds) {
            if (!sResumeUserIds.isEmpty()) {
                sResumeUserIds.remove(userId);
            }
        }
    }

    /**
     * An empty list leaves the current ids in place instead of clearing them.
     */
    public static void setResumeUsers(List<Integer> users) {
        synchronized (sResumeUserIds) {
            if (!users.isEmpty()) {
                sResumeUserIds.clear();
                sResumeUserIds.addAll(users);
            }
        }
    }

    /**
     * 根据Ssrc获取用户id
     * @param ssrc
     * @return 用户id
     */
    public static int getUserIdBySsrc(long ssrc){
        for(int i=0; i<sVideoDisplayInfos.size(); i++){
            VideoChannelInfo channelInfo = sVideoDisplayInfos.valueAt(i);
            if(channelInfo.getSsrc() == ssrc){
                // Returns the first display with a matching ssrc.
                return channelInfo.getUserId();
            }
        }
        // 0 means no display has this ssrc; 0 is also rejected as a user id in startVideoDisplay
        // and switchVideoView.
        return 0;
    }

    /**
     * Returns the live array, so changes made by callers change this class's state.
     */
    public static SparseArray<VideoChannelInfo> getVideoDisplayList() {
        return sVideoDisplayInfos;
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public static List<Integer> getResumeUserIds() {
        return new ArrayList<>(sResumeUserIds);
    }

    public static void enableFrontCamera() {
        // The preference is stored either way; the live camera is toggled only while capturing and
        // only if the engine reports a different camera.
        sFrontCamera = true;
        if (sIsSelfSharingVideo && getCapturingCamera() != LMVideoMgr.CameraType.kCameraFront) {
            LMVideoMgr.getInstance().toggleCamera();
        }
    }

    public static void enableBackCamera() {
        // Mirrors enableFrontCamera for the back camera.
        sFrontCamera = false;
        if (sIsSelfSharingVideo && getCapturingCamera() != LMVideoMgr.CameraType.kCameraBack) {
            LMVideoMgr.getInstance().toggleCamera();
        }
    }

    public static LMVideoMgr.CameraType getCapturingCamera(){
        return LMVideoMgr.getInstance().getCapturingCamera();
    }

    public static LMVideoMgr.CameraType getAvailableCameraTypes() {
        return LMVideoMgr.enumAvailableCameraTypes();
    }

    public static boolean hasActiveVideo() {
        // True while the own camera is shared or any display entry exists.
        return sIsSelfSharingVideo || sVideoDisplayInfos.size() > 0;
    }

    public static boolean isUserInVideo(int userId) {
        // Scans values by user id; gives the same answer as isDisplayingUser.
        for (int t = 0; t < sVideoDisplayInfos.size(); t++) {
            VideoChannelInfo tempInfo = sVideoDisplayInfos.valueAt(t);
            if (tempInfo.getUserId() == userId) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSelfSharing() {
        return sIsSelfSharingVideo;
    }

    public static boolean isDisplayingUser(int userId){
        // The size check only skips the loop on an empty map.
        if (sVideoDisplayInfos.size() > 0) {
            for (int i = 0; i < sVideoDisplayInfos.size(); i++) {
                VideoChannelInfo tempInfo = sVideoDisplayInfos.valueAt(i);
                if (tempInfo.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPendingFlag() {
        return sPendingFlag;
    }

    public static void setPendingFlag(boolean pendingFlag) {
        VideoManager.sPendingFlag = pendingFlag;
    }

    public static int getFirstResumeUserId() {
        // Returns the earliest listed id, or 0 when the list is empty.
        if (!sResumeUserIds.isEmpty()) {
            return sResumeUserIds.get(0);
        }

        return 0;
    }


    public static boolean isSecondaryFlag() {
        return sSecondaryFlag;
    }

    /**
     * Sets the flag that isSecondaryFlag returns.
     */
    public static void setHasWarn4GForVideo(boolean secondaryFlag) {
        sSecondaryFlag = secondaryFlag;
    }

    /**
     * After a reconnect the video views re-read the members' video state.
     */
    public static void restoreVideo() {
        MessageProxy.sendEmptyMessage(40122006);
    }

    /**
     * Posts the same refresh message as restoreVideo.
     */
    public static void restoreScreenVideo() {
        MessageProxy.sendEmptyMessage(40122006);
    }

    /**
     * Posts the same refresh message as restoreVideo.
     */
    public static void restoreVideoInvite() {
        MessageProxy.sendEmptyMessage(40122006);
    }

    /**
     * Null until init has run.
     */
    public static SimpleVideoListener getSessionListener() {
        return sessionListener;
    }

    /**
     * 重置所有成员状态
     */
    public static void resetAllUsersState() {
        // Only the own member gets the per-user reset message; all members stop sharing video.
        for (MemberInfo member : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            // Iterates the music room seats and clears each seat's sharing flag; the refresh
            // follows the loop.
            member.setSharingVideo(false);
            if (member.getUserId() == MasterManager.getMasterId()) {
                MessageProxy.sendMessage(40122019, member.getUserId(), 0);
            }
        }
        MessageProxy.sendEmptyMessage(40122006);
    }

    /**
     * 关闭非允许状态下的连麦
     */
    public static void stopNonAllowedDisplays() {
        // The own capture is stopped whenever it runs, whatever the helper reports.
        if (VideoManager.isSelfSharing()) {
            stopSelfVideo();
        }
        // Iterates a clone because stopVideoDisplay removes entries from sVideoDisplayInfos,
        // which would shift indexes under a live loop and skip entries.
        SparseArray<VideoChannelInfo> list = sVideoDisplayInfos.clone();
        for (int j = 0; j < list.size(); j++) {
            VideoChannelInfo tempInfo = list.valueAt(j);
            // Only displays whose user VideoStateHelper does not report as video-on are stopped,
            // and their members are marked not sharing and hidden.
            if (tempInfo != null && !VideoStateHelper.isUserVideoOn(tempInfo.getUserId())) {
                VideoManager.stopVideoDisplay(tempInfo.getUserId());
                MemberInfo member = ChatRoomManager.getMember(tempInfo.getUserId());
                if (member != null) {
                    member.setSharingVideo(false);
                    member.setVideoHidden(true);
                }
            }
        }

        // Covers the case where no display was stopped, since stopVideoDisplay already runs the
        // idle check for each one it stops.
        stopVideoSessionIfIdle();

        MessageProxy.sendEmptyMessage(40122006);
    }

    public static void stopAllVideo() {

        // When the own video is on per the helper, a notification is shown and the own member is
        // marked not sharing and hidden; the engine capture is not stopped here.
        if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
            NotificationHelper.showShareScreenClosedNotification();
            MemberInfo info = ChatRoomManager.getMember(MasterManager.getMasterId());
            if (info != null) {
                info.setSharingVideo(false);
                info.setVideoHidden(true);
            }

            MessageProxy.sendEmptyMessage(40122026);
        }

        // Cloned for the same reason as in stopNonAllowedDisplays: stopVideoDisplay removes from
        // the live array while the loop runs.
        SparseArray<VideoChannelInfo> list = sVideoDisplayInfos.clone();
        for (int j = 0; j < list.size(); j++) {
            VideoChannelInfo tempInfo = list.valueAt(j);
            if (tempInfo != null) {
                VideoManager.stopVideoDisplay(tempInfo.getUserId());

                MemberInfo member = ChatRoomManager.getMember(tempInfo.getUserId());
                if (member != null) {
                    member.setSharingVideo(false);
                    member.setVideoHidden(true);
                }
            }
        }

        // stopVideoDisplay has already removed the matched entries; clearing drops any left over.
        sVideoDisplayInfos.clear();

        stopVideoSessionIfIdle();

        // Resets the helper's switching flag once all displays are down.
        VideoStateHelper.setVideoSwitching(false);

        MessageProxy.sendEmptyMessage(40122006);
    }
}
