/*
 * Shows group avatars in image views by group id. Each group has two URIs from GroupApi.buildOpUrl
 * that differ only in the boolean flag. Images load through ImageDisplay when the cached group
 * info is dirty, not created, or has a nonzero avatar token, and through AvatarOrnamentHelper
 * otherwise. cacheAvatarFile writes a picked image into Fresco's disk cache under both URIs, and
 * evictAvatarCache drops both URIs from the image pipeline.
 */
package group.photo;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import api.request.GroupApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;
import common.image3.ImageRequest;

import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import share.AppIconCache;

/**
 * 群组头像加载类, 可按群组ID请求多处加载各种尺寸的群组头像
 */
public class GroupAvatarLoader {

    /**
     * 加载头像
     *
     * @param groupId     群组ID
     * @param avatarView  头像view
     * @param imageOptions 显示选项
     */
    public static void loadAvatar(int groupId, RecyclingImageView avatarView,
                                  ImageOptions imageOptions) {

        if (avatarView == null) {
            return;
        }

        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        // If any of these three conditions holds, the image is fetched from the group URI;
        // otherwise AvatarOrnamentHelper handles it.
        if (groupInfo.isDirty() || !groupInfo.isCreate() || groupInfo.getAvatarToken() != 0) {
            ImageDisplay.display(null, avatarView, originalUri(groupId), imageOptions);
        } else {
            AvatarOrnamentHelper.loadAvatar(groupId, avatarView, imageOptions);
        }
    }

    public static void loadThumbnail(int groupId, RecyclingImageView avatarView,
                                     ImageOptions imageOptions) {
        if (avatarView == null) {
            return;
        }

        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        if (groupInfo.isDirty() || !groupInfo.isCreate() || groupInfo.getAvatarToken() != 0) {
            ImageRequest request = ImageRequest.of(thumbnailUri(groupId))
                    .setLowResUri(originalUri(groupId))
                    .setOptions(imageOptions);
            ImageDisplay.load(avatarView, request);

        } else {
            AvatarOrnamentHelper.loadAvatarWithPlaceholder(groupId, avatarView, imageOptions);
        }
    }

    /**
     * 获取头像缓存路径
     *
     * @param groupId 群组ID
     * @return 头像路径
     */
    public static String getAvatarCachePath(int groupId) {
        // Falls back to the app icon file when the disk cache has no file for the original URI, so
        // a path is returned either way.
        String path = FrescoHelper.getDiskCacheFilePath(originalUri(groupId));
        if (!StorageUtil.isExists(path)) {
            path = AppIconCache.getOrCreateIconFile(AppUtils.getContext(), R.raw.app_icon, null);
        }
        return path;
    }


    /**
     * 对大头像做缩放处理后写入缓存
     *
     * @param groupId    群组ID
     * @param avatarFile 头像文件路径
     */
    public static void cacheAvatarFile(int groupId, String avatarFile) {
        Bitmap bitmap = BitmapGenerator.decodeFile(avatarFile);

        // The full decoded bitmap goes under thumbnailUri, and a 100x100 center-cropped copy made
        // by extractThumbnail goes under originalUri.
        FrescoHelper.addBitmapToDiskCache(thumbnailUri(groupId), bitmap);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        FrescoHelper.addBitmapToDiskCache(originalUri(groupId), bitmap);
    }


    /**
     * 从缓存中清除群组头像
     *
     * @param groupId 群组ID
     */
    public static void evictAvatarCache(int groupId) {
        // Both URIs are evicted so that neither the large nor the small entry keeps an old
        // picture.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(originalUri(groupId));
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(thumbnailUri(groupId));
    }


    private static Uri originalUri(int groupId) {
        return Uri.parse(GroupApi.buildOpUrl(groupId, false, 0));
    }

    public static Uri thumbnailUri(int groupId) {
        return Uri.parse(GroupApi.buildOpUrl(groupId, true, 0));
    }

    /**
     * Always returns null.
     */
    public static CacheStat getCacheStat() {
        return null;
    }
}
