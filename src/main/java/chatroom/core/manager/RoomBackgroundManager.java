/*
 * Fetches room background catalogues and a magic-item list from the web API and keeps them in
 * static lists, and sends room images to the image loader. loadBackgrounds and loadRoomList swap
 * in new contents inside synchronized blocks from their web callbacks, then broadcast through
 * MessageProxy. The getters return copies taken under the same locks, so callers never iterate the
 * shared lists. The display helpers build an ImageRequest with a low-resolution URI from a room
 * id, URL or Uri and pass it to ImageDisplay. The default and custom background entries are built
 * locally rather than fetched.
 */
package chatroom.core.manager;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;

import api.JsonUtils;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.core.model.MagicInfo;
import chatroom.core.model.RoomBgInfo;
import chatroom.core.model.RoomBgTypeInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.util.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomBackgroundManager {

    private static final List<RoomBgTypeInfo> backgroundList = new ArrayList<>();
    private static final List<MagicInfo> roomList = new ArrayList<>();
    private static final List<MagicInfo> specialRoomList = new ArrayList<>();

    /**
     * Groups a flat list into one RoomBgTypeInfo per distinct bgTypeId, in order of first
     * appearance. For example, types [1, 1, 2, 1] give group 1 with three entries, then group 2
     * with one. A null or empty input yields an empty list.
     */
    private static List<RoomBgTypeInfo> groupBackgrounds(List<RoomBgInfo> rawList) {
        List<RoomBgTypeInfo> grouped = new ArrayList<>();
        List<RoomBgInfo> typeBgs = new ArrayList<>();

        if (rawList != null && !rawList.isEmpty()) {
            int currentType = -1;
            for (RoomBgInfo bg : rawList) {
                if (bg == null) continue;
                // Comparing with currentType skips runs of the same type cheaply. The inner scan
                // catches a type that comes back after another one, as in 1, 2, 1, so it is not
                // added twice.
                if (currentType != bg.getBgTypeId()) {
                    currentType = bg.getBgTypeId();
                    boolean dup = false;
                    for (RoomBgInfo info : typeBgs) {
                        if (currentType == info.getBgTypeId()) {
                            dup = true;
                            break;
                        }
                    }
                    if (!dup) typeBgs.add(bg);
                }
            }
        }

        if (!typeBgs.isEmpty()) {
            for (RoomBgInfo group : typeBgs) {
                RoomBgTypeInfo item = new RoomBgTypeInfo();
                item.setTypeId(group.getBgTypeId());
                // Each group takes its type name from the first entry of that type.
                item.setTypeName(group.getBgTypeName());

                List<RoomBgInfo> bgs = new ArrayList<>();
                // Each group rescans the whole raw list, so entries in a group keep their original
                // order.
                for (RoomBgInfo bg : rawList) {
                    if (group.getBgTypeId() == bg.getBgTypeId()) {
                        bgs.add(bg);
                    }
                }
                item.setBgInfos(bgs);
                grouped.add(item);
            }
        }

        return grouped;
    }

    public static void loadBackgrounds() {
        RoomWebApi.getRoomBackgroundList(new CompletionCallback<List<RoomBgInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<RoomBgInfo>> result) {
                // A failed response keeps the previous list and sends no message.
                if (!result.isSuccess()) return;
                List<RoomBgTypeInfo> grouped = groupBackgrounds(result.getData());
                // Grouping happens outside the lock, so the lock is held only for the swap, and
                // readers see either the old list or the new one in full.
                synchronized (backgroundList) {
                    backgroundList.clear();
                    backgroundList.addAll(grouped);
                }
                MessageProxy.sendMessage(40120261);
            }
        });
    }

    /**
     * The default entry uses 0 for both the type id and the background id, with the same string
     * resource for all three names.
     */
    public static RoomBgTypeInfo createDefaultBackground() {
        RoomBgTypeInfo typeInfo = new RoomBgTypeInfo();
        typeInfo.setTypeId(0);
        typeInfo.setTypeName(AppUtils.getContext().getString(R.string.chat_room_background_default_name));
        List<RoomBgInfo> bgs = new ArrayList<>();
        RoomBgInfo bg = new RoomBgInfo();
        bg.setBgTypeId(0);
        bg.setBgTypeName(AppUtils.getContext().getString(R.string.chat_room_background_default_name));
        bg.setRoomBgId(0);
        bg.setBackgroundName(AppUtils.getContext().getString(R.string.chat_room_background_default_name));
        bgs.add(bg);
        typeInfo.setBgInfos(bgs);
        return typeInfo;
    }

    /**
     * Background id 999 is the value ChatRoomEventHandler checks before overwriting the current
     * room background, so choosing this entry keeps server replies from replacing it.
     */
    public static RoomBgTypeInfo createCustomBackground() {
        RoomBgTypeInfo typeInfo = new RoomBgTypeInfo();
        typeInfo.setTypeId(-1);
        typeInfo.setTypeName(AppUtils.getContext().getString(R.string.chat_room_background_default_name));
        List<RoomBgInfo> bgs = new ArrayList<>();
        RoomBgInfo bg = new RoomBgInfo();
        bg.setBgTypeId(-1);
        bg.setBgTypeName(AppUtils.getContext().getString(R.string.chat_room_background_custom_name));
        bg.setRoomBgId(999);
        bg.setBackgroundName(AppUtils.getContext().getString(R.string.chat_room_background_custom_name));
        bgs.add(bg);
        typeInfo.setBgInfos(bgs);
        return typeInfo;
    }

    public static void loadRoomList(int roomId) {
        RoomWebApi.getMagicList(roomId, new CompletionCallback<List<MagicInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<MagicInfo>> result) {
                if (!result.isSuccess()) return;

                List<MagicInfo> normalRooms = new ArrayList<>();
                List<MagicInfo> specialRooms = new ArrayList<>();
                List<MagicInfo> all = result.getData();

                // Null or empty data still clears both cached lists and sends the broadcast,
                // leaving them empty.
                if (all != null && !all.isEmpty()) {
                    for (MagicInfo room : all) {
                        // Entries of DEFAULT_TYPE go to the special list and all others to the
                        // normal list; both are then sorted by MagicInfo's natural order.
                        if (room.getMagicType() == MagicInfo.MagicConstants.DEFAULT_TYPE) {
                            specialRooms.add(room);
                        } else {
                            normalRooms.add(room);
                        }
                    }
                    Collections.sort(normalRooms);
                    Collections.sort(specialRooms);
                }

                // The two lists use separate locks, so a reader can briefly see the new normal
                // list alongside the old special list.
                synchronized (roomList) {
                    roomList.clear();
                    roomList.addAll(normalRooms);
                }
                synchronized (specialRoomList) {
                    specialRoomList.clear();
                    specialRoomList.addAll(specialRooms);
                }

                MessageProxy.sendMessage(40120262);
            }
        });
    }

    /**
     * Returns a snapshot copy, so changes by the caller do not reach the cache, and later loads do
     * not change the returned list.
     */
    public static List<MagicInfo> getRoomList() {
        synchronized (roomList) {
            return new ArrayList<>(roomList);
        }
    }

    public static List<MagicInfo> getSpecialRoomList() {
        synchronized (specialRoomList) {
            return new ArrayList<>(specialRoomList);
        }
    }

    public static List<RoomBgTypeInfo> getBackgroundList() {
        synchronized (backgroundList) {
            return new ArrayList<>(backgroundList);
        }
    }

    /**
     * A null view returns before any URI is built or request made, as in the other public display
     * helpers that check the view.
     */
    public static void displayRoomImage(int roomId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;
        displayImage(roomId, JsonUtils.ImageSize.FULL, imageView, options);
    }

    public static void displayRoomCover(int roomId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;
        // Covers use the preview URL for both the main and the low-resolution image, unlike
        // displayImage.
        displayResizedImage(roomId, JsonUtils.ImageSize.FULL, imageView, options);
    }

    public static void displayRoomThumb(int roomId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;
        displayImage(roomId, JsonUtils.ImageSize.THUMB, imageView, options);
    }

    private static void displayImage(int roomId, int size, RecyclingImageView imageView, ImageOptions options) {
        // The requested size loads as the main image while the thumbnail URL serves as the
        // low-resolution image.
        ImageRequest request = ImageRequest.of(buildImageUri(roomId, size))
                .setLowResUri(buildImageUri(roomId, JsonUtils.ImageSize.THUMB))
                .setOptions(options);
        ImageDisplay.load(imageView, request);
    }

    private static void displayResizedImage(int roomId, int size, RecyclingImageView imageView, ImageOptions options) {
        ImageRequest request = ImageRequest.of(buildThumbUri(roomId, size))
                .setLowResUri(buildThumbUri(roomId, size))
                .setOptions(options);
        ImageDisplay.load(imageView, request);
    }

    private static Uri buildImageUri(int roomId, int size) {
        return Uri.parse(RoomWebApi.buildBackgroundUrl(roomId, size));
    }

    private static Uri buildThumbUri(int roomId, int size) {
        return Uri.parse(RoomWebApi.buildBackgroundPreviewUrl(roomId, size));
    }

    public static void displayUrl(String url, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) return;
        displayUrlImage(url, imageView, options);
    }

    private static void displayUrlImage(String url, RecyclingImageView imageView, ImageOptions options) {
        ImageRequest request = ImageRequest.of(parseUri(url))
                .setLowResUri(parseUri(url))
                .setOptions(options);
        ImageDisplay.load(imageView, request);
    }

    public static void displayUri(Uri uri, RecyclingImageView imageView, ImageOptions options) {
        // The same Uri is used for both the main and the low-resolution image.
        ImageRequest request = ImageRequest.of(uri)
                .setLowResUri(uri)
                .setOptions(options);
        ImageDisplay.load(imageView, request);
    }

    private static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    public static String buildMediaUrl(int id, int isAudio) {
        // An isAudio of 2 appends "audio" and any other value appends "video"; for example, id 15
        // with isAudio 2 passes "15audio" to StoragePaths.getRoomCoverFile.
        return StoragePaths.getRoomCoverFile(id + (isAudio == 2 ? "audio" : "video"));
    }

    public interface AnimationCallback {
        void onComplete(AnimationDrawable animation);
    }
}
