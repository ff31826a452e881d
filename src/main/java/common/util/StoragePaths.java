/*
 * Builds absolute file and directory paths for everything the app keeps on the device. App-level
 * resources go under the app's external files directory, per-user data under a folder named by the
 * logged-in user's id, and uploads, snapshots and temporary data under the external cache
 * directory. A few folders sit at the external storage root. Most directory getters pass their
 * path through StorageUtil.ensureDirExist before returning it, and the file getters append a name
 * to such a directory, so a directory getter runs on every file lookup. All methods are static and
 * keep no state; the current user is read from MasterManager on each call.
 */
package common.util;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.bean.EmojiTypeBean;
import message.data.RankEntry;

import java.io.File;

public class StoragePaths {
    /**
     * app的内部存储目录路径，可能为空，程序在使用到的时候，需要加判断
     */
    public static String getInternalFilesPath() {
        // Starts as an empty string so callers get "" rather than null when there is no context or
        // files directory; getLogsPath(false) then builds "/logs" from it.
        String path = "";
        if (AppUtils.getContext() != null && AppUtils.getContext().getFilesDir() != null) {
            path = AppUtils.getContext().getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * app的外部存储目录路径
     */
    public static String getExternalFilesPath() {
        // Falls back to the internal files directory when getExternalFilesDir(null) returns null,
        // as Android does when shared storage is unavailable, so callers still receive an absolute
        // path.
        File file = AppUtils.getContext().getExternalFilesDir(null);
        return (file == null ? AppUtils.getContext().getFilesDir() : file).getAbsolutePath();
    }

    public static String getExternalCachePath() {
        File externalCacheDir = AppUtils.getContext().getExternalCacheDir();
        // Same external-then-internal fallback as getExternalFilesPath but for the cache; every
        // upload, snapshot and temporary path below is built on this value.
        return StorageUtil.ensureDirExist((externalCacheDir == null ? AppUtils.getContext().getCacheDir() : externalCacheDir).getAbsolutePath());
    }

    public static File getCacheDirFile() {
        File externalCacheDir = AppUtils.getContext().getExternalCacheDir();
        // Returns the same directory as getExternalCachePath, but as a File, through the File
        // overload of ensureDirExist.
        return StorageUtil.ensureDirExist((externalCacheDir == null ? AppUtils.getContext().getCacheDir() : externalCacheDir));
    }

    public static String getEnvPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/env");
    }

    public static String getSplashPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/splash");
    }

