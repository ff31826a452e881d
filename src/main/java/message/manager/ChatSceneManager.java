/*
 * Keeps the chat-scene state shared by the app in static fields, and keeps the list of scenes
 * fetched from the server. It also stores one scene per friend as JSON in UserSettings.
 * loadSceneList fetches the list, and onSceneListLoaded runs prepareScene on each active scene,
 * which reads any unpacked config from disk and sets the download state. downloadScene fetches a
 * scene archive, and unzipSceneArchive unpacks it and runs parseSceneConfig again to fill the
 * scene's svgaInfo. That svgaInfo then drives isSceneFilesReady and findSceneActionText. The
 * cancel helpers reset a friend's stored scene to the default one, post a local tip message and
 * send a notification.
 */
package message.manager;

import android.net.Uri;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MessageWebApi;
import common.header.ValueCallback;
import common.prefs.UserSettings;
import common.util.StoragePaths;
import couple.model.CoupleInfo;
import database.FunctionDb;
import database.group.MessageTable;
import message.chat.scene.ChatSceneFile;
import message.chat.scene.ChatSceneInfo;
import message.chat.scene.ChatSceneItems;
import message.chat.scene.ChatSceneSvgaInfo;
import message.data.Message2;
import message.data.TipsBoardData;
import moment.download.DownloadManager;
import moment.download.DownloadObserver;
import moment.download.DownloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSceneManager {
    /**
     * Current scene key: getSceneStatus uses it to read sceneStatusMap, and isCoupleSceneActive
     * compares it with the couple's partner id.
     */
    private static int sceneId;
    private static CoupleInfo coupleScene;
    private static boolean sceneLoaded;
    private static int sceneState;
    private static boolean sceneVisible;

    /**
     * URLs whose download is in progress; downloadScene uses it to skip duplicate downloads, and
     * prepareScene uses it to derive download state 2.
     */
    private static List<String> downloadingUrls = new ArrayList<>();
    private static Map<String, ValueCallback> localResources = new HashMap<>();
    private static Map<String, ValueCallback> remoteResources = new HashMap<>();
    /**
     * Status per sceneId; getSceneStatus returns -1 when the current sceneId has no entry.
     */
    private static Map<Integer, Integer> sceneStatusMap = new HashMap<>();
    /**
     * Cache of the last successful server list; it is final, so the contents are replaced in place
     * rather than the reference being swapped.
     */
    private static final List<ChatSceneInfo> sceneList = new ArrayList<>();

    public static void logScene(String text) {
        AppLogger.e("chat_scene", text);
    }

    public static boolean isSceneVisible() {
        return sceneVisible;
    }

    public static void setSceneVisible(boolean visible) {
        ChatSceneManager.sceneVisible = visible;
    }

    public static int getSceneState() {
        return ChatSceneManager.sceneState;
    }

    public static void setSceneState(int state) {
        ChatSceneManager.sceneState = state;
    }

    public static Map<Integer, Integer> getSceneStatusMap() {
        return sceneStatusMap;
    }

    public static Map<String, ValueCallback> getLocalResources() {
        return localResources;
    }

    public static Map<String, ValueCallback> getRemoteResources() {
        return remoteResources;
    }

    /**
     * Returns the live list, so callers see the contents change when onSceneListLoaded clears and
     * refills it.
     */
    public static List<ChatSceneInfo> getSceneList() {
        return sceneList;
    }

    public static void setCoupleScene(CoupleInfo coupleScene) {
        ChatSceneManager.coupleScene = coupleScene;
        logScene("scene couple is:" + isCoupleSceneActive());
    }

    /**
     * True only when a couple is set, its user id equals the master id, and its partner id equals
     * the current sceneId; for example, user 7 with partner 12 is active only while sceneId is 12.
     */
    public static boolean isCoupleSceneActive() {
        return coupleScene != null && coupleScene.getUserId() == MasterManager.getMasterId() && coupleScene.getPartnerId() == sceneId;
    }

    public static void setSceneId(int sceneId) {
        ChatSceneManager.sceneId = sceneId;
    }

    public static int getSceneId() {
        return sceneId;
    }

    public static boolean isSceneLoaded() {
        return sceneLoaded;
    }

    public static void setSceneLoaded(boolean sceneLoaded) {
        ChatSceneManager.sceneLoaded = sceneLoaded;
    }

    /**
     * Example: sceneId 5 with map {5=2} returns 2, and sceneId 6 returns -1.
     */
    public static int getSceneStatus() {
        return sceneStatusMap.containsKey(sceneId) ? sceneStatusMap.get(sceneId) : -1;
    }

    /**
     * Evicts each cached scene image URI from the Fresco pipeline, so the next load fetches it
     * again; nothing is fetched here.
     */
    public static void preloadSceneImages() {
        for (ChatSceneInfo sceneInfo : sceneList) {
            Uri uri = Uri.parse(sceneInfo.getImgUrl());
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);
        }
    }

    /**
     * Type 0 and id 0 mark the default scene; the cancel helpers treat a stored type 0 as nothing
     * to cancel.
     */
    public static ChatSceneInfo createDefaultScene() {
        ChatSceneInfo chatSceneInfo = new ChatSceneInfo();
        chatSceneInfo.setType(0);
        chatSceneInfo.setId(0);
        chatSceneInfo.setText(AppUtils.getContext().getResources().getString(R.string.message_chat_default_scene));
        return chatSceneInfo;
    }

    /**
     * Acts only when the friend has a stored scene of type 2. It stores the default scene, posts a
     * tip after a 100 ms delay, and sends the notification; any other type, or no stored scene,
     * does nothing.
     */
    public static void deleteCoupleScene(int userId) {
        ChatSceneInfo chatSceneInfo = loadSceneFromStore(userId);
        if (chatSceneInfo != null) {
            int type = chatSceneInfo.getType();
            if (type == 2) {
                saveSceneToStore(createDefaultScene(), userId);
                sendSceneTipDelayed(AppUtils.getContext().getResources().getString(R.string.message_chat_del_cp_scene_tip), false, userId, 100);
                MessageProxy.sendMessage(40070307, userId);
            }
        }
    }

    /**
     * Resets any scene that is not the default one. isInBlackList only chooses which tip string is
     * posted.
     */
    public static void cancelSceneByBlack(int friendId, boolean isInBlackList) {
        ChatSceneInfo chatSceneInfo = loadSceneFromStore(friendId);
        if (chatSceneInfo != null && chatSceneInfo.getType() != 0) {
            saveSceneToStore(createDefaultScene(), friendId);
            sendSceneTipDelayed(AppUtils.getContext().getResources().getString(isInBlackList ?
                    R.string.had_cancel_scene_by_black : R.string.cancel_scene_by_black), false, friendId, 100);
            MessageProxy.sendMessage(40070307, friendId);
        }
    }

    /**
     * The friend-deleted tip is always posted with no delay; the scene-cancel tip follows only
     * when a non-default scene was stored, with a 300 ms notification delay.
     */
    public static void handleFriendDeleted(int friendId) {
        sendSceneTipDelayed(AppUtils.getContext().getResources().getString(R.string.message_chat_friend_del), false, friendId, 0);

        ChatSceneInfo chatSceneInfo = loadSceneFromStore(friendId);
        if (chatSceneInfo != null && chatSceneInfo.getType() != 0) {
            saveSceneToStore(createDefaultScene(), friendId);
            sendSceneTipDelayed(AppUtils.getContext().getResources().getString(R.string.message_chat_scene_tip_msg_friend_del), false, friendId, 300);
            MessageProxy.sendMessage(40070307, friendId);
        }
    }

    /**
     * Unlike the other cancel helpers, this tip is marked important and sent with no delay; reason
     * is put into the format string.
     */
    public static void sendSceneCancelTip(int friendId, String reason) {
        ChatSceneInfo chatSceneInfo = loadSceneFromStore(friendId);
        if (chatSceneInfo != null && chatSceneInfo.getType() != 0) {
            saveSceneToStore(createDefaultScene(), friendId);
            sendSceneTip(String.format(AppUtils.getContext().getString(R.string.message_chat_scene_tip_msg_cancel), reason), true, friendId);
            MessageProxy.sendMessage(40070307, friendId);
        }
    }

    public static void sendSceneTip(String szTips, boolean isImportant, int userId) {
        sendSceneTipDelayed(szTips, isImportant, userId, 0);
    }

    /**
     * Builds a local tip message, adds it to the in-memory chat list at once, then saves it to the
     * message table and sends the update notification. delayMillis only delays that notification,
     * not the list insert or the database save.
     */
    public static void sendSceneTipDelayed(String szTips, boolean isImportant, int userId, long delayMillis) {
        Message2 tipMessage = new Message2();
        tipMessage.setSmsId(MessageUtils.nextLocalSeqId());
        tipMessage.setSeqId(MessageUtils.generateSeqId());
        tipMessage.setMediaType(8);
        tipMessage.setUserId(userId);
        tipMessage.setIoType(1);
        tipMessage.setState(4);
        // Both timestamps are epoch seconds cast to int.
        tipMessage.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        tipMessage.setReachTime((int) (System.currentTimeMillis() / 1000));

        TipsBoardData tipsBoardData = new TipsBoardData();
        // Only important tips get tipsType 20; otherwise TipsBoardData keeps its default type.
        if (isImportant) {
            tipsBoardData.setTipsType(20);
        }
        tipsBoardData.setTipsTitle(szTips);
        tipMessage.addData(tipsBoardData);
        ChatMessageListManager.addMessage(userId, tipMessage);

        Runnable runnable = () -> {
            DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tipMessage);
            if (delayMillis > 0) {
                MessageProxy.sendMessageDelay(40070022, userId, delayMillis);
            } else {
                MessageProxy.sendEmptyMessage(40070022);
            }
        };
        // Database work is moved off the UI thread; on any other thread it runs inline, so the
        // save is done by the time this method returns.
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnCommonThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Saves only id, type, url, local name and the background-music flag under the friend's key;
     * other scene fields are not kept. A null scene is ignored.
     */
    public static void saveSceneToStore(ChatSceneInfo chatSceneInfo, int friendId) {
        if (chatSceneInfo == null) {
            return;
        }

        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("mId", chatSceneInfo.getId());
            jsonInfo.put("mType", chatSceneInfo.getType());
            jsonInfo.put("mUrl", chatSceneInfo.getUrl());
            jsonInfo.put("mLocalName", chatSceneInfo.getLocalName());
            jsonInfo.put("mHaveBgMusic", chatSceneInfo.getHaveBgMusic());
            UserSettings.setUpdateChatSceneStateFlag(friendId, jsonInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when nothing is stored. Malformed JSON is logged and returns a scene with
     * default fields, and missing keys read as 0 or empty through optInt and optString.
     */
    public static ChatSceneInfo loadSceneFromStore(int userId) {
        String szInfo = UserSettings.getUpdateChatSceneStateFlag(userId);
        ChatSceneInfo chatSceneInfo = null;
        if (szInfo != null) {
            chatSceneInfo = new ChatSceneInfo();
            try {
                JSONObject jsonInfo = new JSONObject(szInfo);
                chatSceneInfo.setId(jsonInfo.optInt("mId"));
                chatSceneInfo.setUrl(jsonInfo.optString("mUrl"));
                chatSceneInfo.setLocalName(jsonInfo.optString("mLocalName"));
                chatSceneInfo.setType(jsonInfo.optInt("mType"));
                chatSceneInfo.setHaveBgMusic(jsonInfo.optInt("mHaveBgMusic"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return chatSceneInfo;
    }

    /**
     * Resolves a file path from the parsed svgaInfo items. It returns null when the scene, its
     * svgaInfo, the action or the action key is missing, or when no file matches actionId.
     */
    public static String findSceneActionText(ChatSceneInfo chatSceneInfo, String action, int actionId) {
        String text = null;
        if (chatSceneInfo == null || chatSceneInfo.getSvgaInfo() == null) {
            return null;
        }
        if (action == null) {
            return null;
        }
        if (!chatSceneInfo.getSvgaInfo().getItems().containsKey(action)) {
            return null;
        }

        // The init action ignores actionId and returns the first file, which parseSceneConfig
        // stores with action 0.
        if (action.equals("init_action")) {
            List<ChatSceneFile> fileList = chatSceneInfo.getSvgaInfo().getItems().get(action).getItems();
            if (!fileList.isEmpty()) {
                return fileList.get(0).getPath();
            }
            return null;
        }

        // Returns the first file in list order whose action equals actionId; for example, files
        // with actions [1, 3] and actionId 3 return the second file's path.
        if (action.equals("click_action")) {
            List<ChatSceneFile> fileList = chatSceneInfo.getSvgaInfo().getItems().get(action).getItems();
            for (ChatSceneFile chatSceneFile : fileList) {
                if (chatSceneFile.getAction() != actionId) {
                    continue;
                }
                return chatSceneFile.getPath();
            }
            return text;
        }

        // Any other key, such as keywords, is searched through the item map values by action id;
        // the keyword lists used as map keys are not compared.
        Collection<ChatSceneFile> fileList = chatSceneInfo.getSvgaInfo().getItems().get(action).getItemMap().values();
        for (ChatSceneFile chatSceneFile : fileList) {
            if (chatSceneFile.getAction() != actionId) {
                continue;
            }
            return chatSceneFile.getPath();
        }
        return text;
    }

    /**
     * Linear search over the cached list; returns null when the list is empty or no scene has that
     * id.
     */
    public static ChatSceneInfo findSceneById(int sceneId) {
        if (!sceneList.isEmpty()) {
            for (ChatSceneInfo sceneInfo : sceneList) {
                if (sceneInfo.getId() == sceneId) {
                    return sceneInfo;
                }
            }
        }
        return null;
    }

    /**
     * Uses the network when the cache is empty or force is set, and the callback then runs from
     * onSceneListLoaded. Otherwise it answers at once with a successful result.
     */
    public static void loadSceneList(CompletionCallback<List<ChatSceneInfo>> callback, boolean force) {
        ApiResult2<List<ChatSceneInfo>> apiResult = new ApiResult2<>(false);
        if (sceneList.isEmpty() || force) {
            MessageWebApi.getChatSceneList(apiResult1 -> onSceneListLoaded(callback, apiResult1));
        } else {
            apiResult.setSuccess(true);
            // A copy of the list is handed out, so the caller cannot change the cache through the
            // result.
            apiResult.setData(new ArrayList<>(sceneList));
            if (callback != null) {
                callback.onCompleted(apiResult);
            }
        }
    }

    /**
     * On success with non-null data, it prepares active scenes and then replaces the cache. On
     * failure, or with null data, the old cache is kept.
     */
    private static void onSceneListLoaded(CompletionCallback callback, ApiResult2 apiResult) {
        if (apiResult.isSuccess()) {
            List<ChatSceneInfo> chatSceneInfoList = (List<ChatSceneInfo>) apiResult.getData();
            if (chatSceneInfoList != null) {
                for (ChatSceneInfo sceneInfo : chatSceneInfoList) {
                    // Only scenes with state 1 and a non-default type are prepared; others keep
                    // whatever local name and download state they arrived with.
                    if (sceneInfo.getState() == 1 && sceneInfo.getType() != 0) {
                        prepareScene(sceneInfo);
                    }
                }
                // Replaced after preparation, so the cache never holds scenes that were selected
                // for preparation but not yet prepared.
                sceneList.clear();
                sceneList.addAll(chatSceneInfoList);
            }
        }

        // The callback gets the raw result in every case, including failure.
        if (callback != null) {
            callback.onCompleted(apiResult);
        }
    }

    /**
     * Must run before downloadScene, because the download target path is built from the local name
     * set here.
     */
    private static void prepareScene(ChatSceneInfo scene) {
        scene.setLocalName(getSceneZipName(scene.getId()));
        parseSceneConfig(scene);
        /**
         * 对比本地和服务端的token，确定是否强制更新
         */
        if (scene.getSvgaInfo() != null && scene.getToken() > scene.getSvgaInfo().getToken()) {
            // Reached when a config was parsed from disk and the server token is newer; for
            // example, server token 5 against local token 4 forces an update, while 4 against 4
            // does not.
            logScene("scene force update id: " + scene.getId());
            scene.setForceUpdate(true);
            // Clearing svgaInfo makes isSceneFilesReady return false and findSceneActionText
            // return null until a new config is parsed.
            scene.setSvgaInfo(null);
        } else {
            /**
             * 检查是否有已经下载好的配置
             */
            boolean filesReady = isSceneFilesReady(scene);
            boolean downloading = downloadingUrls.contains(scene.getUrl());
            // 1 means every config file exists, 2 means the URL is being downloaded, and 0 means
            // neither; a scene with no config on disk falls here and gets 0 or 2.
            scene.setDownloaded(!filesReady ? downloading ? 2 : 0 : 1);
        }
    }

    /**
     * Returns false without doing anything when this URL is already downloading. Otherwise it
     * registers the URL, starts the download into the scene file path, marks the scene 2 and
     * returns true.
     */
    public static boolean downloadScene(ChatSceneInfo scene, DownloadObserver downloadObserver) {
        if (downloadingUrls.contains(scene.getUrl())) {
            return false;
        }
        String localFile = getSceneFileKey(scene.getLocalName());
        if (!downloadingUrls.contains(scene.getUrl())) {
            downloadingUrls.add(scene.getUrl());
        }
        logScene("scene download url: " + scene.getUrl());
        // The unzip callback is set on the DownloadManager singleton, so it replaces any callback
        // set earlier.
        DownloadManager.getInstance().setCallback((fileName, key) -> {
            unzipSceneArchive(fileName, key);
        });
        DownloadManager.getInstance().download(scene.getUrl(), localFile, new DownloadObserver() {
            @Override
            public void onNext(DownloadTask file) {
                // Progress updates are passed on through onSubscribe, so the caller's observer
                // sees each task update as onSubscribe and never gets onNext.
                onSubscribe(file);
            }

            @Override
            public void onSubscribe(DownloadTask task) {
                super.onSubscribe(task);
                if (downloadObserver != null) {
                    downloadObserver.onSubscribe(task);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failure frees the URL for a retry and resets the state to 0.
                super.onError(e);
                downloadingUrls.remove(scene.getUrl());
                scene.setDownloaded(0);
                if (downloadObserver != null) {
                    downloadObserver.onError(e);
                }
            }

            @Override
            public void onComplete() {
                logScene("scene onComplete");
                // Looks the scene up again by id, because a list reload may have replaced the
                // object passed in; if no match is found, the original object is updated.
                ChatSceneInfo chatSceneInfo = findSceneById(scene.getId());
                if (chatSceneInfo == null) {
                    chatSceneInfo = scene;
                }
                downloadingUrls.remove(chatSceneInfo.getUrl());
                // Readiness depends on svgaInfo having been filled by parseSceneConfig; without
                // it, the scene is set back to 0 and an error toast is shown.
                if (isSceneFilesReady(chatSceneInfo)) {
                    chatSceneInfo.setDownloaded(1);
                } else {
                    chatSceneInfo.setDownloaded(0);
                    logScene(chatSceneInfo.toString());
                    AppUtils.showToast(R.string.common_download_res_error);
                }
                if (downloadObserver != null) {
                    downloadObserver.onComplete();
                }
            }
        });
        // Set after the download call, so the caller's scene reads as in progress when this
        // returns true.
        scene.setDownloaded(2);
        return true;
    }

    /**
     * Unpacks the archive into its own parent directory, deletes the archive even when unpacking
     * fails, then parses the config again. A key that matches no cached URL gives null, and
     * parseSceneConfig returns at once on null.
     */
    private static void unzipSceneArchive(String path, String key) {
        ChatSceneInfo chatSceneInfo = findSceneByUrl(key);
        File file = new File(path);
        // A trailing slash is added when missing; for example, /data/scene becomes /data/scene/.
        String unzipPath = file.getParentFile().getAbsolutePath();
        if (!unzipPath.endsWith("/")) {
            unzipPath = unzipPath + "/";
        }
        try {
            logScene("StorageUtil.unZip: " + path + " to " + unzipPath);
            StorageUtil.unZip(path, unzipPath);
        } catch (Exception e) {
            logScene("StorageUtil.unZip: " + e.toString());
            e.printStackTrace();
        }
        logScene("StorageUtil.unZip complete, delete File: " + file.getAbsolutePath());
        StorageUtil.deleteDir(file.getAbsolutePath());
        parseSceneConfig(chatSceneInfo);
    }

    /**
     * Compares with equals on each cached scene's URL, so that URL must not be null.
     */
    public static ChatSceneInfo findSceneByUrl(String url) {
        if (!sceneList.isEmpty()) {
            for (ChatSceneInfo currentScene : sceneList) {
                if (currentScene.getUrl().equals(url)) {
                    return currentScene;
                }
            }
        }
        return null;
    }

    public static String getSceneFileKey(String szFileKey) {
        return StoragePaths.getChatSceneFile(szFileKey);
    }

    /**
     * False when the scene, its svgaInfo or the file list is missing or empty. True only when
     * every listed file exists on disk.
     */
    public static boolean isSceneFilesReady(ChatSceneInfo scene) {
        boolean allExist = true;
        if (scene != null && scene.getSvgaInfo() != null) {
            List<String> files = scene.getSvgaInfo().getFiles();
            if (!files.isEmpty()) {
                for (String file : files) {
                    // Once one file is missing, short-circuit evaluation skips checking the rest.
                    allExist = allExist && new File(file).exists();
                }
                return allExist;
            }
        }
        return false;
    }

    /**
     * Reads <scene path>/<id>/config.json and turns each entry into absolute paths under the files
     * directory. Every path is also added to the svgaInfo file list that isSceneFilesReady checks.
     */
    public static boolean parseSceneConfig(ChatSceneInfo chatSceneInfo) {
        boolean success = true;
        // Serialized on the class, because both the unzip callback and prepareScene call this on
        // the same scene objects.
        synchronized (ChatSceneManager.class) {
            if (chatSceneInfo == null) {
                return success;
            }

            File unzipPath = new File(StoragePaths.getChatScenePath(), String.valueOf(chatSceneInfo.getId()));
            File configFile = new File(unzipPath, "config.json");
            File filesPath = new File(unzipPath, "files");
            logScene("scene unzip configFile path: " + configFile.getAbsolutePath() + ", resDir path:" + filesPath.getAbsolutePath());
            // Returns false without touching svgaInfo when the config file or the files directory
            // is missing, so a scene keeps any earlier svgaInfo.
            if (!configFile.exists() || !filesPath.exists()) {
                logScene("scene unzip configJson not exist");
                return false;
            }
            String fileResult = StorageUtil.readText(configFile.getAbsolutePath());
            try {
                JSONObject configJson = new JSONObject(fileResult);
                ChatSceneSvgaInfo chatSceneSvgaInfo = new ChatSceneSvgaInfo();
                // This token is compared with the server token in prepareScene; a missing token
                // reads as 0.
                chatSceneSvgaInfo.setToken(configJson.optInt("token"));
                if (configJson.has("background")) {
                    JSONObject jsonObject = configJson.getJSONObject("background");
                    File file = new File(filesPath, jsonObject.optString("file"));
                    chatSceneSvgaInfo.setBackground(file.getAbsolutePath());
                    chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                }
                if (configJson.has("init_action")) {
                    JSONObject jsonObject = configJson.getJSONObject("init_action");
                    File file = new File(filesPath, jsonObject.optString("file"));
                    ChatSceneItems chatSceneItems = new ChatSceneItems();
                    // The single init file is stored with action 0 as a one-item list.
                    chatSceneItems.getItems().add(new ChatSceneFile(file.getAbsolutePath(), 0));
                    chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                    chatSceneSvgaInfo.getItems().put("init_action", chatSceneItems);
                }
                if (configJson.has("actions")) {
                    JSONArray jsonArray = configJson.getJSONArray("actions");
                    ChatSceneItems chatSceneItems = new ChatSceneItems();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        File file = new File(filesPath, jsonObject.optString("file"));
                        int action = jsonObject.optInt("action");
                        chatSceneItems.getItems().add(new ChatSceneFile(file.getAbsolutePath(), action));
                        chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                    }
                    // The actions array becomes the list under click_action, keeping array order,
                    // which findSceneActionText scans in that order.
                    chatSceneSvgaInfo.getItems().put("click_action", chatSceneItems);
                }
                if (configJson.has("keywords")) {
                    JSONArray jsonArray = configJson.getJSONArray("keywords");
                    ChatSceneItems chatSceneItems = new ChatSceneItems();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        List<String> stringList = new ArrayList<>();
                        String words = jsonObject.optString("words");
                        // A words value such as hi|hello becomes the key [hi, hello]; a value
                        // without a pipe becomes a one-word list.
                        if (words.contains("|")) {
                            stringList.addAll(Arrays.asList(words.split("\\|")));
                        } else {
                            stringList.add(words);
                        }
                        File file = new File(filesPath, jsonObject.optString("file"));
                        int action = jsonObject.optInt("action");
                        chatSceneItems.getItemMap().put(stringList, new ChatSceneFile(file.getAbsolutePath(), action));
                        chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                    }
                    chatSceneSvgaInfo.getItems().put("keywords", chatSceneItems);
                }
                if (configJson.has("background_music")) {
                    JSONObject jsonObject = configJson.getJSONObject("background_music");
                    File file = new File(filesPath, jsonObject.optString("file"));
                    // Background music is stored in the title field and action music in the
                    // subtitle field.
                    chatSceneSvgaInfo.setTitle(file.getAbsolutePath());
                    chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                }
                if (configJson.has("action_music")) {
                    JSONObject jsonObject = configJson.getJSONObject("action_music");
                    File file = new File(filesPath, jsonObject.optString("file"));
                    chatSceneSvgaInfo.setSubtitle(file.getAbsolutePath());
                    chatSceneSvgaInfo.getFiles().add(file.getAbsolutePath());
                }
                // The whole svgaInfo is replaced only after every section parsed, so a partly
                // parsed config is never attached.
                chatSceneInfo.setSvgaInfo(chatSceneSvgaInfo);
                logScene("resolve config：" + chatSceneInfo);
            } catch (JSONException e) {
                // A malformed config is logged and still returns true, leaving any earlier
                // svgaInfo in place.
                e.printStackTrace();
                logScene("scene configJson format error");
            }
            return success;
        }
    }

    /**
     * Example: scene id 12 gives c_s_id12.zip.
     */
    public static String getSceneZipName(int sceneId) {
        return "c_s_id" + sceneId + ".zip";
    }
}
