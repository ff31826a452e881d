/*
 * Drives the share panel for inviting people to the current chat room. The first row always offers
 * the friend target, plus a group-member target when the signed-in user's group info reports
 * isCreate. canShare stores the chosen item's payload and fills the title and content by room
 * type. Friend, group-member and hall targets then open a screen or send a tip. Link and message
 * targets go through prepareCapture, which may first get a background image: it captures the
 * screen when video is active, uploads it, and turns the audited result into a URL.
 * prepareShareImage builds the link, shortens it on a worker thread, and returns to the UI thread
 * in sendInvite.
 */
package chatroom.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.RoomWebApi;

import zalvira.hall.ZalviRaManager;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.MemberInfo;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.util.ScreenCapturer;
import common.util.StoragePaths;

import group.chat.GroupInfoManager;

import java.io.File;
import java.util.Date;
import java.util.List;

import share.OnActivityResultListener;
import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareDispatcher;
import share.ShareInviteTarget;
import share.WechatShare;
import share.ZalviRaShare;
import share.GroupMemberShare;
import share.InviteCodeProvider;
import share.ShareSmsTarget;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

public class RoomInviteUI extends SharePresenter {
    private int roomId;
    private int source;
    private long targetUserId;
    private int entrance;
    /**
     * Payload of the share item most recently chosen. It is set in canShare and read later by
     * sendInvite and onActivityResult, so choosing again before an upload or capture finishes
     * changes the target of that pending step.
     */
    private ShareDispatcher inviteHandler;
    /**
     * Link sent as the share target. It is null until prepareShareImage first runs, so the value
     * canShare puts into the message is null or left over from an earlier share; sendInvite sets
     * the fresh value as the target URL.
     */
    private String shareImageUrl;

    public RoomInviteUI(BaseActivity activity, int roomId, int source, long targetUserId, int entrance) {
        super(activity);
        this.roomId = roomId;
        this.source = source;
        this.targetUserId = targetUserId;
        this.entrance = entrance;
        registerHandler(new int[]{});
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        builder.addTorvedorFriendSimple();
        if (GroupInfoManager.getGroupInfoOrDefault(MasterManager.getMasterId()).isCreate()) {
            builder.addGroupMember(roomId, 2);
        }
        return builder.build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        // Null leaves the second row empty.
        return null;
    }

    @Override
    public void handleShareMessage(Message msg) {
        super.handleShareMessage(msg);
        // A message with what 40120315 carries a file path in obj, which is uploaded the same way
        // as a screen capture.
        if (msg.what == 40120315) {
            uploadScreenCapture((String) msg.obj);
        }
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage message) {
        String thumbUrl = RoomAvatarLoader.getAvatarPath(roomId);

        inviteHandler = item.getPayload();

        String title;
        String content;
        if (ChatRoomManager.isPrivateRoomType()) {
            title = InviteCodeProvider.getMusicRoomTitle();
            content = InviteCodeProvider.getMusicRoomContent();
        } else if (ChatRoomManager.isPublicRoom()) {
            title = InviteCodeProvider.getAccompanyRoomTitle();
            content = InviteCodeProvider.getAccompanyRoomContent();
        } else {
            title = InviteCodeProvider.getRoomTitle();
            content = InviteCodeProvider.getRoomContent();
        }
        getShareData().setMessageType(1);
        // Timeline-share targets get the title as their content too. shareImageUrl here is
        // whatever the field holds; sendInvite later sets the target URL again.
        message.setShareContent(title,
                inviteHandler instanceof WechatShare.WechatTimelineShare ? title : content, shareImageUrl, thumbUrl);

        // Only these six handler types lead to sendInvite. The three checks after this block are
        // separate ifs, so a payload matching more than one type would trigger each matching
        // action.
        if (this.inviteHandler instanceof ShareBridge.WechatFriendsCallback
                || this.inviteHandler instanceof ShareBridge.WechatTimelineCallback
                || this.inviteHandler instanceof WechatShare.WechatSessionShare
                || this.inviteHandler instanceof WechatShare.WechatTimelineShare
                || this.inviteHandler instanceof ShareCopyChannel
                || this.inviteHandler instanceof ShareSmsTarget) {

            // The copy channel gets its result through the activity's new-intent callback. Each
            // call installs a fresh callback that passes the Intent to handleShareResult; a
            // timeout does nothing.
            if (this.inviteHandler instanceof ShareCopyChannel && getActivity() != null) {
                getActivity().setOnNewIntentCallback(new Callback(){

                    @Override
                    public void onCallback(int requestCode, int resultCode, Object data) {
                        handleNewIntent(requestCode,resultCode,(Intent)data);
                    }

                    public void handleNewIntent(int requestCode, int resultCode, Intent data){
                        ((ShareCopyChannel) inviteHandler).handleShareResult(data);
                    }

                    @Override
                    public void onTimeout(int requestCode) {
                    }
                });
            }

            if (this.inviteHandler instanceof ShareBridge.WechatTimelineCallback) {
                message.setThumbImage(thumbUrl);
            }

            // Returns at once; the actual send happens later, after capture, upload or URL
            // shortening finishes.
            prepareCapture();
        }
        if (this.inviteHandler instanceof ShareInviteTarget) {// 邀请好友
            openFriendInvite();
        }
        if (this.inviteHandler instanceof GroupMemberShare) {// 群成员
            openInviteController();
        }
        if (this.inviteHandler instanceof ZalviRaShare) { //聊天大厅
            notifyInviteSuccess();
        }
        // False on every path; any send is started by the asynchronous chain rather than by this
        // return value.
        return false;
    }