    public static String getStartPageAdPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/start_page_ad");
    }

    public static String getConfigTablePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/configtable");
    }

    public static String getSplashFile(String filename) {
        // The file name is appended after ensureDirExist returns, so only the splash folder itself
        // goes through it, not the file.
        return getSplashPath() + "/" + filename;
    }

    public static String getStartPageAdFile(String filename) {
        return getStartPageAdPath() + "/" + filename;
    }
    public static String getConfigTableFile(String filename) {
        return getConfigTablePath() + "/" + filename;
    }

    /**
     * sd卡根目录下照片文件夹路径
     */
    public static String getPhotosPath() {
        // Built on the external storage root rather than the app's own directory; unlike
        // getRecordSavePath there is no fallback when getExternalStoragePath returns an empty
        // value.
        return StorageUtil.ensureDirExist(StorageUtil.getExternalStoragePath() + "/Torvedor_Photos");
    }

    /**
     * sd卡根目录下视频文件夹路径
     */
    public static String getVideosPath() {
        return StorageUtil.ensureDirExist(StorageUtil.getExternalStoragePath() + "/Torvedor_Videos");
    }

    /**
     * 外部存储目录SDcard/Android/data/<package name>/files/{localUserid}的路径
     */
    public static String getExternalFilesPathById(int localUserId) {
        // Keys the folder by numeric user id, e.g. id 1001 gives "<external files>/1001";
        // getMasterSubPath, getUserDirPath and the group, Daodao and ZalviRa paths all build on
        // this.
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/" + localUserId);
    }

    /**
     * 上传聊天室头像目录
     */
    public static String getUploadRoomAvatarPath() {
        // Only the cache root goes through ensureDirExist here; the "upload_room_avatar" entry
        // itself is returned as plain text, as with the other upload paths under the cache.
        return getExternalCachePath() + "/upload_room_avatar";
    }

    public static String getUploadGroupAvatarPath() {
        return getExternalCachePath() + "/upload_group_avatar";
    }

    /**
     * 单聊图片路径
     */
    private static String getChatPicsPath() {
        return getMasterSubPath("/chat/pics");
    }

    public static String getChatPicFile(int userId, String filename) {
        // Prefixes the id so the same file name under different ids maps to different files, e.g.
        // (42, "a.jpg") gives ".../chat/pics/42_a.jpg".
        return getChatPicsPath() + "/" + userId + "_" + filename;
    }

    public static String getChatPicLargeFile(int userId, String filename) {
        // The large variant is the normal name plus "_L", e.g. ".../chat/pics/42_a.jpg_L", stored
        // beside the small one in the same folder.
        return getChatPicsPath() + "/" + userId + "_" + filename + "_L";
    }

    /**
     * 单聊文字路径
     */
    public static String getChatTextFile(int userId, String filename) {
        return getMasterSubPath("/chat/text") + "/" + userId + "_" + filename;
    }

    /**
     * 单聊语音路径
     */

    public static String getChatVoiceFile(String filename) {
        return getMasterSubPath("/chat/voice") + "/" + filename;
    }

    /**
     * 单聊语音路径（带id前缀）
     */
    public static String getChatVoiceFileWithId(int nId, String filename) {
        return getMasterSubPath("/chat/voice") + "/" + nId + "_" + filename;
    }

    /**
     * 单聊背景图路径
     */
    public static String getChatBackgroundPath() {
        // Unlike the other chat getters this returns the directory with a trailing slash, so
        // callers append a file name directly.
        return getMasterSubPath("/chat/background") + "/";
    }

    public static String getChatVideoFile(int userId, String filename) {
        return getMasterSubPath("/chat/video") + "/" + userId + "_" + filename;
    }

    public static String getChatVideoThumbFile(int userId, String filename) {
        // Thumbnails share the video folder and are told apart by the "thumb_" infix: (42,
        // "v.mp4") gives ".../chat/video/42_thumb_v.mp4".
        return getMasterSubPath("/chat/video") + "/" + userId + "_" + "thumb_" + filename;
    }

    public static String getChatVideoThumbLargeFile(int userId, String filename) {
        return getMasterSubPath("/chat/video") + "/" + userId + "_" + "thumb_" + filename + "_L";
    }

    /**
     * 外部存储目录SDcard/Android/data/<package name>/files/{localUserid}/路径
     */
    public static String getMasterSubPath(String path) {
        // The path argument must start with "/" because it is appended directly to the user
        // folder; the master id is read on every call, so results follow whichever user
        // MasterManager reports at that moment.
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + path);
    }

    public static String getHtmlPath() {
        return getExternalCachePath() + "/html";
    }

    public static String getUploadAvatarPath() {
        return getExternalCachePath() + "/upload_avatar";
    }

    public static String getUploadBackgroundPath() {
        return getExternalCachePath() + "/upload_background";
    }


    public static String getCoupleDetailsBgPath() {
        return getExternalCachePath() + "/couple_details_bg";
    }


    public static String getAccompanyBgPath() {
        return getExternalCachePath() + "/accompany_bg";
    }
    /**
     * 群聊图片路径
     */
    private static String getGroupPicsPath() {
        // Builds the same per-user prefix as getMasterSubPath but inline, giving "<external
        // files>/<master id>/group/pics".
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/group/pics");
    }

    public static String getGroupPicFile(int userId, String filename) {
        return getGroupPicsPath() + "/" + userId + "_" + filename;
    }

    public static String getGroupSmallImagePath(int groupId, String filename) {
        // Passes the group id where getGroupPicFile takes a user id, so these images share the
        // id-prefix naming and the folder of group pictures.
        return getGroupPicFile(groupId, filename);
    }

    public static String getGroupPicLargeFile(int userId, String filename) {
        return getGroupPicsPath() + "/" + userId + "_" + filename + "_L";
    }


    /**
     * 群聊文字路径
     */
    private static String getGroupTextPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/group/text");
    }

    public static String getGroupTextFile(int userId, String filename) {
        return getGroupTextPath() + "/" + userId + "_" + filename;
    }

    /**
     * 群聊语音路径
     */
    public static String getGroupVoicePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/group/voice");
    }

    public static String getGroupVoiceFile(String filename) {
        return getGroupVoicePath() + "/" + filename;
    }

    /**
     * 到到图片
     */
    public static String getDaodaoPicsPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/chatroom/daodao/pics");
    }

    /**
     * 到到文字
     */
    public static String getDaodaoTextPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/chatroom/daodao/text");
    }

    /**
     * 上传语音介绍文件路径
     */
    public static String getUploadVoiceIntroPath() {
        return getExternalCachePath() + "/upload_voice_intro";
    }

    /**
     * 语音介绍路径
     */
    public static String getVoiceIntroPath() {
        return StorageUtil.ensureDirExist(getUserDirPath() + "/voice_intro");
    }

    /**
     * 语音好友申请语音保存的路径
     */
    public static String getVoiceFriendApplyPath() {
        return StorageUtil.ensureDirExist(getUserDirPath() + "/voice_friend_apply");
    }

    /**
     * 获取以当前登录用户userId为目录名的路径
     */
    public static String getUserDirPath() {
        // Keys the folder with MasterManager.getMaster().getUserId() rather than the getMasterId()
        // used by getMasterSubPath; the voice intro, moment and room cover paths hang off this
        // one.
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMaster().getUserId()));
    }

    /**
     * 获取装有商品实体的文件夹路径
     */
    public static String getShopEntityPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/shop" + "/" + "entity");
    }

    public static String getEmojiPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/emoji");
    }


    public static String getImagePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/image" + "/");
    }


    /**
     * 下载好的表情包文件夹路径
     */
    public static String getEmojiDynamicPath(int name) {
        // getEmojiPackagePath already ends with "/", so the subfolder name is appended without a
        // separator: package 7 gives "<emoji>/7/dynamic/".
        return StorageUtil.ensureDirExist(getEmojiPackagePath(name) + "dynamic" + "/");
    }

    /**
     * 下载好的表情包文件夹路径
     */
    public static String getEmojiStaticPath(int name) {
        return StorageUtil.ensureDirExist(getEmojiPackagePath(name) + "static" + "/");
    }

    /**
     * 商城小图标文件夹路径
     */
    public static String getEmojiLogoPath(int name) {
        return StorageUtil.ensureDirExist(getEmojiPackagePath(name) + "logo" + "/");
    }

    /**
     * 展示图文件夹路径
     */
    public static String getEmojiSamplePath(int name) {
        return StorageUtil.ensureDirExist(getEmojiPackagePath(name) + "sample" + "/");
    }

    public static String getEmojiPackagePath(int name) {
        // Uses File.separator between the emoji root and the id, then "/" at the end, so every
        // emoji subfolder and file name can be appended without its own separator.
        return StorageUtil.ensureDirExist(getEmojiPath() + File.separator + name + "/");
    }

    /**
     * 表情商城小图标（logo图标）存放路径
     */
    public static String getEmojiLogoFile(EmojiTypeBean emojiTypeBean) {
        // The logo is named after the emoji type's name, inside a folder named after its id, e.g.
        // id 7 named "cat" gives "<emoji>/7/logo/cat.png".
        return getEmojiLogoPath(emojiTypeBean.getId()) + emojiTypeBean.getName() + ".png";
    }

    /**
     * 表情商城图片（展示图）存放路径
     */
    public static String getEmojiSampleFile(EmojiTypeBean emojiTypeBean) {
        int emojiTypeId = emojiTypeBean.getId();
        String emojiTypeName = emojiTypeBean.getName();
        return getEmojiSamplePath(emojiTypeId) + emojiTypeName + ".png";
    }

    /**
     * 获得某个表情包中所有表情的信息文件存储路径
     */
    public static String getEmojiInfoFile(int packageId) {
        // One JSON file per package sits directly in the package folder, next to the dynamic,
        // static, logo and sample subfolders.
        return getEmojiPackagePath(packageId) + "emoji_info.json";
    }

    /**
     * 获得某个表情图片的存储路径
     */
    public static String getEmojiStaticFile(EmojiInfo emojiInfo) {
        return getEmojiResourceFile(emojiInfo, 0);// 0代表静态
    }

    /**
     * 获得某个gif表情的存储路径
     */
    public static String getEmojiDynamicFile(EmojiInfo emojiInfo) {
        return getEmojiResourceFile(emojiInfo, 1);// 1代表动态
    }

    /**
     * @param type      0代表静态，1代表动态
     */
    private static String getEmojiResourceFile(EmojiInfo emojiInfo, int type) {
        // Stays "" for any type other than 0 or 1, so an unknown type yields an empty path rather
        // than an exception.
        String path = "";
        int packageId = emojiInfo.getPack();
        int emojiId = emojiInfo.getEmojiId();
        // Dynamic emojis are stored as ".gif" and static ones as ".png", both named by emoji id
        // inside the package's subfolder; e.g. pack 7, emoji 12, type 1 gives
        // "<emoji>/7/dynamic/12.gif".
        if (type == 1) {
            path = getEmojiDynamicPath(packageId) + emojiId + ".gif";
        } else if (type == 0) {
            path = getEmojiStaticPath(packageId) + emojiId + ".png";
        }
        return path;
    }

    /**
     * 获取静态表情目录下对应的文件路径
     */
    public static String getMessageFilePath(RankEntry entry) {
        // Treats the entry's rank as an emoji package id and its label as the file name inside
        // that package's static folder, with no extension added.
        return getEmojiStaticPath(entry.getRank()) + entry.getLabel();
    }

    /**
     * 获取朋友圈图片保存路径
     */
    public static String getMomentImagePath() {
        // Unlike the other moment paths this lives under the cache root and is not tied to a user
        // folder.
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/moment/image/");
    }

    /**
     * 获取朋友圈文件夹路径
     */
    public static String getMomentPath() {
        return StorageUtil.ensureDirExist(getUserDirPath() + "/moment");
    }

    /**
     * 获取朋友圈录音存储路径
     */
    public static String getMomentRecordPath() {
        return StorageUtil.ensureDirExist(getMomentPath() + "/record");
    }

    /**
     * 获取朋友圈本地音乐存储路径
     */
    public static String getMomentMusicPath() {
        // Kept at app level, not under the user's moment folder like the record, video and online
        // music paths.
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/moment_music");
    }

    /**
     * 获取朋友圈本地视频存储路径
     */
    public static String getMomentVideoPath() {
        return StorageUtil.ensureDirExist(getMomentPath() + "/video");
    }

    /**
     * 获取朋友圈在线音乐存储路径
     */
    public static String getOnlineMusicPath() {
        return StorageUtil.ensureDirExist(getMomentPath() + "/onlinemusic");
    }

    /**
     * 朋友圈默认头像文件路径
     */
    public static String getDefaultAvatarPath() {
        // The avatar folder goes through ensureDirExist, and "/default_avatar" is then appended as
        // a file name with no extension.
        return StorageUtil.ensureDirExist(getUserDirPath() + "/moment/avatar") + "/default_avatar";
    }

    /**
     * 上传朋友圈图片的路径
     */
    public static String getMomentImageUploadPath() {
        return getExternalCachePath() + "/moment_image";
    }

    /**
     * 气泡皮肤路径
     */
    public static String getBubblePicsPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/bubble/pics");
    }

    /**
     * 聊天房快照缓存路径
     */
    public static String getSnapshotChatroomPath() {
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/snapshot/chatroom");
    }

    /**
     * 速配快照缓存路径
     */
    public static String getSnapshotSingleMatchPath() {
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/snapshot/single_match");
    }

    /**
     * 聊天大厅录音存储路径
     */
    public static String getZalviRaVoiceFile(String filename) {
        // The directory is ensured first and the file name appended afterwards, giving "<external
        // files>/<master id>/zalvira/voice/<filename>".
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/zalvira/voice") + "/" + filename;
    }

    /**
     * 聊天大厅资讯缓存文件存储路径
     */
    public static String getZalviRaTextFile(String filename) {
        return StorageUtil.ensureDirExist(getExternalFilesPathById(MasterManager.getMasterId()) + "/zalvira/text") + "/" + filename;
    }

    /**
     * 日志文件存储路径
     *
     * @param useExternal 是否使用外部存储器（sd卡）
     */
    public static String getLogsPath(boolean useExternal) {
        // Passing false selects the internal files directory, which may be "" when no context is
        // available, giving the path "/logs".
        if (useExternal) {
            return StorageUtil.ensureDirExist(getExternalFilesPath() + "/logs");
        } else {
            return StorageUtil.ensureDirExist(getInternalFilesPath() + "/logs");
        }

    }

    /**
     * 日志缓存路径
     */
    public static String getLogCachePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/logcache");
    }

    /**
     * 礼物svga文件存储路径
     */
    public static String getGiftSvgaPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/gift_svga");
    }

    public static String getGiftSvgaFile(int giftId) {
        // Gift 55, for example, gives "<external files>/gift_svga/55.svga".
        return getGiftSvgaPath() + "/" + giftId + ".svga";
    }

    /**
     * 聊天室坐骑svga存储路径
     */
    public static String getChatRoomMountsSvgaPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/chat_room_monuts_svga");
    }

    public static String getChatRoomMountsSvgaFile(int monuntId) {
        // Unlike the gift files, no extension is appended to the mount id.
        return getChatRoomMountsSvgaPath() + "/" + monuntId;
    }

    //陪聊房svga文件路径
    public static String getAccompanyRoomSvgaPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/accompanny_room_svga");
    }

    //聊天场景存储路径
    public static String getChatScenePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/chat_scene");
    }

    public static String getChatSceneFile(String filename) {
        return getChatScenePath() + "/" + filename;
    }

    //聊天背景图片存储路径
    public static String getChatBackgroundDirPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/chat_background/");
    }

    public static String getChatBackgroundFile(String filename) {
        // The directory ends with "/", so the file name is appended with no separator.
        return getChatBackgroundDirPath() + filename;
    }

    public static String getAccompanyRoomSvgaFile(String filename) {
        return getAccompanyRoomSvgaPath() + "/" + filename;
    }

    //魔法资源路径
    public static String getMagicPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/magic");
    }

    public static String getMagicItemPath(int magicId) {
        // Each magic id gets its own folder; getMagicConfigFile and hasMagicFile both go through
        // it, so the id folder passes through ensureDirExist before any existence check.
        return StorageUtil.ensureDirExist(getMagicPath() + "/" + magicId);
    }

    public static String getMagicConfigFile(int magicId) {
        return getMagicItemPath(magicId) + "/config.json";
    }

    public static boolean hasMagicFile(int type, String name) {
        // The type parameter is used as the magic id, so this checks "<magic>/<type>/<name>".
        File file = new File(getMagicItemPath(type) + "/" + name);
        return file.exists();
    }

    //运营活动
    public static String getOperationActivityPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/operation_activity");
    }

    public static String getOperationActivityItemPath(int activityId) {
        return StorageUtil.ensureDirExist(getOperationActivityPath() + "/" + activityId);
    }

    public static boolean hasMatchGameConfig(int resId) {
        // Checks the flat config file in the resource root, not the config.json inside the
        // per-resource folder from getMatchGameConfigPath.
        return new File(getMatchGameConfigFile(resId)).exists();
    }

    public static String getMatchGameConfigFile(int resId) {
        // Resource 3 gives "<match_game_res>/config_3.json", a file beside the resource folders
        // rather than inside them.
        return String.format("%s%s%d%s", getMatchGameResPath(), "/config_", resId, ".json"); // json文件放在match_game_res目录下
    }

    public static String getMatchGameResPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/match_game_res");
    }

    public static String getMatchGameDirPath(int resId) {
        return StorageUtil.ensureDirExist(getMatchGameResPath() + "/" + resId);
    }

    public static String getMatchGameConfigPath(int resId) {
        // Resource 3 gives "<match_game_res>/3/config.json", inside the per-resource folder.
        return String.format("%s%s%s", getMatchGameDirPath(resId), "/", "config.json");
    }

    public static String getMatchGameBackgroundFile(int resId) {
        // Scene, avatar and role files are built by formatting, so their subfolders are not passed
        // through ensureDirExist; only the resource folder is.
        return String.format("%s%s%s", getMatchGameDirPath(resId), "/scene/", "match_game_background.jpg");
    }

    public static String getMatchGameSpaceFile(int resId) {
        return String.format("%s%s%s", getMatchGameDirPath(resId), "/scene/", "match_game_space.png");
    }

    public static String getMatchGameSceneDirPath(int resId) {
        return String.format("%s%s", getMatchGameDirPath(resId), "/scene");
    }

    public static String getMatchGameAvatarFile(int resId, int starId) {
        // One avatar per starId: resource 3, star 5 gives
        // "<match_game_res>/3/avatar/match_game_avatar_5.png".
        return String.format("%s%s%s%d%s", getMatchGameDirPath(resId), "/avatar/", "match_game_avatar_", starId, ".png");
    }

    public static String getMatchGameAvatarDirPath(int resId) {
        return String.format("%s%s", getMatchGameDirPath(resId), "/avatar");
    }

    public static String getMatchGameRoleDirPath(int resId) {
        return String.format("%s%s", getMatchGameDirPath(resId), "/role");
    }

    public static String getMatchGameRole1File(int resId, int starId) {
        // Each starId has three role images with the suffixes _1, _2 and _3 in the role folder.
        return String.format("%s%s%s%d%s", getMatchGameDirPath(resId), "/role/", "match_game_role_", starId, "_1.png");
    }

    public static String getMatchGameRole2File(int resId, int starId) {
        return String.format("%s%s%s%d%s", getMatchGameDirPath(resId), "/role/", "match_game_role_", starId, "_2.png");
    }

    public static String getMatchGameRole3File(int resId, int starId) {
        return String.format("%s%s%s%d%s", getMatchGameDirPath(resId), "/role/", "match_game_role_", starId, "_3.png");
    }

    /**
     * Judges readiness only by counting files: 12 in avatar, 36 in role and 2 in scene, which
     * matches one avatar and three role images for each of 12 stars (12 × 3 = 36) plus the
     * background and space scene files.
     */
    public static boolean isMatchGameResReady(int resId) {
        File resDirFile = new File(getMatchGameDirPath(resId));
        if (!resDirFile.exists()) {
            return false;
        }

        File avatarDirFile = new File(getMatchGameAvatarDirPath(resId));
        File roleDirFile = new File(getMatchGameRoleDirPath(resId));
        File sceneDirFile = new File(getMatchGameSceneDirPath(resId));
        // A missing avatar folder, or listFiles returning null, falls through to false.
        if (avatarDirFile.exists()) {
            File[] files = avatarDirFile.listFiles();
            if (files != null) {
                if (files.length != 12) {
                    return false;

                } else {
                    // The role and scene folders are checked only after the avatar count matches;
                    // their contents are counted, not named, so any 36 and 2 files pass.
                    return roleDirFile.exists() && roleDirFile.listFiles().length == 36 && sceneDirFile.exists() && sceneDirFile.listFiles().length == 2;
                }
            }
        }

        return false;
    }

    //聊天室表情
    public static String getChatroomExpressionPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/chatroom_expression");
    }

    public static String getChatroomExpressionItemPath(int carouselId) {
        return StorageUtil.ensureDirExist(getChatroomExpressionPath() + "/" + carouselId);
    }

    public static String getChatroomExpressionConfigFile(int carouselId) {
        return getChatroomExpressionItemPath(carouselId) + "/config.json";
    }

    public static boolean hasChatroomExpressionFile(int carouselId, String name) {
        // Same existence check as hasMagicFile, but under the chatroom expression folder for the
        // given carousel id.
        File file = new File(getChatroomExpressionItemPath(carouselId) + "/" + name);
        return file.exists();
    }

    //狼人杀风格音乐
    public static String getWerewolfMusicPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/werewolf_music");
    }


    //房主提示语音
    public static String getRoomOwnerVoicePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/room_owner_voice");
    }


    //装饰品飞行效果
    public static String getOrnamentFlyPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/ornament_fly");
    }

    public static boolean hasOrnamentFlyFile(String name) {
        File file = new File(getOrnamentFlyPath() + "/" + name);
        return file.exists();
    }

    //你划我猜功能
    public static String getValbeVoPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/draw_guess");
    }

    public static String getValbeVoMusicPath() {
        return StorageUtil.ensureDirExist(getValbeVoPath() + "/music");
    }

    //速配背景图路径
    public static String getSingleMatchBgPath() {
        return getExternalCachePath() + "/single_match_bg";
    }


    //录屏存储路径
    public static String getRecordScreenFile(String filename) {
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/record_screen") + "/" + filename;
    }

    public static String getCacheSubPath(String path) {
        // Adds the "/" itself, unlike getMasterSubPath, so callers pass a bare name, e.g. "gif"
        // gives "<cache>/gif".
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/" + path);
    }

    //聊天贴纸存储路径
    public static String getStickersPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/stickers");
    }

    //设置房间封面路径
    public static String getRoomCoverFile(String filename) {
        // Appends ".jpg" to the given name after ensuring the room_covers folder, which is passed
        // with a trailing slash.
        return StorageUtil.ensureDirExist(getUserDirPath() + "/room_covers/") + filename + ".jpg";
    }

    //录音文件路径
    public static String getRecordSavePath(String filename) {

        String storagePath = StorageUtil.getExternalStoragePath();
        // Uses the external storage root when available and falls back to the cache directory when
        // getExternalStoragePath returns null or empty, both caught by TextUtils.isEmpty; the
        // folder ends with "/", so the name is appended directly.
        String recordPath = StorageUtil.ensureDirExist((TextUtils.isEmpty(storagePath) ? getExternalCachePath() : storagePath) + "/TorvedorRecord/");
        return recordPath + filename;
    }

    //陪聊房拍照存储路径
    public static String getAccompanyCaptureImagePath() {
        return StorageUtil.ensureDirExist(getUserDirPath() + "/accompanyRoomCaptureImage");
    }

    public static String getAccompanyCaptureImageFile(String filename) {
        // Only the parent folder is passed to ensureDirExist; the file name, with ".jpg", is
        // appended afterwards.
        return getAccompanyCaptureImagePath() + "/" + filename + ".jpg";
    }

    public static String getPetResourcePath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/pet_resource");
    }

    //视频日志文件路径
    public static String getVideoLogFile() {
        // Always the single file "log.txt" in the video_log folder, so every caller shares one
        // file.
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/video_log") + "/log.txt";
    }

    //影片缩略图缓存路径
    public static String getMovieThumbPath() {
        return StorageUtil.ensureDirExist(getExternalFilesPath() + "/movie_thumb");
    }

    //影片临时数据缓存路径
    public static String getMovieTmpPath() {
        return StorageUtil.ensureDirExist(getExternalCachePath() + "/movie_tmp");
    }

}
