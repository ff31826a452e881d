package chatroom.core.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.ShareItem;
import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.AudioDeviceUtils;
import common.gallery_new.loader.GalleryImageLoader;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.util.StoragePaths;
import common.widget.dialog.UploadingDialog;
import common.widget.dialog.YWDialog;

import java.util.ArrayList;
import java.util.List;

import moment.MomentEditUI;
import moment.data.MomentMediaUtils;
import moment.data.MomentUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.video.MomentListController;
import moment.video.YwVideoPlayer;

import share.InviteCodeProvider;
import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareDispatcher;
import share.ViewPagerShareView;
import share.WechatShare;
import share.base.ShareItemFactory;

/**
 * Dialog that previews a finished room recording and shares it. recordType 2 is a voice recording
 * and 3 is a video recording; any other value shows neither preview. The type, file paths and room
 * id must be set before the dialog is shown.
 */
public class RecordingDialog extends YWDialog implements AudioPlayView.RecordClickListener {
    private AudioPlayView audioPlayView;
    private RecyclingImageView recordPicture;
    private ViewPagerShareView shareViewPager;
    private ImageView closeImage;
    private YwVideoPlayer videoPlayer;
    private MomentListController controller;
    private String recordFilePath;
    private String coverFilePath;
    private int recordType = 2;
    private int recordDuration;
    private int roomId;
    private String shareLink;

