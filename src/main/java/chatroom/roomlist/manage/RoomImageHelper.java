/*
 * Builds image-loading options for five display styles, selected by an int type, and loads a
 * room's picture into a RecyclingImageView using one of them. showRoomImage decides where the
 * picture comes from: a custom background URL, a background id, a bundled default drawable or an
 * avatar. It builds a fresh ImageOptions through getOptions(type) for every load. For types 3 and
 * 4 the custom image and background id come from RoomUIManager and ChatRoomManager rather than
 * from the passed RoomInfo2, so those types reflect the room currently held there.
 */
package chatroom.roomlist.manage;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import api.request.AvatarBackgroundApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.drawee.backends.pipeline.Fresco;

import common.image.AvatarOrnamentHelper;
import common.prefs.AppSettings;

public class RoomImageHelper {

    /**
     * Room cover style: only the two top corners are rounded by 6dp, images fade in over 250, and
     * the room default drawable shows both while loading and on failure.
     */
    private static ImageOptions roomOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.fadeDuration(250);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.setRoundedTopLeft(ViewHelper.dp2px(AppUtils.getContext(), 6));
        builder.setRoundedTopRight(ViewHelper.dp2px(AppUtils.getContext(), 6));
        builder.showImageOnLoading(R.drawable.bg_chat_room_grid_list_room_default);
        builder.showImageOnFail(R.drawable.bg_chat_room_grid_list_room_default);

