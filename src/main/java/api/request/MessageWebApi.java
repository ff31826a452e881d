/*
 * Builds and sends the messaging module's HTTP requests for attachments, feedback uploads, chat
 * scenes and chat backgrounds, and builds CDN URLs from file paths. Most requests start from
 * CommonWebApi.buildBaseParams, add an op_type and other fields, and URL-encode the JSON as a
 * "json" query parameter on a base URL from ApiUrls. downloadAttach, uploadMessageFile and
 * uploadFileById return the transfer's outcome directly. The other requests go through
 * Http.getAsync and report back through callbacks. uploadMessageFile stores the server's returned
 * path on the AttachmentData via setWebPath, and that value is what downloadAttach later sends as
 * "path", so an attachment must be uploaded before it can be fetched this way.
 */
package api.request;

import android.text.TextUtils;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.util.VersionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import message.data.AttachmentData;
import message.data.ChatBackgroundConfig;
import message.data.FeedbackData;
import message.chat.scene.ChatSceneInfo;
import message.manager.MessageReporter;
import message.manager.VoicePlayerManager;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWebApi {

    /**
     * Requests the attachment with op_type 4014, sending smsId as task_id and the attachment's web
     * path, and saves the body to getLocalPath. Returns false for null input or any exception,
     * otherwise Http.getFile's result; the counter is bumped only when that result is true.
     */
    public static boolean downloadAttach(long smsId, AttachmentData attachmentData) {
        if (attachmentData == null) return false;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4014);
            jsonObject.put("task_id", smsId);
            jsonObject.put("file_name", attachmentData.getFileName());
            jsonObject.put("path", attachmentData.getWebPath());
            // No "?" is added here, so the file-pack base URL must already be ready to take a
            // query parameter; URLEncoder turns the JSON's braces and quotes into %7B and %22.
            String url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(),
                    "utf-8");

            boolean result = Http.getFile(url, attachmentData.getLocalPath(), null);
            if (result) HttpCounter.increase(4014, attachmentData.getLocalPath());
            AppLogger.e("onMemberDaoDaoSMS", "downloadAttachIfNeed smsId = " + smsId + " fileName = " +
                    attachmentData.getFileName() + " result = " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same request as downloadAttach but asynchronous: the returned true only means the request
     * was queued, and the real outcome arrives later as callback.onComplete(true or false, item).
     * callback is used without a null check on both paths, so it must be non-null.
     */
    public static boolean downloadAttachAsync(final VoicePlayerManager.PlayItem item, final VoicePlayerManager
            .PlayItemCallback callback) {
        if (item == null) return false;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4014);
            jsonObject.put("task_id", item.getId());
            jsonObject.put("file_name", item.getFileName());
            jsonObject.put("path", item.getFileUrl());
            String url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(),
                    "utf-8");

            Http.getAsync(url, new FileCallback(item.getFilePath()){

                @Override
                public void onResponse(Object response, Headers headers) {
                    // The cast relies on FileCallback delivering the downloaded File saved at
                    // item.getFilePath().
                    File file = (File) response;
                    onFileDownloaded(file,headers);
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onComplete(false, item);
                }

                // Progress is ignored; the callback hears only about completion or failure.
                @Override
                public void onProgressChanged(long progress, long total) {

                }

                public void onFileDownloaded(File file, Headers headers){
                    // Counts the downloaded byte length under the same op_type that was requested.
                    HttpCounter.increaseFile(4014,(int)file.length());
                    callback.onComplete(true, item);
                }
            });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the thumbnail address as CDN base, 7025, master id, dashed path, then the name with
     * "_s". For example, filePath "a/b", fileName "x.jpg" and master id 42 give base +
     * "7025/42/a-b/x.jpg_s". Either argument empty gives "".
     */
    public static String getThumbnailUrl(String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) return "";
        // 文件路径中的'/'替换为'-'
        filePath = filePath.replace("/", "-");
        return String.format(Locale.US, "%s%d/%d/%s/%s", ApiUrls.getCdnBaseUrl(),
                7025, MasterManager.getMasterId(), filePath, fileName + "_s");
    }

    /**
     * Same layout as getThumbnailUrl without the "_s" suffix. fileName is only null-checked, so an
     * empty name yields a URL ending in "/".
     */
    public static String getFileUrl(String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath) || fileName == null) return "";
        // 文件路径中的'/'替换为'-'
        filePath = filePath.replace("/", "-");
        return String.format(Locale.US, "%s%d/%d/%s/%s", ApiUrls.getCdnBaseUrl(),
                7025, MasterManager.getMasterId(), filePath, fileName);
    }

    /**
     * Uploads the local file with op_type 4013, sending its name, type and on-disk length. It
     * returns true only when the response's code is 0, after copying the returned "path" into the
     * attachment. A missing "code", unparsable body or any I/O error returns false.
     */
    public static boolean uploadMessageFile(AttachmentData attachmentData) {
        if (attachmentData == null) return false;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4013);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            // task_id is fixed at 1 for every upload.
            jsonObject.put("task_id", 1);
            jsonObject.put("file_name", attachmentData.getFileName());
            jsonObject.put("file_type", attachmentData.getAttachmentType());
            jsonObject.put("file_length", StorageUtil.getFileLength(attachmentData.getLocalPath()));
            String url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "utf-8");
            AppLogger.i("uploadMessageFile", "uploadMessageFile fileName: " + attachmentData.getFileName());

            // The whole response body is read as a string and must be JSON carrying "code".
            String responseBody = Http.postFile(url, "", new File(attachmentData.getLocalPath()), null).string();
            // The counter is bumped for every parsed response, before the code is checked.
            HttpCounter.increase(4013, responseBody);
            jsonObject = new JSONObject(responseBody);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                attachmentData.setWebPath(jsonObject.getString("path"));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the same 4013 request as uploadMessageFile, with file_type fixed at 1 and no
     * file_length, but only returns the URL so the caller performs the upload. Returns "" if
     * building it fails.
     */
    public static String getVoiceUploadUrl(String fileName) {
        String url = "";
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4013);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("task_id", 1);
            jsonObject.put("file_name", fileName);
            jsonObject.put("file_type", 1);
            AppLogger.i("uploadMessageFile", "getVoiceUploadUrl fileName: " + fileName);

            url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Uploads the file at path + "/" + fileName with op_type 4046, using the name as file_id. For
     * example, "/data/logs" and "a.zip" upload "/data/logs/a.zip". On code 0 it returns the
     * server's "file_name"; any other code or any exception returns "".
     */
    public static String uploadFileById(String fileName, String path) {
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", 4046);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("file_id", fileName);
            AppLogger.i("MessageWebAPI", fileName);
            String url = ApiUrls.getBlogFilePackUrl() + "json=" +
                    URLEncoder.encode(jsonObject.toString(), "utf-8");
            String responseBody = Http.postFile(url, "", new File(path + "/" +
                    fileName), null).string();
            HttpCounter.increase(4046, responseBody);
            jsonObject = new JSONObject(responseBody);
            if (jsonObject.getInt("code") == 0) {
                // The local copy is deleted only after the server reports code 0, so a failed
                // upload leaves the file in place.
                StorageUtil.deleteFile(path + "/" + fileName);
                return jsonObject.getString("file_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends device and feedback metadata with op_type 1206 as an asynchronous GET to the client
     * base URL. MessageReporter's reporting flag is cleared in the failure callback and in both
     * branches of the code check. On code 0 the directory at path is deleted.
     */
    public static void uploadDeviceInfo(FeedbackData feedbackData, String path) {
        JSONObject obj = CommonWebApi.buildBaseParams();
        String url = "";
        try {
            obj.put("op_type", 1206);
            // task_id, client_version, client_build and client_channel_id are sent as strings,
            // while phone_os goes out as the number 1.
            obj.put("task_id", String.valueOf(1));
            obj.put("client_version", String.valueOf(VersionManager.getMinVersionCode()));
            obj.put("phone_os", 1);
            obj.put("client_build", String.valueOf(feedbackData.getClientBuild()));
            obj.put("client_channel_id", String.valueOf(feedbackData.getChannelId()));
            obj.put("device_model", feedbackData.getDeviceModel());
            obj.put("device_os_version", feedbackData.getDeviceOsVersion());
            obj.put("device_mem_size", feedbackData.getDeviceMemSize());
            obj.put("device_resolution", feedbackData.getDeviceResolution());
            obj.put("deivce_mac", feedbackData.getDeviceMac());
            obj.put("device_keychain", feedbackData.getDeviceKeychain());
            obj.put("sim_mcc", feedbackData.getSimMcc());
            obj.put("sim_mnc", feedbackData.getSimMnc());
            obj.put("runtime_network_type", feedbackData.getRuntimeNetworkType());
            obj.put("runtime_location", feedbackData.getRuntimeLocation());
            obj.put("attach_props_filename", feedbackData.getAttachPropsFilename());
            obj.put("attach_meminfo_filename", feedbackData.getAttachMeminfoFilename());
            obj.put("attach_pkg_meminfo_filename", feedbackData.getAttachPkgMeminfoFilename());
            obj.put("attach_procstat_filename", feedbackData.getAttachProcstatFilename());
            obj.put("attach_request_filename", feedbackData.getAttachOtherFilename());
            AppLogger.i("MessageWebAPI", obj.toString());
            // Unlike the file-pack URLs, this base gets an explicit "?json=".
            url = ApiUrls.getClientBaseUrl() + "?json=" + URLEncoder.encode(obj.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {

            @Override
            public void onResponse(Object response, Headers headers) {
                JSONObject jsonObject = (JSONObject)response;
                onUploadResponse(jsonObject,headers);
            }

            @Override
            public void onFailure(Exception e) {
                MessageReporter.setReporting(false);
            }

            public void onUploadResponse(JSONObject jsonObject, Headers headers) {
                try {
                    AppLogger.i("MessageWebAPI",jsonObject.toString());
                    if (jsonObject.getInt("code") == 0) {
                        // Counted only when the upload was accepted.
                        HttpCounter.increase(1206,jsonObject);
                        // The collected directory is removed only after the server reports code 0.
                        StorageUtil.deleteDir(path);
                        MessageReporter.setReporting(false);
                        AppLogger.i("MessageWebAPI","上传成功");
                    } else {
                        MessageReporter.setReporting(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the scene configuration list asynchronously. result starts with success false and is
     * passed to the callback unchanged unless the response has code 0 and a non-empty "data"
     * array. Network failure, a non-zero code and a JSON error all deliver that unsuccessful
     * result.
     */
    public static void getChatSceneList(final CompletionCallback<List<ChatSceneInfo>> callback) {
        final ApiResult2<List<ChatSceneInfo>> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            url = ApiUrls.getWsUrl() + "/scene/config_list?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {

            @Override
            public void onResponse(Object response, Headers headers) {
                JSONObject jsonObject = (JSONObject) response;
                onSceneListResponse(jsonObject,headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            public void onSceneListResponse(JSONObject json, Headers headers){
                AppLogger.i("getChatSceneList", json.toString());

                try {
                    int code = json.getInt("code");
                    if (code == 0) {
                        // optJSONArray returns null when "data" is missing or is not an array,
                        // which leaves result unsuccessful.
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ChatSceneInfo> sceneList = new ArrayList<>();
                            List<ChatSceneInfo> typePhotoList = new ArrayList<>();
                            List<ChatSceneInfo> typeVideoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ChatSceneInfo info = new ChatSceneInfo();
                                JSONObject object = jsonArray.getJSONObject(i);
                                info.setId(object.optInt("sceneId"));
                                info.setText(object.optString("sceneName"));
                                // The image and page URLs come from the scene id alone, not from
                                // the response, with type 1 for the image and 0 for the page.
                                info.setImgUrl(getSceneUrl(info.getId(), 1));
                                info.setUrl(getSceneUrl(info.getId(), 0));
                                info.setType(object.optInt("sceneType"));
                                info.setState(object.optInt("sceneState"));
                                info.setToken(object.optInt("sceneVersion"));
                                info.setWeight(object.optInt("weight"));
                                info.setHaveBgMusic(object.optInt("haveBgMusic"));

                                // Only scenes with state 1 are kept; type 1 goes to the photo
                                // list, type 2 to the video list, and every other type is dropped.
                                if(info.getState() == 1){
                                    if(info.getType() == 1){
                                        typePhotoList.add(info);
                                    }else if(info.getType() == 2){
                                        typeVideoList.add(info);
                                    }
                                }
                            }

                            // Both lists are sorted ascending by weight, and videos are placed
                            // before photos. Collections.sort is stable, so equal weights keep the
                            // server's order.
                            Collections.sort(typeVideoList, this::compareSceneWeightA);
                            Collections.sort(typePhotoList, this::compareSceneWeightB);

                            sceneList.addAll(typeVideoList);
                            sceneList.addAll(typePhotoList);

                            // Success is set even if filtering left sceneList empty, so callers
                            // can receive a successful but empty list.
                            result.setData(sceneList);
                            result.setSuccess(true);
                        }
                    }

                    callback.onCompleted(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }

            // Ascending comparison by subtracting weights; for example, weights 3 and 7 give -4,
            // so 3 sorts first.
            private int compareSceneWeightA(ChatSceneInfo a, ChatSceneInfo b) {
                return a.getWeight() - b.getWeight();
            }

            private int compareSceneWeightB(ChatSceneInfo a, ChatSceneInfo b) {
                return a.getWeight() - b.getWeight();
            }
        });
    }

    /**
     * For example, id 5 and type 1 give CDN base + "7041/21/5/1/1/1".
     */
    public static String getSceneUrl(int id, int type) {
        return ApiUrls.getCdnBaseUrl() + "7041/21/" + id + "/1/" + type + "/1";
    }

    /**
     * Builds an op_type 4067 file-pack URL with key sent as file_name. Returns the URL, or null if
     * building it fails.
     */
    public static String getChatVideoUrl(String path, String key) {
        String url;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", 4067);
            object.put("file_name", key);

            url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.d("getChatVideoWebUrl video web url: " + URLDecoder.decode(object.toString(), "UTF-8"));
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取聊天背景列表数据
     *
     * @param callback 回调
     */
    public static void getChatBackgroundList(final CompletionCallback<List<ChatBackgroundConfig>> callback) {
        // Stays unsuccessful unless a non-empty "data" array is parsed.
        final ApiResult2<List<ChatBackgroundConfig>> result = new ApiResult2<>(false);

        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            url = ApiUrls.getWsUrl() +
                    "/chat/bg_list?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            AppLogger.i("getChatBackgroundList", url);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {

            @Override
            public void onResponse(Object response, Headers headers) {
                JSONObject json = (JSONObject) response;
                onBackgroundListResponse(json,headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }

            public void onBackgroundListResponse(JSONObject json, Headers headers){
                AppLogger.i("getChatBackgroundList", json.toString());

                try {
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Parsing is delegated to ChatBackgroundConfig.parseList. The
                            // surrounding catch takes any Exception, so a parser error still
                            // reaches the callback with success false.
                            List<ChatBackgroundConfig> configList = ChatBackgroundConfig.parseList(jsonArray);
                            result.setData(configList);
                            result.setSuccess(true);
                        }
                    }
                    // Runs for code 0 with data, for code 0 without data, and for non-zero codes,
                    // so the callback is told in each of those cases.
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }
        });

    }
}