    /**
     * Holds up to two URLs. The recording URL is inserted at index 0 and the cover URL is
     * appended, so once both uploads finish the recording comes first whatever order they arrived
     * in.
     */
    private List<String> uploadedUrls = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_chat_room_share_record_screen, container, false);
        recordPicture = view.findViewById(R.id.record_picture);
        audioPlayView = view.findViewById(R.id.record_view_new);
        videoPlayer =  view.findViewById(R.id.video_texture_view);
        controller = new MomentListController(videoPlayer.getContext());
        controller.setFilletBgVisibility(View.GONE);
        videoPlayer.setController(controller);
        shareViewPager = view.findViewById(R.id.share_view_pager);
        closeImage = view.findViewById(R.id.close_img);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupShareView();

        if (recordType == 2) {
            // 聊天录音
            audioPlayView.setVisibility(View.VISIBLE);
            recordPicture.setVisibility(View.VISIBLE);

            Uri uri = getRoomBackgroundUri();
            AppLogger.d("RecordingDialog", "mCoverFilePath: " + coverFilePath);
            AppLogger.d("RecordingDialog", "room background uri: " + uri);

            audioPlayView.loadAvatar(uri);

            // The room background is fetched as a bitmap. The blurred copy fills the preview
            // picture, and the full bitmap is written to coverFilePath so later sharing has a
            // cover image.
            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap != null) {
                        Bitmap blurredBitmap = ImageUtil.createBlurredBitmap(bitmap);
                        // The subscriber runs on the executor passed below, so the view update is
                        // posted back to the UI thread.
                        Dispatcher.runOnUiThread(() -> showBlurredBitmap(blurredBitmap));
                        ImageUtil.writeBitmapToFile(coverFilePath, bitmap, Bitmap.CompressFormat.JPEG, 100);
                    }
                }

                private void showBlurredBitmap(Bitmap bitmap) {
                    recordPicture.setImageBitmap(bitmap);
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {}
            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        } else if (recordType == 3) {
            // 视频录制
            Dispatcher.runOnNewThread(this::saveVideoFirstFrame);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setNeedCrop(true);

            ImageOptions.Builder configBuilder = new ImageOptions.Builder();
            configBuilder.isBackground(false);
            configBuilder.isRounded(false);
            GalleryImageLoader.displayThumbnail(recordFilePath, (RecyclingImageView) controller.getThumbImageView(), configBuilder.build());
            videoPlayer.setUp(recordFilePath, null, true);
            videoPlayer.start();
        }

        if (recordType == 2) {
            // The duration is kept in seconds for the share audit request, and the play view
            // receives milliseconds, e.g. 12 s becomes 12000.
            recordDuration = AudioDeviceUtils.getAudioDuration(recordFilePath);
            audioPlayView.setRecordTime(recordDuration * 1000);
        }
    }

    /**
     * Writes the video's first frame as the cover. It does nothing when no frame can be extracted
     * or when no cover path was set.
     */
    private void saveVideoFirstFrame() {
        Bitmap bitmap = MomentMediaUtils.extractVideoFrame(recordFilePath);
        if (bitmap != null) {
            if (!TextUtils.isEmpty(coverFilePath)) {
                AppLogger.i("getVideoFirstFramePicture success: " + coverFilePath);
                ImageUtil.writeBitmapToFile(coverFilePath, bitmap, Bitmap.CompressFormat.JPEG, 100);
            }
        }
    }


    private void setupShareView() {
        shareViewPager.setShareItems(ShareItemFactory.getSaveShareItems());
        shareViewPager.setShareItemClickListener(this::onShareItemClick);
    }

    private void onShareItemClick(ShareItem item) {
        handleShareItem(item);
    }

    private Uri getRoomBackgroundUri() {
        return AvatarOrnamentHelper.getAvatarUri(roomId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back and outside taps cannot close the dialog. Only the close image does, and that path
        // also deletes the recording file.
        setCancelable(false);
        closeImage.setOnClickListener(this::onCloseClick);
        audioPlayView.setOnRecordClickListener(this);
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
        deleteFile(recordFilePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recordType == 3 && videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recordType == 3 && videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Releases the player or resets audio playback according to the type, then broadcasts the
     * dismiss message however the dialog was closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (recordType == 3) {
            videoPlayer.release();
        } else if (recordType == 2) {
            MomentPlayRecordHelper.resetPlayback();
        }
        MessageProxy.sendMessage(40120110);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDeleteClicked(View view) {

    }

    @Override
    public void onChangeImageClicked(View view) {
    }

    @Override
    public void onPlayClicked(View view) {
        audioPlayView.setTag(R.id.record_play, recordFilePath);
        MomentPlayRecordHelper.getInstance().playLocal(recordFilePath);
    }

    public void setFilePath(String filePath) {
        recordFilePath = filePath;
    }

    public void setCoverFilePath(String coverFilePath){
        this.coverFilePath = coverFilePath;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void handleShareItem(ShareItem shareItem) {
        if (shareItem == null) return;

        RoomWebApi.insertRoomRecordShareLog(shareItem.getType(), recordType, roomId);
        // Share type 12 saves the file locally. An existing destination is never overwritten; the
        // user sees a duplicate notice instead.
        if (shareItem.getType() == 12) {
            // 保存到手机：视频以mp4、语音以mp3保存
            String extension = "";
            if (recordType == 3) {
                extension = ".mp4";
            } else if (recordType == 2) {
                extension = ".mp3";
            }
            String destFileDir = StoragePaths.getRecordSavePath(StorageUtil.getFileName(recordFilePath) + extension);
            if (!StorageUtil.isExists(destFileDir)) {
                boolean success = StorageUtil.copy(recordFilePath, destFileDir);
                if (success) {
                    AppUtils.showToast(getString(R.string.file_save_to) + destFileDir);
                    if (recordType == 3) {
                        // Only video is announced to the media scanner, so saved audio may not
                        // appear in gallery apps right away.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFileDir)));
                    }
                } else {
                    AppUtils.showToast(R.string.file_save_failed);
                }
            } else {
                AppUtils.showToast(R.string.save_file_duplicated);
            }
            dismiss();
        } else {
            // Leaving to another channel stops audio playback, and the displayed time is restored
            // to the full duration.
            if (recordType == 2) {
                // 其他分享渠道，需要将播放重置为初始状态
                MomentPlayRecordHelper.resetPlayback();
                if (recordType == 2) {
                    audioPlayView.setRecordTime(recordDuration * 1000);
                }
            }

            // Share type 11 hands the file to the moment editor. Video becomes moment type 6 and
            // anything else becomes type 3. Nothing happens if the file fails validation.
            if (shareItem.getType() == 11) {
                // 提交给动态编辑器进行编辑
                if (MomentUtils.isValidRecordFile(recordFilePath)) {
                    RoomRecordManager.getInstance().clearFilePath();
                    int momentType = (recordType == 3) ? 6 : 3;
                    MomentEditUI.startWithMedia(getActivity(), recordFilePath, 1, momentType, null, roomId);
                    dismiss();
                }
            } else {
                boolean silentUpload = (recordType == 1);
                // Uploads are started when no URL exists yet, or when only one does and the upload
                // is not silent. Otherwise the stored URLs are shared again without another
                // upload.
                if (uploadedUrls.size() == 0 || (uploadedUrls.size() == 1 && !silentUpload)) {
                    // 尚未上传的，同时上传封面和录制文件，两个url都拿到后再分享
                    uploadedUrls.clear();
                    RoomWebApi.uploadRoomRecord(roomId, coverFilePath, 1, result -> addUploadedUrlAtEnd(shareItem, result), new FileuploadProgressListener() {
                        @Override
                        public void onProgress(long currentSize, long totalSize, boolean finished) {

                        }
                    });
                    if (silentUpload) {
                        // 不显示进度提示
                        RoomWebApi.uploadRoomRecord(roomId, recordFilePath, recordType, result -> addUploadedUrlAtStart(shareItem, result), new FileuploadProgressListener() {
                            @Override
                            public void onProgress(long currentSize, long totalSize, boolean finished) {

                            }
                        });
                    } else {
                        // 显示进度对话框
                        UploadingDialog uploadingDialog = new UploadingDialog();
                        uploadingDialog.showSafely(getActivity(), "UploadingDialog");
                        // The progress dialog is dismissed whether the upload succeeded or failed.
                        // Only a success adds a URL and can trigger sharing.
                        RoomWebApi.uploadRoomRecord(roomId, recordFilePath, recordType, result -> {
                            addUploadedUrlAndDismiss(uploadingDialog, shareItem, result);
                        }, new FileuploadProgressListener() {
                            @Override
                            public void onProgress(long currentSize, long totalSize, boolean finished) {
                                if (currentSize <= 0) {
                                    return;
                                }
                                int progress = (int) (currentSize * 1.0f / totalSize * 1.0f * 100);
                                uploadingDialog.setProgress(progress);
                            }
                        });
                    }
                } else {
                    // 已有url
                    shareUploadedUrls(shareItem, uploadedUrls);
                }
            }
        }
    }

    /**
     * 上传成功后将url追加到列表末尾，凑齐两个url后分享。
     * */
    private void addUploadedUrlAtEnd(ShareItem shareItem, ApiResult2<String> callback) {
        if (callback.isSuccess()) {
            uploadedUrls.add(callback.getData());
            // Sharing starts only when this upload completes the pair. The callback that arrives
            // first only stores its URL, and a failed upload leaves sharing waiting.
            if (uploadedUrls.size() > 1) {
                shareUploadedUrls(shareItem, uploadedUrls);
            }
        }
    }

    private void addUploadedUrlAtStart(ShareItem shareItem, ApiResult2<String> callback) {
        if (callback.isSuccess()) {
            uploadedUrls.add(0, callback.getData());
            if (uploadedUrls.size() > 1) {
                shareUploadedUrls(shareItem, uploadedUrls);
            }
        }
    }

    private void addUploadedUrlAndDismiss(UploadingDialog uploadingDialog, ShareItem shareItem, ApiResult2<String> callback) {
        uploadingDialog.setProgress(100);
        Dispatcher.runOnUiThread(uploadingDialog::dismiss);
        if (callback.isSuccess()) {
            uploadedUrls.add(0, callback.getData());
            if (uploadedUrls.size() > 1) {
                shareUploadedUrls(shareItem, uploadedUrls);
            }
        }
    }

    private void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath) && StorageUtil.isExists(filePath)) {
            StorageUtil.deleteFile(filePath);
        }
    }

    @SuppressLint("DefaultLocale")
    private void shareUploadedUrls(ShareItem shareItem, List<String> uploadedUrls) {
        // The first successful audit produces a shortened link that is cached in shareLink. Later
        // shares reuse it and skip the audit request.
        if (TextUtils.isEmpty(shareLink)) {
            String urls = uploadedUrls.get(0);
            if (uploadedUrls.size() > 1) {
                // The audit takes the URLs comma-joined, recording first, e.g. "recUrl,coverUrl".
                urls += "," + uploadedUrls.get(1);
            }
            RoomWebApi.getRoomShareAudit(roomId, urls, recordDuration, result -> {
                shareUploadResult(shareItem, result);
            });
        } else {
            shareWithLink(shareItem, shareLink);
        }
    }

    private void shareUploadResult(ShareItem shareItem, ApiResult2<String> callback) {
        if (callback.isSuccess()) {
            String url = CommonWebApi.shortenUrl(InviteCodeProvider.getShareRecordUrl(callback.getData()));
            shareWithLink(shareItem, url);
        }
    }

    private void shareWithLink(ShareItem shareItem, String url) {
        AppLogger.i("room_record_share", url);
        if (TextUtils.isEmpty(shareLink)) {
            shareLink = url;
        }
        // Network callbacks may arrive off the main thread, so the share channel is opened on the
        // UI thread.
        Dispatcher.runOnUiThread(() -> showShareTarget(shareItem, url));
    }

    private void showShareTarget(ShareItem shareItem, String url) {
        String title = MasterManager.getMasterName();
        String description = "";

        RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
        // Falls back to the user's name when no current room info is available.
        String roomName = title;
        if (roomInfo2 != null) {
            roomName = roomInfo2.getName();
        }
        // 分享标题
        if (recordType == 2) {
            title = String.format(AppUtils.getContext().getString(R.string.chat_room_record_name_format), roomName);
        } else if (recordType == 3) {
            title = String.format(AppUtils.getContext().getString(R.string.room_screen_record_share_title), roomName);
        }
        ShareDispatcher shareChannel = null;
        switch (shareItem.getType()) {
            case 6:
                description = title;
                shareChannel = new WechatShare.WechatSessionShare(getActivity());
                break;
            case 7:
                description = title;
                shareChannel = new WechatShare.WechatTimelineShare(getActivity());
                break;
            case 5:
                shareChannel = new ShareBridge.WechatFriendsCallback(getActivity());
                break;
            case 8:
                shareChannel = new ShareBridge.WechatTimelineCallback(getActivity());
                break;
            case 9:
                ShareCopyChannel shareCopyChannel = new ShareCopyChannel(getActivity());
                description = title;
                shareChannel = shareCopyChannel;

                ((BaseActivity) getActivity()).setOnNewIntentCallback(new Callback() {
                    @Override
                    public void onCallback(int requestCode, int resultCode, Object data) {
                        handleActivityResult(requestCode, resultCode, (Intent) data);
                    }

                    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                        shareCopyChannel.handleShareResult(data);
                    }

                    @Override
                    public void onTimeout(int requestCode) {

                    }
                });
                break;
        }

        if (shareChannel != null) {
            shareChannel.shareText(title, description, coverFilePath, url);
        }
        dismiss();
    }
}
