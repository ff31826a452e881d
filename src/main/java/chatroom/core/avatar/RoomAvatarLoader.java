/*
 * Loads, locates and evicts room avatar images. Display goes through AvatarOrnamentHelper,
 * getRoomBitmap and getAvatarPath fall back to bundled images when nothing is cached, and the
 * eviction helpers remove Fresco cache entries under URIs built by RoomWebApi. setCurrentRoom
 * keeps the last room in a static field and clears the entries for a fixed id whenever the room
 * token changes.
 */
package chatroom.core.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.image.AvatarOrnamentHelper;

import share.AppIconCache;

public class RoomAvatarLoader {
    /**
     * Room last passed to setCurrentRoom, compared by token to detect a room switch.
     */
    private static RoomInfo2 currentRoom;

    public static void showAvatar(int roomId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;

        AvatarOrnamentHelper.loadAvatar(roomId, imageView, options);
    }

    public static void showCachedAvatar(int roomId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;

        AvatarOrnamentHelper.loadAvatarWithPlaceholder(roomId, imageView, options);
    }

    /**
     * Returns null for a null or invalid model. Owners on client version 5000 or above read the
     * owner's avatar from Fresco's disk cache when the current room's type is 0, otherwise the
     * avatar drawable's bitmap is used, and any miss falls back to the default notification icon.
     */
    public static Bitmap getRoomBitmap(RoomInfo2 model) {
        Bitmap bitmap = null;
        if (!(model != null && model.isValid())) {
            return bitmap;
        }

        if (model.getMasterClientVersion() >= 5000) {
            if (ChatRoomManager.getRoomInfo().getType() == 0) {
                bitmap = FrescoHelper.getBitmapFormDiskCache(AvatarOrnamentHelper.getAvatarUri(model.getOwnerId()));
                if (bitmap != null) return bitmap;
            } else {
                BitmapDrawable drawable = AvatarOrnamentHelper.getAvatarDrawable(model.getOwnerId());
                if (drawable != null) bitmap = drawable.getBitmap();
            }
        } else {
            BitmapDrawable drawable = AvatarOrnamentHelper.getAvatarDrawable(model.getOwnerId());
            if (drawable != null) bitmap = drawable.getBitmap();
        }

        if (bitmap == null) {
            bitmap = BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), R.drawable.icon_notification_chat_room_default);
        }

        return bitmap;
    }

    /**
     * Prefers the Fresco disk cache file for the room's avatar and, when that file is absent,
     * returns a file made from the bundled app icon.
     */
    public static String getAvatarPath(int roomId) {
        String diskPath = FrescoHelper.getDiskCacheFilePath(AvatarOrnamentHelper.getAvatarUri(roomId));
        if (StorageUtil.isExists(diskPath)) {
            return diskPath;
        }
        return AppIconCache.getOrCreateIconFile(AppUtils.getContext(), R.raw.app_icon, null);
    }

    /**
     * The first call, or a call with a different token, clears the fixed id's avatar and thumbnail
     * entries; the same token leaves both the field and the cache untouched.
     */
    public static void setCurrentRoom(RoomInfo2 roomInfo) {
        if (currentRoom != null) {
            if (currentRoom.getToken() != roomInfo.getToken()) {
                Fresco.getImagePipeline().evictFromCache(buildAvatarUri(2147000001));
                Fresco.getImagePipeline().evictFromCache(buildThumbnailUri(2147000001));
                currentRoom = roomInfo;
            }
        } else {
            currentRoom = roomInfo;
            Fresco.getImagePipeline().evictFromCache(buildAvatarUri(2147000001));
            Fresco.getImagePipeline().evictFromCache(buildThumbnailUri(2147000001));
        }
    }

    /**
     * Clears the standard, large and thumbnail entries; each is found only if its URI matches the
     * one used when the image was loaded.
     */
    public static void evictAvatar(int roomId) {
        Fresco.getImagePipeline().evictFromCache(buildAvatarUri(roomId));
        Fresco.getImagePipeline().evictFromCache(buildLargeAvatarUri(roomId));
        Fresco.getImagePipeline().evictFromCache(buildThumbnailUri(roomId));
    }

    public static CacheStat getCacheStat() {
        return null;
    }

    /**
     * Differs from buildLargeAvatarUri only in the false flag passed to buildRoomStatusUrl.
     */
    private static Uri buildAvatarUri(int roomId) {
        String url = RoomWebApi.buildRoomStatusUrl(roomId, false, 0);
        return Uri.parse(url);
    }

    public static Uri buildLargeAvatarUri(int roomId) {
        String url = RoomWebApi.buildRoomStatusUrl(roomId, true, 0);
        return Uri.parse(url);
    }

    /**
     * The thumbnail URI comes from the rank URL with argument 1 rather than from the status URL.
     */
    private static Uri buildThumbnailUri(int roomId) {
        String url = RoomWebApi.buildRankUrl(roomId, 1);
        return Uri.parse(url);
    }
}
