/*
 * Video attachment of kind 6 that adds duration, file size, aspect ratio, a separate video file
 * name and paths, a save path and upload progress to the base attachment fields. fromJson lets
 * AttachmentData read its four keys first and then parses the same string again for the video
 * keys. toJson takes the base JSON string, re-parses it into an object and adds the video keys.
 * This class's fileName field is separate from the private one in AttachmentData, so
 * getVideoFileName and getFileName can return different values.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachmentData extends AttachmentData {

    private int duration; // 视频时长
    private long fileSize;
    private int aspectRatio;
    private String fileName;
    private String videoWebPath;
    private String videoLocalPath;
    private String savePath;
    private int uploadProgress;

    public VideoAttachmentData() {
        // Kind 6 goes into AttachmentData's type field, while the message type stays 2.
        super(6);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getVideoFileName() {
        return DataUtils.ensureStrNonNull(fileName);
    }

    public void setVideoFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVideoWebPath() {
        return DataUtils.ensureStrNonNull(videoWebPath);
    }

    public void setVideoWebPath(String videoWebPath) {
        this.videoWebPath = videoWebPath;
    }

    public String getVideoLocalPath() {
        return DataUtils.ensureStrNonNull(videoLocalPath);
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public String getSavePath() {
        return DataUtils.ensureStrNonNull(savePath);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    @Override
    public void fromJson(String json) {
        // If the base parse fails it is logged there, and the video fields are still read below.
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Keys are read in this order, so a missing one leaves that field and every later one
            // unchanged. Only "up_pro" is optional, and it defaults to 0.
            aspectRatio = jsonObject.getInt("ar");
            duration = jsonObject.getInt("dt");
            fileSize = jsonObject.getInt("v_fs");
            fileName = jsonObject.getString("v_fn");
            videoWebPath = jsonObject.getString("v_wp");
            videoLocalPath = jsonObject.getString("v_lp");
            savePath = jsonObject.getString("v_sp");
            uploadProgress = jsonObject.optInt("up_pro");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse VideoAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        // If the base build fails it returns an empty string, and new JSONObject("") throws, so
        // this method then also returns an empty string.
        String json = super.toJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("ar", getAspectRatio());
            jsonObject.put("dt", getDuration());
            jsonObject.put("v_fs", getFileSize());
            jsonObject.put("v_fn", getVideoFileName());
            jsonObject.put("v_wp", getVideoWebPath());
            jsonObject.put("v_lp", getVideoLocalPath());
            jsonObject.put("v_sp", getSavePath());
            jsonObject.put("up_pro", getUploadProgress());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build VideoAttachmentData Error", false);
        }
        return "";
    }
}
