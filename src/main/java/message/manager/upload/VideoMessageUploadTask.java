/*
 * Sends a video message by compressing the source video when needed, then uploading its thumbnail
 * and video file as two parts through an UploadManager. compressAndUpload decides whether
 * compression is needed. uploadVideoParts builds the two VideoPartUploadTask parts, which write
 * their web paths into the shared video data. The manager's callbacks turn progress, errors and
 * completion into the inherited notify calls. Success and failure both push the video fields and
 * the stored progress to MessageManager by task id.
 */
package message.manager.upload;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.video.CompressListener;
import common.video.VideoCompressor;

import java.util.ArrayList;
import java.util.List;

import message.data.VideoAttachmentData;
import message.manager.MessageManager;

import moment.upload.UploadCallback;
import moment.upload.UploadManager;
import moment.upload.UploadTask;

public class VideoMessageUploadTask extends AttachmentUploadTask {

    private int taskId;

    private VideoAttachmentData video;

    /**
     * Uses the empty parent constructor, so no URL or file path is set. The inherited single-file
     * upload never runs because startUpload is overridden.
     */
    public VideoMessageUploadTask(int taskId, VideoAttachmentData video) {
        this.taskId = taskId;
        this.video = video;
    }

    public VideoAttachmentData getVideo() {
        return video;
    }

    /**
     * Left empty so that the onResponse("") issued after all parts finish only reaches the
     * callback and hides the progress listener. It is not parsed as JSON.
     */
    @Override
    protected void parseResponse(String response) {
    }

    @Override
    protected void onResponse(String response) {
        super.onResponse(response);
    }

    /**
     * Starts compressAndUpload on the calling thread rather than posting to the upload thread as
     * the parent does.
     */
    @Override
    public void startUpload() {
        compressAndUpload();
    }

    @Override
    protected void notifySuccess() {
        super.notifySuccess();
        MessageManager.updateMediaAttachment(taskId,
                video.getWebPath(),
                video.getVideoWebPath(),
                video.getVideoFileName(),
                video.getUploadProgress());
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        MessageManager.updateMediaAttachment(taskId, "", "", "", video.getUploadProgress());
    }

    /**
     * Stores the percentage on the video so notifySuccess and notifyFailure can pass it to
     * MessageManager.
     */
    private void notifyUploadProgress(int progress) {
        this.video.setUploadProgress(progress);
        if (progressListener != null) {
            if (progressListener.get() != null)
                progressListener.get().updatePercent(progress);
        }
    }

    private void uploadVideoParts() {
        // The compressed video and the thumbnail at the local path must both exist. Otherwise
        // failure is reported without starting the manager.
        if (StorageUtil.isExists(video.getVideoLocalPath())
                && StorageUtil.isExists(video.getLocalPath())) {
            List<UploadTask> taskList = new ArrayList<>();
            taskList.add(new VideoPartUploadTask(video, VideoPartUploadTask.PART_TYPE_THUMB));
            taskList.add(new VideoPartUploadTask(video, VideoPartUploadTask.PART_TYPE_VIDEO));
            if (taskList.size() > 0) {
                UploadManager uploadManager = new UploadManager();
                uploadManager.setCallback(new UploadCallback() {
                    @Override
                    public void onProgress(String taskId, int progress) {
                        AppLogger.d("uploadMessageFile", "upload message video progress change percent: " + progress);
                        notifyUploadProgress(progress);
                    }

                    @Override
                    public void onError() {
                        AppLogger.e("uploadMessageFile", "upload message video failed ");
                        // Clears any paths a finished part had already written, so the failure
                        // update carries no partial result.
                        video.setVideoWebPath("");
                        video.setVideoFileName("");
                        video.setWebPath("");
                        notifyFailure();
                    }

                    @Override
                    public void onAllDone() {
                        AppLogger.d("uploadMessageFile", "upload message video success ");
                        // notifySuccess runs before onResponse, so MessageManager gets the
                        // uploaded paths before the callback hears of the response.
                        notifySuccess();
                        onResponse("");
                    }

                    @Override
                    public <T> void onResult(String taskId, T result) {

                    }
                });

                // Start is signalled before the parts begin, so the callback sees onStart ahead of
                // any progress.
                notifyStart();

                uploadManager.startUpload(taskList);
                AppLogger.d("uploadMessageFile", "start video file upload");
            }
        } else {
            notifyFailure();
            AppLogger.e("uploadMessageFile", "upload error video file not exists or video thumb file not exists");
        }
    }

    // 压缩视频文件 并且上传
    private void compressAndUpload() {
        // A file already at the video local path means compression has already happened, so the
        // upload starts directly.
        if (StorageUtil.isExists(video.getVideoLocalPath())) {
            uploadVideoParts();
        } else {
            if (StorageUtil.isExists(video.getSavePath())) {
                AppLogger.d("uploadMessageFile", "start video file compress");
                // Progress is set to 5 before compression begins, so the message shows some
                // progress while it runs.
                notifyUploadProgress(5);
                VideoCompressor.getInstance().compress(video.getSavePath(), video.getVideoLocalPath(), new CompressListener() {
                    @Override
                    public void onSuccess(int progress) {
                        video.setFileSize(StorageUtil.getFileLength(video.getVideoLocalPath()));
                        AppLogger.d("uploadMessageFile", "video file compress success");
                        uploadVideoParts();
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 6) {
                            AppUtils.showToast("");
                        }
                        notifyFailure();
                        AppLogger.e("uploadMessageFile", "video file compress error");
                    }
                });
            } else {
                // With no source file there is nothing to compress, so the failure is reported.
                notifyFailure();
                AppLogger.e("uploadMessageFile", "video compress error src file not exists");
            }
        }
    }
}
