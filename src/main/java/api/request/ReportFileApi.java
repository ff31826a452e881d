/*
 * Uploads a chat attachment file and downloads image files. uploadAttachment builds JSON metadata
 * into the upload URL, posts the local file and returns true only for server code 0. downloadFile
 * saves a CDN file, whose path is built from an image type and index, to saveFilePath and counts
 * its size on success. Both wait for the transfer and return false on any exception.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import common.ApiUrls;
import common.model.DownloadTask;
import common.util.UserCardManager;
import common.util.VersionManager;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportFileApi {

    /**
     * Tag used only for the null-attachment log line.
     */
    private static final String LOG_TAG = "k";
    /**
     * 上传聊天记录中的附件
     */
    public static boolean uploadAttachment(int taskId, DownloadTask attach) {
        // A null task is logged and returns false without any request.
        if (attach == null) {
            AppLogger.d(LOG_TAG, "attach is null!");
            return false;
        }

        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4007);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("user_name", UserCardManager.getUserName(MasterManager.getMasterId()));
            jsonObject.put("task_id", taskId);
            jsonObject.put("file_length", attach.getLength());
            jsonObject.put("attach_name", attach.getFileName());
            jsonObject.put("attach_type", attach.getType());

            String u = ApiUrls.getUploadServerUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "utf-8");

            // Errors from the post, reading the body or parsing the JSON are caught here and fall
            // through to the final return false, the same result as an error while building the
            // URL.
            try {
                String response = Http.postFile(u, "", new File(attach.getLocalPath()), null).string();
                HttpCounter.increase(4007, response);

                return new JSONObject(response).getInt("code") == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 文件下载
     */
    public static boolean downloadFile(int taskId, int imgType, int imgIndex, String saveFilePath) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 7006);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("task_id", taskId);

            // The URL is the CDN base, then "7006/", then the type and the index. For example,
            // type 2 and index 5 give base + "7006/2/5".
            boolean result = Http.getFile(ApiUrls.getCdnBaseUrl() + "7006/" + imgType + "/" + imgIndex,
                    saveFilePath, null);

            if (result) {
                // Only a successful download is counted, using the byte length of the saved file.
                HttpCounter.increaseFile(7006, new File(saveFilePath).length());
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
