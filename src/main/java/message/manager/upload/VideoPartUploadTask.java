/*
 * Uploads one part of a video message, either its thumbnail or its video file, as an UploadTask
 * run by an external manager that supplies a listener and a countdown latch. The part type chosen
 * at construction selects the path. The thumbnail is wrapped in a PictureAttachmentData and sent
 * through AttachmentUploadTask, while the video file is posted directly with progress. Each part
 * writes into the shared VideoAttachmentData: the thumbnail sets its web path, and the video sets
 * the video web path and video file name. Each then reports the result and counts down the latch.
 * Failures go to listener.onFailed under the video's file name.
 */
package message.manager.upload;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.util.VersionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import message.data.PictureAttachmentData;
import message.data.VideoAttachmentData;

import moment.upload.UploadListener;
import moment.upload.UploadTask;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPartUploadTask implements UploadTask {

    /**
     * Built once in the constructor, so getRunnable returns the same runnable each time.
     */
    private Runnable runnable;
    private VideoAttachmentData video;
    private UploadListener listener;
    private CountDownLatch latch;
    private int partType;
    /**
     * Updated from the progress callbacks. total is only set by the video part, so a thumbnail
     * part reports a total of 0.
     */
    private long uploaded;
    private long total;

    public VideoPartUploadTask(VideoAttachmentData video, int partType) {
        runnable = this::runUpload;
        this.video = video;
        this.partType = partType;
    }

    /**
     * A missing listener or latch only prints a stack trace, so setListener and setLatch must be
     * called before the runnable runs. A part type other than the two constants matches no case,
     * so nothing is uploaded and the listener is never called.
     */
    private void runUpload() {
        try {
            if (listener == null || latch == null)
                throw new Throwable("must setCountDownLatch and setOnThreadResultListener!");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        switch (partType) {
            case PART_TYPE_THUMB:
                uploadThumb();
                break;
            case PART_TYPE_VIDEO:
                uploadVideo();
                break;
        }
    }

    private void uploadThumb() {
        // A missing thumbnail is reported at once and nothing is sent.
        if (!StorageUtil.isExists(video.getLocalPath())) {
            listener.onFailed(video.getFileName());
            AppLogger.w("VideoUpload", "thumb file not exists");
            return;
        }
        // Only the local path and file name are copied, so the request's file name and length come
        // from the video's thumbnail.
        PictureAttachmentData data = new PictureAttachmentData();
        data.setLocalPath(video.getLocalPath());
        data.setFileName(video.getFileName());

        // This task posts to the upload thread itself, so this method returns right away and the
        // outcome arrives through the callback below.
        AttachmentUploadTask task = new AttachmentUploadTask(data);
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onResponse(String responseText) {
                // The parent's parseResponse stores the path on the wrapper data, not on the
                // video, so the reply is read again here. Code 0 with path p sets p as the video's
                // web path.
                try {
                    AppLogger.d("VideoUpload", "uploadVideoThumbPicture result: " + responseText);
                    JSONObject object = new JSONObject(responseText);
                    int resultCode = object.optInt("code", -1);
                    if (resultCode == 0) {
                        String webPath = object.optString("path");
                        // The uploaded thumb is stored as the attachment's web path.
                        video.setWebPath(webPath);
                        // Here the latch is counted down before onResult, whereas the video part
                        // reports the result first.
                        latch.countDown();
                        listener.onResult(video.getFileName(), video);
                    } else {
                        listener.onFailed(video.getFileName());
                        AppLogger.w("VideoUpload", "uploadVideoThumbPicture onError ");
                    }
                } catch (JSONException e) {
                    listener.onFailed(video.getFileName());
                    AppLogger.w("VideoUpload", "uploadVideoThumbPicture onError ");
                }
            }

            @Override
            public void onProgress(long sent, long total) {
                uploaded = sent;
            }

            @Override
            public void onFailure() {
                listener.onFailed(video.getFileName());
                AppLogger.w("VideoUpload", "uploadVideoThumbPicture onError");
            }
        });
        task.startUpload();
    }

    private void uploadVideo() {
        // A missing video file is reported at once and nothing is sent.
        if (!StorageUtil.isExists(video.getVideoLocalPath())) {
            listener.onFailed(video.getFileName());
            AppLogger.w("VideoUpload", "video file not exists");
            return;
        }
        // Same reporting key the thumbnail part uses, so both parts of one video report under one
        // name.
        String fileName = video.getFileName();
        try {
            File file = new File(video.getVideoLocalPath());
            // Recorded before posting so getTotal reflects the file size while the upload runs.
            total = file.length();
            Http.postFileAsyncWithProgress(buildVideoUrl(), "video/mpeg4", file, new JsonCallback() {
                @Override
                public void onResponse(Object response, Headers headers) {
                    handleResponse((JSONObject) response, headers);
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    AppLogger.e("VideoUpload", "uploadVideo video file upload onFailure ");
                    listener.onFailed(fileName);
                }

                public void handleResponse(JSONObject response, Headers headers) {
                    try {
                        AppLogger.d("VideoUpload", "uploadVideo video file upload  result " + response.toString());
                        // optInt gives -1 for a missing code, which takes the error branch.
                        // getString throws for a missing path or file_name, and the catch reports
                        // that as a failure.
                        int resultCode = response.optInt("code", -1);
                        if (resultCode == 0) {
                            String webPath = response.getString("path");
                            String newFileName = response.getString("file_name");
                            video.setVideoWebPath(webPath);
                            video.setVideoFileName(newFileName);
                            listener.onResult(fileName, video);
                            // The latch is counted down only on success; the error paths call
                            // onFailed without counting down.
                            latch.countDown();
                        } else {
                            AppLogger.e("VideoUpload", "uploadVideo video file upload error resultCode " + resultCode);
                            listener.onFailed(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("VideoUpload", "uploadVideo video file upload error ");
                        listener.onFailed(fileName);
                    }
                }
            }, new FileuploadProgressListener() {
                @Override
                public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                    uploaded = totalBytes - remainingBytes;
                    // With totalBytes 4000 and remainingBytes 1000, uploaded is 3000 and percent
                    // is 75.
                    int percent = (int) ((float) uploaded * 1.0f / totalBytes * 100);
                    AppLogger.d("VideoUpload", "uploadVideo video file upload  progress change progress: " + percent);
                    listener.onProgress(fileName, percent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(fileName);
        }
    }

    /**
     * Unlike the thumbnail request, this URL carries no file length. Any JSON or encoding error
     * returns an empty string.
     */
    private String buildVideoUrl() {
        String uploadUrl = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 4071);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("task_id", 1);
            jsonObject.put("attach_type", 6);
            jsonObject.put("attach_name", "");
            AppLogger.i("uploadVideo", "VideoUpload fileName: " + video.getFileName());
            uploadUrl = ApiUrls.getBlogFilePackUrl()
                    + "json="
                    + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        return uploadUrl;
    }

    @Override
    public Runnable getRunnable() {
        return runnable;
    }

    @Override
    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public long getUploaded() {
        return uploaded;
    }

    @Override
    public long getTotal() {
        return total;
    }

    /**
     * Values of partType that make runUpload send the thumbnail or the video file.
     */
    public static final int PART_TYPE_THUMB = 0;
    public static final int PART_TYPE_VIDEO = 1;
}