        return builder.build();
    }


    /**
     * Avatar style with all corners rounded by a 4dp radius; the placeholder is center-cropped so
     * it fills the view like the final avatar.
     */
    private static ImageOptions avatarOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.loadingImageScaleType(ImageView.ScaleType.CENTER_CROP);

        return builder.build();
    }

    /**
     * Same placeholders as the avatar style, but with a fade duration of 0 so a reloaded avatar
     * swaps in without animating. No rounded type or radius is set, so the rounding shape is
     * whatever the builder defaults to.
     */
    private static ImageOptions noFadeAvatarOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.loadingImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.fadeDuration(0);
        builder.isRounded(true);
        return builder.build();
    }

    /**
     * Rounds with RoundedType.Full instead of a corner radius, and sets no loading scale type,
     * unlike the other avatar styles.
     */
    private static ImageOptions fullRoundAvatarOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);

        return builder.build();
    }

    /**
     * Blurs the loaded image with radius 4 and sets no loading or failure placeholder.
     */
    public static ImageOptions blurOptions(){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        return builder.build();
    }

    // 0: avatar, 1: room, 2: avatar without fade, 3: fully rounded avatar, 4: blur
    public static ImageOptions getOptions(int type) {
        ImageOptions options;
        // Unknown types, for example 7 or -1, fall through to the default avatar options, the same
        // as type 0.
        switch (type) {
            case 0:
                options = avatarOptions();
                break;
            case 1:
                options = roomOptions();
                break;
            case 2:
                options = noFadeAvatarOptions();
                break;
            case 3:
                options = fullRoundAvatarOptions();
                break;
            case 4:
                options = blurOptions();
                break;
            default:
                options = avatarOptions();
                break;
        }

        return options;
    }

    /**
     * Does nothing if either argument is null. Types 1, 3 and 4 each try sources in a fixed order
     * and stop at the first that is present; every other type loads the avatar whose id is the
     * room id.
     */
    public static void showRoomImage(int type, RecyclingImageView imageView, RoomInfo2 roomInfo) {
        if (imageView == null || roomInfo == null) {
            return;
        }
        // Type 1 reads only the passed roomInfo's own fields, so each list item shows its own
        // room.
        if (type == 1) {//房间背景如果自定义的背景url不为空就用url显示背景,为null就用背景id,再为0就用房主头像
            if (!TextUtils.isEmpty(roomInfo.getBackgroundUrl())) {
                // The stored background value is turned into a loadable URL by
                // AvatarBackgroundApi.getImageUrl before display.
                RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(roomInfo.getBackgroundUrl()), imageView, getOptions(type));
            } else if (roomInfo.getBackgroundId() != 0) {
                RoomBackgroundManager.displayRoomImage(roomInfo.getBackgroundId(), imageView, getOptions(type));
            } else if (roomInfo.getRoomType() == 2 && roomInfo.getBackgroundId() == 0) {
                //陪玩房间但是背景id是0，使用默认图片
                RoomBackgroundManager.displayUri(Uri.parse("res://drawable/" + R.drawable.bg_default_accompany_room), imageView, getOptions(type));
            } else {
                //背景id为0,使用房主头像展示
                int masterId = roomInfo.getOwnerId();
                // An owner id of 0 or below falls back to the room id, cast to int. For example,
                // owner -1 with room 5001 loads avatar 5001.
                AvatarOrnamentHelper.loadAvatar(masterId <= 0 ? (int) roomInfo.getRoomId() : masterId, imageView, getOptions(type));
            }
        } else if (type == 3) {
            // In grid mode the custom image and background id come from the current-room state.
            // Only the room type and background id checks use roomInfo. In list mode the room-id
            // avatar is used directly.
            if (AppSettings.isRoomListDisplayGrid()) {
                // 房间九宫格显示的房间存在自定义图片
                if (!TextUtils.isEmpty(RoomUIManager.getCachedString())) {
                    // With the auto flag set, the cached string is used as a local file path. Its
                    // cache entry is evicted first so that a file rewritten at the same path is
                    // decoded again instead of being served from Fresco's cache. Without the flag,
                    // the string is treated as a server path.
                    if (RoomUIManager.isAutoFlag()) {
                        Uri uri = Uri.parse("file://" + RoomUIManager.getCachedString());
                        Fresco.getImagePipeline().evictFromCache(uri);
                        RoomBackgroundManager.displayUri(uri, imageView, getOptions(type));
                    } else {
                        RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()), imageView, getOptions(type));
                    }
                } else if (ChatRoomManager.getRoomBgId() != 0) {
                    RoomBackgroundManager.displayRoomImage(ChatRoomManager.getRoomBgId(), imageView, getOptions(type));
                } else if (roomInfo.getRoomType() == 2 && roomInfo.getBackgroundId() == 0) {
                    //陪玩房间但是背景id是0，使用默认图片
                    RoomBackgroundManager.displayUri(Uri.parse("res://drawable/" + R.drawable.bg_default_accompany_room), imageView, getOptions(type));
                } else {
                    //默认载入头像
                    int masterId = roomInfo.getOwnerId();
                    AvatarOrnamentHelper.loadAvatar(masterId <= 0 ? (int) roomInfo.getRoomId() : masterId, imageView, getOptions(type));
                }
            } else {
                AvatarOrnamentHelper.loadAvatar((int) roomInfo.getRoomId(), imageView, getOptions(type));
            }
        } else if (type == 4) {
            // Uses the same source order as the grid branch of type 3, but ignores the grid
            // setting and has no accompany-room default.
            if (!TextUtils.isEmpty(RoomUIManager.getCachedString())) {
                if (RoomUIManager.isAutoFlag()) {
                    Uri uri = Uri.parse("file://" + RoomUIManager.getCachedString());
                    Fresco.getImagePipeline().evictFromCache(uri);
                    RoomBackgroundManager.displayUri(uri, imageView, getOptions(type));
                } else {
                    RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()), imageView, getOptions(type));
                }
            } else if (ChatRoomManager.getRoomBgId() != 0) {
                RoomBackgroundManager.displayRoomImage(ChatRoomManager.getRoomBgId(), imageView, getOptions(type));
            }else{
                int masterId = roomInfo.getOwnerId();
                AvatarOrnamentHelper.loadAvatar(masterId <= 0 ? (int) roomInfo.getRoomId() : masterId, imageView, getOptions(type));
            }
        } else {
            // Covers types 0, 2 and any other value.
            AvatarOrnamentHelper.loadAvatar((int) roomInfo.getRoomId(), imageView, getOptions(type));
        }
    }
}