    /**
     * 私密房间和开放房间不需要截屏分享
     */
    private void prepareCapture() {
        if (ChatRoomManager.isPrivateRoomType() || ChatRoomManager.isPublicRoom()) {
            prepareShareImage(null);
            return;
        }
        // With active video on Lollipop or later, a screen-projection consent is requested and the
        // flow resumes in onActivityResult. On older versions the share proceeds with no
        // background image.
        if (VideoManager.hasActiveVideo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.d("RoomInviteUI", "start capture screen");
                if (getActivity() != null) {
                    ScreenCapturer.getInstance().initProjection(getActivity());
                    ScreenCapturer.getInstance().requestCapture(getActivity());
                }
            } else {
                prepareShareImage(null);
            }
        } else {
            // Without active video, no capture is started here; message 40120314 is posted through
            // MessageProxy instead.
            registerHandler(new int[]{});
            MessageProxy.sendMessage(40120314);
        }
    }

    /**
     * A private room type ignores the background and uses the room-specific URL. Any other room
     * builds the image URL from the background, with null turned into an empty string first.
     */
    private void prepareShareImage(String backgroundImageUrl) {
        shareImageUrl = InviteCodeProvider.getShareTorvedorUrl();

        if (ChatRoomManager.isPrivateRoomType()) {
            shareImageUrl = InviteCodeProvider.getMusicRoomUrl(roomId);
        } else {
            backgroundImageUrl = backgroundImageUrl == null ? "" : backgroundImageUrl;
            shareImageUrl = InviteCodeProvider.buildPublicRoomImageUrl(backgroundImageUrl);
        }

        // The shortening call runs on the common worker thread; sendInvite is posted back to the
        // UI thread.
        Dispatcher.runOnCommonThread(this::processShareImage);
    }

    private void processShareImage() {
        shareImageUrl = CommonWebApi.shortenUrl(shareImageUrl);
        Dispatcher.runOnUiThread(this::sendInvite);
    }

    private void sendInvite() {
        // An empty shortened URL or a missing handler ends the flow with no message to the user.
        if (inviteHandler == null || TextUtils.isEmpty(shareImageUrl)) {
            return;
        }

        getShareData().setTargetUrl(shareImageUrl);
        // The copy channel receives plain text fields, with the thumbnail resolved to an image
        // URL. SMS logs a stats event before dispatching like the other types.
        if (inviteHandler instanceof ShareCopyChannel) {
            inviteHandler.shareText(getShareData().getTitle(),
                    getShareData().getContent(), InviteCodeProvider.resolveImageUrl(getShareData().getThumbImage()),
                    getShareData().getTargetUrl());
        } else if(inviteHandler instanceof ShareSmsTarget){
             StatsHelper.onEvent(AppUtils.getContext(), "event_room_invite_to_sms",
                   "\u804a\u5929\u5ba4\u9080\u8bf7\u77ed\u4fe1");
             inviteHandler.dispatch(getShareData(), this);
        } else {
            inviteHandler.dispatch(getShareData(), this);
        }
    }

    private void captureScreen() {
        AppLogger.d("RoomInviteUI", "startCapture");

        // A null bitmap ends the flow with nothing shared and no toast.
        Bitmap bitmap = ScreenCapturer.getInstance().captureBitmap();
        if (bitmap != null) {
            String snapshotPath = StoragePaths.getSnapshotChatroomPath();
            // Name is "<roomId>_yyyy_MM_dd_HH_mm_ss". For room 1234 the saved file is
            // snapshotPath/1234_<timestamp>.jpg, with ".jpg" added on the next lines to match the
            // file saveAsJpeg writes at quality 100.
            String name = ChatRoomManager.getRoomInfo().getRoomId() + "_" +
                    DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
            StorageUtil.saveAsJpeg(bitmap, snapshotPath, name, 100, true);
            snapshotPath = snapshotPath + File.separator + name + ".jpg";
            uploadScreenCapture(snapshotPath);
        }
    }

    private void uploadScreenCapture(String path) {
        AppLogger.d("RoomInviteUI", "uploadScreenCaptureImage path:" + path);
        if (!TextUtils.isEmpty(path)) {
            // Uses the room id from ChatRoomManager's current room info, not the roomId field.
            final int roomId = (int) ChatRoomManager.getRoomInfo().getRoomId();
            // Upload type 1 with progress ignored. On completion the uploaded data is passed to
            // the share audit request.
            RoomWebApi.uploadRoomRecord(roomId, path, 1,
                    result -> requestBackgroundUrl(roomId, path, result), new FileuploadProgressListener() {
                        @Override
                        public void onProgress(long current, long total, boolean done) {
                        }
                    });
        }
    }

    private void requestBackgroundUrl(int roomId, String path, ApiResult2<String> result) {
        // The upload result's data is sent for audit with flag 0. The audit's ApiResult2 decides
        // whether a background URL exists.
        RoomWebApi.getRoomShareAudit(roomId, result.getData(), 0,
                (result1) -> postUploadResult(path, result1));
    }

    private void postUploadResult(String path, ApiResult2<String> result) {
        // Callbacks may arrive off the UI thread, so handling is posted back to it.
        Dispatcher.runOnUiThread(() -> handleUploadResult(result, path));
    }

    /**
     * On success the audited data becomes the background for prepareShareImage; on failure a toast
     * is shown and nothing is sent. The local snapshot is deleted in both cases.
     */
    private void handleUploadResult(ApiResult2<String> result, String path) {
        if (result.isSuccess()) {
            AppLogger.d("RoomInviteUI", "uploadScreenCaptureImage backgroundImageUrl:" + result.getData());
            prepareShareImage(result.getData());
        } else {
            AppLogger.d("RoomInviteUI", "uploadScreenCaptureImage failed");
            AppUtils.showToast(R.string.share_toast_failed);
        }
        StorageUtil.deleteFile(path);
    }

    private void openFriendInvite() {
        RoomInviteFriendUI.start(AppUtils.getContext(), 3, roomId, targetUserId, entrance);
    }

    private void notifyInviteSuccess() {
        MemberInfo ownerMember = ChatRoomManager.getOwnerMember();
        ZalviRaManager.sendTipMessage(roomId, ownerMember != null ? ownerMember.getUserName() : "");
        AppUtils.showToast(R.string.share_invite_toast_success);
    }

    private void openInviteController() {
        InviteController.launchRoomInvite(AppUtils.getContext(), 2, roomId, targetUserId, entrance);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is treated as the screen-capture consent result. A refusal still shares,
        // just without a background. RESULT_OK with null data does nothing further.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                AppLogger.d("RoomInviteUI", "onActivityResult capture screen cancel");
                prepareShareImage(null);
                return;
            }
            if (data != null) {
                AppLogger.d("RoomInviteUI", "onActivityResult capture screen");
                ScreenCapturer.getInstance().startProjection(resultCode, data);
                // Projection starts first, and the capture runs 500 ms later on the UI thread.
                Dispatcher.delayRunOnUiThread(this::captureScreen, 500);
            }
        } else {
            // Any other request code goes to the current handler, but only if it implements
            // OnActivityResultListener.
            if (inviteHandler instanceof OnActivityResultListener) {
                ((OnActivityResultListener) inviteHandler).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected String getShareText() {
        return AppUtils.getContext().getString(R.string.send_to);
    }

    @Override
    protected void onItemAdded(ShareItem item) {
        //邀请分享日志
        RoomWebApi.insertRoomShareLog(roomId, source, item.getMessageType(), null);
    }
}
