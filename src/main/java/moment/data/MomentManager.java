/*
 * Holds the app's in-memory moment state and drives publishing and interactions through MomentApi.
 * That state covers the master user's own moments, unsent drafts, per-user browse lists, notice
 * news, tags and recommended rooms. init fills the lists from the local FunctionDb tables, and
 * reset empties them. Each send method builds a MomentInfo on the common thread and passes it to
 * sendMoment, which registers it as pending, checks its files, and routes it by type to a plain
 * send or to an upload-then-send path. Results go back into the lists and database, and screens
 * learn of them through MessageProxy message ids.
 */
package moment.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import api.cpp.request.MessageRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.audio.AudioDeviceUtils;
import common.config.LevelConfig;
import common.location.LocationHelper;
import common.music.model.MusicItem;
import common.prefs.UserSettings;
import common.config.table.ConfigTableManager;
import common.ui.UserViewHelper;
import common.util.MomentNoticeHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import database.FunctionDb;
import database.group.MomentNewsTable;
import database.group.MomentTable;

import friend.manager.FriendRecordHelper;

import message.data.RecommendRoomInfo;

import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.AttachInfoList;
import moment.model.ForwardInfo;
import moment.model.ListItem;
import moment.model.MomentInfo;
import moment.model.MomentNews;
import moment.model.StatusInfo;
import moment.model.UploadTask;
import moment.model.UserBrief;
import moment.model.ViewerInfo;
import moment.model.copy.PowerTypeCopier;
import moment.model.copy.CommentCountCopier;
import moment.model.copy.FieldCopier;
import moment.model.copy.ListCopier;
import moment.model.copy.LikeInfoCopier;
import moment.model.copy.RewardCopier;
import moment.video.PlayerManager;
import moment.video.YwVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All state is static, so the class acts as one process-wide store. The lists are guarded by
 * synchronizing on the list objects themselves, so code that iterates a list returned by a getter
 * should hold the same lock.
 */
public class MomentManager {
    /**
     * Only stored and returned by its accessors; nothing else in this class reads or changes it,
     * and reset leaves it as it is.
     */
    private static boolean recommendLoaded;
    /**
     * Server total of the master user's moments. init seeds it from UserSettings,
     * refreshMomentCount replaces it when the server answers, and reset sets it back to 0.
     */
    private static int totalCount;
    public static int pendingCount;
    /**
     * Guards the one-time load in init; reset clears it, so the next init call reloads from the
     * database.
     */
    private static boolean initialized = false;
    // 动态消息数据列表
    private static final List<MomentNews> momentNews = new ArrayList<>();
    // 动态标签
    private static final List<AttachInfo> momentTags = new ArrayList<>();

    // 推荐动态数据列表
    private static final SparseArray<List<RecommendRoomInfo>> recommendMoments = new SparseArray<>();

    /**
     * Read by buildMoment when it fills the status label, so it must be set before a send is built
     * to affect that moment. reset does not touch it.
     */
    public static boolean locationEnabled;
    /**
     * Single progress slot for the latest publish. A newer send overwrites it, and
     * finishPublishProgress only marks it done when the moment id matches.
     */
    private static UploadTask currentUpload;

    /**
     * 初始化动态信息
     */
    public static void init() {
        // The load runs once per init/reset cycle; repeated calls skip straight to the count
        // refresh at the end.
        if (!initialized) {
            logDebug("init moment data.");
            // 初始化动态信息
            initialized = true;
            // copy default avatar
            String momentDefaultAvatar = StoragePaths.getDefaultAvatarPath();
            // The bundled asset is copied only when the target file is missing, so an existing
            // avatar file is kept.
            if (!StorageUtil.isExists(momentDefaultAvatar)) {
                StorageUtil.copyAsset(AppUtils.getContext().getAssets(), "moment_default_avatar.png",
                        momentDefaultAvatar);
            }
            // 读取用户动态数据
            List<MomentInfo> mMomentList = DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).getMomentList(0L);
            // The stored list replaces the in-memory one under its lock; a null result from the
            // table leaves the list empty rather than failing.
            synchronized (myMoments) {
                myMoments.clear();
                logDebug("table moment data " + (mMomentList == null ? null : " size : " + mMomentList.size()));
                if (mMomentList != null) {
                    myMoments.addAll(mMomentList);
                }
            }
            // Draft rows are stored with a failure state by sendMoment, so after a restart unsent
            // moments reappear as pending entries.
            List<MomentInfo> failedMoments = DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).getDraftMoments();
            synchronized (pendingMoments) {
                pendingMoments.clear();
                logDebug("table failed moment data " + (failedMoments == null ? null :
                        " size : " + failedMoments.size()));
                if (failedMoments != null) {
                    pendingMoments.addAll(failedMoments);
                }
            }

