/*
 * Uploads one voice file as an UploadTask. An external runner sets a listener and a countdown
 * latch, then runs getRunnable. The runnable checks the file, records its size, builds a URL
 * carrying that size and posts the file asynchronously. A successful reply stores the server's web
 * path and new file name on the voice data, reports the result and counts down the latch. Failures
 * are reported through listener.onFailed, and progress is reported as a percentage.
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

import message.data.VoiceExtraData;

import moment.upload.UploadListener;
import moment.upload.UploadTask;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3UploadTask implements UploadTask {

    /**
     * Created once in the constructor, so getRunnable returns the same instance each time.
     */
    private Runnable runnable;
    private VoiceExtraData voice;
    private UploadListener listener;
    private CountDownLatch latch;
    private long uploaded;
    private long total;

    public Mp3UploadTask(VoiceExtraData voice) {
        runnable = this::runUpload;
        this.voice = voice;
    }

    /**
     * A missing listener or latch only prints a stack trace and the upload continues, so
     * setListener and setLatch must be called before the runnable runs.
     */
    private void runUpload() {
        try {
            if (listener == null || latch == null)
                throw new Throwable("must setCountDownLatch and setOnThreadResultListener!");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        uploadMp3();
    }

    private void uploadMp3() {
        // A missing file is reported at once and nothing is sent.
        if (!StorageUtil.isExists(voice.getLocalPath())) {
            listener.onFailed(voice.getFileName());
            AppLogger.w("Mp3Upload", "mp3 file not exists");
            return;
        }
        // Captured before the request because a successful reply replaces the voice's file name.
        // The callbacks keep reporting under the name the upload started with.
        String fileName = voice.getFileName();
        try {
            File file = new File(voice.getLocalPath());
            // Must be set before buildUploadUrl is called, because file_length in the URL reads
            // this field and would otherwise be 0.
            total = file.length();
            Http.postFileAsyncWithProgress(buildUploadUrl(), "audio/mp3", file, new JsonCallback() {
                @Override
                public void onResponse(Object response, Headers headers) {
                    handleResponse((JSONObject) response, headers);
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    AppLogger.e("Mp3Upload", "uploadmp3 mp3 file upload onFailure ");
                    listener.onFailed(fileName);
                }

                public void handleResponse(JSONObject response, Headers headers) {
                    try {
                        AppLogger.d("Mp3Upload", "uploadmp3 mp3 file upload  result " + response.toString());
                        int resultCode = response.optInt("code", -1);
                        // optInt gives -1 when code is absent, so such a reply takes the error
                        // branch. getString throws when path or file_name is missing, and the
                        // catch reports that as a failure.
                        if (resultCode == 0) {
                            String webPath = response.getString("path");
                            String newFileName = response.getString("file_name");
                            voice.setWebPath(webPath);
                            voice.setFileName(newFileName);
                            listener.onResult(fileName, voice);
                            // The latch is counted down only on success; the error paths call
                            // onFailed without counting down.
                            latch.countDown();
                        } else {
                            AppLogger.e("Mp3Upload", "uploadmp3 mp3 file upload error resultCode " + resultCode);
                            listener.onFailed(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("Mp3Upload", "uploadmp3 mp3 file upload error ");
                        listener.onFailed(fileName);
                    }
                }
            }, new FileuploadProgressListener() {
                @Override
                public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                    uploaded = totalBytes - remainingBytes;
                    // For totalBytes 2000 and remainingBytes 500, uploaded is 1500 and percent is
                    // 75.
                    int percent = (int) ((float) uploaded * 1.0f / totalBytes * 100);
                    AppLogger.d("Mp3Upload", "uploadmp3 mp3 file upload  progress change progress: " + percent);
                    listener.onProgress(fileName, percent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(fileName);
        }
    }

    /**
     * Any JSON or encoding error returns an empty string as the URL.
     */
    private String buildUploadUrl() {
        String uploadUrl = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 4072);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("task_id", 1);
            jsonObject.put("attach_type", 9);
            jsonObject.put("attach_name", voice.getFileName());
            jsonObject.put("file_length", total);
            AppLogger.d("ccccc", "mp3Upload fileName: " + voice.getFileName());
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


}
