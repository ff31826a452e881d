/*
 * Uploads one attachment's local file as a POST to a URL that carries the attachment as
 * URL-encoded JSON, choosing the file path and content type by attach type. dispatch is the
 * runnable, and setLatch and setListener must both be called before it runs. Every outcome goes
 * through the listener, and only success also counts the latch down. On a successful server reply
 * the task takes the returned attach name, copies its local files from the old name's paths to the
 * new name's paths, and marks the item uploaded. The progress callback updates the byte counters
 * that the manager reads for its overall percent.
 */
package moment.upload;

import api.request.MomentApi;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.StorageUtil;

import database.FunctionDb;
import database.group.AttachInfoTable;

import common.ApiUrls;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import moment.data.MomentManager;
import moment.data.MomentMediaUtils;
import moment.data.RecordManager;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态上传任务
 * <p>
 * 根据{@link AttachInfo}对象组装成 Url，按{@link AttachInfo#getAttachType()}以 post 的方式上传它对应的文件，同时它提供一个 {@link Runnable}，可以被线程池启动
 */
public class MomentUploadTask implements UploadTask {

    private Runnable runnable;
    private AttachInfo item;
    private int type;
    private CountDownLatch latch;
    private UploadListener listener;
    /**
     * Bytes sent so far, taken as total minus remaining from the latest progress report.
     */
    private long uploadedBytes;
    /**
     * Length of the local file, set just before posting; it stays 0 until then, so an unstarted
     * task adds nothing to the manager's totals.
     */
    private long totalBytes;

    public MomentUploadTask(AttachInfo item, int type) {
        // Binding dispatch here lets the manager submit the work through getRunnable without
        // knowing any upload details.
        this.runnable = this::dispatch;
        this.item = item;
        this.type = type;
    }

    private void dispatch() {
        // Precondition: both must be set before the runnable starts; this check only prints a
        // stack trace and then carries on.
        if (listener == null || latch == null) {
            try {
                throw new Throwable("must setCountDownLatch and setOnThreadResultListener!");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String attachName = item.getAttachName();
        String path;
        File file;
        // Each branch resolves the local path for its type and reports failure without posting
        // when the file is absent; types 3 and 8 both read the large image file, 4 the exported
        // recording and 6 the video file.
        if (item.getAttachType() == 3) {
            path = MomentImageLoader.getLargeFilePath(item); // 都是大图
            file = new File(path);
            if (!file.exists()) {
                listener.onFailed(attachName);
                return;
            }
            uploadImage(item, file, attachName);
        } else if (item.getAttachType() == 8) {
            path = MomentImageLoader.getLargeFilePath(item);
            file = new File(path);
            if (!file.exists()) {
                listener.onFailed(attachName);
                return;
            }
            uploadGif(item, file, path, attachName);
        } else if (item.getAttachType() == 4) {
            path = RecordManager.getExportPath(item);
            file = new File(path);
            if (!file.exists()) {
                listener.onFailed(attachName);
                return;
            }
            uploadAudio(item, file, path, attachName);
        } else if (item.getAttachType() == 6) {
            path = MomentMediaUtils.getVideoPath(item);
            file = new File(path);
            if (!file.exists()) {
                listener.onFailed(attachName);
                return;
            }
            uploadVideo(item, file, path, attachName);
        } else {
            // Any other type counts as done at once; counting the latch down keeps one count per
            // task, so the waiter can still be released.
            listener.onResult(attachName, item); // 其它类型 没有上传直接成功
            latch.countDown();
        }
    }

    @Override
    public Runnable getRunnable() {
        return this.runnable;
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
        // Both counters are read by the manager's computeProgress on every progress report from
        // any task in the batch.
        return uploadedBytes;
    }

    @Override
    public long getTotal() {
        return totalBytes;
    }

    /**
     * Posts as image/jpeg; a bad reply, a transport failure or an exception while building the URL
     * marks the item -1 and reports onFailed without touching the latch.
     */
    private void uploadImage(AttachInfo item, File file, final String attachName) {
        try {
            totalBytes = file.length();
            Http.postFileAsyncWithProgress(buildUploadUrl(item), "image/jpeg", file, new JsonCallback() {

                @Override
                public void onResponse(JSONObject jsonObject, Headers headers) {
                    if (handleImageResult(jsonObject, item)) {
                        listener.onResult(attachName, item);
                        // Counting down only after the reply is handled means the waiter sees this
                        // task finished once its new name and files are in place.
                        latch.countDown();
                    } else {
                        item.setUploadState(-1);
                        listener.onFailed(attachName);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    item.setUploadState(-1);
                    listener.onFailed(attachName);
                }
            }, new FileuploadProgressListener() {
                @Override
                public void onProgress(long total, long remain, boolean done) {
                    // Example: total 200 and remain 50 give 150 bytes sent, and 150 * 100.0 / 200
                    // gives 75 percent.
                    uploadedBytes = total - remain;
                    listener.onProgress(attachName, (int) (uploadedBytes * 100.0 / totalBytes));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            item.setUploadState(-1);
            listener.onFailed(attachName);
        }
    }

    /**
     * Same flow as the image upload, but posted as image/gif.
     */
    private void uploadGif(AttachInfo item, File file, String filePath, final String attachName) {
        try {
            totalBytes = file.length();
            Http.postFileAsyncWithProgress(buildUploadUrl(item), "image/gif", file,
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, Headers headers) {
                            // Exceptions thrown while the reply is handled are caught here and
                            // turned into a failure report.
                            try {
                                if (handleImageResult(jsonObject, item)) {
                                    listener.onResult(attachName, item);
                                    latch.countDown();
                                } else {
                                    item.setUploadState(-1);
                                    listener.onFailed(attachName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                item.setUploadState(-1);
                                listener.onFailed(attachName);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            item.setUploadState(-1);
                            listener.onFailed(attachName);
                        }
                    }, new FileuploadProgressListener() {
                        @Override
                        public void onProgress(long total, long remain, boolean done) {
                            uploadedBytes = total - remain;
                            listener.onProgress(attachName, (int) (uploadedBytes * 100.0 / total));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            item.setUploadState(-1);
            listener.onFailed(attachName);
        }
    }

    /**
     * Posts the exported recording as audio/mp3, and success is judged by handleAudioResult.
     */
    private void uploadAudio(AttachInfo item, File file, String filePath, final String attachName) {
        try {
            totalBytes = file.length();
            Http.postFileAsyncWithProgress(buildUploadUrl(item), "audio/mp3", file,
                    new JsonCallback() {
                        @Override
                        public void onResponse(JSONObject jsonObject, Headers headers) {
                            try {
                                if (handleAudioResult(jsonObject, item)) {
                                    listener.onResult(attachName, item);
                                    latch.countDown();
                                } else {
                                    item.setUploadState(-1);
                                    listener.onFailed(attachName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                item.setUploadState(-1);
                                listener.onFailed(attachName);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            item.setUploadState(-1);
                            listener.onFailed(attachName);
                        }
                    }, new FileuploadProgressListener() {
                        @Override
                        public void onProgress(long total, long remain, boolean done) {
                            uploadedBytes = total - remain;
                            listener.onProgress(attachName, (int) (uploadedBytes * 100.0 / total));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            item.setUploadState(-1);
            listener.onFailed(attachName);
        }
    }

    /**
     * Posts the video file as video/mpeg4, and success is judged by handleVideoResult.
     */
    private void uploadVideo(AttachInfo item, File file, String filePath,
                             final String attachName) {
        try {
            totalBytes = file.length();
            Http.postFileAsyncWithProgress(buildUploadUrl(item), "video/mpeg4", file, new JsonCallback() {
                @Override
                public void onResponse(JSONObject jsonObject, Headers headers) {
                    try {
                        if (handleVideoResult(jsonObject, item)) {
                            listener.onResult(attachName, item);
                            latch.countDown();
                        } else {
                            item.setUploadState(-1);
                            listener.onFailed(attachName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        item.setUploadState(-1);
                        listener.onFailed(attachName);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    item.setUploadState(-1);
                    listener.onFailed(attachName);
                }
            }, new FileuploadProgressListener() {
                @Override
                public void onProgress(long total, long remain, boolean done) {
                    uploadedBytes = total - remain;
                    listener.onProgress(attachName, (int) (uploadedBytes * 100.0 / total));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            item.setUploadState(-1);
            listener.onFailed(attachName);
        }
    }

    /**
     * Success means field code equals 0, and a missing code counts as -1. On success, an item that
     * was earlier marked -1 first has the attachment rows for its user and moment deleted from the
     * database. Then the server's attach_name replaces the local name and the image variants are
     * copied under it.
     */
    private boolean handleImageResult(JSONObject resJson, AttachInfo item) {
        if (resJson.optInt("code", -1) == 0) {
            MomentManager.logDebug("upload picture success\uff0c resJson : " + resJson.toString());
            if (item.getUploadState() == -1) {
                DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class).deleteAttachments(item.getUserId(), item.getMomentId());
            }
            // The old name is captured before the item is renamed, because the copy needs the
            // paths of both names.
            String oldAttachName = item.getAttachName();
            String newAttachName = resJson.optString("attach_name");

            copyImageFiles(oldAttachName, newAttachName);

            item.setAttachName(newAttachName);
            item.setUploadState(0);

            return true;
        }
        // A non-zero code leaves the item marked -1, and the caller then reports onFailed.
        item.setUploadState(-1);
        return false;
    }

    /**
     * Works like the image handler but does no database cleanup and copies only the single
     * exported audio file.
     */
    private boolean handleAudioResult(JSONObject resJson, AttachInfo item) {
        if (resJson.optInt("code", -1) == 0) {
            MomentManager.logDebug("upload record success\uff0c resJson : " + resJson.toString());

            String oldAttachName = item.getAttachName();
            String newAttachName = resJson.optString("attach_name");

            copyAudioFiles(oldAttachName, newAttachName);

            item.setAttachName(newAttachName);
            item.setUploadState(0);
            return true;
        }
        item.setUploadState(-1);
        return false;
    }

    /**
     * Works like the audio handler, copying the one local video file to the path of the new name.
     */
    private boolean handleVideoResult(JSONObject resJson, AttachInfo item) {
        if (resJson.optInt("code", -1) == 0) {
            MomentManager.logDebug("upload video success\uff0c resJson : " + resJson.toString());

            String oldAttachName = item.getAttachName();
            String newAttachName = resJson.optString("attach_name");

            copyVideoFiles(oldAttachName, newAttachName);

            item.setAttachName(newAttachName);
            item.setUploadState(0);
            return true;
        }
        item.setUploadState(-1);
        return false;
    }

    /**
     * Copies the large, small and medium variants so that lookups by the server-assigned name find
     * the same images.
     */
    private void copyImageFiles(String oldAttachName, String newAttachName) {
        String oldLarge = MomentImageLoader.getLargePathByName(oldAttachName);
        String oldSmall = MomentImageLoader.getSmallPathByName(oldAttachName);
        String oldMedium = MomentImageLoader.getMediumPathByName(oldAttachName);
        String newLarge = MomentImageLoader.getLargePathByName(newAttachName);
        String newSmall = MomentImageLoader.getSmallPathByName(newAttachName);
        String newMedium = MomentImageLoader.getMediumPathByName(newAttachName);

        StorageUtil.copy(oldLarge, newLarge);
        StorageUtil.copy(oldSmall, newSmall);
        StorageUtil.copy(oldMedium, newMedium);
    }

    /**
     * Audio has a single export path per name.
     */
    private void copyAudioFiles(String oldAttachName, String newAttachName) {
        String oldPath = RecordManager.getExportPathByName(oldAttachName);
        String newPath = RecordManager.getExportPathByName(newAttachName);
        StorageUtil.copy(oldPath, newPath);
    }

    /**
     * Video has a single file path per name.
     */
    private void copyVideoFiles(String oldAttachName, String newAttachName) {
        String oldPath = MomentMediaUtils.getVideoPathByName(oldAttachName);
        String newPath = MomentMediaUtils.getVideoPathByName(newAttachName);
        StorageUtil.copy(oldPath, newPath);

    }

    /**
     * The attachment JSON is URL-encoded as UTF-8 and appended as the json query parameter of the
     * file server's pack endpoint. JSON and encoding errors propagate to the upload methods, which
     * catch them and report a failure.
     */
    private String buildUploadUrl(AttachInfo item) throws JSONException, UnsupportedEncodingException {

        JSONObject json = MomentApi.buildAttachJson(item);

        String url = ApiUrls.getMomentFsUrl() + "/blog_file_pack.php?json=";
        url += URLEncoder.encode(json.toString(), "utf-8");

        return url;
    }
}