            // 读取消息数据
            List<MomentNews> newsDataList = DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).getPendingMoments();
            synchronized (momentNews) {
                momentNews.clear();
                logDebug("table moment news data " + (newsDataList == null ? null : " size : " + newsDataList.size()));
                if (newsDataList != null) {
                    momentNews.addAll(newsDataList);
                }
            }

            // Runs after the news list is filled so the notice badge reflects the loaded entries.
            MomentNoticeHelper.refresh();
        }

        // The cached count shows at once; refreshMomentCount replaces it later only if the server
        // call succeeds.
        totalCount = UserSettings.getPersonalMomentNum();
        refreshMomentCount();
    }

    /**
     * 重置动态信息
     */
    public static void reset() {
        // Only acts after an init. locationEnabled, recommendLoaded, currentUpload and
        // pendingCount keep their values across a reset.
        if (initialized) {
            logDebug("reset moment data.");
            initialized = false;
            synchronized (userMoments) {
                userMoments.clear();
            }
            synchronized (myMoments) {
                myMoments.clear();
            }
            synchronized (pendingMoments) {
                pendingMoments.clear();
            }
            synchronized (momentNews) {
                momentNews.clear();
            }
            synchronized (momentTags) {
                momentTags.clear();
            }
            synchronized (recommendMoments) {
                recommendMoments.clear();
            }
            totalCount = 0;
        }
    }

    // 用户的动态列表，只用于浏览动态时使用
    private static final SparseArray<List<MomentInfo>> userMoments = new SparseArray<>();

    // 我的动态列表，使用本地数据库进行缓存
    private static final List<MomentInfo> myMoments = new ArrayList<>();

    /**
     * 清理用户动态
     *
     * @param userId 用户ID
     */
    public static void clearUserMoments(int userId) {
        // Drops the whole cached browse list for that user; the next getUserMoments call creates a
        // fresh empty one.
        synchronized (userMoments) {
            userMoments.remove(userId);
        }
    }

    /**
     * 获取相关用户的动态
     *
     * @param userId 用户ID
     */
    public static List<MomentInfo> getUserMoments(int userId) {
        // Creates and stores an empty list on first access, so each later call returns the same
        // live instance until it is removed. Callers such as handleMomentList and sendMoment lock
        // on this returned object. Lookups like findUserMoment therefore leave an empty entry
        // behind for any id they ask about.
        List<MomentInfo> moments = userMoments.get(userId);
        if (moments == null) {
            moments = new ArrayList<>();
            userMoments.put(userId, moments);
        }

        return moments;
    }

    /**
     * Moments not yet confirmed by the server, newest first. sendMoment adds each new moment here,
     * the success callbacks remove it, and failures keep it with state -1 or -4.
     */
    private static final List<MomentInfo> pendingMoments = new ArrayList<>();

    public static List<MomentInfo> getPendingMoments() {
        return pendingMoments;
    }

    /**
     * True as soon as one pending moment has state -1 or -4. Entries still new (-3) or uploading
     * (-2) do not count.
     */
    public static boolean hasFailedMoments() {
        if (pendingMoments == null || pendingMoments.size() == 0) {
            return false;
        }
        for (int i = 0; i < pendingMoments.size(); i++) {
            int state = pendingMoments.get(i).getState();
            // 发送失败的状态
            if (state == -1 || state == -4) {
                return true;
            }
        }
        return false;
    }

    public static List<MomentNews> getMomentNews() {
        return momentNews;
    }

    public static List<MomentInfo> getMyMoments() {
        return myMoments;
    }

    public static List<AttachInfo> getMomentTags() {
        return momentTags;
    }

    /**
     * Deduplicates by moment id, not by equals, and puts the new entry at index 0 so the list
     * stays newest first.
     */
    public static void addPendingMoment(MomentInfo moment) {
        if (moment != null) {
            synchronized (pendingMoments) {
                if (findPendingMoment(moment.getMomentId()) == null) {
                    pendingMoments.add(0, moment);
                }
            }
        }
    }

    /**
     * Goes through getUserMoments, so asking for a user with no cached list creates an empty list
     * for that user and returns null.
     */
    public static MomentInfo findUserMoment(int userId, String momentId) {
        List<MomentInfo> userMomentList = getUserMoments(userId);
        for (MomentInfo momentInfo : userMomentList) {
            if (momentInfo != null && momentInfo.getMomentId().equals(momentId)) {
                return momentInfo;
            }
        }
        return null;
    }

    public static AttachInfo findMomentTag(String momentTag) {
        // The loop has no exit condition; it ends only through one of the two returns, giving the
        // first tag whose name equals the argument exactly, or null.
        for (Iterator iterator = momentTags.iterator(); ; ) {
            AttachInfo tagInfo;
            if (iterator.hasNext()) {
                tagInfo = (AttachInfo) iterator.next();
                if (tagInfo.getAttachName().equals(momentTag))
                    return tagInfo;
            } else {
                return null;
            }

        }
    }

    /**
     * A null id returns null without locking, and pending entries whose own id is null are
     * skipped, so only an exact string match is returned.
     */
    public static MomentInfo findPendingMoment(String momentId) {
        MomentInfo momentInfo = null;
        if (momentId != null) {
            synchronized (pendingMoments) {
                for (MomentInfo pendingMoment: pendingMoments) {
                    if (pendingMoment.getMomentId() != null && pendingMoment.getMomentId().equals(momentId)) {
                        momentInfo = pendingMoment;
                        break;
                    }
                }
            }
        }
        return momentInfo;
    }

    /**
     * The request passes an empty string as its fourth argument, and the reply is routed through
     * handleMomentList before the caller's callback sees it.
     */
    public static void fetchMomentList(int userId, long lastUpdateTime, int pageSize, CompletionCallback<List<MomentInfo>> callback) {
        MomentApi.getUserMomentList(userId, lastUpdateTime, pageSize, "",
                result -> handleMomentList(userId, callback, result));
    }

    /**
     * Merges one page of a user's moments into the cache. When result.isOpen() is true the target
     * list is cleared first; otherwise the page is appended after what is already there. The
     * callback runs on success and on failure alike.
     */
    private static void handleMomentList(int userId, CompletionCallback callback, ApiResult2 result) {
        if (result.isSuccess()) {
            // The master user's page is kept twice: appended to myMoments, and then the browse
            // list is rebuilt from those two sources. Drafts come first and then published
            // moments, so failed and in-flight moments show at the top.
            if (userId == MasterManager.getMasterId()) {
                if (result.isOpen()) {
                    synchronized (myMoments) {
                        myMoments.clear();
                    }
                }
                synchronized (myMoments) {
                    myMoments.addAll((List<MomentInfo>) result.getData());
                }
                synchronized (getUserMoments(userId)) {
                    getUserMoments(userId).clear();
                    getUserMoments(userId).addAll(pendingMoments);
                    getUserMoments(userId).addAll(myMoments);
                }
                // Only the page just fetched is written to the table, on the common thread, so the
                // database grows page by page rather than being replaced.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoments((List<MomentInfo>) result.getData());
                    }
                });
            } else {
                // Other users' pages only touch the browse cache; nothing is stored in the
                // database for them.
                synchronized (getUserMoments(userId)) {
                    if (result.isOpen()) {
                        getUserMoments(userId).clear();
                    }
                    getUserMoments(userId).addAll((List<MomentInfo>) result.getData());
                }
            }
        }
        callback.onCompleted(result);
    }

    // 构造动态结构
    private static MomentInfo buildMoment(int momentType, String content, int momentPower,
                                          List<UserBrief> friendIds, List<Integer> tagIds) {
        // The local id is the current millisecond clock as decimal text. It marks the moment until
        // the server assigns its own id, and addPendingMoment deduplicates by it.
        String momentId = String.valueOf(System.currentTimeMillis());
        UserCard userCard = UserCardManager.getMasterCard();
        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
        MomentInfo momentInfo = new MomentInfo();
        momentInfo.setUserId(userCard.getUserId());
        momentInfo.setAuthorId(userCard.getUserId());
        momentInfo.setUserName(userCard.getUserName());
        momentInfo.setAuthorName(userCard.getUserName());
        momentInfo.setMomentId(momentId);
        momentInfo.setRootMomentId("0");
        // Both times are the millisecond clock multiplied by 1000; for example 1,500 ms gives
        // 1,500,000.
        momentInfo.setLastUpdateTime(System.currentTimeMillis() * 1000L);
        momentInfo.setCommitTime(System.currentTimeMillis() * 1000L);
        momentInfo.setType(momentType);
        momentInfo.setContent(content);
        momentInfo.setFormatDesc("");
        momentInfo.setPowerType(momentPower);
        // 新建状态
        momentInfo.setState(-3);
        momentInfo.getUserBriefs().setUserBriefs(friendIds);
        // The status block is filled from the master card and honor: count takes gender type, kind
        // takes birthday, and label takes the city only when locationEnabled is set. url takes the
        // label sign, rank the super account, time the wealth, status the online minutes and level
        // the charm.
        StatusInfo statueInfo = momentInfo.getStatusInfo();
        statueInfo.setCount(userCard.getGenderType());
        statueInfo.setKind(userCard.getBirthday());
        statueInfo.setLabel(MomentManager.locationEnabled ? LocationHelper.getInstance().getCity() : "");
        statueInfo.setUrl(userCard.getLabelSign());
        statueInfo.setRank(userHonor.getSuperAccount());
        statueInfo.setTime(userHonor.getWealth());
        statueInfo.setStatus(userHonor.getOnlineMinutes());
        statueInfo.setLevel(userHonor.getCharm());
        momentInfo.getLocation().setName("0");
        momentInfo.setTagIds(tagIds);
        return momentInfo;
    }

    /**
     * Works on the common thread because it hashes, decodes and compresses files. Each existing
     * image becomes an attachment, and the moment type is chosen from the mix of GIF and still
     * images before the moment goes to sendMoment.
     */
    public static void sendImageMoment(String content, int momentPower, List<String> imageList, List<UserBrief> friendIds, int momentStyle, List<Integer> tagIds, boolean invisibleMoment) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Type starts at 1 and each image moves it. For example [jpg, gif, jpg] gives
                // 1→7→8→8, [gif, gif] gives 9→9, and [gif, jpg] gives 9→8. If no file exists, the
                // type stays 1 and sendMoment sends it as a plain moment.
                int momentType = 1;
                MomentInfo momentInfo = buildMoment(momentType, content, momentPower, friendIds, tagIds);
                // Sort index is 1 for an invisible moment and 2 otherwise.
                momentInfo.setSortIndex(invisibleMoment ? 1 : 2);

                BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without loading pixels. One
                // options object is reused, so each decode overwrites the previous image's size.
                imageOptions.inJustDecodeBounds = true;
                List<AttachInfo> attachList = new ArrayList<AttachInfo>();
                for (int i = 0; i < imageList.size(); i++) {
                    String imagePath = imageList.get(i);
                    logDebug("path is:" + imagePath);
                    final File attachFile = new File(imagePath);
                    // Missing files are only logged and skipped, but attachIdx keeps the loop
                    // index, so indices can have gaps; for example, if the second of three images
                    // is missing, the result holds indices 0 and 2.
                    if (attachFile.exists()) {
                        AttachInfo attachInfo = new AttachInfo();
                        attachInfo.setUserId(MasterManager.getMasterId());
                        attachInfo.setAttachIdx(i);
                        // 动态类型：7 普通图片，9 GIF，8 混合
                        if (ImageUtil.isGif(imagePath)) {
                            // A GIF gets attachment type 8 and carries its file MD5 in the assist
                            // text; still images get type 3 and no hash.
                            attachInfo.setAssistText(MD5Util.getFileMD5String(attachFile));
                            attachInfo.setAttachType(8);
                            if (momentType == 7 // 已有普通图片，升级为混合
                                    || momentType == 8) {
                                momentType = 8;
                            } else {
                                momentType = 9;
                            }
                        } else {
                            attachInfo.setAttachType(3);
                            if (momentType == 9 // 已有GIF，升级为混合
                                    || momentType == 8) {
                                momentType = 8;
                            } else {
                                momentType = 7;
                            }
                        }
                        attachInfo.setMomentId(momentInfo.getMomentId());
                        // Names combine the index and the current clock, for example "0_image_"
                        // plus the millisecond value, which keeps names of one batch distinct by
                        // index.
                        attachInfo.setAttachName(i + "_image_"
                                + String.valueOf(System.currentTimeMillis()));
                        BitmapFactory.decodeFile(imagePath, imageOptions);
                        // Quality 100 is passed to the default compress-and-save step, which
                        // places the image where sendMoment later looks for it through
                        // getLargeFilePath.
                        MomentImageLoader.compressAndSaveDefault(attachInfo, imagePath, 100);
                        // 图片宽高比
                        attachInfo.setAttachSize((float) imageOptions.outWidth / imageOptions.outHeight);
                        attachInfo.setCommitTime(System.currentTimeMillis() * 1000L);
                        attachList.add(attachInfo);
                    } else {
                        logDebug("attach file not exist，path : " + imagePath);
                    }
                }
                // The type is written back after the loop because buildMoment was given the
                // starting value 1.
                momentInfo.setType(momentType);
                AttachInfoList attachInfoList = momentInfo.getAttachList();
                attachInfoList.getAttachments().addAll(attachList);
                attachInfoList.setCount(attachList.size());
                sendMoment(momentInfo, momentStyle);
            }
        });
    }

    /**
     * Builds a type 1 moment with no attachments. The style argument fills the power type, blacks
     * fills the user brief list, and the type argument is passed to sendMoment as the location.
     */
    public static void sendTextMoment(String content, int style, List<UserBrief> blacks, int type, List<Integer> tagIds) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MomentInfo momentInfo = buildMoment(1,
                        content, style, blacks, tagIds);
                List<AttachInfo> attachList = new ArrayList<AttachInfo>();
                AttachInfoList attachInfoList = momentInfo.getAttachList();
                attachInfoList.getAttachments().addAll(attachList);
                attachInfoList.setCount(attachList.size());
                sendMoment(momentInfo, type);
            }
        });
    }

    /**
     * Link moments are type 5 with power 0 and no tags, and the link text is stored in the format
     * description that buildMoment set to an empty string.
     */
    public static void sendLinkMoment(String content, String link, List<UserBrief> blacks, int type) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MomentInfo momentInfo = buildMoment(5, content, 0, blacks, null);
                momentInfo.setFormatDesc(link);
                sendMoment(momentInfo, type);
            }
        });
    }

    /**
     * Posts the recording as type 2.
     */
    public static void sendRecordMoment(String imagePath, String recordPath, String content,
                                        int momentPower, List<UserBrief> friendIds, boolean relation, int location, List<Integer> tagIds) {
        sendRecordMoment(imagePath, recordPath, content, 2, momentPower, friendIds,
                relation, location, tagIds);
    }

    /**
     * Same as sendRecordMoment but posts the recording as type 3; on success that type also
     * triggers the published toast in handlePictureUploadResult.
     */
    public static void sendRecordMomentDelayed(String imagePath, String recordPath, String content,
                                               int momentPower, List<UserBrief> friendIds, boolean relation, int location, List<Integer> tagIds) {
        sendRecordMoment(imagePath, recordPath, content, 3, momentPower, friendIds, relation, location, tagIds);
    }

    /**
     * Builds a forward of originMoment with no attachments. Type 2147483645 sends it through
     * sendPlainMoment, and on success a forward message is also broadcast.
     */
    public static void sendRelayMoment(String content, final MomentInfo originMoment, int relayPower,
                                       List<UserBrief> friendIds, int relayStyle, List<Integer> tagIds) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int momentType = 2147483645;
                MomentInfo momentInfo = buildMoment(momentType, content, relayPower, friendIds, tagIds);
                ForwardInfo momentForward = momentInfo.getForward();
                ForwardInfo parentForward = originMoment.getForward();
                // When the origin is itself a forward, the forward count and forward text are
                // inherited from its forward block. Otherwise the count takes the origin's user id
                // (when the count is 0) and the text takes the origin's moment id (when the text
                // is empty).
                momentForward.setForwardCount(parentForward.getForwardCount() == 0 ? originMoment.getUserId() : parentForward.getForwardCount());
                momentForward.setForwardText(TextUtils.isEmpty(parentForward.getForwardText()) ? originMoment.getMomentId() : parentForward.getForwardText());
                momentForward.setForwardedMoment(originMoment);
                AttachInfoList attachInfoList = momentInfo.getAttachList();
                List<AttachInfo> attachList = new ArrayList<AttachInfo>();
                attachInfoList.getAttachments().addAll(attachList);
                attachInfoList.setCount(attachList.size());
                sendMoment(momentInfo, relayStyle);
            }
        });
    }

    /**
     * Only logs and posts the build to the common thread, so callers return before any file work
     * starts.
     */
    private static void sendRecordMoment(String imagePath, String recordPath, String content,
                                         int momentType, int momentPower, List<UserBrief> friendIds, boolean relation, int location, List<Integer> tagIds) {
        logDebug("sendRecordMoment, imagePath:" + imagePath + ", recordPath:" + recordPath +
                ", content:" + content + ", type:" + momentType);
        Dispatcher.runOnCommonThread(() -> buildRecordMoment(momentType, content, momentPower, friendIds, tagIds,
                imagePath, recordPath, relation, location));
    }

    /**
     * Builds a moment with exactly two attachments, the cover image at index 0 and the audio at
     * index 1. handlePictureUploadResult depends on that order when it cleans up files by
     * position.
     */
    private static void buildRecordMoment(int momentType, String content, int momentPower, List friendIds,
                                          List tagIds, String imagePath, String recordPath, boolean relation, int location) {
        MomentInfo momentInfo = buildMoment(momentType,
                content, momentPower, friendIds, tagIds);
        Long current = System.currentTimeMillis();
        List<AttachInfo> attachList = new ArrayList<AttachInfo>();
        AttachInfo attachInfo = new AttachInfo();
        attachInfo.setUserId(MasterManager.getMasterId());
        attachInfo.setAttachIdx(0);
        attachInfo.setAttachType(3);
        attachInfo.setMomentId(momentInfo.getMomentId());
        attachInfo.setAttachName("image_" + current);
        // The cover's aspect ratio is fixed at 1.0 instead of being measured like the images in
        // sendImageMoment.
        attachInfo.setAttachSize(1.0f);
        attachInfo.setCommitTime(current * 1000);
        attachList.add(attachInfo);
        MomentImageLoader.copyToCache(attachInfo, imagePath);

        AttachInfo audioInfo = new AttachInfo();
        audioInfo.setUserId(MasterManager.getMasterId());
        audioInfo.setAttachIdx(1);
        audioInfo.setAttachType(4);
        audioInfo.setMomentId(momentInfo.getMomentId());
        audioInfo.setAttachName("record_" + current);
        audioInfo.setCommitTime(current * 1000);
        // The assist text holds the recording's duration as read from the file URI, written as
        // text.
        audioInfo.setAssistText(String.valueOf(AudioDeviceUtils.getDuration(AppUtils.getContext(),
                Uri.parse("file://" + recordPath))));
        attachList.add(audioInfo);
        // The audio is exported under the attachment's name so that RecordManager.getExportPath
        // finds it during sendMoment's file check.
        RecordManager.exportRecord(audioInfo, recordPath);

        AttachInfoList attachInfoList = momentInfo.getAttachList();
        attachInfoList.getAttachments().addAll(attachList);
        attachInfoList.setCount(attachList.size());
        // relation becomes 1 or 0 on the moment; location is passed on to sendMoment.
        momentInfo.setRelation(relation ? 1 : 0);
        sendMoment(momentInfo, location);
    }

    /**
     * Saves the thumbnail to imagePath first, because the bounds decode and the cache copy below
     * read from that same path. It then builds a cover attachment and a video attachment and sends
     * them.
     */
    public static void sendVideoMoment(final Bitmap thumb, final String imagePath,
                                       final String videoPath, final String content, final boolean videoRecord, int momentPower, List<UserBrief> friendIds, int location, List<Integer> tagIds) {
        logDebug("sendVideoMoment, imagePath:" + imagePath + ", videoPath:" + videoPath +
                ", content:" + content);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                StorageUtil.saveImage(thumb, imagePath, Bitmap.CompressFormat.JPEG,
                        100, true);
                // A recorded video gets type 10 and sort index 2, and any other video gets type 6
                // and sort index 1; both types go through uploadPictureMoment.
                MomentInfo momentInfo = buildMoment(videoRecord ? 10 : 6,
                        content, momentPower, friendIds, tagIds);
                momentInfo.setSortIndex(videoRecord ? 2 : 1);
                Long current = System.currentTimeMillis();
                List<AttachInfo> attachList = new ArrayList<AttachInfo>();
                // 图片
                BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                imageOptions.inJustDecodeBounds = true;
                AttachInfo attachInfo = new AttachInfo();
                attachInfo.setUserId(MasterManager.getMasterId());
                attachInfo.setAttachIdx(0);
                attachInfo.setAttachType(3);
                attachInfo.setMomentId(momentInfo.getMomentId());
                attachInfo.setAttachName("image_" + current);
                attachInfo.setCommitTime(current * 1000);
                BitmapFactory.decodeFile(imagePath, imageOptions);
                attachInfo.setAttachSize((float) imageOptions.outWidth / imageOptions.outHeight);
                attachList.add(attachInfo);
                // The source thumbnail is deleted only after it was copied into the original
                // cache, so a failed copy leaves the file in place.
                if ((MomentImageLoader.copyToOriginalCache(attachInfo, imagePath))) {
                    StorageUtil.deleteFile(imagePath);
                }
                // 视频
                AttachInfo videoInfo = new AttachInfo();
                videoInfo.setUserId(MasterManager.getMasterId());
                videoInfo.setAttachIdx(1);
                videoInfo.setAttachType(6);
                videoInfo.setMomentId(momentInfo.getMomentId());
                videoInfo.setAttachName("video_" + current);
                videoInfo.setCommitTime(current * 1000);
                attachList.add(videoInfo);
                if (MomentMediaUtils.copyVideoFile(videoInfo, videoPath)) {
                    // Paths containing "record_screen" are never deleted here, even after a
                    // successful copy; other source videos are removed once copied.
                    if (!videoPath.contains("record_screen")) {
                        StorageUtil.deleteFile(videoPath);
                    }
                }
                AttachInfoList attachInfoList = momentInfo.getAttachList();
                attachInfoList.getAttachments().addAll(attachList);
                attachInfoList.setCount(attachList.size());
                sendMoment(momentInfo, location);
            }
        });
    }

    /**
     * Entry point for new sends and resends. State -3 registers the moment; state -2 means it is
     * already uploading and returns at once. Any other state (for example -1 from a failed draft)
     * skips registration and starts the upload again.
     */
    public static void sendMoment(MomentInfo momentInfo, int location) {
        if (momentInfo.getState() == -3) {
            logDebug("sendMoment, state == NEW");
            addPendingMoment(momentInfo);
            // A deep copy is stored with state -1 so that the row reads as a failed draft if the
            // app stops before a result; the in-memory moment keeps its own state.
            MomentInfo temp = momentInfo.deepCopy();
            temp.setState(-1);
            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(temp);
            // The moment is also put at the top of the master's browse list so it shows at once.
            synchronized (getUserMoments(MasterManager.getMasterId())) {
                getUserMoments(MasterManager.getMasterId()).add(0, momentInfo);
            }
            MessageProxy.sendEmptyMessage(40200001);
        }
        if (momentInfo.getState() == -2) {
            logDebug("sendMoment, state == UPLOADING");
            return;
        }
        // Each attachment's upload state is set to -2 and then its file must exist. Types 3 and 8
        // are looked up as large images, type 6 as video, and any other type in the record export
        // path.
        for (AttachInfo attachInfo : momentInfo.getAttachList().getAttachments()) {
            attachInfo.setUploadState(-2);
            // 判断文件是否存在
            String path;
            if (attachInfo.getAttachType() == 3
                    || attachInfo.getAttachType() == 8) {
                path = MomentImageLoader.getLargeFilePath(attachInfo);
            } else if (attachInfo.getAttachType() == 6) {
                path = MomentMediaUtils.getVideoPath(attachInfo);
            } else {
                path = RecordManager.getExportPath(attachInfo);
            }
            logDebug("verify path: " + path);
            // The first missing file aborts the send, sets the moment to -1 (counted by
            // hasFailedMoments) and leaves it pending for a later resend.
            if (!new File(path).exists()) {
                // 文件不存在
                AppUtils.showToast(R.string.moment_attach_not_exist);
                AppLogger.e("is not exists path: " + path + "--moment_type=" + momentInfo.getType());
                momentInfo.setState(-1);
                MessageProxy.sendEmptyMessage(40200009);
                return;
            }
        }
        // Setting -2 before the request is what makes a second sendMoment call on the same object
        // return early.
        momentInfo.setState(-2);
        MessageProxy.sendEmptyMessage(40200001);
        notifyPublishStart(momentInfo);
        // Types 7, 8 and 9 go through sendMomentAfterVerify; types 1, 5 and 2147483645 are sent
        // plainly; types 6 and 10 use uploadPictureMoment; every other type, including record
        // types 2 and 3, uses sendPictureMoment.
        if (momentInfo.getType() == 7
                || momentInfo.getType() == 8
                || momentInfo.getType() == 9) {
            sendMomentAfterVerify(momentInfo, location);
        } else if (momentInfo.getType() == 1) {
            sendPlainMoment(momentInfo, location);
        } else if (momentInfo.getType() == 2147483645) {
            sendPlainMoment(momentInfo, location);
        } else if (momentInfo.getType() == 5) {
            sendPlainMoment(momentInfo, location);
        } else if (momentInfo.getType() == 6
                || momentInfo.getType() == 10) {
            // 存视频动态
            uploadPictureMoment(momentInfo, location);
        } else {
            sendPictureMoment(momentInfo, location);
        }
    }

    /**
     * Written into the upload slot's max-retry field when a publish ends.
     */
    private static final int MOMENT_ATTACH_UPLOAD_END_PROGRESS = 100;

    /**
     * Fills the shared upload slot with the moment's type, its local id and, when there is one,
     * its first attachment, then broadcasts the start.
     */
    private static void notifyPublishStart(MomentInfo momentInfo) {
        UploadTask task = new UploadTask();
        task.setProgress(momentInfo.getType());
        task.setPath(momentInfo.getMomentId());
        if (momentInfo.getAttachList() != null && momentInfo.getAttachList().getAttachments() != null
                && momentInfo.getAttachList().getAttachments().size() > 0) {
            task.setAttach(momentInfo.getAttachList().getAttachments().get(0));
        }
        // Media types 2, 3, 4, 6, 7, 8, 9 and 10 start with max retry 0; every other type starts
        // with 90.
        switch (momentInfo.getType()) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                task.setMaxRetry(0);
                break;
            default:
                task.setMaxRetry(90);
                break;
        }
        setCurrentUpload(task);
        MessageProxy.sendEmptyMessage(40200047);
    }

    /**
     * Matching by id keeps a late reply from an older send from ending the slot of a newer one.
     * Callers pass the deep copy because the sent moment's id may already be replaced by the
     * server's.
     */
    private static void finishPublishProgress(MomentInfo momentInfo) {
        if (currentUpload != null && momentInfo.getMomentId().equals(currentUpload.getPath())) {
            currentUpload.setMaxRetry(MOMENT_ATTACH_UPLOAD_END_PROGRESS);
            currentUpload.setRetryCount(1);
            MessageProxy.sendEmptyMessage(40200048);
        }
    }

    /**
     * Handles types with nothing to upload, so the request is sent directly and the outcome is
     * applied to the lists and the database.
     */
    private static void sendPlainMoment(final MomentInfo momentInfo, final int location) {
        // The request gets the moment itself, so the server's id and state land on it; the deep
        // copy keeps the local id, under which the upload task and the stored row are found.
        final MomentInfo momentCopy = momentInfo.deepCopy();
        MomentApi.sendMoment(momentInfo, location, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                finishPublishProgress(momentCopy);
                // The error code comes from the result extra and falls back to 0 when there is
                // none.
                int code = result.getExtra() != null ? (int) result.getExtra() : 0;
                if (result.isSuccess()) {
                    refreshMomentCount();
                    synchronized (pendingMoments) {
                        pendingMoments.remove(momentCopy);
                        // Both the copy and the original are removed because the pending list is
                        // matched with MomentInfo equality; removing an entry that is absent
                        // changes nothing.
                        pendingMoments.remove(momentInfo);
                    }
                    synchronized (myMoments) {
                        myMoments.add(0, momentInfo);
                    }
                    // The draft row stored under the local id is deleted and the moment is saved
                    // again with the data the server returned.
                    DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(momentCopy);
                    DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                    if (momentInfo.getType() == 2147483645 && momentInfo.getForward() != null) {
                        MessageProxy.sendMessage(40200044,
                                momentInfo.getForward().getForwardType() + 1, momentInfo.getForward().getForwardText());
                    }
                    MessageProxy.sendEmptyMessage(40200016);
                } else {
                    // Code -123 drops the moment completely, both from pending and from the
                    // database, and broadcasts the local id so screens can remove it.
                    if (code == -123) {
                        synchronized (pendingMoments) {
                            pendingMoments.remove(momentCopy);
                            pendingMoments.remove(momentInfo);
                        }
                        AppUtils.showToast(R.string.moment_share_fail_origin_deleted);
                        // 动态删除
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(momentCopy);
                        MessageProxy.sendMessage(40200021, momentCopy.getMomentId());
                    } else {
                        // Every other failure marks the moment -1. Code -134 also shows the
                        // forbidden toast, and code -115 turns the state into -4 instead; both -1
                        // and -4 count as failed in hasFailedMoments.
                        momentInfo.setState(-1);
                        if (code == -134) {
                            AppUtils.showToast(R.string.moment_send_fail_forbidden);
                        } else if (code == -115) {
                            momentInfo.setState(-4);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        MessageProxy.sendEmptyMessage(40200009);
                    }
                }
            }
        });
    }

    /**
     * Uploads every attachment of an image moment before sending it; the deep copy keeps the local
     * id and attachment names for later cleanup.
     */
    private static void sendMomentAfterVerify(final MomentInfo momentInfo, final int location) {
        final MomentInfo momentCopy = momentInfo.deepCopy();
        AttachInfoList attachList = momentInfo.getAttachList();
        MomentApi.uploadAttachs(momentInfo.getMomentId(), momentInfo.getType(), attachList.getAttachments(),
                success -> handleVerifyResult(momentInfo, location, momentCopy, success));
    }

    /**
     * On upload success the moment is sent and, if that works, it is moved from pending to
     * myMoments. On upload failure it is marked -1, saved and announced, without any send request.
     */
    private static void handleVerifyResult(MomentInfo momentInfo, int location, MomentInfo momentCopy, boolean success) {
        if (success) {
            MomentApi.sendMoment(momentInfo, location, new CompletionCallback<MomentInfo>() {
                @Override
                public void onCompleted(ApiResult2<MomentInfo> result) {
                    finishPublishProgress(momentCopy);
                    if (result.isSuccess()) {
                        refreshMomentCount();
                        synchronized (pendingMoments) {
                            pendingMoments.remove(momentCopy);
                            pendingMoments.remove(momentInfo);
                        }
                        synchronized (myMoments) {
                            myMoments.add(0, momentInfo);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(momentCopy);
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        // Attachments are read from the copy, so the large, small and medium cache
                        // files are found under their local names; each of them is deleted once
                        // the moment is published.
                        List<AttachInfo> attachList = momentCopy.getAttachList().getAttachments();
                        for (AttachInfo attachInfo : attachList) {
                            String largePath = MomentImageLoader.getLargeFilePath(attachInfo);
                            String smallPath = MomentImageLoader.getSmallFilePath(attachInfo);
                            String mediumPath = MomentImageLoader.getMediumFilePath(attachInfo);
                            StorageUtil.deleteFile(largePath);
                            StorageUtil.deleteFile(smallPath);
                            StorageUtil.deleteFile(mediumPath);
                        }
                        MessageProxy.sendEmptyMessage(40200016);
                    } else {
                        // On a send failure only code -115 changes the state here, to -4, and the
                        // moment is saved with whatever state it holds.
                        int code = result.getExtra() != null ? (int) result.getExtra() : 0;
                        if (code == -134) {
                            AppUtils.showToast(R.string.moment_send_fail_forbidden);
                        } else if (code == -115) {
                            momentInfo.setState(-4);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        MessageProxy.sendEmptyMessage(40200009);
                    }
                }
            });
        } else {
            // Nothing was sent yet, so the moment still has its local id and can be passed to
            // finishPublishProgress directly.
            finishPublishProgress(momentInfo);
            momentInfo.setState(-1);
            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
            MessageProxy.sendEmptyMessage(40200009);
        }
    }

    /**
     * Used for record moments. The int passed as relation is the location value from sendMoment,
     * and it is forwarded to MomentApi.sendMoment unchanged.
     */
    private static void sendPictureMoment(final MomentInfo momentInfo, final int relation) {
        final MomentInfo momentCopy = momentInfo.deepCopy();
        logDebug("call uploadPictureAttach method");
        MomentApi.uploadAttachs(momentInfo.getMomentId(), momentInfo.getType(), momentInfo.getAttachList().getAttachments(),
                success -> handlePictureUploadResult(momentInfo, relation, momentCopy, success));
    }

    /**
     * Follows the same path as handleVerifyResult, but cleanup assumes the cover image at index 0
     * and the audio at index 1, as buildRecordMoment lays them out.
     */
    private static void handlePictureUploadResult(MomentInfo momentInfo, int relation, MomentInfo momentCopy, boolean success) {
        if (success) {
            MomentApi.sendMoment(momentInfo, relation, new CompletionCallback<MomentInfo>() {
                @Override
                public void onCompleted(ApiResult2<MomentInfo> result) {
                    finishPublishProgress(momentCopy);
                    logDebug("send moment success: " + result.isSuccess());
                    if (result.isSuccess()) {
                        refreshMomentCount();
                        synchronized (pendingMoments) {
                            pendingMoments.remove(momentCopy);
                            pendingMoments.remove(momentInfo);
                        }
                        synchronized (myMoments) {
                            myMoments.add(0, momentInfo);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(momentCopy);
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        AttachInfo imageInfo = momentCopy.getAttachList().getAttachments().get(0);
                        String largePath = MomentImageLoader.getLargeFilePath(imageInfo);
                        String smallPath = MomentImageLoader.getSmallFilePath(imageInfo);
                        StorageUtil.deleteFile(largePath);
                        StorageUtil.deleteFile(smallPath);
                        String mediumPath = MomentImageLoader.getMediumFilePath(imageInfo);
                        StorageUtil.deleteFile(mediumPath);
                        // The exported audio at index 1 is deleted unless its path contains
                        // "record_screen".
                        AttachInfo audioInfo = momentCopy.getAttachList().getAttachments().get(1);
                        String audioPath = RecordManager.getExportPath(audioInfo);
                        if (!audioPath.contains("record_screen")) {
                            StorageUtil.deleteFile(audioPath);
                        }
                        if (momentInfo.getType() == 3) {
                            AppUtils.showToast(R.string.moment_published_at_moment);
                        }
                        // For each type 3 attachment of a recommended type 2 or 3 moment, one
                        // recording log with value 2 is inserted; a record moment has one such
                        // image, so this normally runs once.
                        for (AttachInfo attach : momentInfo.getAttachList().getAttachments()) {
                            if (attach.getAttachType() == 3
                                    && (momentInfo.getType() == 2
                                            || momentInfo.getType() == 3)
                                    && momentInfo.isRecommended()) {
                                MomentApi.insertRecordingLog(2);
                            }
                        }
                        MessageProxy.sendEmptyMessage(40200016);
                    } else {
                        int code = result.getExtra() != null ? (int) result.getExtra() : 0;
                        if (code == -134) {
                            AppUtils.showToast(R.string.moment_send_fail_forbidden);
                        } else if (code == -115) {
                            momentInfo.setState(-4);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        MessageProxy.sendEmptyMessage(40200009);
                    }
                }
            });
        } else {
            finishPublishProgress(momentInfo);
            momentInfo.setState(-1);
            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
            MessageProxy.sendEmptyMessage(40200009);
        }
    }

    /**
     * Public entry used for video types 6 and 10. It uploads the cover and the video, then hands
     * the result to handleUploadResult.
     */
    public static void uploadPictureMoment(final MomentInfo momentInfo, final int relation) {
        final MomentInfo momentCopy = momentInfo.deepCopy();
        logDebug("call uploadPictureAttach method");
        MomentApi.uploadAttachs(momentInfo.getMomentId(), momentInfo.getType(), momentInfo.getAttachList().getAttachments(),
                success -> handleUploadResult(momentInfo, relation, momentCopy, success));
    }

    /**
     * Same flow as handlePictureUploadResult, except index 1 is the video file and the type 3
     * toast check applies to the same moment.
     */
    private static void handleUploadResult(MomentInfo momentInfo, int relation, MomentInfo momentCopy, boolean success) {
        if (success) {
            MomentApi.sendMoment(momentInfo, relation, new CompletionCallback<MomentInfo>() {
                @Override
                public void onCompleted(ApiResult2<MomentInfo> result) {
                    finishPublishProgress(momentCopy);
                    logDebug("send moment success: " + result.isSuccess());
                    if (result.isSuccess()) {
                        refreshMomentCount();
                        synchronized (pendingMoments) {
                            pendingMoments.remove(momentCopy);
                            pendingMoments.remove(momentInfo);
                        }
                        synchronized (myMoments) {
                            myMoments.add(0, momentInfo);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(momentCopy);
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        AttachInfo imageInfo = momentCopy.getAttachList().getAttachments().get(0);
                        String largePath = MomentImageLoader.getLargeFilePath(imageInfo);
                        String smallPath = MomentImageLoader.getSmallFilePath(imageInfo);
                        StorageUtil.deleteFile(largePath);
                        StorageUtil.deleteFile(smallPath);
                        String mediumPath = MomentImageLoader.getMediumFilePath(imageInfo);
                        StorageUtil.deleteFile(mediumPath);
                        AttachInfo videoInfo = momentCopy.getAttachList().getAttachments().get(1);
                        String videoPath = MomentMediaUtils.getVideoPath(videoInfo);
                        if (!videoPath.contains("record_screen")) { // 录屏视频不进行删除
                            // 删除上传文件
                            YwVideoPlayer currentVideo = PlayerManager.getInstance().getPlayer();
                            // The uploaded video is kept while the shared player is playing that
                            // exact path; it is deleted when there is no player, no URL, a
                            // different URL, or playback is stopped.
                            if (currentVideo == null || currentVideo.getUrl() == null || !currentVideo.getUrl().equals(videoPath)
                                    || !currentVideo.isPlaying()) {
                                StorageUtil.deleteFile(videoPath);
                            }
                        }
                        if (momentInfo.getType() == 3) {
                            AppUtils.showToast(R.string.moment_published_at_moment);
                        }
                        MessageProxy.sendEmptyMessage(40200016);
                    } else {
                        int code = result.getExtra() != null ? (int) result.getExtra() : 0;
                        if (code == -134) {
                            AppUtils.showToast(R.string.moment_send_fail_forbidden);
                        } else if (code == -115) {
                            momentInfo.setState(-4);
                        }
                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
                        MessageProxy.sendEmptyMessage(40200009);
                    }
                }
            });
        } else {
            finishPublishProgress(momentInfo);
            momentInfo.setState(-1);
            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);
            MessageProxy.sendEmptyMessage(40200009);
        }
    }

    /**
     * 点赞动态
     *
     * @param moment 动态数据
     */
    public static void likeMoment(final MomentInfo moment) {
        // The key joins the author id and moment id with no separator; author 42 and moment "7"
        // give "moment_like427". While a transaction with that key is open, repeated taps return
        // here.
        final String key = "moment_like" + String.valueOf(moment.getUserId()) + moment.getMomentId();
        if (TransactionManager.newTransaction(key, null,
                15 * 1000L, 10 * 1000L, null).isRepeated()) {
            return;
        }
        MomentApi.likeMoment(moment, 0, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                // The extra is cast without a null check, and the code is passed to endTransaction
                // to close the key whether the call succeeded or failed.
                int errorCode = (int) result.getExtra();
                if (result.isSuccess()) {
                    // On success, listeners are told about the moment and a friend record of kind
                    // 3 is saved; error -6 is ignored, and -113 shows the blacklist toast.
                    onMomentUpdated(moment);
                    FriendRecordHelper.saveMomentFriendMessage(moment, 3);
                } else if (errorCode == -6) {
                } else if (errorCode == -113) {
                    AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                }
                TransactionManager.endTransaction(key, errorCode);
            }
        });
    }

    /**
     * 打赏动态
     *
     * @param moment 动态数据
     */
    public static void rewardMoment(final MomentInfo moment, int num) {
        // Same pattern as likeMoment with a "moment_reward" key; num is the amount sent, -102
        // shows the already-rewarded toast, and a success records friend kind 4.
        final String key = "moment_reward" + String.valueOf(moment.getUserId()) + moment.getMomentId();
        if (TransactionManager.newTransaction(key, null,
                15 * 1000L, 10 * 1000L, null).isRepeated()) {
            return;
        }
        MomentApi.rewardMoment(moment, num, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                int errorCode = (int) result.getExtra();
                if (result.isSuccess()) {
                    onMomentUpdated(moment);
                    FriendRecordHelper.saveMomentFriendMessage(moment, 4);
                } else if (errorCode == -102) {
                    AppUtils.showToast(R.string.moment_reward_rewarded_tip);
                } else if (errorCode == -113) {
                    AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                }
                TransactionManager.endTransaction(key, errorCode);
            }
        });
    }

    /**
     * 分享动态
     *
     * @param moment 动态
     */
    public static void shareMoment(final MomentInfo moment) {
        // A successful share adds one to the comment-count object when it exists, then updates the
        // type manager's item and broadcasts the moment.
        final String key = "moment_share" + String.valueOf(moment.getUserId()) + moment.getMomentId();
        if (TransactionManager.newTransaction(key, null,
                15 * 1000L, 10 * 1000L, null).isRepeated()) {
            return;
        }
        MomentApi.shareMoment(moment, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                int retCode = (int) result.getExtra();
                if (result.isSuccess()) {
                    if (moment.getCommentCount() != null) {
                        moment.getCommentCount().setCount(moment.getCommentCount().getCount() + 1);
                    }

                    MomentTypeManager.updateCommentCountItem(moment);
                    onMomentUpdated(moment);
                } else if (retCode == -1) {
                    AppUtils.showToast(R.string.moment_share_failed_relay_moment_deleted);
                } else if (retCode == -8) {
                    AppUtils.showToast(R.string.moment_operation_delete_moment_failure_tip);
                } else if (retCode == -110) {
                    AppUtils.showToast(R.string.blanklist_tip_you_have_been_joined);
                } else {
                    AppUtils.showToast(R.string.moment_share_failure_tip);
                }
                TransactionManager.endTransaction(key, retCode);
            }
        });
    }

    /**
     * 浏览动态
     *
     * @param moment 动态
     */
    public static void viewMoment(final MomentInfo moment) {
        // Views are not reported for the master's own moments or when the master already appears
        // in the moment's share list, so each viewer is counted once per cached list.
        if (moment.getUserId() == MasterManager.getMasterId()) {
            return;
        } else {
            List<ViewerInfo> viewerInfoList = moment.getShareInfo().getShares();
            if (viewerInfoList != null && !viewerInfoList.isEmpty()) {
                for (ViewerInfo viewerInfo : viewerInfoList) {
                    if (viewerInfo.getUserId() == MasterManager.getMasterId()) {
                        return;
                    }
                }
            }
        }
        final String key = "moment_view" + String.valueOf(moment.getUserId()) + moment.getMomentId();
        if (TransactionManager.newTransaction(key, null,
                15 * 1000L, 10 * 1000L, null).isRepeated()) {
            return;
        }
        MomentApi.viewMoment(moment, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                int retCode = (int) result.getExtra();
                if (result.isSuccess()) {
                    onMomentUpdated(moment);
                } else if (retCode == -8) {
                    AppUtils.showToast(R.string.moment_operation_delete_moment_failure_tip);
                }
                TransactionManager.endTransaction(key, retCode);
            }
        });
    }

    /**
     * 浏览动态播放
     *
     * @param moment 动态
     */
    public static void commentMoment(final MomentInfo moment) {
        // Reports a play of the moment. On success the play count goes up by one locally and two
        // messages are sent. Failures are silent and no transaction key is used.
        MomentApi.playMoment(moment, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> result) {
                if (result.isSuccess()) {
                    moment.setPlayNum(moment.getPlayNum() + 1);
                    MessageProxy.sendMessage(40200015, moment);
                    onMomentUpdated(moment);
                }
            }
        });
    }

    /**
     * 删除动态列表中的动态，包括自己和别人的
     */
    public static void deleteMoment(final MomentInfo deleteMoment) {
        // State 0 is treated as a published moment and needs the server to delete it; any other
        // state is a local draft and is removed without a request.
        if (deleteMoment.getState() == 0) {
            MomentApi.deleteMoment(deleteMoment, new CompletionCallback<MomentInfo>() {
                @Override
                public void onCompleted(ApiResult2<MomentInfo> result) {
                    // The result is handled on the UI thread because it shows toasts and edits the
                    // lists that screens display.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                refreshMomentCount();
                                // State is checked again at reply time to choose between myMoments
                                // and the pending list; the master's browse list is always
                                // cleaned.
                                if (deleteMoment.getState() == 0) {
                                    synchronized (myMoments) {
                                        myMoments.remove(deleteMoment);
                                    }
                                } else {
                                    synchronized (pendingMoments) {
                                        pendingMoments.remove(deleteMoment);
                                    }
                                }
                                synchronized (getUserMoments(MasterManager.getMasterId())) {
                                    getUserMoments(MasterManager.getMasterId()).remove(deleteMoment);
                                }
                                // 删除动态附件cache缓存图片
                                List<AttachInfo> attachList = deleteMoment.getAttachList().getAttachments();
                                for (AttachInfo attachInfo : attachList) {
                                    MomentImageLoader.clearCache(attachInfo);
                                }
                                // Notices whose content id equals this moment's id are removed
                                // too, both in memory and in the database.
                                removeMomentNewsByUser(deleteMoment.getMomentId());
                                Dispatcher.runOnCommonThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(deleteMoment);
                                    }
                                });
                            }
                            // The failure broadcast sends -1 with the moment so screens can
                            // restore it; success sends 0.
                            if (result.isSuccess()) {
                                MomentTypeManager.notifyUpdate(deleteMoment);
                            }
                            MessageProxy.sendMessage(40200003,
                                    result.isSuccess() ? 0 : -1, deleteMoment);
                            if (result.isSuccess()) {
                                AppUtils.showToast(R.string.common_delete_success);
                            } else {
                                AppUtils.showToast(R.string.moment_delete_fail);
                            }
                        }
                    });
                }
            });
        } else {
            // A draft is removed from memory, its cached images are cleared, its row is deleted on
            // the common thread, and success is reported at once.
            synchronized (pendingMoments) {
                pendingMoments.remove(deleteMoment);
            }
            synchronized (getUserMoments(MasterManager.getMasterId())) {
                getUserMoments(MasterManager.getMasterId()).remove(deleteMoment);
            }
            // 删除动态附件cache缓存图片
            List<AttachInfo> attachList = deleteMoment.getAttachList().getAttachments();
            for (AttachInfo attachInfo : attachList) {
                MomentImageLoader.clearCache(attachInfo);
            }
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).deleteMoment(deleteMoment);
                }
            });
            MessageProxy.sendMessage(40200003, 0, deleteMoment);
            MomentTypeManager.notifyUpdate(deleteMoment);
            AppUtils.showToast(R.string.common_delete_success);
        }
        // In the server branch this runs before the reply arrives, so the notice state is
        // refreshed before the delete is confirmed.
        MomentNoticeHelper.refresh();
    }

    /**
     * 获取对方用户和本地合并后（失败和成功的）的动态列表
     *
     * @return 列表
     */
    public static List<MomentInfo> getMergedMoments(int userId) {
        // Order is the cached browse list, then (for the master) pending and then published
        // moments. The HashSet keeps only the first of any entries that MomentInfo equality treats
        // as the same, so the browse-list copy wins.
        List<MomentInfo> merged = new ArrayList<MomentInfo>();
        List<MomentInfo> indeters = new ArrayList<MomentInfo>();
        Set<MomentInfo> identifies = new HashSet<MomentInfo>();
        merged.addAll(getUserMoments(userId));
        if (userId == MasterManager.getMasterId()) {
            merged.addAll(getPendingMoments());
            merged.addAll(getMyMoments());
        }
        for (MomentInfo info : merged) {
            if (identifies.add(info)) {
                indeters.add(info);
            }
        }
        return indeters;
    }

    public static boolean isRecommendLoaded() {
        return recommendLoaded;
    }

    public static void setRecommendLoaded(boolean recommendLoaded) {
        MomentManager.recommendLoaded = recommendLoaded;
    }

    /**
     * 添加动态通知
     *
     * @param momentNewsData 相关数据
     */
    public static void addMomentNews(final MomentNews momentNewsData) {
        // The in-memory add skips duplicates by equals, but the database save and broadcast still
        // run for a duplicate, which stores the same notice again in the table.
        synchronized (momentNews) {
            if (!momentNews.contains(momentNewsData)) {
                momentNews.add(0, momentNewsData);
            }
            MomentNoticeHelper.refresh();
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).saveMoment(momentNewsData);
                    MessageProxy.sendEmptyMessage(40200008);
                }
            });
        }
    }

    /**
     * 移除单条动态消息通知
     *
     * @param momentNewsData 相关数据
     */
    public static void removeMomentNews(final MomentNews momentNewsData) {
        // Iterates a snapshot so the live list can be changed during the loop. Each equal entry in
        // the snapshot removes one matching entry, so every duplicate disappears.
        List<MomentNews> temp = new ArrayList<>(getMomentNews());
        for (MomentNews news : temp) {
            if (news.equals(momentNewsData)) {
                getMomentNews().remove(news);
            }
        }
        MomentNoticeHelper.refresh();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).deleteMoment(momentNewsData);
            }
        });
    }

    /**
     * 根据内容ID移除动态消息通知
     *
     * @param contentId 内容ID
     */
    public static void removeMomentNewsByUser(String contentId) {
        // Compares each notice's content id with the given id, which a notice with a null content
        // id would fail on. The table delete runs by root moment id with the same value.
        synchronized (momentNews) {
            List<MomentNews> temp = new ArrayList<>(momentNews);
            for (MomentNews news : temp) {
                logDebug(news.toString());
                if (news.getContentId().equals(contentId)) {
                    momentNews.remove(news);
                }
            }
        }
        MomentNoticeHelper.refresh();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).deleteByRootMomentId(contentId);
            }
        });
    }

    /**
     * 清空动态消息通知列表
     */
    public static void clearMomentNews() {
        // Memory is cleared under the lock and the table is cleared later on the common thread, so
        // a reload in between could still see old rows.
        synchronized (momentNews) {
            momentNews.clear();
        }
        MomentNoticeHelper.refresh();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, MomentNewsTable.class).clearAll();
            }
        });
    }

    /**
     * Every debug line of this class goes out under the tag "Moment".
     */
    public static void logDebug(String info) {
        AppLogger.d("Moment", info, false);
    }

    /**
     * 动态更新
     *
     * @param moment 动态
     */
    public static void onMomentUpdated(MomentInfo moment) {
        // Only broadcasts the moment object; the cached lists are not changed here, which callers
        // do with the update methods below.
        MessageProxy.sendMessage(40200026, moment);
    }


    /**
     * Sends the fetched list only when the call succeeded and needUpdate is true; a failure, or
     * success with needUpdate false, both send the same message with 0.
     */
    public static void fetchUserMoments(final boolean needUpdate, final String groupId, long lastTime) {
        MomentApi.getTopicDetail(groupId, lastTime, new CompletionCallback<List<MomentInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<MomentInfo>> result) {
                if (result.isSuccess() && needUpdate) {
                    MessageProxy.sendMessage(40200050, result);
                } else {
                    MessageProxy.sendMessage(40200023, 0);
                }
            }
        });
    }

    /**
     * A refresh and a next page go out under two different message ids, so a screen can replace or
     * append; failures share the message used by fetchUserMoments.
     */
    public static void fetchMomentPage(final boolean isRefresh, final String groupId, String lastTime) {
        MomentApi.getHotTopicDetail(groupId, lastTime,
                new CompletionCallback<List<Object>>() {
                    @Override
                    public void onCompleted(ApiResult2<List<Object>> result) {
                        if (result.isSuccess()) {
                            if (isRefresh) {
                                MessageProxy.sendMessage(40200018, result);
                            } else {
                                MessageProxy.sendMessage(40200051, result);
                            }
                        } else {
                            MessageProxy.sendMessage(40200023, 0);
                        }
                    }
                });
    }

    public static int getMomentCount() {
        return totalCount;
    }

    /**
     * The count is always fetched for the master user. On success it is stored both in memory and
     * in UserSettings, where init reads it on the next start.
     */
    public static void refreshMomentCount() {
        MomentApi.getMomentTotalNum(MasterManager.getMasterId(), new CompletionCallback<Integer>() {
            @Override
            public void onCompleted(ApiResult2<Integer> result) {
                if (result.isSuccess()) {
                    totalCount = result.getData();
                    UserSettings.setPersonalMomentNum(result.getData());
                    MessageProxy.sendMessage(40200052);
                }
            }
        });
    }

    /**
     * Replaces the first equal entry in the pending list, in myMoments and in each user's browse
     * list with the given object itself. Other holders of the old object do not see the change.
     */
    public static void updateMoment(MomentInfo moment) {
        int i, j;
        for (i = 0; i < pendingMoments.size(); i++) {
            if (moment.equals(pendingMoments.get(i))) {
                pendingMoments.set(i, moment);
                break;
            }
        }

        for (i = 0; i < myMoments.size(); i++) {
            if (moment.equals(myMoments.get(i))) {
                myMoments.set(i, moment);
                break;
            }
        }

        // Walks the SparseArray by position, reading each key and then its list; only the first
        // match per user list is replaced.
        for (i = 0; i < userMoments.size(); i++) {
            int userId = userMoments.keyAt(i);
            for (j = 0; j < userMoments.get(userId).size(); j++) {
                if (moment.equals(userMoments.get(userId).get(j))) {
                    userMoments.get(userId).set(j, moment);
                    break;
                }
            }
        }
    }

    /**
     * Unlike updateMoment, the copier writes chosen fields from src into the cached object, so
     * every screen that holds that object sees the change. Only the first equal entry in each list
     * is touched.
     */
    private static void forEachMatchingMoment(MomentInfo src, FieldCopier copier) {
        for (MomentInfo target : pendingMoments) {
            if (src.equals(target)) {
                copier.copy(target, src);
                break;
            }
        }

        for (MomentInfo target : myMoments) {
            if (src.equals(target)) {
                copier.copy(target, src);
                break;
            }
        }

        for (int i = 0; i < userMoments.size(); i++) {
            int userId = userMoments.keyAt(i);
            for (MomentInfo target : userMoments.get(userId)) {
                if (src.equals(target)) {
                    copier.copy(target, src);
                    break;
                }
            }
        }
    }

    /**
     * Each wrapper picks one FieldCopier, so a caller updates just one group of fields on the
     * cached moments.
     */
    public static void updateMomentList(MomentInfo moment) {
        forEachMatchingMoment(moment, ListCopier.getInstance());
    }

    public static void updateMomentReward(MomentInfo moment) {
        forEachMatchingMoment(moment, RewardCopier.getInstance());
    }

    public static void updateMomentPowerType(MomentInfo moment) {
        forEachMatchingMoment(moment, PowerTypeCopier.getInstance());
    }

    public static void updateMomentCommentCount(MomentInfo moment) {
        forEachMatchingMoment(moment, CommentCountCopier.getInstance());
    }

    public static void updateMomentLikeInfo(MomentInfo moment) {
        forEachMatchingMoment(moment, LikeInfoCopier.getInstance());
    }

    public static boolean isLocationEnabled() {
        return locationEnabled;
    }

    public static void setLocationEnabled(boolean enable) {
        locationEnabled = enable;
    }

    public static void refreshRecommendUser() {
        // The reply comes through a callback and is passed on to reportUserCard.
        UserViewHelper.queryUserInfo(MasterManager.getMasterId(), (userCard, userHonor) -> reportUserCard(userCard, userHonor));
    }

    private static void reportUserCard(UserCard userCard, UserHonor userHonor) {
        // Either part missing stops the request.
        if (userCard == null || userHonor == null) {
            return;
        }

        int gender = userCard.getGenderType();
        int level;
        // Level is looked up from the online minutes when the level table is loaded, and defaults
        // to 1 otherwise.
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        if (levelConfig != null) {
            level = levelConfig.getLevelForExp(userHonor.getOnlineMinutes());
        } else {
            level = 1;
        }

        // Requests recommended rooms for the master's id, gender and level; 2 is passed as the
        // last argument.
        MessageRequest.getRecomRoomList(userCard.getUserId(), gender, level, 2);
    }

    /**
     * A non-zero result or a null list is ignored. Otherwise the list is stored under flag,
     * replacing any earlier list for that key, and a message is broadcast.
     */
    public static void onRecommendMomentsLoaded(int result, int flag, int state, List<RecommendRoomInfo> roomList) {
        if (result != 0 || roomList == null) {
            return;
        }

        synchronized (recommendMoments) {
            recommendMoments.put(flag, roomList);
            MessageProxy.sendMessage(40070018);
            AppLogger.d("onGetRecomMomentList");
        }
    }

    /**
     * Reads the entry keyed by the master's id, so it returns null until onRecommendMomentsLoaded
     * has stored a list whose flag equals that id.
     */
    public static List<RecommendRoomInfo> getRecommendMoments() {
        synchronized (recommendMoments) {
            return recommendMoments.get(MasterManager.getMasterId());
        }
    }

    /**
     * Builds the path from the online music folder, the item id and the item name; id 12 and name
     * "a.mp3" give ".../12_a.mp3".
     */
    public static String getMomentFilePath(ListItem item) {
        return StoragePaths.getOnlineMusicPath() + "/" + item.getId() + "_" + item.getName();
    }

    public static boolean isMomentFileValid(ListItem item) {
        String path = getMomentFilePath(item);
        if (StorageUtil.isExists(path)) {
            // The whole file is read to compute its hash each time this is called, so a large file
            // costs a full read.
            String md5 = MD5Util.getFileMD5String(new File(path));
            // A file is valid only when it exists and its MD5 equals the subtitle (md5_code). A null checksum
            // always fails.
            if (item.getSubtitle() != null && md5.equals(item.getSubtitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the file as the current music for RecordManager and then closes the activity when one
     * is given. The file is not checked here, so callers can use isMomentFileValid first.
     */
    public static void openMomentAudio(Activity activity, ListItem item) {
        String path = getMomentFilePath(item);
        MusicItem music = new MusicItem();
        music.setUrl(path);
        music.setArtist(item.getName());
        // The item time is cast to int and then multiplied by 1000; for example 3 becomes 3000.
        music.setCount((int) item.getTime() * 1000);
        RecordManager.setCurrentMusic(music);
        if (activity != null) {
            activity.finish();
        }
    }

    public static UploadTask getCurrentUpload() {
        return currentUpload;
    }

    /**
     * Public setter; notifyPublishStart uses it to replace the slot with each new publish.
     */
    public static void setCurrentUpload(UploadTask currentUpload) {
        MomentManager.currentUpload = currentUpload;
    }
}
