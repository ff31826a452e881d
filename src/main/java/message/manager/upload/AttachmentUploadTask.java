/*
 * Uploads one attachment's local file with a request whose parameters are JSON-encoded into the
 * URL query, then reads the server reply to store the web path. The constructor fixes the URL and
 * file path, and the inherited upload sends the file. onResponse parses the reply and fires
 * success or failure before passing the raw text on to the callback. Subclasses override
 * parseResponse or the notify hooks to push the result elsewhere.
 */
package message.manager.upload;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.util.VersionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import message.data.AttachmentData;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUploadTask extends BaseUploadTask {

    protected AttachmentData attachment;

    public AttachmentUploadTask() {
    }

    /**
     * buildRequestUrl is called here, so an override in a subclass would run before that
     * subclass's own fields are assigned. For attachment type 2 the file sent is the local path
     * plus _L, while file_length in the URL still measures the file at the plain local path.
     */
    public AttachmentUploadTask(AttachmentData attachment) {
        this.attachment = attachment;
        setUrl(buildRequestUrl());
        if (this.attachment.getAttachmentType() == 2) {
            setFilePath(attachment.getLocalPath() + "_L");
        } else {
            setFilePath(attachment.getLocalPath());
        }
    }

    /**
     * The JSON is URL-encoded as UTF-8 and appended after json=. A JSON or encoding error returns
     * an empty string.
     */
    protected String buildRequestUrl() {
        JSONObject jsonObject = new JSONObject();
        String uploadUrl = "";
        try {
            jsonObject.put("op_type", 4013);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("task_id", 1);
            jsonObject.put("file_name", attachment.getFileName());
            jsonObject.put("file_type", attachment.getAttachmentType());
            jsonObject.put("file_length", StorageUtil.getFileLength(attachment.getLocalPath()));
            AppLogger.i("uploadMessageFile", "AttachmentUploadTask fileName: " + attachment.getFileName());
            uploadUrl = ApiUrls.getBlogFilePackUrl()
                    + "json="
                    + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uploadUrl;
    }

    @Override
    protected void onResponse(String response) {
        parseResponse(response);
        super.onResponse(response);
    }

    /**
     * A reply such as {"code":0,"path":"p"} stores p as the web path and notifies success. A
     * missing code or unparsable text lands in the catch and notifies failure.
     */
    protected void parseResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getInt("code") == 0) {
                attachment.setWebPath(obj.optString("path"));
                notifySuccess();
            } else if (callback != null) {
                notifyFailure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }
}
